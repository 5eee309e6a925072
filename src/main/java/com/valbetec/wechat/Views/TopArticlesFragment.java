/*
 * Shows WordPressAmp's articles in one of two views from a single layout and filters them with the
 * activity's search field. newInstance packs the url and title into arguments, and onCreate reads
 * the title. onCreateView first runs initViews, which inflates the layout and attaches listeners
 * to activity-owned views. It then builds both adapters and binds one according to the stored
 * preference. The grid icon swaps views and saves the choice, and the close button clears the
 * search or closes it. The search watcher lives from initViews until onDestroyView.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.etsy.android.grid.StaggeredGridView;
import com.valbetec.wechat.Constants;
import com.valbetec.wechat.NewsEditText;
import com.valbetec.wechat.NewsTextView;
import com.valbetec.wechat.R;
import com.valbetec.wechat.WordPressAmp;
import com.valbetec.wechat.adapters.BlogAdapter;
import com.valbetec.wechat.adapters.ListBlogAdapter;

/**
 * Browses WordPressAmp's article list as either a staggered grid or a list. The choice is kept in
 * the "isBlogListview" preference shared with BlogFragment and TopArticlesActivity.
 */
public class TopArticlesFragment extends Fragment implements View.OnClickListener {

    private static final String TOP_ARTICLES_URL = "url";
    private static final String TOP_ARTICLES_PAGE_TITLE = "title";
    private static final String TAG = "TopArticlesFragment";

    private String url;
    private String fragmentTitle;

    private OnFragmentInteractionListener mListener;

    private NewsTextView noArticlesFound;
    private StaggeredGridView topArticlesGridview;
    private GridView topArticlesListView;
    private SharedPreferences sharedPrefs;
    private BlogAdapter adapter;
    private boolean isListview;
    private ProgressBar progressBar;
    private ImageView gridIcon;
    private NewsEditText searchViewEditText;
    private TextWatcher searchWatcher;
    private View view;

    Context context;
    private ListBlogAdapter listAdapter;
    public TopArticlesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param _url     Parameter 1.
     * @param _title   Parameter 2.
     * @return A new instance of fragment TopArticlesFragment.
     */
    public static TopArticlesFragment newInstance(String _url, String _title) {
        // Arguments go in a Bundle so the fragment gets them back when the framework recreates it
        // through the empty constructor.
        TopArticlesFragment fragment = new TopArticlesFragment();
        Bundle args = new Bundle();
        args.putString(TOP_ARTICLES_URL, _url);
        args.putString(TOP_ARTICLES_PAGE_TITLE, _title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read here, before onCreateView, so initViews can put it in the header.
            fragmentTitle = getArguments().getString(TOP_ARTICLES_PAGE_TITLE);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Runs before context is assigned, so initViews works through getActivity().
        initViews(inflater, container);

        context = getActivity();
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        // False when unset, meaning grid mode.
        isListview = sharedPrefs.getBoolean(Constants.IS_LISTVIEW_BLOG, false);

        // Both adapters are built in both modes, so the grid icon can switch either way later.
        // Search filtering in onTextChanged works only through the grid adapter.
        adapter = new BlogAdapter(getActivity(), R.layout.categories_item_gridview, WordPressAmp.getArticlesArrayCopy());
        listAdapter = new ListBlogAdapter(getActivity(), R.layout.categories_item_listview, WordPressAmp.getArticlesArrayCopy());
        // List mode binds the list adapter, hides the grid and shows the grid symbol on the icon,
        // the mode a tap would switch to; grid mode mirrors this. The spinner is hidden in both
        // branches because the articles are already in hand from WordPressAmp.
        if (isListview) {
            topArticlesListView.setAdapter(listAdapter);
            progressBar.setVisibility(View.GONE);
            topArticlesListView.setVisibility(View.VISIBLE);
            topArticlesGridview.setVisibility(View.GONE);
            gridIcon.setImageResource(R.drawable.gridview_icon_selector);
            Log.e("selected as ", "isListview");
        } else {
            topArticlesGridview.setAdapter(adapter);
            progressBar.setVisibility(View.GONE);
            topArticlesGridview.setVisibility(View.VISIBLE);
            topArticlesListView.setVisibility(View.GONE);
            gridIcon.setImageResource(R.drawable.listview_icon_selector);
            Log.e("selected as ", "not Listview");
        }

        return view;
    }

    public void initViews(LayoutInflater inflater, ViewGroup container) {

        view = inflater.inflate(R.layout.fragment_top_articles, container, false);
        // Both modes live in this one layout, and onCreateView and onClick switch between them
        // through visibility.
        topArticlesGridview = (StaggeredGridView) view.findViewById(R.id.top_articles_gridview);
        topArticlesListView = (GridView) view.findViewById(R.id.top_articles_listview);
        // setOnClickListener replaces any earlier listener on these activity-owned views, so the
        // fragment whose initViews ran last handles the icon and close taps.
        gridIcon = (ImageView) getActivity().findViewById(R.id.grid_icon);
        gridIcon.setOnClickListener(this);

        NewsTextView title = (NewsTextView) getActivity().findViewById(R.id.header).findViewById(R.id.header_title);
        title.setText(fragmentTitle);

        progressBar = (ProgressBar) view.findViewById(R.id.top_articles_progress_bar);
        // MULTIPLY tints the spinner's indeterminate drawable with the light_blue color.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.light_blue), PorterDuff.Mode.MULTIPLY);
        noArticlesFound = (NewsTextView) view.findViewById(R.id.no_articles_found_text);
        searchViewEditText = (NewsEditText) getActivity().findViewById(R.id.searchview_edit_text);
        searchViewEditText.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The watcher is added in initViews before onCreateView assigns adapter, so the
                // check covers text changes in that window.
                if (adapter != null) {
                    // The filter uses the field's whole text rather than the callback arguments.
                    // For example, when a query matches no article, getCount() is 0 and the
                    // no-articles text shows; any match hides it again.
                    adapter.filterList(searchViewEditText.getText().toString());
                    if (adapter.getCount() == 0) {
                        noArticlesFound.setVisibility(View.VISIBLE);
                    } else {
                        noArticlesFound.setVisibility(View.GONE);
                    }
                }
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
                // Going from list to grid rebinds the grid adapter and calls invalidateViews() so
                // its items are redrawn; going to list rebinds the list adapter. Either way the
                // icon ends up showing the other mode.
                if (isListview) {
                    topArticlesListView.setVisibility(View.GONE);
                    topArticlesGridview.setAdapter(adapter);
                    topArticlesGridview.invalidateViews();
                    topArticlesGridview.setVisibility(View.VISIBLE);
                    gridIcon.setImageResource(R.drawable.listview_icon_selector);
                    isListview = false;
                    Log.e("selected as ", "Gridview");
                } else {
                    topArticlesGridview.setVisibility(View.GONE);
                    topArticlesListView.setVisibility(View.VISIBLE);
                    topArticlesListView.setAdapter(listAdapter);
                    gridIcon.setImageResource(R.drawable.gridview_icon_selector);
                    isListview = true;
                    Log.e("selected as ", "not Gridview");
                }

                // apply() updates the in-memory preferences at once and writes to disk in the
                // background. The next onCreateView here, in BlogFragment or in
                // TopArticlesActivity therefore reads the new mode.
                sharedPrefs.edit().putBoolean(Constants.IS_LISTVIEW_BLOG, isListview).apply();
                break;
            case R.id.close_btn:
                // A tap while text is present empties the field, and the watcher then refilters
                // with an empty query. A tap on an empty field closes the search, and only when
                // the host is MainActivity.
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
