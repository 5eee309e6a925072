/*
 * A pull parser walks the feed one event at a time. An item start tag opens a fresh ArticleModel,
 * the item's child tags fill its fields, and the item end tag appends it to a local list. Once
 * END_DOCUMENT is reached, that list replaces the shared article list and is then passed to
 * notifyObservers, so observers and later readers of WordPressAmp.allArticles see the same feed.
 */
package com.valbetec.wechat.RssParser;

import com.valbetec.wechat.Utils;
import com.valbetec.wechat.WordPressAmp;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Observable;

/**
 * Reads an RSS 2.0 document into ArticleModels, one per item, and hands the list to its
 * observers. The list also becomes WordPressAmp.allArticles, the latest loaded feed.
 */
public class XMLParser extends Observable {

    /**
     * Locale.ENGLISH lets English day and month names in pubDate parse whatever the device locale
     * is. The pattern expects a day name, day, month name, four-digit year, time and numeric zone
     * offset.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);

    /**
     * A document that is not well formed throws before any observer is told.
     */
    public void parseXML(String xml) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // Namespace aware, so dc:creator and content:encoded arrive as creator and encoded.
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(xml));

        ArrayList<ArticleModel> articles = new ArrayList<>();
        // This is null outside an item, so channel-level title, link and description tags are
        // skipped, even though they share names with item tags.
        ArticleModel article = null;
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("item")) {
                    article = new ArticleModel();
                } else if (article != null) {
                    switch (name) {
                        case "title":
                            // nextText returns the element's text and leaves the parser on its end
                            // tag, so the next() at the bottom of the loop moves past it.
                            article.setTitle(parser.nextText());
                            break;
                        case "link":
                            article.setLink(parser.nextText());
                            break;
                        case "creator":
                            article.setAuthor(parser.nextText());
                            break;
                        case "pubDate":
                            try {
                                // A date that fails to parse is only logged, and the item is still
                                // kept without a publish date from this tag.
                                article.setPubDate(dateFormat.parse(parser.nextText().trim()));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            break;
                        case "description":
                            article.setDescription(Utils.stripHtml(parser.nextText()).trim());
                            break;
                        case "encoded":
                            article.setContent(parser.nextText());
                            break;
                        case "enclosure":
                            // Takes the url attribute rather than the element text; with no url
                            // attribute this sets null.
                            article.setImage(parser.getAttributeValue(null, "url"));
                            break;
                        case "category":
                            article.addCategory(parser.nextText());
                            break;
                    }
                }
            } else if (event == XmlPullParser.END_TAG && parser.getName().equals("item")) {
                articles.add(article);
                article = null;
            }
            event = parser.next();
        }

        WordPressAmp.allArticles = articles;
        // Observable ignores notifyObservers unless setChanged has been called first.
        setChanged();
        notifyObservers(articles);
    }
}
