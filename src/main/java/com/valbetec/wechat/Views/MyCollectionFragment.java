/*
 * Shows the articles saved in the parser's preferences file as either a list or a grid, both
 * driven by one shared adapter. The activity's grid icon switches the layout, and the choice is
 * written to default preferences. While its view exists, the fragment takes over the activity's
 * search field, filtering the adapter on each change. It also takes over the activity's close
 * button and routes it back to MainActivity.onClose. The view must be inflated before initViews
 * runs, and onCreate must already have read the title argument.
 */
package com.valbetec.wechat.Views;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valbetec.wechat.Constants;
import com.valbetec.wechat.NewsEditText;
import com.valbetec.wechat.NewsTextView;
import com.valbetec.wechat.R;
import com.valbetec.wechat.RssParser.ArticleModel;
import com.valbetec.wechat.RssParser.Parser;
import com.valbetec.wechat.adapters.MyCollectionAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MyCollectionFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "MyCollectionFragment";
    private View view;
    private ListView savedArticlesListview;
    private GridView savedArticlesGridview;
    /**
     * Parsed from JSON in each onCreateView and may be null when the stored JSON is null; the
     * adapter is only made when the list has items.
     */
    private ArrayList<ArticleModel> savedArticlesList;
    /**
     * Starts false for each new fragment, so the grid is shown first; onClick flips it and saves
     * it under IS_LISTVIEW_MY_COLLECTION.
     */
    private boolean isSavedArticlesListview;
    private ImageView gridIcon;
    /**
     * Default preferences hold the layout choice; this is a separate store from Parser.PREFS_FILE,
     * where the articles live.
     */
    private SharedPreferences sharedPrefs;
    private SharedPreferences.Editor editor;
    private Context context;
    private Gson gson;
    private MyCollectionAdapter adapter;
    private NewsTextView noArticlesFound;
    private NewsEditText searchViewEditText;
    private TextWatcher searchWatcher;

    private static final String URL = "param1";
    private static final String PAGE_TITLE = "param2";
    private String url, fragmentTitle;


    /**
     * MainActivity passes a null URL; the title ends up in the activity's header.
     */
    public static MyCollectionFragment newInstance(String url, String fragmentTitle) {
        MyCollectionFragment fragment = new MyCollectionFragment();
        Bundle args = new Bundle();
        args.putString(URL, url);
        args.putString(PAGE_TITLE, fragmentTitle);
        fragment.setArguments(args);
        return fragment;
    }

    public MyCollectionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so fragmentTitle is set by the time initViews writes it to the
        // header.
        if (getArguments() != null) {
            url = getArguments().getString(URL);
            fragmentTitle = getArguments().getString(PAGE_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView");
        view = inflater.inflate(R.layout.fragment_my_collection,
                container, false);

        // initViews reads views from the inflated layout, so it must follow the inflate.
        initViews();

        context = getActivity();
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        editor = sharedPrefs.edit();
        gson = new Gson();

        // Getting savedArticles list from sharedPreferences
        savedArticlesList = new ArrayList<ArticleModel>();
        // With no saved key, the default "[]" parses to an empty list, which shows the empty
        // message below.
        String jsonString = getActivity().getSharedPreferences(Parser.PREFS_FILE, Context.MODE_PRIVATE).getString(Parser.PREFS_ARTICLES_KEY, "[]");
        try {

            Type listType = new TypeToken<ArrayList<ArticleModel>>() {
            }.getType();
            savedArticlesList = new Gson().fromJson(jsonString, listType);

        } catch (Exception e) {
            e.printStackTrace();
            // Malformed JSON falls back to an empty list instead of failing the view.
            savedArticlesList = new ArrayList<ArticleModel>();
        }

        if (savedArticlesList == null || savedArticlesList.size() == 0) {
            noArticlesFound.setVisibility(View.VISIBLE);
            savedArticlesGridview.setVisibility(View.GONE);
            savedArticlesListview.setVisibility(View.GONE);
        } else {

            noArticlesFound.setVisibility(View.GONE);

            // The current mode fixes the item layout here; toggling later moves this same adapter
            // to the other view without changing its item layout.
            if (isSavedArticlesListview) {
                adapter = new MyCollectionAdapter(getActivity(), R.layout.categories_item_listview, savedArticlesList, this);
                savedArticlesListview.setAdapter(adapter);
                savedArticlesListview.setVisibility(View.VISIBLE);
                savedArticlesGridview.setVisibility(View.GONE);

            } else {
                adapter = new MyCollectionAdapter(getActivity(), R.layout.categories_item_gridview, savedArticlesList, this);

                savedArticlesGridview.setAdapter(adapter);
                savedArticlesGridview.setVisibility(View.VISIBLE);
                savedArticlesListview.setVisibility(View.GONE);
            }

        }
        return view;

    }

    public void initViews() {
        // The grid icon belongs to the activity; setting this fragment as its listener replaces
        // whichever listener it had.
        gridIcon = (ImageView) getActivity().findViewById(R.id.grid_icon);
        gridIcon.setOnClickListener(this);

        savedArticlesListview = (ListView) view.findViewById(R.id.saved_articles_listview);
        savedArticlesGridview = (GridView) view.findViewById(R.id.saved_articles_gridview);
        noArticlesFound = (NewsTextView) view.findViewById(R.id.no_articles_found_text);
        View headerLayout = getActivity().findViewById(R.id.header);
        NewsTextView title = (NewsTextView) headerLayout.findViewById(R.id.header_title);
        // The header title shows the PAGE_TITLE argument.
        title.setText(fragmentTitle);
        noArticlesFound = (NewsTextView) view.findViewById(R.id.no_articles_found_text);

        searchViewEditText = (NewsEditText) getActivity().findViewById(R.id.searchview_edit_text);
        searchViewEditText.addTextChangedListener(searchWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A count of 0 shows the empty message. savedArticlesList is the adapter's own
                // list, so any other count equals its size and hides the message.
                if (adapter != null) {
                    // The adapter is null when nothing was saved, so typing then changes nothing.
                    adapter.filterList(searchViewEditText.getText().toString());
                    if (adapter.getCount() == 0) {
                        noArticlesFound.setVisibility(View.VISIBLE);
                    } else if (adapter.getCount() == savedArticlesList.size()) {
                        noArticlesFound.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // This replaces MainActivity's listener on the close button, so its taps reach this
        // fragment's onClick instead.
        NewsTextView closeIcon = (NewsTextView) getActivity().findViewById(R.id.close_btn);
        closeIcon.setOnClickListener(this);
    }

    /**
     * The search field belongs to the activity, so this view's watcher is taken off it here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        searchViewEditText.removeTextChangedListener(searchWatcher);
    }

    /**
     * Only ever shows the empty message; nothing here hides it again.
     */
    public void setVisibility() {
        noArticlesFound.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.grid_icon:

                // With nothing to show, both views stay hidden and the mode is neither flipped nor
                // saved.
                if (noArticlesFound.getVisibility() == View.VISIBLE) {
                    savedArticlesListview.setVisibility(View.GONE);
                    savedArticlesGridview.setVisibility(View.GONE);
                    break;
                }

                if (isSavedArticlesListview) {
                    savedArticlesListview.setVisibility(View.GONE);
                    savedArticlesGridview.setAdapter(adapter);
                    // invalidateViews redraws the grid's rows from the shared adapter.
                    savedArticlesGridview.invalidateViews();
                    savedArticlesGridview.setVisibility(View.VISIBLE);
                    gridIcon.setImageResource(R.drawable.listview_icon_selector);

                    isSavedArticlesListview = false;
                } else {
                    savedArticlesGridview.setVisibility(View.GONE);
                    savedArticlesListview.setVisibility(View.VISIBLE);
                    savedArticlesListview.setAdapter(adapter);
                    gridIcon.setImageResource(R.drawable.gridview_icon_selector);
                    isSavedArticlesListview = true;
                }
                editor.putBoolean(Constants.IS_LISTVIEW_MY_COLLECTION, isSavedArticlesListview);

                // commit writes the flag synchronously before the click returns.
                editor.commit();
                break;

            case R.id.close_btn:
                // Same two-step close as MainActivity.onClose: a non-empty field is cleared,
                // otherwise the activity closes the search bar.
                if (searchViewEditText.getText().toString().isEmpty()) {
                    // context is set in onCreateView; the check skips the call when the host is
                    // not MainActivity.
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).onClose();
                    }
                } else
                    searchViewEditText.setText("");
                break;

            default:
                break;
        }

    }

}
