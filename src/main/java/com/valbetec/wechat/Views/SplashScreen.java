/*
 * Runs the launch screen. It plays a bundled looping video behind a pager of article pages, with
 * four dot labels marking the current page, and has a button that opens MainActivity. The articles
 * come from a feed link picked at random from Utils.catForSplashLink_ary, never the same link as
 * the previous pick, which is stored in preferences. getData shows a spinner dialog, runs Parser
 * on the link, and retries with another feed on an error or an empty result. Otherwise it shuffles
 * the articles and, 500 ms later, installs a new adapter with exactly four pages.
 */
package com.valbetec.wechat.Views;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;
import android.widget.VideoView;

import com.valbetec.wechat.R;
import com.valbetec.wechat.RssParser.ArticleModel;
import com.valbetec.wechat.RssParser.Parser;
import com.valbetec.wechat.Utils;
import com.valbetec.wechat.adapters.ArticlesPagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class SplashScreen extends AppCompatActivity {

    private final static String TAG = SplashScreen.class.getSimpleName();


    private ViewPager viewPager;
    /**
     * Each dot matches one pager position: dot1 is position 0 and dot4 is position 3.
     */
    TextView dot1, dot2, dot3, dot4;
    private Dialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        final VideoView videoHolder = findViewById(R.id.videoview);
        // An android.resource URI made from the package name and the raw resource id lets
        // VideoView play the video file packaged with the app.
        Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.splash_video);
        videoHolder.setVideoURI(video);
        videoHolder.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                // Looping can only be set in onPrepared, because the MediaPlayer is handed over
                // only once the video is prepared.
                mp.setLooping(true);
            }
        });
        videoHolder.start();

        viewPager = (ViewPager) findViewById(R.id.articleViewPager);
        dot1 = (TextView) findViewById(R.id.dot1);
        dot2 = (TextView) findViewById(R.id.dot2);
        dot3 = (TextView) findViewById(R.id.dot3);
        dot4 = (TextView) findViewById(R.id.dot4);
        ArticlesPagerAdapter adapter = new ArticlesPagerAdapter(getSupportFragmentManager());
        // One page with a null article fills the pager while the feed loads, until getData
        // installs a new adapter.
        adapter.addFrag(null);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d("kk", "onPageScrolled");
            }

            @Override
            public void onPageSelected(int position) {
                // Every dot is reset to white first, and then only the selected position is
                // colored. A position above 3 would leave all four dots white.
                dot1.setTextColor(getResources().getColor(R.color.white));
                dot2.setTextColor(getResources().getColor(R.color.white));
                dot3.setTextColor(getResources().getColor(R.color.white));
                dot4.setTextColor(getResources().getColor(R.color.white));

                if (position == 0) {
                    dot1.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else if (position == 1) {
                    dot2.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else if (position == 2) {
                    dot3.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else if (position == 3) {
                    dot4.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        getData(getRandomTopic());

        findViewById(R.id.btnEnter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is not finished, so pressing back from MainActivity returns to this
                // screen.
                startActivity(new Intent(SplashScreen.this, MainActivity.class));
            }
        });


    }

    /**
     * Draws a random index and keeps redrawing while the link equals the one stored last time. For
     * example, with links A, B and C and B stored, a draw of B is repeated until A or C comes up.
     * The choice is saved with apply, so the next launch or retry avoids it too.
     */
    String getRandomTopic() {
        SharedPreferences prefs = getSharedPreferences("splash", MODE_PRIVATE);
        String lastLink = prefs.getString("lastLink", "");

        int randomNumber = new Random().nextInt(Utils.catForSplashLink_ary.length);
        String link = Utils.catForSplashLink_ary[randomNumber];
        while (link.equals(lastLink))
            link = Utils.catForSplashLink_ary[new Random().nextInt(Utils.catForSplashLink_ary.length)];
        prefs.edit().putString("lastLink", link).apply();
        return link;
    }

    public void getData(String link) {

        // The spinner is opened before parsing starts, and each completion path closes it.
        openProgressDialog();

        Parser parser = new Parser(this);
        parser.execute(link);

        parser.onFinish(new Parser.OnTaskCompleted() {
            @Override
            public void onTaskCompleted(final ArrayList<ArticleModel> list) {
                cancelProgressDialog();
                // An empty result is handled like an error: it retries with another feed. Because
                // getRandomTopic avoids the last link, the retry uses a different feed, and
                // retries go on until some feed returns articles.
                if (list.size() < 1) {
                    getData(getRandomTopic());
                    return;
                }

                // Shuffling means the four pages picked below vary between launches of the same
                // feed.
                Collections.shuffle(list);
                //introduce a slight delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "articles size is: " + list.size());
                        //start the adapter
                        ArticlesPagerAdapter adapter = new ArticlesPagerAdapter(getSupportFragmentManager());
                        // The pager always gets four pages to match the four dots, so short lists
                        // repeat from the start. One article a gives a,a,a,a; two articles a and b
                        // give a,b,a,b; three give a,b,c,a. Five or more use only the first four
                        // of the shuffled list.
                        if (list.size() == 1) {
                            adapter.addFrag(list.get(0));
                            adapter.addFrag(list.get(0));
                            adapter.addFrag(list.get(0));
                            adapter.addFrag(list.get(0));
                        } else if (list.size() == 2) {
                            adapter.addFrag(list.get(0));
                            adapter.addFrag(list.get(1));
                            adapter.addFrag(list.get(0));
                            adapter.addFrag(list.get(1));
                        } else if (list.size() == 3) {
                            adapter.addFrag(list.get(0));
                            adapter.addFrag(list.get(1));
                            adapter.addFrag(list.get(2));
                            adapter.addFrag(list.get(0));

                        } else if (list.size() >= 4) {
                            adapter.addFrag(list.get(0));
                            adapter.addFrag(list.get(1));
                            adapter.addFrag(list.get(2));
                            adapter.addFrag(list.get(3));
                        }
                        // Replaces the placeholder adapter set in onCreate.
                        viewPager.setAdapter(adapter);

                    }
                }, 500);

            }

            @Override
            public void onError() {
                cancelProgressDialog();
                getData(getRandomTopic());
            }
        });

    }

    /**
     * The dialog is built once and reused on later calls, but the rotation is rebuilt on each
     * open. It turns 360 degrees around the logo's centre (0.5 of its own width and height),
     * taking 2000 ms per turn and repeating without end.
     */
    public void openProgressDialog() {
        if (dialog == null) {
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touches outside do not close the spinner. The back key still can, because cancelable
            // is left at its default.
            dialog.setCanceledOnTouchOutside(false);
            // A transparent window background leaves only the dialog_progress layout visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_progress);
        }
        RotateAnimation rotate = new RotateAnimation(
                0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        rotate.setDuration(2000);
        rotate.setRepeatCount(Animation.INFINITE);
        dialog.findViewById(R.id.ivProgressLogo).setAnimation(rotate);
        dialog.show();
    }

    public void cancelProgressDialog() {
        // Dismisses only when the dialog exists and is showing, so it can be called before the
        // first open or more than once.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
