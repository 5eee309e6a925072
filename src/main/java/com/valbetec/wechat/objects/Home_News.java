/*
 * Holds one news item's title, image URL and data URL, set by constructor and read back through
 * getters.
 */
package com.valbetec.wechat.objects;

// Single News
public class Home_News
{
    private String title;
    private String imageUrl;
    private String dataUrl;
    /**
     * All fields stay null; nothing sets them later.
     */
    public Home_News()
    {

    }
    public Home_News(String title,String imageUrl,String dataUrl)
    {
        this.title = title;
        this.imageUrl = imageUrl;
        this.dataUrl = dataUrl;
    }
    public String getTitleStr() {
        return title;
    }

    public String getImageUrlStr() {
        return imageUrl;
    }

    public String getDataUrlStr(){
        return dataUrl;
    }
}
