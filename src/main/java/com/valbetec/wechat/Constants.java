/*
 * Holds integer ids for seven screens, numbered 1 to 7 with no repeats, and five string key
 * constants; the keys are readable text, so their spaces and casing are part of each key's value.
 */
package com.valbetec.wechat;

public class Constants {
    public static final int BLOG_FRAGMENT = 1;
    public static final int SAVED_ARTICLES_FRAGMENT = 2;
    public static final int SETTINGS_FRAGMENT = 3;
    public static final int CATEGORY_FRAGMENT = 4;
    public static final int WEBVIEW_FRAGMENT = 5;
    public static final int HOME_FRAGMENT = 6;
    public static final int QUESTIONS_FRAGMENT = 7;

    public static final String FRAGMENT_TITLE = "Page title";
    public static final String URL_TO_SOURCE = "Url to Source";
    public static final String LIST_OF_SAVED_ARTICLES = "List of Saved Articles";
    public static final String IS_LISTVIEW_MY_COLLECTION = "isMyCollectionListview";
    public static final String IS_LISTVIEW_BLOG = "isBlogListview";
}
