package com.valbetec.wechat.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valbetec.wechat.RssParser.ArticleModel;
import com.valbetec.wechat.Views.Fragments.SplashArticleFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The splash pager's pages, one SplashArticleFragment per article. State-based, so a new adapter
 * on the same pager builds its pages anew instead of finding the old ones by tag.
 */
public class ArticlesPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> mFragments = new ArrayList<>();

    public ArticlesPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFrag(ArticleModel article) {
        mFragments.add(SplashArticleFragment.newInstance(article));
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
