/*
 * Shows one article on a splash screen and lets the user open it in MainActivity. newInstance
 * stores the article as a JSON string under "newsJson". onViewCreated decodes that string into the
 * news field and fills the category and title views. A tap on the gotoNews container encodes the
 * same article again as the "news" extra for MainActivity and then finishes the host activity.
 */
package com.valbetec.wechat.Views.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valbetec.wechat.R;
import com.valbetec.wechat.RssParser.ArticleModel;
import com.valbetec.wechat.Views.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SplashArticleFragment extends Fragment {

    /**
     * Set only in onViewCreated from the "newsJson" argument. It stays null when that argument is
     * missing, and then the click starts MainActivity with no "news" extra.
     */
    private ArticleModel news;
    private TextView mTxtTitle;
    private TextView mTxtDescription;
    private TextView mTxtFooter;
    private LinearLayout mContainer;

    public Date now = new Date(System.currentTimeMillis());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_splash_article, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Instantiate views
        mTxtTitle = (TextView) view.findViewById(R.id.txtTitle);
        mTxtDescription = (TextView) view.findViewById(R.id.txtDescription);
        mTxtFooter = (TextView) view.findViewById(R.id.txtFooter);
        mContainer = (LinearLayout) view.findViewById(R.id.gotoNews);


        // finish() is called after startActivity, so the splash activity leaves the back stack and
        // Back from MainActivity does not return to it.
        mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent goIntent = new Intent(getActivity(), MainActivity.class);

                if(news != null) {
                    goIntent.putExtra("news", new Gson().toJson(news));
                }

                startActivity(goIntent);
                getActivity().finish();
            }
        });

        // Without a "newsJson" key, for example after newInstance(null), every label keeps the
        // text from fragment_splash_article.
        Bundle bundle = getArguments();
        if(bundle != null && bundle.containsKey("newsJson")) {
            String newsJson = bundle.getString("newsJson");
            news = new Gson().fromJson(newsJson, ArticleModel.class);

            if(news != null) {
                // Uses the second category when there is one, otherwise the first. For example,
                // ["A", "B"] shows "B". An article without categories shows none.
                String cat = news.getCategories().isEmpty() ? "" : news.getCategories().get(0);

                if(news.getCategories().size() > 1) {
                    cat = news.getCategories().get(1);
                }

                mTxtTitle.setText(cat);
                mTxtDescription.setText(news.getTitle());

                SimpleDateFormat sdf2 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz");
            }
        }
    }

    /**
     * The article travels as a JSON string because a Bundle stores strings but not ArticleModel. A
     * null article gives an empty bundle, which onViewCreated treats as no article.
     */
    public static SplashArticleFragment newInstance(ArticleModel news) {

        SplashArticleFragment fragment = new SplashArticleFragment();

        Bundle bundle = new Bundle();

        if(news != null) {
            String jsonString = new Gson().toJson(news);
            bundle.putString("newsJson", jsonString);
        }

        fragment.setArguments(bundle);

        return fragment;
    }
}
