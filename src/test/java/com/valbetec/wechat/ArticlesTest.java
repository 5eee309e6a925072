/*
 * Robolectric tests that drive MainActivity against a local blog server. Each test opens a screen
 * through the drawer, the collection button or a row click, then waits for the expected fragment
 * in content_frame. It checks views, toasts, started intents and the saved-articles preference.
 * setUp starts a fresh server before each activity is built, and tearDown resets the static
 * WordPressAmp fields because they outlive a single test in the same process.
 */
package com.valbetec.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valbetec.wechat.RssParser.ArticleModel;
import com.valbetec.wechat.Views.BlogFragment;
import com.valbetec.wechat.Views.MainActivity;
import com.valbetec.wechat.Views.MyCollectionFragment;
import com.valbetec.wechat.Views.NewsDialog;
import com.valbetec.wechat.Views.WebviewFragment;
import com.valbetec.wechat.adapters.BlogAdapter;
import com.valbetec.wechat.adapters.ListBlogAdapter;
import com.valbetec.wechat.adapters.MyCollectionAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.BlogServer;

@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {
    private static final String PAY_TITLE = "Taking Payments Inside a Mini Program";
    private static final String PAY_LINK = "https://blog.example/mini-program-payments/";
    private BlogServer blog;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The server must be up before the activity is built, so the activity's first feed request
        // reaches it.
        blog = BlogServer.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        blog.stop();
        // These statics are shared by every test run in the process; without the reset, a
        // selection, category or article list from one test would leak into the next.
        WordPressAmp.selectedArticle = null;
        WordPressAmp.selectedCategoryPosition = -1;
        WordPressAmp.allArticles = new ArrayList<>();
    }

    @Test
    public void articleRowsShowFieldsAndBookmarkTogglesSaved() throws Exception {
        ListView list = category(1);
        View row = list.getChildAt(0);
        // A row shows a category of its article as the title label, the author after By, and the
        // article title as the heading; the second row's label comes from its own article.
        assertEquals("WeChat Mini Program", text(row, R.id.lblTitle));
        assertEquals("By Marc Dubois", text(row, R.id.lblPostedBy));
        assertEquals(PAY_TITLE, text(row, R.id.lblHeading));
        assertEquals("WeChat Pay", text(list.getChildAt(1), R.id.lblTitle));
        ImageView image = row.findViewById(R.id.imgMain);
        // The picture loads asynchronously, so the test waits for a drawable rather than asserting
        // at once.
        Waits.until(() -> image.getDrawable() != null);

        ImageView mark = row.findViewById(R.id.imgBookmark);
        // The first tap saves and the second removes. Each tap shows a toast, updates the stored
        // list and swaps the icon, which is checked by the resource it was created from.
        mark.performClick();
        assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
        assertTrue(saved().contains(PAY_TITLE));
        assertEquals(R.drawable.unmark_icon, shadowOf(mark.getDrawable()).getCreatedFromResId());
        mark.performClick();
        assertEquals("Removed!", ShadowToast.getTextOfLatestToast());
        assertFalse(saved().contains(PAY_TITLE));
        assertEquals(R.drawable.bookmark_white, shadowOf(mark.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void untitledArticleShowsPlaceholder() throws Exception {
        blog.stop();
        // This server holds one article with an empty title, so the heading must fall back to the
        // placeholder string while the label still shows its category.
        blog = BlogServer.start("[{\"slug\":\"u\",\"title\":\"\",\"author\":\"Ann\",\"date\":\"2024-12-02T08:30:00Z\","
                + "\"description\":\"d\",\"content\":\"c\",\"tags\":[\"wechat-pay\"],\"categories\":[\"Solo\"]}]");
        View row = category(1).getChildAt(0);
        assertEquals(main.getString(R.string.article_no_description), text(row, R.id.lblHeading));
        assertEquals("Solo", text(row, R.id.lblTitle));
    }

    @Test
    public void recycledRowsWithoutImageOrCategoryDropThePreviousPicture() {
        ArticleModel bare = new ArticleModel();
        bare.setTitle("Bare");
        ArrayList<ArticleModel> one = new ArrayList<>(Arrays.asList(bare));
        ListView list = new ListView(main);
        GridView grid = new GridView(main);
        // Each case holds an adapter, a parent of the kind that adapter's rows go into, and the id
        // of the row's image view.
        Object[][] cases = {
                {new BlogAdapter(main, R.layout.categories_item_gridview, one), grid, R.id.article_image},
                {new ListBlogAdapter(main, R.layout.categories_item_listview, one), list, R.id.imgMain},
                {new MyCollectionAdapter(main, R.layout.categories_item_listview, one, null), list, R.id.article_image},
                {new MyCollectionAdapter(main, R.layout.categories_item_gridview, one, null), grid, R.id.article_image}};
        for (Object[] c : cases) {
            ArrayAdapter<?> adapter = (ArrayAdapter<?>) c[0];
            View row = adapter.getView(0, null, (ViewGroup) c[1]);
            ImageView image = row.findViewById((Integer) c[2]);
            image.setImageDrawable(new ColorDrawable(Color.RED)); // the article the row showed before
            // Passing the row back as convertView imitates recycling. The row must lose the
            // planted picture, because this article has no image or category.
            adapter.getView(0, row, (ViewGroup) c[1]);
            // The adapter's class name is the failure message, so a failure names the case that
            // broke.
            assertNull(adapter.getClass().getSimpleName(), image.getDrawable());
        }
    }

    @Test
    public void myCollectionGridListSearchShareAndOpen() throws Exception {
        save("Pay abroad", "https://blog.example/a/");
        save("Search tips", "https://blog.example/b/");
        View screen = collection();
        AbsListView grid = screen.findViewById(R.id.saved_articles_gridview);
        ListView list = screen.findViewById(R.id.saved_articles_listview);
        // With two saved articles, the empty-state text is hidden and the grid is shown first.
        assertEquals(View.GONE, screen.findViewById(R.id.no_articles_found_text).getVisibility());
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(2, grid.getAdapter().getCount());

        // Two taps on the header's grid icon must switch to the list and back again.
        main.findViewById(R.id.grid_icon).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
        main.findViewById(R.id.grid_icon).performClick();
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        ((TextView) main.findViewById(R.id.searchview_edit_text)).setText("search");
        // After the lowercase query, only the article titled Search tips may remain, so the filter
        // must ignore case.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Search tips", ((ArticleModel) grid.getAdapter().getItem(0)).getTitle());
        // Child views exist only after layout, so the test waits for it before clicking inside a
        // row.
        Waits.until(() -> grid.getChildCount() == 1);

        grid.getChildAt(0).findViewById(R.id.share_btn).performClick();
        assertEquals("https://blog.example/b/", chooserText());
        // Opening the row loads its link in the web view, and the header's share button then
        // shares that same article.
        grid.getChildAt(0).findViewById(R.id.item_articles).performClick();
        assertEquals("https://blog.example/b/", shadowOf(webView()).getLastLoadedUrl());
        main.findViewById(R.id.share_btn).performClick();
        assertEquals("https://blog.example/b/", chooserText());
    }

    @Test
    public void myCollectionTrashRemovesForGood() throws Exception {
        save("Pay abroad", "https://blog.example/a/");
        save("Search tips", "https://blog.example/b/");
        AbsListView grid = collection().findViewById(R.id.saved_articles_gridview);
        Waits.until(() -> grid.getChildCount() == 2);
        // The trash button removes the article from the adapter and from storage at once.
        grid.getChildAt(0).findViewById(R.id.bookmarks).performClick();
        assertEquals("Removed!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, grid.getAdapter().getCount());
        assertFalse(saved().contains("Pay abroad"));
        TextView search = main.findViewById(R.id.searchview_edit_text);
        // Typing and then clearing a query rebuilds the filtered list, and the removed article
        // must not come back.
        search.setText("pay");
        search.setText("");
        assertEquals(1, grid.getAdapter().getCount());

        // Reopening the screen reloads from storage, which must also hold only one article.
        View screen = collection();
        AbsListView again = screen.findViewById(R.id.saved_articles_gridview);
        assertEquals(1, again.getAdapter().getCount());
        Waits.until(() -> again.getChildCount() == 1);
        again.getChildAt(0).findViewById(R.id.bookmarks).performClick();
        // Removing the last article shows the empty-state text both on the open screen and on a
        // freshly opened one.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_articles_found_text).getVisibility());
        assertEquals(View.VISIBLE, collection().findViewById(R.id.no_articles_found_text).getVisibility());
    }

    @Test
    public void webViewLoadsSelectedArticleWithSpinnerBookmarkAndShare() throws Exception {
        WebView web = openArticle();
        ArticleModel article = WordPressAmp.selectedArticle;
        assertEquals(PAY_TITLE, article.getTitle());
        // Opening the first article of category 1 records it as the selected article and loads its
        // link.
        assertEquals(PAY_LINK, shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // The client's callbacks are called directly: a page start shows a progress dialog and a
        // page finish hides it. A later page start must not show that same dialog again.
        client.onPageStarted(web, PAY_LINK, null);
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        client.onPageFinished(web, PAY_LINK);
        assertFalse(spinner.isShowing());
        client.onPageStarted(web, PAY_LINK, null);
        assertFalse(spinner.isShowing());

        ImageView mark = main.findViewById(R.id.bookmarks);
        mark.performClick();
        assertTrue(article.getSaved());
        assertTrue(saved().contains(PAY_TITLE));
        assertEquals(R.drawable.unmark_icon, shadowOf(mark.getDrawable()).getCreatedFromResId());
        mark.performClick();
        assertFalse(article.getSaved());
        assertFalse(saved().contains(PAY_TITLE));
        // Unlike the list row, the web view's bookmark icon returns to bookmarks_selector when the
        // article is removed.
        assertEquals(R.drawable.bookmarks_selector, shadowOf(mark.getDrawable()).getCreatedFromResId());

        main.findViewById(R.id.share_btn).performClick();
        assertEquals(PAY_LINK, chooserText());
    }

    @Test
    public void offlineWebViewDialogGoesBack() throws Exception {
        ListView list = category(1);
        // The network goes away only after the list has loaded, so the click meets an offline
        // state.
        shadowOf((ConnectivityManager) main.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        list.performItemClick(list.getChildAt(0), 0, 0);
        WebView web = webView();
        // While offline, nothing is loaded and a NewsDialog is shown instead.
        assertNull(shadowOf(web).getLastLoadedUrl());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NewsDialog && dialog.isShowing());
        // The dialog's negative button must take the user back to the article list and close the
        // dialog.
        dialog.findViewById(R.id.negative_btn).performClick();
        Waits.until(() -> content() instanceof BlogFragment);
        assertFalse(dialog.isShowing());
    }

    /**
     * The framework FragmentManager is queried, since these screens are android.app fragments.
     */
    private Fragment content() {
        return main.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private ListView category(int position) throws Exception {
        ListView drawer = main.findViewById(R.id.left_drawer_listview);
        // The drawer row is built fresh with getView and clicked with its position as both the
        // position and the id.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        // Also waits for the list to have children, since callers read getChildAt(0) right away.
        Waits.until(() -> content() instanceof BlogFragment && content().getView() != null
                && ((ListView) content().getView().findViewById(R.id.lvArticles)).getChildCount() > 0);
        return content().getView().findViewById(R.id.lvArticles);
    }

    private WebView openArticle() throws Exception {
        ListView list = category(1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        return webView();
    }

    private WebView webView() throws Exception {
        Waits.until(() -> content() instanceof WebviewFragment);
        return main.findViewById(R.id.webview);
    }

    private View collection() throws Exception {
        main.findViewById(R.id.my_collection).performClick();
        // The current fragment is remembered, so reopening the collection waits for a new instance
        // rather than the one already shown.
        Fragment old = content();
        Waits.until(() -> content() instanceof MyCollectionFragment && content() != old);
        return content().getView();
    }

    private void save(String title, String link) {
        ArticleModel article = new ArticleModel();
        article.setTitle(title);
        article.setLink(link);
        article.setAuthor("Ann");
        // Save with true persists the article where saved() and the collection screen read it.
        article.Save(main, true);
    }

    private String saved() {
        // Returns the raw stored string, or [] when nothing has been saved; tests only check
        // whether a title occurs in it.
        return main.getSharedPreferences("newSharedPreferencesFile", 0).getString("newSavedArticles", "[]");
    }

    private String chooserText() {
        // Takes the next started intent, which must be a chooser; the shared link is the
        // EXTRA_TEXT of the intent it wraps.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
