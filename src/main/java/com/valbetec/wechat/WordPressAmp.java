/*
 * Application subclass whose static fields hold the category position, article lists, the selected
 * article, and a title and URL for the life of the process; onCreate only logs.
 */
package com.valbetec.wechat;

import android.app.Application;
import android.util.Log;

import com.valbetec.wechat.RssParser.ArticleModel;

import java.util.ArrayList;

public class WordPressAmp extends Application {

    private static final String TAG = WordPressAmp.class.getSimpleName();

    /**
     * Starts at -1, outside any list index.
     */
    public static int selectedCategoryPosition = -1;

    public static ArrayList<String> allCategories = new ArrayList<>();
    public static ArrayList<ArticleModel> allArticles = new ArrayList<>();
    public static ArticleModel selectedArticle = null;
    public static ArrayList<Boolean> categoriesIsListview = new ArrayList<>(); //true: listview
    public static ArrayList<ArticleModel> savedArticles = new ArrayList<>();

    /**
     * ArrayList.clone is shallow: callers get their own list but share the ArticleModel objects,
     * so setSaved on a copy's entry is seen through allArticles.
     */
    public static ArrayList<ArticleModel> getArticlesArrayCopy() {
        return (ArrayList<ArticleModel>) allArticles.clone();
    }

    public static String title = "";
    public static String url = "";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
    }

}
