/*
 * Hosts the app's single content frame and swaps fragments into it from the navigation drawer, the
 * header icons, a category list and an incoming "news" extra. replaceFragment is the main route:
 * it builds the fragment, sets the header icons and commits a back-stack transaction. The search
 * icon's visibility doubles as the header mode, and both the menu icon and the back button read it
 * to choose between opening the drawer and popping the back stack. A small question form posts its
 * fields on a background task whose parsed reply is kept in a shared field and handled back on the
 * UI thread.
 */
package com.valbetec.wechat.Views;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valbetec.wechat.Constants;
import com.valbetec.wechat.NewsEditText;
import com.valbetec.wechat.NewsTextView;
import com.valbetec.wechat.R;
import com.valbetec.wechat.RssParser.ArticleModel;
import com.valbetec.wechat.RssParser.Parser;
import com.valbetec.wechat.Utils;
import com.valbetec.wechat.Views.Fragments.TopicListFragment;
import com.valbetec.wechat.WordPressAmp;
import com.valbetec.wechat.adapters.DrawerListAdapter;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    FrameLayout mainLayout;
    RelativeLayout searchView;
    NewsEditText searchViewEditText;
    /**
     * Progress dialog that openProgressDialog builds once and reuses on later calls;
     * cancelProgressDialog and the category callbacks dismiss it.
     */
    public Dialog dialog;

    private ListView drawerListView;
    private LinearLayout leftDrawer;
    private DrawerLayout drawerLayout;
    private NewsTextView categoriesHeader;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * searchIcon's visibility is read as the header's mode: VISIBLE means the menu icon opens the
     * drawer, GONE means the menu icon acts as a back arrow.
     */
    private ImageView menu, searchIcon, gridViewIcon;
    private RelativeLayout headerLayout;

    private Context context;
    private DrawerListAdapter adapter;
    private static final String TOP_ARTICLES_PAGE_TITLE = "title";
    private static final String TOP_ARTICLES_URL = "url";

    EditText edtName, edtQuestion;
    public TextView btnCancle, btnSend;
    /**
     * Parsed reply of the latest question send, written by the background step and read in
     * onPostExecute; null means there is no usable reply.
     */
    private JSONObject success;
    /**
     * True for 2000 ms after a first back press; a second press inside that window finishes the
     * activity.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_main);

        // initViews must run before replaceFragment, which sets the visibility and images of the
        // header views looked up there.
        initViews();

        // put top articles fragment in the content
        replaceFragment(Constants.BLOG_FRAGMENT, null);

        // context is set before the news branch below, which reads a string resource through it.
        context = getApplicationContext();
        adapter = new DrawerListAdapter(context, R.layout.navigation_drawer_item);
        drawerListView.setAdapter(adapter);

        drawerListView.setOnItemClickListener(this);

        // Open the article passed in the intent
        if (getIntent().hasExtra("news")) {

            Gson gson = new Gson();
            // The extra holds an ArticleModel serialized as JSON; its link becomes the web view's
            // URL and the article is also kept in WordPressAmp.selectedArticle.
            ArticleModel article = gson.fromJson(getIntent().getStringExtra("news"), ArticleModel.class);
            Bundle bundle = new Bundle();
            bundle.putString(Constants.URL_TO_SOURCE, article.getLink());
            bundle.putString(Constants.FRAGMENT_TITLE, context.getString(R.string.webview_fragment_title));
            WordPressAmp.selectedArticle = article;
            NewsEditText eText = (NewsEditText) findViewById(R.id.searchview_edit_text);
            // Emptying the field first makes onClose take its closing branch: with empty text it
            // shows the header and hides the search view instead of only clearing the text.
            eText.setText("");
            onClose();
            // The web view goes on top of the top-articles fragment added above, so both entries
            // are on the back stack.
            replaceFragment(Constants.WEBVIEW_FRAGMENT, bundle);
        }

    }

    public void openProgressDialog() {

        // The dialog is created only on the first call; later calls reuse it and only attach a
        // fresh animation.
        if (dialog == null) {
            dialog = new Dialog(MainActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_progress);
        }

        // Start animation for progress bar
        RotateAnimation animation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        // One full turn about the logo's centre every 2000 ms, repeated until the dialog is
        // dismissed; a new animation is attached on each call.
        animation.setDuration(2000);
        animation.setRepeatCount(Animation.INFINITE);
        dialog.findViewById(R.id.ivProgressLogo).setAnimation(animation);

        dialog.show();
    }

    public void cancelProgressDialog() {
        // Does nothing when no dialog was ever made or it is already hidden, so every outcome of a
        // task can call it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Looks up the layout's views, wires click listeners for the header, the search close button,
     * the drawer rows and the question form, and builds the drawer toggle; onCreate must call it
     * before anything uses these fields.
     */
    public void initViews() {

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        RelativeLayout header = (RelativeLayout) findViewById(R.id.header);

        leftDrawer = (LinearLayout) findViewById(R.id.drawer);
        drawerListView = (ListView) findViewById(R.id.left_drawer_listview);

        btnCancle = (TextView) findViewById(R.id.btnCancle);
        btnSend = (TextView) findViewById(R.id.btnSend);
        edtName = (EditText) findViewById(R.id.edtName);
        edtQuestion = (EditText) findViewById(R.id.edtQuestion);
        mainLayout = (FrameLayout) findViewById(R.id.content_frame);

        // The menu, grid and search icons are looked up inside the header view rather than the
        // whole window.
        menu = (ImageView) header.findViewById(R.id.menu_icon);
        menu.setOnClickListener(this);

        gridViewIcon = (ImageView) header.findViewById(R.id.grid_icon);

        searchIcon = (ImageView) header.findViewById(R.id.search_icon);
        searchIcon.setOnClickListener(this);


        headerLayout = (RelativeLayout) findViewById(R.id.header_layout);

        searchView = (RelativeLayout) findViewById(R.id.search_view);

        NewsTextView closeIcon = (NewsTextView) findViewById(R.id.close_btn);
        closeIcon.setOnClickListener(this);
        searchViewEditText = (NewsEditText) findViewById(R.id.searchview_edit_text);

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard using the content frame's window token.
        imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);


        // The toggle is given no toolbar; onPostCreate syncs it and onOptionsItemSelected forwards
        // menu items to it.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, null, R.string.drawer_open, R.string.drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

            }
        };


        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only hides the keyboard; the name and question keep their text.
                InputMethodManager imm = (InputMethodManager) MainActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(MainActivity.this.mainLayout.getWindowToken(), 0);
                Log.e("click","cancle");
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields need at least two characters. The button reads "Sending..." until
                // the reply has been handled.
                if(edtName.length()>1 && edtQuestion.length()>1){
                    // The background task reads both fields when it runs; onPostExecute sets the
                    // label back to Send.
                    new sendQuestions().execute();
                    Log.e("click","btnSend");
                    btnSend.setText("Sending...");
                }
                else{
                    Toast.makeText(getApplicationContext(),"Fill Details",Toast.LENGTH_SHORT).show();
                }

            }
        });

        RelativeLayout relativesettings = (RelativeLayout) findViewById(R.id.settings);
        relativesettings.setOnClickListener(this);

        RelativeLayout relativetopArticles = (RelativeLayout) findViewById(R.id.top_articles);
        relativetopArticles.setOnClickListener(this);

        RelativeLayout relativemyCollection = (RelativeLayout) findViewById(R.id.my_collection);
        relativemyCollection.setOnClickListener(this);

        RelativeLayout relativequestionsScreen = (RelativeLayout) findViewById(R.id.questions);
        relativequestionsScreen.setOnClickListener(this);


        categoriesHeader = (NewsTextView) findViewById(R.id.left_drawer_listview_title);
        // Consume touches on the drawer title
        categoriesHeader.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

            case R.id.menu_icon:
                // A visibility other than VISIBLE or GONE, such as INVISIBLE, matches no case and
                // the tap does nothing.
                int visibility = searchIcon.getVisibility();
                switch (visibility) {
                    case View.VISIBLE:
                        drawerLayout.openDrawer(GravityCompat.START);
                        break;
                    case View.GONE:
                        // Back mode: pops the latest back-stack entry and restores drawer mode by
                        // hand, since popping does not go through replaceFragment.
                        getFragmentManager().popBackStack();
                        searchView.setVisibility(View.GONE);
                        searchIcon.setVisibility(View.VISIBLE);
                        gridViewIcon.setVisibility(View.VISIBLE);
                        menu.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.menu_icon_normal));
                        break;
                }
                break;

            case R.id.close_btn:
                onClose();
                break;

            case R.id.search_icon:

                // Opening search swaps the whole header layout for the search bar and asks for the
                // keyboard on the field.
                searchView.setVisibility(View.VISIBLE);
                headerLayout.setVisibility(View.GONE);
                searchViewEditText.requestFocus();

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchViewEditText, InputMethodManager.SHOW_IMPLICIT);

                break;

            // Drawer rows go through replaceFragment, which also closes the drawer after a
            // successful replace.
            case R.id.top_articles:
                replaceFragment(Constants.BLOG_FRAGMENT, null);
                break;

            case R.id.my_collection:
                replaceFragment(Constants.SAVED_ARTICLES_FRAGMENT, null);

                break;

            case R.id.settings:
                replaceFragment(Constants.SETTINGS_FRAGMENT, null);
                break;
            case R.id.questions:
                replaceFragment(Constants.QUESTIONS_FRAGMENT, null);
                break;
        }
    }

    /**
     * Closes search in two steps: with text in the field it only clears it; with an empty field it
     * restores the header and hides the search bar and the keyboard. For example, with "abc"
     * typed, the first tap empties the field and the second closes the bar.
     */
    public void onClose() {
        if (searchViewEditText.getText().toString().isEmpty()) {
            headerLayout.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.GONE);
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } else
            searchViewEditText.setText("");
    }

    /**
     * id is one of the fragment identifiers in Constants. Any other id, or WEBVIEW_FRAGMENT
     * without a bundle, leaves fragment null: this is logged, nothing is replaced and the drawer
     * stays as it is. Only SETTINGS_FRAGMENT and WEBVIEW_FRAGMENT hide the search icon and show the
     * back arrow, switching the menu icon into back mode. The other cases leave the search icon as
     * they find it.
     */
    public void replaceFragment(int id, Bundle bundle) {
        Fragment fragment = null;
        switch (id) {
            // BLOG_FRAGMENT and CATEGORY_FRAGMENT build the same TopicListFragment with the same
            // header state; only the bundle can tell them apart.
            case Constants.BLOG_FRAGMENT: // top articles
                fragment = new TopicListFragment();
                gridViewIcon.setVisibility(View.VISIBLE);
                menu.setImageResource(R.drawable.menu_icon_normal);

                if (bundle != null) fragment.setArguments(bundle);
                break;
            case Constants.WEBVIEW_FRAGMENT: // web view
                // Back mode: with the search icon GONE, the menu icon and the back button pop the
                // back stack instead of opening the drawer.
                searchIcon.setVisibility(View.GONE);
                searchView.setVisibility(View.GONE);
                gridViewIcon.setVisibility(View.GONE);
                menu.setImageResource(R.drawable.back_arrow_button);
                if (bundle != null)
                    fragment = WebviewFragment.newInstance(bundle.getString(Constants.URL_TO_SOURCE), bundle.getString(Constants.FRAGMENT_TITLE));
                break;
            case Constants.SETTINGS_FRAGMENT: // settings
                // The settings page gets a null URL and its title from resources; a bundle passed
                // in replaces these arguments.
                fragment = SettingsFragment.newInstance(null, getResources().getString(R.string.setting_page_title));
                gridViewIcon.setVisibility(View.GONE);
                searchView.setVisibility(View.GONE);
                searchIcon.setVisibility(View.GONE);
                menu.setImageResource(R.drawable.back_arrow_button);
                if (bundle != null) fragment.setArguments(bundle);
                break;
            case Constants.SAVED_ARTICLES_FRAGMENT: // my collection
                fragment = MyCollectionFragment.newInstance(null, getResources().getString(R.string.my_collection_page_title));
                gridViewIcon.setVisibility(View.VISIBLE);
                menu.setImageResource(R.drawable.menu_icon_normal);
                if (bundle != null)
                    fragment.setArguments(bundle);
                break;
            case Constants.CATEGORY_FRAGMENT: // my categories
                fragment = new TopicListFragment();
                gridViewIcon.setVisibility(View.VISIBLE);
                menu.setImageResource(R.drawable.menu_icon_normal);
                if (bundle != null) fragment.setArguments(bundle);
                break;
            case Constants.QUESTIONS_FRAGMENT: // questions screen
                // Questions keeps the menu icon in drawer mode and leaves searchIcon as it finds
                // it.
                gridViewIcon.setVisibility(View.GONE);
                searchView.setVisibility(View.GONE);
                fragment = QuestionsScreen.newInstance(getResources().getString(R.string.questions_page_title));
                menu.setImageResource(R.drawable.menu_icon_normal);
                if (bundle != null) fragment.setArguments(bundle);
                break;
        }
        if (fragment != null) {
            // update the main content by replacing fragments
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.content_frame, fragment);
            // Each replace is added to the back stack under no name, so one pop returns to the
            // fragment shown before it.
            transaction.addToBackStack(null);
            transaction.commit();

            // Close drawer
            drawerLayout.closeDrawer(leftDrawer);
        } else {
            Log.e("MainActivity", "Error in creating fragment");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles the item first; anything it does not take falls through to the
        // default handling.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

        // The tapped row index is stored globally and also indexes Utils.catLink_ary, so the
        // drawer rows and that array must line up.
        WordPressAmp.selectedCategoryPosition = position;
        drawerLayout.closeDrawers();

        Parser mParser = new Parser(this);

        mParser.execute(Utils.catLink_ary[position]);
        // Both outcomes dismiss the progress dialog before doing anything else.
        mParser.onFinish(new Parser.OnTaskCompleted() {
            @Override
            public void onTaskCompleted(final ArrayList<ArticleModel> list) {
                cancelProgressDialog();
                // The list fragment is committed 500 ms after the dialog closes. Unlike
                // replaceFragment, this transaction skips the back stack and leaves the header
                // icons and the drawer as they are.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.content_frame, BlogFragment.newInstance(list, getResources().getString(R.string.home)));
                        transaction.commit();

                    }
                }, 500);
            }

            @Override
            public void onError() {
                cancelProgressDialog();

            }
        });

    }

    /**
     * Shows the confirmation after a successful send; its Thanks button does nothing beyond the
     * dialog's own closing.
     */
    public void open() {
        AlertDialog.Builder dlgsuc = new AlertDialog.Builder(this);
        dlgsuc.setMessage("We recieved your question");
        dlgsuc.setPositiveButton("Thanks",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alertsuc = dlgsuc.create();
        alertsuc.show();
    }


    /**
     * Posts the name and question as a JSON body {"Question", "Name"} over HTTPS and keeps the
     * parsed reply in success. A failed send leaves success null.
     */
    private class sendQuestions extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Cleared first so that a reply from an earlier send is never read as this one's.
            success = null;
            String url1 = "https://questions.example/Question.php";
            System.out.println("the url is :" + url1);

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost request = new HttpPost(url1);
            try {

                JSONObject json = new JSONObject();
                // Both values are sent as plain strings under the keys Question and Name.
                json.put("Question", "" + edtQuestion.getText().toString());
                json.put("Name", "" + edtName.getText().toString());

                System.out.println("the send data is :" + json);

                StringEntity se = new StringEntity(json.toString());
                se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
                        "application/json"));
                request.setEntity(se);

                // A reply that is not a JSON object, or any I/O failure, lands in the catch and
                // leaves success null.
                HttpResponse response = httpclient.execute(request);
                String res = EntityUtils.toString(response.getEntity());

                System.out.println("the response is :" + res);
                success = new JSONObject(res);

            } catch (Exception e) {
                System.out.println("Exception in send : "
                        + e.getMessage().toString());
            } finally {
                // Runs on both success and failure, releasing the client's connections.
                httpclient.getConnectionManager().shutdown();
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Runs on the UI thread, so it may update views. On "Success" it shows the
                // confirmation and resets the form. An error reply, a missing key or an absent
                // reply puts the button back and tells the user, and the fields keep their text.
                String successmsg = success.getString("message");
                if (successmsg.equals("Success")) {
                    open();
                    btnSend.setText("Send");
                    edtName.setText("");
                    edtQuestion.setText("");
                    return;
                } else {
                    // A reply without Success is checked for error. Whether that value is "true",
                    // something else or missing, control ends at the failure toast below.
                    String error = success.getString("error");
                    if (error.equals("true")) {
                        Log.e("error msg", "success 0");

                    }
                }
            } catch (Exception e) {
                System.out.println("the exx" + e.getMessage());
            }
            // Only a failed send gets here.
            btnSend.setText("Send");
            Toast.makeText(getApplicationContext(), "Sending failed", Toast.LENGTH_SHORT).show();
        }

    }
    @Override
    public void onBackPressed() {
        drawerLayout.isDrawerOpen(GravityCompat.START);
        // A second press inside the window finishes the activity and skips the header handling
        // below.
        if (doubleBackToExitPressedOnce) {
            finish();
            super.onBackPressed();
            return;
        }
        // The first press arms the flag for 2000 ms and still runs the header handling below. For
        // example, presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s are each treated
        // as a first press.
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, " Tab back once more to exit ", Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
        int visibility = searchIcon.getVisibility();
        switch (visibility) {
            // Drawer mode opens the drawer and closes search. onClose alone only clears a
            // non-empty field, so the next two lines force the header back in either case.
            case View.VISIBLE:
                drawerLayout.openDrawer(GravityCompat.START);
                onClose();
                headerLayout.setVisibility(View.VISIBLE);
                searchView.setVisibility(View.GONE);
                break;
            case View.GONE:
                // Back mode takes the same steps as tapping the menu icon in back mode.
                getFragmentManager().popBackStack();
                searchView.setVisibility(View.GONE);
                searchIcon.setVisibility(View.VISIBLE);
                gridViewIcon.setVisibility(View.VISIBLE);
                menu.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.menu_icon_normal));
                break;
        }

    }

    @Override
    public AssetManager getAssets() {
        // Assets are read through the activity's resources.
        return getResources().getAssets();
    }
}
