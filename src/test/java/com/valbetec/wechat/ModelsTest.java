/*
 * Checks model and utility code with no screens involved. It confirms that News survives a toJSON
 * round trip through its JSON constructor, that its category list drops repeats, and that
 * Utils.stripHtml leaves only text.
 */
package com.valbetec.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valbetec.wechat.RssParser.News;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    @Test
    public void newsJsonRoundTripKeepsFieldsAndNulls() {
        News back = new News(new News("s", "Title", "src", 0, "Ann", "Desc", "Body",
                "https://blog.example/a/", "https://blog.example/a.jpg", "Mon, 02 Dec 2024").toJSON());
        assertEquals("Title", back.getNewsTitle());
        assertEquals("Ann", back.getAuthor());
        assertEquals("Desc", back.getDescription());
        assertEquals("Mon, 02 Dec 2024", back.getPublishingDate());
        assertEquals("https://blog.example/a/", back.getUrlOfSource());
        assertEquals("https://blog.example/a.jpg", back.getUrlToImage());
        assertEquals("Body", back.getContent());

        // The three-argument constructor leaves the other fields unset. After the round trip they
        // must read back as null, not as empty strings.
        News sparse = new News(new News("s", "src", "Only title").toJSON());
        assertEquals("Only title", sparse.getNewsTitle());
        assertNull(sparse.getAuthor());
        assertNull(sparse.getDescription());
        assertNull(sparse.getPublishingDate());
        assertNull(sparse.getUrlOfSource());
        assertNull(sparse.getUrlToImage());
        assertNull(sparse.getContent());
    }

    @Test
    public void newsCategoriesWithoutRepeats() {
        News news = new News();
        // With no categories the joined string is empty rather than null.
        assertEquals("", news.getCategoriesString());
        news.addCategory("A");
        news.addCategory("B");
        // Adding A a second time leaves the list at A, B. Lookup is case-sensitive, so b is not
        // found.
        news.addCategory("A");
        assertEquals(Arrays.asList("A", "B"), news.getCategories());
        assertEquals("A, B", news.getCategoriesString());
        assertTrue(news.hasCategory("B"));
        assertFalse(news.hasCategory("b"));
        assertFalse(news.hasCategory("C"));
    }

    @Test
    public void stripHtmlGivesPlainText() {
        // Trimmed because the test checks only the text, not any whitespace around it.
        assertEquals("Hello world", Utils.stripHtml("<p>Hello <b>world</b></p>").trim());
    }
}
