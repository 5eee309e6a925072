/*
 * One test method acts as the program's entry point: it starts both local servers, drives the
 * splash and main screens and prints what they show. It stops the servers in a finally block, so a
 * failed wait still releases them.
 */
package com.valbetec.wechat;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valbetec.wechat.Views.MainActivity;
import com.valbetec.wechat.Views.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.BlogServer;
import stubs.QuestionsServer;

/**
 * The start command's host: launches SplashScreen under Robolectric against the stand-ins, prints
 * the splash pager's articles, taps Enter and prints the topic list. Run it with
 * mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        BlogServer blog = BlogServer.start();
        QuestionsServer questions = QuestionsServer.start();
        try {
            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            ViewPager pager = splash.findViewById(R.id.articleViewPager);
            // The loop below reads four pages, so reading waits until the adapter reports exactly
            // that many.
            Waits.until(() -> pager.getAdapter().getCount() == 4);
            System.out.println("Splash articles:");
            for (int i = 0; i < 4; i++) {
                // A page's fragment has a view only after the pager has attached it, so each page
                // is made current before pageView reads it.
                pager.setCurrentItem(i, false);
                Waits.until(() -> true);
                System.out.println("  " + (i + 1) + ". [" + pageView(pager, i, R.id.txtTitle).getText() + "] "
                        + pageView(pager, i, R.id.txtDescription).getText());
            }

            splash.findViewById(R.id.btnEnter).performClick();
            // Robolectric does not start the next activity itself. The Intent sent by the Enter
            // button is taken from the shadow and used to build MainActivity by hand.
            Intent next = shadowOf(splash).getNextStartedActivity();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            Waits.until(() -> true);
            ListView topics = main.findViewById(R.id.lvTopics);
            ListAdapter adapter = topics.getAdapter();
            System.out.println("Topics:");
            for (int i = 0; i < adapter.getCount(); i++) {
                // A null convertView makes the adapter build each row fresh, independent of what
                // the ListView has laid out.
                View row = adapter.getView(i, null, topics);
                for (int id : new int[]{R.id.topic1, R.id.topic2}) {
                    TextView topic = row.findViewById(id);
                    // Hidden slots are skipped, so a row with only one visible topic prints one
                    // line.
                    if (topic.getVisibility() == View.VISIBLE) {
                        System.out.println("  " + topic.getText());
                    }
                }
            }
        } finally {
            blog.stop();
            questions.stop();
        }
    }

    private static TextView pageView(ViewPager pager, int position, int id) {
        Fragment page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position);
        return page.getView().findViewById(id);
    }
}
