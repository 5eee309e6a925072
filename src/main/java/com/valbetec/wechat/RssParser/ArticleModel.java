/*
 * Holds one feed article and persists the user's saved list. Save loads the JSON array stored
 * under Parser.PREFS_ARTICLES_KEY in Parser.PREFS_FILE, adds or removes this article, and writes
 * the whole array back; Parser.fillSaved reads the same entry to flag newly fetched articles.
 * Matching in both places goes through equals, which compares titles only.
 */
package com.valbetec.wechat.RssParser;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ArticleModel {

    public static final String KEY_TITLE = "articleTitle";
    public static final String KEY_AUTHOR = "articleAuthor";
    public static final String KEY_DESCRIPTION = "articleDescription";
    public static final String KEY_DATE = "articleDate";
    public static final String KEY_URL = "articleUrl";
    public static final String KEY_IMAGE = "articleImageUrl";
    public static final String KEY_CONTENT = "articleContent";
    private String title;
    private String author;
    private String link;
    private Date pubDate;
    private String description;
    private String content;
    private String image;
    private boolean noDescription;
    /**
     * Starts empty, but setCategories can store null, which is why addCategory re-creates the list
     * before adding.
     */
    private List<String> categories = new ArrayList<>();

    /**
     * Defaults to false; Parser.fillSaved sets it to true when the stored list holds an article
     * with the same title.
     */
    private Boolean isSaved = false;

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public Boolean getSaved() {
        return isSaved;
    }

    public void setSaved(Boolean saved) {
        isSaved = saved;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getLink() {
        return link;
    }

    public Date getPubDate() {
        return pubDate;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setPubDate(Date pubDate) {
        this.pubDate = pubDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<String> getCategories() {
        return categories;
    }

    /**
     * Unlike News.addCategory, repeats are kept, so adding "Pay" twice leaves two entries.
     */
    public void addCategory(String category) {
        if(categories == null)
        {
            categories = new ArrayList<>();
        }
        categories.add(category);
    }

    @Override
    public String toString() {
        return "Article{" +
                "title='" + title + '\'' +
                ", author='" + author + '\'' +
                ", link='" + link + '\'' +
                ", pubDate=" + pubDate +
                ", description='" + description + '\'' +
                ", content='" + content + '\'' +
                ", image='" + image + '\'' +
                ", categories=" + categories +
                '}';
    }

    /**
     * Read-modify-write of the stored list: with add true this article is appended even if one
     * with the same title is already stored, so saving twice keeps two copies; with add false only
     * the first entry with the same title is removed.
     */
    public void Save(Context context, Boolean add)
    {
        ArrayList<ArticleModel> saved = new ArrayList<>();
        SharedPreferences settings = context.getSharedPreferences(Parser.PREFS_FILE, Context.MODE_PRIVATE);
        String json;
        // With nothing stored yet, the default "[]" parses to an empty list, so the first save
        // writes a one-element array.
        json = settings.getString(Parser.PREFS_ARTICLES_KEY, "[]");
        try {
            Type listOfArticles = new TypeToken<ArrayList<ArticleModel>>() {
            }.getType();
            saved = new Gson().fromJson(json, listOfArticles);
            if (add) {
                saved.add(this);
            } else {
                if (saved.contains(this)) {
                    saved.remove(this);
                }
            }

            // apply writes the preferences file asynchronously, while later reads in this process
            // see the new value at once.
            settings.edit().putString(Parser.PREFS_ARTICLES_KEY, new Gson().toJson(saved)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two articles are equal when their titles match, both missing counting as a match, and
     * contains and remove rely on this. All other fields are ignored.
     */
    @Override
    public boolean equals(Object other) {
        ArticleModel otherAsArticle = (ArticleModel) other;
        if (other == null) {
            return false;
        }
        return java.util.Objects.equals(otherAsArticle.title, this.title);
    }

    public boolean isNoDescription() {
        return noDescription;
    }

    public void setNoDescription(boolean noDescription) {
        this.noDescription = noDescription;
    }
}
