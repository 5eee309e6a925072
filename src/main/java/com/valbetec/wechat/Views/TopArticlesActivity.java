/*
 * Shows WordPressAmp's articles as a standalone screen, in the staggered grid of the
 * fragment_top_articles layout. onCreate hides the soft keyboard, sets the layout and reads the
 * shared list-or-grid preference. It then binds a BlogAdapter to the grid and makes the grid
 * visible.
 */
package com.valbetec.wechat.Views;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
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

public class TopArticlesActivity extends AppCompatActivity {

    private static final String TOP_ARTICLES_URL = "url";
    private static final String TOP_ARTICLES_PAGE_TITLE = "title";

    private String url;
    private String fragmentTitle;

    private TopArticlesFragment.OnFragmentInteractionListener mListener;

    private NewsTextView noArticlesFound;
    private StaggeredGridView topArticlesGridview;
    private GridView topArticlesListView;
    private SharedPreferences sharedPrefs;
    private BlogAdapter adapter;
    private boolean isListview;
    private ProgressBar progressBar;
    private ImageView gridIcon;
    private NewsEditText searchViewEditText;

    Context context;


    public TopArticlesActivity() {
        // Required empty public constructor
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the keyboard hidden whenever this window takes
        // input focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.fragment_top_articles);

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // False when unset, meaning grid mode; the grid below is shown whatever the value.
        isListview = sharedPrefs.getBoolean(Constants.IS_LISTVIEW_BLOG, false);
        // The grid adapter is built over the array returned by
        // WordPressAmp.getArticlesArrayCopy(), the same source TopArticlesFragment uses.
        adapter = new BlogAdapter(this, R.layout.categories_item_gridview, WordPressAmp.getArticlesArrayCopy());
        topArticlesGridview = (StaggeredGridView) findViewById(R.id.top_articles_gridview);
        topArticlesGridview.setAdapter(adapter);
        // Set explicitly, so the grid shows regardless of the visibility the shared layout gives
        // it.
        topArticlesGridview.setVisibility(View.VISIBLE);

    }
}
