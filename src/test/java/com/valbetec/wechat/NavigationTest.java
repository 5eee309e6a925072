/*
 * Walks MainActivity's navigation under Robolectric with the blog stub running. It covers entering
 * from the splash screen, opening a feed from the drawer, the search bar, the settings screen with
 * its list-mode switch, and back handling for the drawer and for detail screens. Each screen is
 * identified by the fragment in content_frame, the header text and view visibility. Drawer state
 * is read after stepping its slide by hand. WordPressAmp.selectedCategoryPosition is static, so
 * tearDown restores it and a drawer pick in one test does not shape the next.
 */
package com.valbetec.wechat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.valbetec.wechat.Views.BlogFragment;
import com.valbetec.wechat.Views.Fragments.TopicListFragment;
import com.valbetec.wechat.Views.MainActivity;
import com.valbetec.wechat.Views.SettingsFragment;
import com.valbetec.wechat.Views.SplashScreen;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.BlogServer;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private BlogServer blog;

    @Before
    public void setUp() throws Exception {
        blog = BlogServer.start();
    }

    @After
    public void tearDown() {
        blog.stop();
        WordPressAmp.selectedCategoryPosition = -1;
    }

    private static MainActivity main() throws InterruptedException {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Waits.until(() -> true);
        return a;
    }

    private static Fragment content(MainActivity a) {
        return a.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int visibility(MainActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /**
     * Reads which drawable resource the menu icon was built from, which tells the menu image apart
     * from the back arrow.
     */
    private static int menuIconRes(MainActivity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.menu_icon)).getDrawable()).getCreatedFromResId();
    }

    private static boolean drawerOpen(DrawerLayout d) {
        d.computeScroll(); // Robolectric draws no frames, so the drawer's slide is stepped here
        return d.isDrawerOpen(GravityCompat.START);
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void enterShowsTopicsAndDrawerCategoriesWithImages() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ViewPager pager = splash.findViewById(R.id.articleViewPager);
        // The splash pager must hold its four pages before Enter is pressed.
        Waits.until(() -> pager.getAdapter().getCount() == 4);
        splash.findViewById(R.id.btnEnter).performClick();
        // Robolectric does not start the next activity itself. The captured intent is used to
        // build MainActivity by hand.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity a = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView drawer = a.findViewById(R.id.left_drawer_listview);
        // Waits until all ten drawer rows exist and every row's image is set, not only its name.
        Waits.until(() -> drawer.getChildCount() == 10 && IntStream.range(0, 10).allMatch(i ->
                ((ImageView) drawer.getChildAt(i).findViewById(R.id.drawer_itemImage)).getDrawable() != null));
        assertTrue(content(a) instanceof TopicListFragment);
        assertTrue(a.findViewById(R.id.content_frame).findViewById(R.id.lvTopics) != null);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            names.add(((TextView) drawer.getChildAt(i).findViewById(R.id.drawer_itemName)).getText().toString());
        }
        // The drawer names must equal Utils.catName_ary, in order.
        assertEquals(Arrays.asList(Utils.catName_ary), names);
    }

    @Test
    public void drawerCategoryShowsItsFeed() throws Exception {
        MainActivity a = main();
        ListView drawer = a.findViewById(R.id.left_drawer_listview);
        // Clicks drawer position 1. Its feed is expected to list the payments article and then the
        // visitors article, and the header keeps the home title.
        drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, 1);
        Waits.until(() -> content(a) instanceof BlogFragment);
        ListView list = a.findViewById(R.id.lvArticles);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Titles are read from freshly made row views rather than the ListView's children, so
            // rows that are off screen count too.
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.lblHeading)).getText().toString());
        }
        assertEquals(Arrays.asList("Taking Payments Inside a Mini Program", "Can Foreign Visitors Use WeChat Pay?"), titles);
        assertEquals(a.getString(R.string.home), text(a, R.id.header_title));
    }

    @Test
    public void searchBarOpensWithKeyboardAndClosesInTwoSteps() throws Exception {
        MainActivity a = main();
        InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Opening search hides the header and shows the soft keyboard.
        a.findViewById(R.id.search_icon).performClick();
        assertEquals(View.VISIBLE, visibility(a, R.id.search_view));
        assertEquals(View.GONE, visibility(a, R.id.header_layout));
        assertTrue(shadowOf(imm).isSoftInputVisible());
        ((EditText) a.findViewById(R.id.searchview_edit_text)).setText("pay");
        // The first close only clears the typed text and keeps the bar open. The second close
        // hides the bar and brings the header back.
        a.findViewById(R.id.close_btn).performClick();
        assertEquals("", text(a, R.id.searchview_edit_text));
        assertEquals(View.VISIBLE, visibility(a, R.id.search_view));
        a.findViewById(R.id.close_btn).performClick();
        assertEquals(View.GONE, visibility(a, R.id.search_view));
        assertEquals(View.VISIBLE, visibility(a, R.id.header_layout));
    }

    @Test
    public void settingsShowsTitleBackModeAndStoresViewMode() throws Exception {
        MainActivity a = main();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
        // Settings sets the header title, hides the search icon and turns the menu icon into a
        // back arrow.
        a.findViewById(R.id.settings).performClick();
        Waits.until(() -> content(a) instanceof SettingsFragment);
        assertEquals("Settings", text(a, R.id.header_title));
        assertEquals(View.GONE, visibility(a, R.id.search_icon));
        assertEquals(R.drawable.back_arrow_button, menuIconRes(a));
        Switch mode = a.findViewById(R.id.switch_list_view);
        // The switch starts unchecked in a fresh test, and each click writes isBlogListview.
        assertFalse(mode.isChecked());
        mode.performClick();
        assertTrue(prefs.getBoolean("isBlogListview", false));
        mode.performClick();
        assertFalse(prefs.getBoolean("isBlogListview", true));

        // With the preference set to true, pressing settings again builds a new fragment whose
        // switch starts checked, so the switch takes the stored value when shown.
        prefs.edit().putBoolean("isBlogListview", true).commit();
        Fragment before = content(a);
        a.findViewById(R.id.settings).performClick();
        Waits.until(() -> content(a) != before);
        assertTrue(((Switch) a.findViewById(R.id.switch_list_view)).isChecked());
    }

    @Test
    public void backOpensDrawerOnTopLevelAndExitsOnSecondBackWithinTwoSeconds() throws Exception {
        MainActivity a = main();
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // On the top-level screen, back opens the drawer instead of finishing the activity.
        a.onBackPressed();
        Waits.until(() -> drawerOpen(drawer));
        assertFalse(a.isFinishing());
        // Three seconds pass, which is more than the two-second window, so the next back does not
        // exit. The back straight after it does exit.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void backAndMenuIconOnDetailScreenReturnToPreviousScreen() throws Exception {
        MainActivity a = main();
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // On the top level the menu icon opens the drawer. Choosing settings from the drawer also
        // closes it.
        a.findViewById(R.id.menu_icon).performClick();
        Waits.until(() -> drawerOpen(drawer));
        a.findViewById(R.id.settings).performClick();
        Waits.until(() -> content(a) instanceof SettingsFragment && !drawerOpen(drawer));
        // Back from settings returns to the topic list, with the drawer shut and the search icon
        // shown again.
        a.onBackPressed();
        Waits.until(() -> content(a) instanceof TopicListFragment);
        assertFalse(a.isFinishing());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(View.VISIBLE, visibility(a, R.id.search_icon));

        a.findViewById(R.id.settings).performClick();
        Waits.until(() -> content(a) instanceof SettingsFragment);
        // On a detail screen the menu icon acts as back and reverts to the normal menu image.
        a.findViewById(R.id.menu_icon).performClick();
        Waits.until(() -> content(a) instanceof TopicListFragment);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(View.VISIBLE, visibility(a, R.id.search_icon));
        assertEquals(R.drawable.menu_icon_normal, menuIconRes(a));
    }
}
