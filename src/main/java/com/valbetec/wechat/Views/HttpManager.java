/*
 * Reads an RSS document with a pull parser into WordPressAmp's static title, url and article list,
 * and builds a disk-cached OkHttp client. parseArticles first records the channel's own title and
 * link. After that, it gathers each item's fields into a News object and, at the item's end tag,
 * copies them into an ArticleModel appended to WordPressAmp.allArticles. Both shared lists are
 * replaced when a parse starts. The network listener's onSuccess runs only after the whole
 * document has been read.
 */
package com.valbetec.wechat.Views;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.valbetec.wechat.OnNetworkListener;
import com.valbetec.wechat.RssParser.ArticleModel;
import com.valbetec.wechat.RssParser.News;
import com.valbetec.wechat.WordPressAmp;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds a cached HTTP client and turns RSS XML into state held in WordPressAmp. The static
 * hasNetworkConnection checks connectivity.
 */
public class HttpManager {
    private static final String TAG = HttpManager.class.getSimpleName();
    /**
     * Built once per instance with the response cache from the constructor; every other setting is
     * an OkHttp default.
     */
    private OkHttpClient client;
    private OnNetworkListener networkListener;
    private Activity activity;

    public HttpManager(Activity activity) {
        // The response cache is 50 * 1024 * 1024 = 52,428,800 bytes, kept in its own folder of the
        // app's private files directory, since the cache may delete any file in its folder.
        Cache mCache = new Cache(new File(activity.getFilesDir(), "http_cache"), 50 * 1024 * 1024);
        client = new OkHttpClient.Builder()
                .cache(mCache)
                .build();
    }

    private void parseArticles(String rssData) throws XmlPullParserException, IOException {
        XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
        // With namespaces on, getName returns local names, so dc:creator arrives as "creator" and
        // content:encoded as "encoded"; the name checks below rely on that.
        parserFactory.setNamespaceAware(true);
        XmlPullParser parser = parserFactory.newPullParser();
        parser.setInput(new StringReader(rssData));
        
        int event;

        event = parser.getEventType();

        boolean isTitleFound = false;
        boolean isUrlFound = false;
        News news = null;
        // Results of any earlier parse are dropped, not merged.
        WordPressAmp.allCategories = new ArrayList<>();
        WordPressAmp.allArticles = new ArrayList<>();

        String name;
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    Log.d(TAG, "");
                    name = parser.getName();
                    if (name == null) {
                        name = "";
                    }

                    // The channel's own title and link come before any item
                    if (news == null) {
                        // The branch calls next() to step onto the element's text event and reads
                        // it with getText(). The break then leaves it to the loop's own next() to
                        // move on to the end tag.
                        if (!isTitleFound) {
                            if (name.compareTo("title") == 0) {
                                parser.next();
                                isTitleFound = true;
                                WordPressAmp.title = parser.getText();
                                break;
                            }
                        }
                        if (!isUrlFound) {
                            if (name.compareTo("link") == 0) {
                                parser.next();
                                // A link with no text, such as a self-closing element whose local
                                // name is also link, does not count. The parser is advanced once
                                // more, and continue skips the loop's own next(). Event therefore
                                // keeps its START_TAG value, and this branch runs again at the
                                // parser's new position.
                                if (parser.getText() == null || parser.getText().isEmpty()) {
                                    parser.next();
                                    continue;
                                }
                                isUrlFound = true;
                                WordPressAmp.url = parser.getText();
                                break;
                            }
                        }
                    }

                    // Until both channel values are found, no tag, item included, starts or fills
                    // an article.
                    if (!isTitleFound || !isUrlFound) {
                        break;
                    }

                    name = parser.getName();
                    if (name == null) {
                        name = "";
                    }
                    // Each item start replaces news with a fresh object. While news is set, the
                    // channel branch above is skipped, so an item's own title and link go to the
                    // article.
                    if (name.compareTo("item") == 0) {
                        news = new News();
                    }
                    if (news != null) {
                        if (name.compareTo("title") == 0) {
                            parser.next();
                            news.setNewsTitle(parser.getText());
                        } else if (name.compareTo("dc:creator") == 0 || name.compareTo("creator") == 0) {
                            parser.next();
                            news.setAuthor(parser.getText());
                        } else if (name.compareTo("description") == 0) {
                            parser.next();
                            news.setDescription(parser.getText());
                        } else if (name.compareTo("pubDate") == 0) {
                            parser.next();
                            news.setPublishingDate(parser.getText());
                        } else if (name.compareTo("link") == 0) {
                            parser.next();
                            news.setUrlOfSource(parser.getText());
                        } else if (name.compareTo("enclosure") == 0) {
                            // The image URL is read from the url attribute of the current tag, so
                            // the parser is not advanced here.
                            news.setUrlToImage(parser.getAttributeValue(null, "url"));
                        } else if (name.compareTo("category") == 0) {
                            // Category text is stepped over and nothing is stored.
                            parser.next();
                        } else if (name.compareTo("encoded") == 0) {
                            parser.next();
                            news.setContent(parser.getText());
                        }

                    }
                    break;
                case XmlPullParser.TEXT:
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    // The finished item joins the shared list as an ArticleModel. Clearing news here
                    // stops tags between items from being taken as item fields.
                    if (name.compareTo("item") == 0 && news != null) {
                        ArticleModel article = new ArticleModel();
                        article.setTitle(news.getNewsTitle());
                        article.setAuthor(news.getAuthor());
                        article.setDescription(news.getDescription());
                        article.setLink(news.getUrlOfSource());
                        article.setImage(news.getUrlToImage());
                        article.setContent(news.getContent());
                        WordPressAmp.allArticles.add(article);
                        Log.d(TAG, "added a new item");
                        news = null;
                    }
                    break;
                default:
                    break;
            }
            // Moves to the next event. After a branch that already consumed an element's text,
            // this lands on that element's end tag.
            event = parser.next();
        }
        activity = null;
        // Called only after the loop ends, so WordPressAmp holds the full article list when the
        // listener runs.
        networkListener.onSuccess();
    }

    /**
     * Check the network connection
     *
     * @param activity passed activity
     * @return network status
     */
    public static boolean hasNetworkConnection(Activity activity) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no default network, so the result is
        // true only for a network that exists and is connected or connecting.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting())
            return true;

        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
}
