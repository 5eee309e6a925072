/*
 * Plain model for a news item with string fields for title, author, text, links and date, plus
 * local flags and categories. Seven fields round-trip through JSON using the KEY_ constants, whose
 * values equal ArticleModel's keys; sortBy, newsSource, newsImage, the two flags and the
 * categories never reach the JSON and come back at their defaults. Categories are kept without
 * repeats and can be joined into one display string.
 */
package com.valbetec.wechat.RssParser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class News {

    public static final String KEY_TITLE = "articleTitle";
    public static final String KEY_AUTHOR = "articleAuthor";
    public static final String KEY_DESCRIPTION = "articleDescription";
    public static final String KEY_DATE = "articleDate";
    public static final String KEY_URL = "articleUrl";
    public static final String KEY_IMAGE = "articleImageUrl";
    public static final String KEY_CONTENT = "articleContent";
    private String sortBy;
    private String newsTitle;
    private String newsSource;
    private int newsImage;
    private String author;
    private String description;
    private String content;
    private String urlOfSource;
    private String urlToImage;
    private String publishingDate;
    /**
     * Local state only, absent from both the JSON constructor and toJSON.
     */
    private boolean noDescription;
    private boolean isSaved;
    private ArrayList<String> categories = new ArrayList<>();

    public News() {
    }

    /**
     * Source comes before title here, the reverse of the ten-argument constructor below; both are
     * Strings, so a swapped call is not caught by the compiler.
     */
    public News(String sortBy, String newsSource, String newsTitle) {
        this.sortBy = sortBy;
        this.newsTitle = newsTitle;
        this.newsSource = newsSource;
    }

    public News(String sortBy, String newsTitle, String newsSource, int newsImage, String author, String description, String content, String urlOfSource, String urlToImage, String publishingDate) {
        this.sortBy = sortBy;
        this.newsTitle = newsTitle;
        this.newsSource = newsSource;
        this.newsImage = newsImage;
        this.author = author;
        this.description = description;
        this.content = content;
        this.urlOfSource = urlOfSource;
        this.urlToImage = urlToImage;
        this.publishingDate = publishingDate;
    }

    /**
     * Copies only the keys present, so a missing key leaves its field null; any JSONException is
     * printed and fields not yet copied stay null.
     */
    public News(JSONObject object) {
        try {

            if (object.has(KEY_TITLE))
                this.newsTitle = object.getString(KEY_TITLE);
            if (object.has(KEY_AUTHOR))
                this.author = object.getString(KEY_AUTHOR);
            if (object.has(KEY_DESCRIPTION))
                this.description = object.getString(KEY_DESCRIPTION);
            if (object.has(KEY_DATE))
                this.publishingDate = object.getString(KEY_DATE);
            if (object.has(KEY_URL))
                this.urlOfSource = object.getString(KEY_URL);
            if (object.has(KEY_IMAGE))
                this.urlToImage = object.getString(KEY_IMAGE);
            if (object.has(KEY_CONTENT))
                this.content = object.getString(KEY_CONTENT);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * JSONObject.put with a null value removes the key, so null fields are left out of the output,
     * and the JSON constructor then leaves them null again, keeping the round trip stable.
     */
    public JSONObject toJSON() {
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_TITLE, newsTitle);
            object.put(KEY_AUTHOR, author);
            object.put(KEY_DESCRIPTION, description);
            object.put(KEY_DATE, publishingDate);
            object.put(KEY_URL, urlOfSource);
            object.put(KEY_IMAGE, urlToImage);
            object.put(KEY_CONTENT, content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public String getSortBy() {
        return sortBy;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public String getNewsTitle() {
        return newsTitle;
    }

    public void setNewsTitle(String newsTitle) {
        this.newsTitle = newsTitle;
    }

    public String getNewsSource() {
        return newsSource;
    }

    public void setNewsSource(String newsSource) {
        this.newsSource = newsSource;
    }

    public int getNewsImage() {
        return newsImage;
    }

    public void setNewsImage(int newsImage) {
        this.newsImage = newsImage;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthor() {
        return author;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrlOfSource() {
        return urlOfSource;
    }

    public void setUrlOfSource(String urlOfSource) {
        this.urlOfSource = urlOfSource;
    }

    public String getUrlToImage() {
        return urlToImage;
    }

    public void setUrlToImage(String urlToImage) {
        this.urlToImage = urlToImage;
    }

    public String getPublishingDate() {
        return publishingDate;
    }

    public void setPublishingDate(String publishingDate) {
        this.publishingDate = publishingDate;
    }


    public boolean hasNoDescription() {
        return noDescription;
    }

    public void setNoDescription(boolean noDescription) {
        this.noDescription = noDescription;
    }

    public boolean isSaved() {
        return isSaved;
    }

    public void setSaved(boolean saved) {
        isSaved = saved;
    }

    public ArrayList<String> getCategories() {
        return categories;
    }

    /**
     * Repeats are skipped using String equality, so adding "Pay" twice keeps one entry.
     */
    public void addCategory(String category) {
        if (!categories.contains(category)) {
            this.categories.add(category);
        }
    }

    /**
     * Appends each category with ", " and then drops the final two characters: ["Pay", "Search"]
     * builds "Pay, Search, " and returns "Pay, Search".
     */
    public String getCategoriesString() {
        String categoryAll = "";
        for (String category : categories) {
            categoryAll += category + ", ";
        }
        // With no categories the loop never runs, the variable still holds the initial literal,
        // and the empty string is returned before substring, which would otherwise get an end
        // index of -2.
        if (categoryAll == "") {
            return categoryAll;
        }
        return categoryAll.substring(0, categoryAll.length() - 2);
    }

    /**
     * compareTo returning 0 means the strings are identical, so this is an exact, case-sensitive
     * membership test over the list.
     */
    public boolean hasCategory(String category) {
        for (String c : categories) {
            if (c.compareTo(category) == 0) {
                return true;
            }
        }
        return false;
    }
}
