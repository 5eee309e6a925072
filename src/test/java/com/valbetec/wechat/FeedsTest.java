/*
 * Drives the feed screens end to end under Robolectric against the BlogServer stub. It covers
 * picking topics on the main screen and pressing Go, the Latest screen in grid or list form with
 * its search filter, the TopArticlesActivity grid, and the RSS Parser on its own. Each test starts
 * a fresh stub server, and tearDown restores the static state a test may change, the feed link
 * array and WordPressAmp.allArticles, so no test sees another's feeds. The private helpers build
 * MainActivity, find the topic buttons and hand conditions to Waits.until before the views are
 * read.
 */
package com.valbetec.wechat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valbetec.wechat.RssParser.ArticleModel;
import com.valbetec.wechat.RssParser.Parser;
import com.valbetec.wechat.Views.BlogFragment;
import com.valbetec.wechat.Views.Fragments.TopicListFragment;
import com.valbetec.wechat.Views.MainActivity;
import com.valbetec.wechat.Views.TopArticlesActivity;
import com.valbetec.wechat.Views.TopArticlesFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import stubs.BlogServer;

@RunWith(RobolectricTestRunner.class)
public class FeedsTest {
    /**
     * PAYMENTS belongs to both the first feed (MINI) and the second feed, so a result built from
     * both feeds holds it twice.
     */
    private static final String PAYMENTS = "Taking Payments Inside a Mini Program", VISITORS = "Can Foreign Visitors Use WeChat Pay?";
    /**
     * Titles of the first feed in feed order. Lines that compare against this list without sorting
     * also check that the order is kept.
     */
    private static final List<String> MINI = Arrays.asList("A Launch Checklist for Your WeChat Mini Program",
            PAYMENTS, "Mini Program Tips & Tricks for Faster Loading");
    private BlogServer blog;
    /**
     * Copy of the static feed links, taken when the test object is built. Tests overwrite entries
     * of Utils.catLink_ary, and tearDown copies this back so the change does not leak into later
     * tests.
     */
    private final String[] links = Utils.catLink_ary.clone();
    /**
     * Count of onError calls made through parse. It is reset before each bad URL so one run's
     * count does not carry into the next.
     */
    private int errors;

    @Before
    public void setUp() throws Exception {
        blog = BlogServer.start();
    }

    @After
    public void tearDown() {
        blog.stop();
        // Copies the saved links back into the same array rather than replacing it, so any code
        // holding that array reference sees the restored links.
        System.arraycopy(links, 0, Utils.catLink_ary, 0, links.length);
        // A successful parse fills this static list, as the parser test checks at its end, and the
        // Latest screens here show what an earlier parse left there. Emptying it keeps one test's
        // articles out of the next.
        WordPressAmp.allArticles = new ArrayList<>();
    }

    @Test
    public void pickedTopicsToggleAndGoListsTheirArticles() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.btnGo).performClick();
        assertNull(ShadowDialog.getLatestDialog()); // no topic picked: no spinner that nothing closes
        // Row 0 holds the first two topics. Each click toggles a pick, and the result is checked
        // by background resource and text colour.
        Button[] row = topics(main, 0);
        int primary = main.getResources().getColor(R.color.colorPrimary), white = main.getResources().getColor(R.color.white);
        row[0].performClick();
        row[1].performClick();
        assertLook(row[0], R.drawable.topics_btn_selected_bg, primary);
        // Clicking the second topic again unpicks it, and a third click picks it back, so both
        // topics are picked when Go is pressed.
        row[1].performClick();
        assertLook(row[1], R.drawable.topics_btn_bg, white);
        row[1].performClick();
        assertLook(row[1], R.drawable.topics_btn_selected_bg, primary);

        main.findViewById(R.id.btnGo).performClick();
        // The spinner dialog appears as soon as Go is pressed. It must be closed once the
        // BlogFragment has replaced the topic list.
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        Waits.until(() -> content(main) instanceof BlogFragment);
        assertFalse(spinner.isShowing());
        // Two picked feeds give three plus two titles, five in all. PAYMENTS comes from both feeds
        // and must appear twice, so duplicates across feeds are kept. Both lists are sorted
        // because the test does not fix the order in which the feeds are merged.
        List<String> expected = new ArrayList<>(MINI);
        expected.addAll(Arrays.asList(PAYMENTS, VISITORS));
        expected.sort(null);
        List<String> shown = titles(((ListView) main.findViewById(R.id.lvArticles)).getAdapter());
        shown.sort(null);
        assertEquals(expected, shown);
    }

    @Test
    public void failedFeedsCloseTheSpinnerAndOthersStillShow() throws Exception {
        // An unreachable port and a path expected to fail make both of the first two feeds fail.
        // tearDown restores both links.
        Utils.catLink_ary[0] = "https://blog.example:1/x";
        Utils.catLink_ary[1] = "https://blog.example/missing";
        MainActivity main = main();
        Button[] row = topics(main, 0);
        row[0].performClick();
        row[1].performClick();
        main.findViewById(R.id.btnGo).performClick();
        Dialog spinner = ShadowDialog.getLatestDialog();
        Waits.until(() -> !spinner.isShowing());
        // With every picked feed failing, the spinner must still close and the topic list stays in
        // place, since there is nothing to show.
        assertTrue(content(main) instanceof TopicListFragment);

        // Feeds load one after another in the order picked: first the failing one, then the other
        // way round.
        for (boolean failFirst : new boolean[]{true, false}) {
            // Each round reopens the topic screen through the top articles entry. It then waits
            // for a new TopicListFragment instance, so the picks from the last round are gone.
            main.findViewById(R.id.top_articles).performClick();
            Fragment old = content(main);
            Waits.until(() -> content(main) instanceof TopicListFragment && content(main) != old);
            // The second button of row 0 uses the failing link set above. The first button of row
            // 1 is the topic whose feed holds the search article.
            Button failing = topics(main, 0)[1], search = topics(main, 1)[0];
            (failFirst ? failing : search).performClick();
            (failFirst ? search : failing).performClick();
            main.findViewById(R.id.btnGo).performClick();
            Waits.until(() -> content(main) instanceof BlogFragment);
            // Whichever of the two feeds loads first, the spinner ends closed and only the working
            // feed's single title is listed.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(Arrays.asList("How WeChat Search Ranks Articles"),
                    titles(((ListView) main.findViewById(R.id.lvArticles)).getAdapter()));
        }
    }

    @Test
    public void latestFeedShowsAsGridOrListAndSearchFiltersTheGrid() throws Exception {
        MainActivity main = main();
        // Parses the first feed up front so WordPressAmp.allArticles holds MINI before the Latest
        // screen is built.
        parse(main, Utils.catLink_ary[0]);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // Starts in grid mode: with the preference false, the grid is shown and the list is
        // hidden.
        prefs.edit().putBoolean("isBlogListview", false).commit();
        showLatest(main);
        AdapterView<?> grid = main.findViewById(R.id.top_articles_gridview), list = main.findViewById(R.id.top_articles_listview);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(MINI, titles(grid.getAdapter()));
        // The grid icon switches between the two views and writes the chosen mode back to the same
        // preference on every click.
        main.findViewById(R.id.grid_icon).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
        assertTrue(prefs.getBoolean("isBlogListview", false));
        main.findViewById(R.id.grid_icon).performClick();
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertFalse(prefs.getBoolean("isBlogListview", true));

        android.widget.EditText search = main.findViewById(R.id.searchview_edit_text);
        // The upper-case query still matches the title containing "Payments", so the filter
        // ignores case and one card is left.
        search.setText("PAYMENTS");
        assertEquals(1, grid.getAdapter().getCount());
        View card = grid.getAdapter().getView(0, null, grid);
        assertEquals(PAYMENTS, ((TextView) card.findViewById(R.id.news_title)).getText().toString());
        View none = main.findViewById(R.id.no_articles_found_text);
        assertEquals(View.GONE, none.getVisibility());
        // With no match the adapter is empty and the no-articles text is shown. The field is then
        // cleared so the next screen starts without a filter.
        search.setText("nothing like this");
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, none.getVisibility());
        search.setText("");

        // A second Latest screen, built while the list preference is set, starts in list mode. Its
        // views are looked up again because the new fragment has views of its own.
        prefs.edit().putBoolean("isBlogListview", true).commit();
        showLatest(main);
        AdapterView<?> list2 = main.findViewById(R.id.top_articles_listview), grid2 = main.findViewById(R.id.top_articles_gridview);
        assertEquals(View.VISIBLE, list2.getVisibility());
        assertEquals(MINI, titles(list2.getAdapter()));
        main.findViewById(R.id.grid_icon).performClick();
        assertEquals(View.VISIBLE, grid2.getVisibility());
        // The grid on this screen shows all three MINI cards, because the search field was cleared
        // before the screen was built.
        assertEquals(MINI.size(), grid2.getAdapter().getCount());
        assertFalse(prefs.getBoolean("isBlogListview", true));
        // The replaced screen no longer follows the search field.
        search.setText("nothing like this");
        assertEquals(View.GONE, none.getVisibility());
    }

    @Test
    public void topArticlesActivityShowsTheLatestFeedInAStaggeredGrid() throws Exception {
        // The first activity only hosts the parse that fills WordPressAmp.allArticles. A second
        // activity is built afterwards so its grid reads the filled list.
        parse(Robolectric.buildActivity(TopArticlesActivity.class).setup().get(), Utils.catLink_ary[0]);
        TopArticlesActivity activity = Robolectric.buildActivity(TopArticlesActivity.class).setup().get();
        assertEquals(MINI, titles(((AdapterView<?>) activity.findViewById(R.id.top_articles_gridview)).getAdapter()));
    }

    @Test
    public void parserTurnsItemsIntoArticlesMarkedSavedAndReportsErrorsOnce() throws Exception {
        MainActivity main = main();
        // A model carrying only a title is saved beforehand. The parsed item with that title must
        // come back marked saved, while the other item must not.
        ArticleModel saved = new ArticleModel();
        saved.setTitle(VISITORS);
        saved.Save(main, true);
        List<ArticleModel> got = parse(main, Utils.catLink_ary[1]);
        assertEquals(Arrays.asList(PAYMENTS, VISITORS), titles(got));
        // Every field is read from the first feed item. The content keeps its HTML markup, and the
        // categories keep their feed order.
        ArticleModel a = got.get(0);
        assertEquals("https://blog.example/mini-program-payments/", a.getLink());
        assertEquals("Marc Dubois", a.getAuthor());
        assertEquals(Date.from(Instant.parse("2024-11-25T10:00:00Z")), a.getPubDate());
        assertEquals("How WeChat Pay fits into the Mini Program checkout flow.", a.getDescription());
        assertEquals("<p>A Mini Program calls <code>wx.requestPayment</code> after your server places the order.</p>"
                + "<p>You need a merchant account linked to the same AppID.</p>", a.getContent());
        assertEquals("https://blog.example/wp-content/uploads/posts/mini-program-payments.jpg", a.getImage());
        assertEquals(Arrays.asList("WeChat", "WeChat Mini Program", "WeChat Pay"), a.getCategories());
        assertFalse(a.getSaved());
        assertTrue(got.get(1).getSaved());
        // A successful parse also stores its articles in WordPressAmp.allArticles.
        assertEquals(titles(got), titles(WordPressAmp.allArticles));

        // A URL that is not a feed, and one on an unreachable port, must each return null and
        // report onError exactly once.
        for (String bad : new String[]{"https://blog.example/wp-content/uploads/ios/01.jpg", "https://blog.example:1/x"}) {
            errors = 0;
            assertNull(parse(main, bad));
            // Waits one more second after the first error, so a late second onError call would
            // still be counted.
            long end = System.currentTimeMillis() + 1000;
            Waits.until(() -> System.currentTimeMillis() > end);
            assertEquals(bad, 1, errors);
        }
    }

    /**
     * Builds MainActivity and waits until the topic list is the content fragment, which the tests
     * treat as the start screen.
     */
    private MainActivity main() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Waits.until(() -> content(main) instanceof TopicListFragment);
        return main;
    }

    private static Fragment content(MainActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Returns the two topic buttons of the given row. The ListView only has children for rows it
     * has laid out, so the row must be a visible index.
     */
    private static Button[] topics(MainActivity main, int row) {
        View cell = ((ListView) main.findViewById(R.id.lvTopics)).getChildAt(row);
        return new Button[]{cell.findViewById(R.id.topic1), cell.findViewById(R.id.topic2)};
    }

    private static void assertLook(Button b, int background, int textColour) {
        // getCreatedFromResId tells which drawable resource the background was built from, which
        // separates the selected look from the normal one.
        assertEquals(background, shadowOf(b.getBackground()).getCreatedFromResId());
        assertEquals(textColour, b.getCurrentTextColor());
    }

    private static void showLatest(MainActivity main) throws Exception {
        main.getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, TopArticlesFragment.newInstance(null, "Latest")).commit();
        Waits.until(() -> content(main) instanceof TopArticlesFragment && content(main).getView() != null);
    }

    private ArrayList<ArticleModel> parse(Activity host, String url) throws Exception {
        // A one-element array lets the anonymous callback hand back its result. onError only bumps
        // the counter and leaves the slot null.
        ArrayList<ArticleModel>[] got = new ArrayList[1];
        Parser parser = new Parser(host);
        parser.onFinish(new Parser.OnTaskCompleted() {
            public void onTaskCompleted(ArrayList<ArticleModel> articles) { got[0] = articles; }
            public void onError() { errors++; }
        });
        parser.execute(url);
        // Goes on as soon as either callback has run, so a failed parse returns null.
        Waits.until(() -> got[0] != null || errors > 0);
        return got[0];
    }

    /**
     * Both overloads collect titles in order, one from an adapter of ArticleModel items and one
     * from a list, so the results can be compared with List.equals.
     */
    private static List<String> titles(Adapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) titles.add(((ArticleModel) adapter.getItem(i)).getTitle());
        return titles;
    }

    private static List<String> titles(List<ArticleModel> articles) {
        List<String> titles = new ArrayList<>();
        for (ArticleModel a : articles) titles.add(a.getTitle());
        return titles;
    }
}
