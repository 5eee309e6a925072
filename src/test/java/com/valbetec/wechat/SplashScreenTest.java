/*
 * Robolectric tests of the splash screen: it plays its video, shows a spinner until a feed
 * arrives, and fills a four-page pager with article titles. Each test starts the stub blog server,
 * launches SplashScreen, then waits on the main looper through Waits until the pager holds four
 * pages. The "splash" preferences carry the last topic shown between launches. The static article
 * fields in WordPressAmp are shared across tests, so tearDown clears them.
 */
package com.valbetec.wechat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.valbetec.wechat.RssParser.ArticleModel;
import com.valbetec.wechat.Views.MainActivity;
import com.valbetec.wechat.Views.SplashScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.BlogServer;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    /**
     * The first two entries of Utils.catForSplashLink_ary are the two topics these tests switch
     * between.
     */
    private static final String MINI = Utils.catForSplashLink_ary[0], PAY = Utils.catForSplashLink_ary[1];
    /**
     * Titles expected when the default posts are served under PAY's topic; they are compared as a
     * set, so order and repeats don't matter.
     */
    private static final Set<String> PAY_TITLES = new HashSet<>(Arrays.asList(
            "Taking Payments Inside a Mini Program", "Can Foreign Visitors Use WeChat Pay?"));
    /**
     * The running stub server, or null when none is running; tearDown stops it so the next test
     * can bind port 443 again.
     */
    private BlogServer blog;

    @After
    public void tearDown() {
        // Tests that already stopped the server set this to null, so stop is never called twice.
        if (blog != null) blog.stop();
        WordPressAmp.allArticles = new ArrayList<>();
        WordPressAmp.selectedArticle = null;
    }

    @Test
    public void launchPlaysVideoAndShowsFourPagesOfAnotherFeed() throws Exception {
        blog = BlogServer.start();
        // Stores MINI as the last topic, so the screen is expected to show PAY's feed and save
        // PAY.
        prefs().edit().putString("lastLink", MINI).commit();
        ActivityController<SplashScreen> launch = Robolectric.buildActivity(SplashScreen.class).create();
        SplashScreen splash = launch.get();
        VideoView video = splash.findViewById(R.id.videoview);
        assertEquals("android.resource://com.valbetec.wechat/2131361792", shadowOf(video).getVideoURIString());
        // The id in the video URI must name raw/splash_video, which ties the URI to the bundled
        // clip.
        assertEquals("com.valbetec.wechat:raw/splash_video", splash.getResources().getResourceName(2131361792));
        // The spinner is already showing after create alone, before any feed has loaded.
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        launch.start().resume().visible();
        List<String> titles = titles(splash);
        // titles has waited for all four pages, so by now the spinner must be dismissed.
        assertFalse(spinner.isShowing());
        assertEquals(PAY, prefs().getString("lastLink", ""));
        assertEquals(PAY_TITLES, new HashSet<>(titles));

        ViewPager pager = splash.findViewById(R.id.articleViewPager);
        // Selecting page 2 should colour only the third dot colorPrimary and leave the other three
        // white.
        pager.setCurrentItem(2);
        int[] dots = {R.id.dot1, R.id.dot2, R.id.dot3, R.id.dot4};
        for (int i = 0; i < 4; i++) {
            int colour = splash.getResources().getColor(i == 2 ? R.color.colorPrimary : R.color.white);
            assertEquals(colour, ((TextView) splash.findViewById(dots[i])).getCurrentTextColor());
        }
    }

    @Test
    public void shortFeedsRepeatToFillFourPages() throws Exception {
        // Feeds of 1, 2 and 3 posts, each shorter than the four pages.
        for (int n = 1; n <= 3; n++) {
            StringBuilder json = new StringBuilder("[");
            Set<String> served = new HashSet<>();
            for (int i = 0; i < n; i++) {
                served.add("Post " + i);
                // Every post carries both tags, so the feed for either tag holds all n posts; post
                // 0 has an empty category list.
                json.append(i > 0 ? "," : "").append("{\"slug\":\"p").append(i).append("\",\"title\":\"Post ").append(i)
                        .append("\",\"author\":\"A\",\"date\":\"2024-01-0").append(i + 1).append("T00:00:00Z\",")
                        .append("\"description\":\"d\",\"content\":\"c\",\"categories\":").append(i == 0 ? "[]," : "[\"C\"],")
                        .append("\"tags\":[\"wechat-mini-program\",\"wechat-pay\"]}");
            }
            blog = BlogServer.start(json.append("]").toString());
            List<String> t = titles(Robolectric.buildActivity(SplashScreen.class).setup().get());
            assertEquals(served, new HashSet<>(t.subList(0, n)));
            // Page i repeats page i % n; for n = 3, page 3 shows page 0's title, and for n = 1 all
            // four pages match.
            for (int i = n; i < 4; i++) assertEquals("n=" + n + " page " + i, t.get(i % n), t.get(i));
            blog.stop();
            // Cleared so tearDown does not stop the stopped server again.
            blog = null;
        }
    }

    @Test
    public void emptyFeedOrErrorRetriesAnotherTopic() throws Exception {
        blog = BlogServer.start("[{\"slug\":\"pay\",\"title\":\"Pay only\",\"author\":\"A\","
                + "\"date\":\"2024-01-01T00:00:00Z\",\"description\":\"d\",\"content\":\"c\","
                + "\"categories\":[\"C\"],\"tags\":[\"wechat-pay\"]}]");
        prefs().edit().putString("lastLink", PAY).commit();
        // Only the pay-tagged post exists, yet all four pages must show it, and the stored topic
        // stays PAY.
        assertEquals(Arrays.asList("Pay only", "Pay only", "Pay only", "Pay only"),
                titles(Robolectric.buildActivity(SplashScreen.class).setup().get()));
        assertEquals(PAY, prefs().getString("lastLink", ""));
        blog.stop();

        // With the server stopped, the first fetch fails.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        long end = System.currentTimeMillis() + 1500;
        // Runs the looper for about 1.5 s of wall time with no server, then brings the server
        // back; the screen must still end with four pages.
        Waits.until(() -> System.currentTimeMillis() > end);
        blog = BlogServer.start();
        assertEquals(4, titles(splash).size());
    }

    @Test
    public void tappingAPageOpensItsArticleInMainActivity() throws Exception {
        blog = BlogServer.start();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        String shown = titles(splash).get(1);
        // Taps the button on the page at position 1, whose title was read above.
        page(splash, 1).getView().findViewById(R.id.gotoNews).performClick();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash screen finishes itself as it hands over to MainActivity.
        assertTrue(splash.isFinishing());
        // The "news" extra is the article as Gson JSON; its title must match the tapped page.
        ArticleModel article = new Gson().fromJson(next.getStringExtra("news"), ArticleModel.class);
        assertEquals(shown, article.getTitle());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The web view appears in MainActivity only after looper work, so the test waits for it.
        Waits.until(() -> main.findViewById(R.id.webview) != null);
        WebView web = main.findViewById(R.id.content_frame).findViewById(R.id.webview);
        // The web view inside content_frame must load the article's link.
        assertEquals(article.getLink(), shadowOf(web).getLastLoadedUrl());
    }

    private static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; this is the file where the screen keeps "lastLink".
        return RuntimeEnvironment.getApplication().getSharedPreferences("splash", 0);
    }

    /**
     * Returns the fragment the pager's adapter gives for position i; titles moves the pager to
     * each page before reading its view.
     */
    private static android.support.v4.app.Fragment page(SplashScreen splash, int i) {
        ViewPager pager = splash.findViewById(R.id.articleViewPager);
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i);
    }

    /** Waits for the four pages and returns the article title each page shows. */
    private static List<String> titles(SplashScreen splash) throws Exception {
        ViewPager pager = splash.findViewById(R.id.articleViewPager);
        // The adapter reports four pages once a feed has loaded, whether it held fewer articles or
        // more.
        Waits.until(() -> pager.getAdapter().getCount() == 4);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            pager.setCurrentItem(i, false);
            // A condition that is already true skips the loop, so this only idles the looper for
            // 600 ms, letting the selected page build its view.
            Waits.until(() -> true);
            titles.add(((TextView) page(splash, i).getView().findViewById(R.id.txtDescription)).getText().toString());
        }
        // Puts the pager back on page 0, so callers start from the first page.
        pager.setCurrentItem(0, false);
        Waits.until(() -> true);
        return titles;
    }
}
