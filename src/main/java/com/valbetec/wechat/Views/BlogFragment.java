/*
 * Shows a list of articles handed over in its arguments as JSON and opens a tapped one in the web
 * view. newInstance serializes the list and the title with Gson. onCreate turns them back into
 * mArticles and fragmentTitle before onCreateView runs initViews, which inflates the layout and
 * hooks this fragment onto the activity's header title, grid icon, search field and close button.
 * Item taps go through MainActivity. The grid icon only flips and stores the list-or-grid
 * preference. The close button either empties the search field or closes the search.
 */
package com.valbetec.wechat.Views;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.etsy.android.grid.StaggeredGridView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valbetec.wechat.Constants;
import com.valbetec.wechat.NewsEditText;
import com.valbetec.wechat.NewsTextView;
import com.valbetec.wechat.R;
import com.valbetec.wechat.RssParser.ArticleModel;
import com.valbetec.wechat.WordPressAmp;
import com.valbetec.wechat.adapters.BlogAdapter;
import com.valbetec.wechat.adapters.ListBlogAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class BlogFragment extends Fragment implements View.OnClickListener {

    private static final String TOP_ARTICLES_URL = "url";
    private static final String TOP_ARTICLES_PAGE_TITLE = "title";
    /**
     * Bundle key for the JSON form of the article list; the title goes under
     * TOP_ARTICLES_PAGE_TITLE.
     */
    private static final String ARTICLES = "ARTICLES";
    private static final String TAG = "BlogFragment";

    private String url;
    private String fragmentTitle;

    private OnFragmentInteractionListener mListener;

    private NewsTextView noArticlesFound;
    private StaggeredGridView topArticlesGridview;

    private SharedPreferences sharedPrefs;
    private BlogAdapter adapter;
    private boolean isListview;
    private ProgressBar progressBar;
    private ImageView gridIcon;
    private NewsEditText searchViewEditText;
    private TextWatcher searchWatcher;
    private View view;

    Context context;
    private ListView mListArticles;
    private ListBlogAdapter listAdapter;
    /**
     * Starts empty and is replaced in onCreate by the list from the arguments; onCreateView hands
     * this same list object to both adapters.
     */
    ArrayList<ArticleModel> mArticles = new ArrayList<ArticleModel>();


    public BlogFragment() {
        // Required empty public constructor
    }

    /**
     * The list travels as a Gson JSON string because a Bundle holds only the value types it knows
     * how to store. When the framework recreates the fragment through the empty constructor, it
     * gets these same arguments back.
     */
    public static BlogFragment newInstance(ArrayList<ArticleModel> _articles, String title) {
        BlogFragment fragment = new BlogFragment();
        Bundle args = new Bundle();

        Gson gson = new Gson();
        String articles = gson.toJson(_articles);

        args.putString(ARTICLES, articles);
        args.putString(TOP_ARTICLES_PAGE_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            Bundle bundle = getArguments();

            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic type ArrayList<ArticleModel>, so
            // Gson builds ArticleModel objects rather than generic maps.
            Type type = new TypeToken<ArrayList<ArticleModel>>() {
            }.getType();
            mArticles = gson.fromJson(bundle.getString(ARTICLES), type);


            fragmentTitle = bundle.getString(TOP_ARTICLES_PAGE_TITLE);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Runs before context is assigned, which is why initViews works through getActivity(); it
        // also relies on fragmentTitle having been set in onCreate.
        initViews(inflater, container);

        context = getActivity();
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        // False when the key is absent, which counts as grid mode; here the value only seeds the
        // toggle in onClick.
        isListview = sharedPrefs.getBoolean(Constants.IS_LISTVIEW_BLOG, false);

        listAdapter = new ListBlogAdapter(getActivity(), R.layout.categories_item_listview, mArticles);

        adapter = new BlogAdapter(getActivity(), R.layout.categories_item_gridview, mArticles);

        // The articles are shown through the list adapter in the ListView, whatever mode is
        // stored.
        mListArticles.setAdapter(listAdapter);

        mListArticles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is taken from the adapter the ListView is bound to, at the tapped
                // position.
                ArticleModel article = (ArticleModel) parent.getAdapter().getItem(position);
                Bundle bundle = new Bundle();
                bundle.putString(Constants.URL_TO_SOURCE, article.getLink());
                bundle.putString(Constants.FRAGMENT_TITLE, context.getString(R.string.webview_fragment_title));
                // The tapped article is published through the static field, the search text is
                // cleared and the search closed, and only then is the web view shown. The casts
                // assume the host is MainActivity.
                WordPressAmp.selectedArticle = article;
                ((NewsEditText) ((MainActivity) context).findViewById(R.id.searchview_edit_text)).setText("");
                ((MainActivity)context).onClose();
                ((MainActivity) context).replaceFragment(Constants.WEBVIEW_FRAGMENT, bundle);
            }
        });

        return view;
    }

    public void initViews(LayoutInflater inflater, ViewGroup container) {

        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        view = inflater.inflate(R.layout.fragment_top_articles, container, false);
        mListArticles = (ListView) view.findViewById(R.id.lvArticles);
        // setOnClickListener replaces any earlier listener on this activity-owned icon, so the
        // fragment whose initViews ran last receives its clicks.
        gridIcon = (ImageView) getActivity().findViewById(R.id.grid_icon);
        gridIcon.setOnClickListener(this);

        NewsTextView title = (NewsTextView) getActivity().findViewById(R.id.header).findViewById(R.id.header_title);
        title.setText(fragmentTitle);

        progressBar = (ProgressBar) view.findViewById(R.id.top_articles_progress_bar);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.light_blue), PorterDuff.Mode.MULTIPLY);
        noArticlesFound = (NewsTextView) view.findViewById(R.id.no_articles_found_text);
        // The search field belongs to the activity; the watcher added here is the one removed in
        // onDestroyView.
        searchViewEditText = (NewsEditText) getActivity().findViewById(R.id.searchview_edit_text);
        searchViewEditText.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        NewsTextView back = (NewsTextView) getActivity().findViewById(R.id.close_btn);
        back.setOnClickListener(this);
    }

    /**
     * The search field belongs to the activity, so this view's watcher is taken off it here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        searchViewEditText.removeTextChangedListener(searchWatcher);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.grid_icon:
                // Only the icon and the flag change here. The icon shows the mode the next tap
                // switches to: leaving list mode shows the list symbol, as in TopArticlesFragment.
                if (isListview) {
                    gridIcon.setImageResource(R.drawable.listview_icon_selector);
                    Log.e("selected as ", "Gridview");
                } else {
                    gridIcon.setImageResource(R.drawable.gridview_icon_selector);
                    Log.e("selected as ", "not Gridview");
                }
                isListview = !isListview;

                // Stored under the key read in onCreateView here, in TopArticlesFragment and in
                // TopArticlesActivity.
                sharedPrefs.edit().putBoolean(Constants.IS_LISTVIEW_BLOG, isListview).apply();
                break;
            case R.id.close_btn:
                // A tap while the field holds text only empties it. A tap on an empty field closes
                // the search, and only when the host is MainActivity.
                if (searchViewEditText.getText().toString().isEmpty()) {
                    if(context instanceof MainActivity) {
                        ((MainActivity) context).onClose();
                    }
                } else {
                    searchViewEditText.setText("");
                }
                break;
        }
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
