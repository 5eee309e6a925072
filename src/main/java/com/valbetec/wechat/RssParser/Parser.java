/*
 * Downloads a feed URL off the main thread and hands the text to an XMLParser it observes.
 * doInBackground fetches the body with OkHttp, onPostExecute passes it to parseXML or reports an
 * error, and update receives the list the parser notifies with, flags entries already in the saved
 * list and delivers it on the UI thread through the callback set by onFinish.
 */
package com.valbetec.wechat.RssParser;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Parser extends AsyncTask<String, Void, String> implements Observer {

    public static final String PREFS_FILE = "newSharedPreferencesFile";
    public static final String PREFS_ARTICLES_KEY = "newSavedArticles";
    private static final String JSON_ARTICLES_KEY = "new_articles";
    /**
     * Static, so every Parser instance shares this field, and each delivery overwrites it.
     */
    private static ArrayList<ArticleModel> articles = new ArrayList<>();
    private final Context mContext;
    private XMLParser xmlParser;
    private OnTaskCompleted onComplete;

    /**
     * The context must be an Activity, because update casts it to post the result to the UI
     * thread.
     */
    public Parser(Context context) {
        mContext = context;
        xmlParser = new XMLParser();
        xmlParser.addObserver(this);
    }

    /**
     * Must be called before execute, because both onPostExecute and update call this callback.
     */
    public void onFinish(OnTaskCompleted onComplete) {

        this.onComplete = onComplete;
    }

    @Override
    protected String doInBackground(String... strings) {
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(strings[0])
                .build();

        // A non-2xx status or an IOException ends in null, which onPostExecute turns into onError.
        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                return response.body().string();
            }
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String data) {
        if (data != null) {

            try {
                xmlParser.parseXML(data);
                Log.i("RSS Parser ", "RSS parsed correctly!");
            } catch (Exception e1) {
                e1.printStackTrace();
                onComplete.onError();
            }

        } else {
            onComplete.onError();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // The notified data is cast to a list of ArticleModel; a null list skips the saved check
        // but is still passed to onTaskCompleted.
        articles = (ArrayList<ArticleModel>) data;
        if (articles != null)
            fillSaved();

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onComplete.onTaskCompleted(articles);
            }
        });

    }

    /**
     * Flags each fetched article whose title matches an entry in the JSON list that
     * ArticleModel.Save writes; with nothing stored, "[]" yields no matches.
     */
    public void fillSaved() {
        ArrayList<ArticleModel> saved = new ArrayList<>();
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String json;
        json = settings.getString(PREFS_ARTICLES_KEY, "[]");
        try {
            Type listOfArticles = new TypeToken<ArrayList<ArticleModel>>() {
            }.getType();
            saved = new Gson().fromJson(json, listOfArticles);
            for (ArticleModel article : articles) {
                if (saved.contains(article)) {
                    article.setSaved(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnTaskCompleted {
        void onTaskCompleted(ArrayList<ArticleModel> articles);

        void onError();
    }

}
