/*
 * Shows a topic picker, loads the RSS feeds of the chosen topics and then replaces the content
 * frame with the combined articles. Topics come from the parallel arrays Utils.catName_ary and
 * Utils.catLink_ary. The adapter calls onClick(Topic, Button), which adds or removes a feed URL in
 * selectedTopics. Pressing Go starts one Parser per selected URL and shows a spinner dialog. Each
 * callback, success or error, raises loadedTopics, and the step that makes it equal totalTopics
 * closes the dialog and, after successes, opens a BlogFragment.
 */
package com.valbetec.wechat.Views.Fragments;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.valbetec.wechat.R;
import com.valbetec.wechat.RssParser.ArticleModel;
import com.valbetec.wechat.RssParser.Parser;
import com.valbetec.wechat.Utils;
import com.valbetec.wechat.Views.BlogFragment;
import com.valbetec.wechat.adapters.TopicListAdapter;
import com.valbetec.wechat.objects.Topic;

import java.util.ArrayList;
import java.util.List;

public class TopicListFragment extends Fragment implements TopicListAdapter.IonTopicClickListener {

    /**
     * Rebuilt from the Utils arrays each time the view is created.
     */
    private List<Topic> mTopics = new ArrayList<>();
    private TopicListAdapter mAdapter;
    private Button btnGo;
    private ListView mListView;

    /**
     * totalTopics is fixed when Go is pressed. loadedTopics counts finished callbacks, and the two
     * must meet for the loading run to end.
     */
    int totalTopics = 0;
    int loadedTopics = 0;

    /**
     * Collects articles from every successful feed in the current run. It is replaced with a new
     * list on each Go press.
     */
    ArrayList<ArticleModel> allArticles =  new ArrayList<>();
    /**
     * Holds each picked topic's getTopicFeedUrl value, which is passed to Parser.
     * onClick toggles entries, so each URL appears at most once.
     */
    ArrayList<String> selectedTopics =  new ArrayList<>();

    /**
     * Created lazily by openProgressDialog and reused on later runs.
     */
    private Dialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_topic_list, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clearing first stops the topic list from doubling when the view is created again.
        mTopics.clear();

        mListView = (ListView) view.findViewById(R.id.lvTopics);
        btnGo = (Button) view.findViewById(R.id.btnGo);

        int index;

        index = 0;
        // Name and URL are paired by index, so catLink_ary must have at least as many entries as
        // catName_ary.
        for(String topicTitle : Utils.catName_ary) {
            Topic tpc = new Topic();
            tpc.setTopicName(topicTitle);
            tpc.setTopicFeedUrl(Utils.catLink_ary[index]);
            mTopics.add(tpc);

            index++;
        }

        // Passing this as the listener sends each topic button's clicks to onClick(Topic, Button).
        mAdapter = new TopicListAdapter(getActivity(), mTopics, this);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });

        // Load the articles of every selected topic
        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no topic picked no callback would ever close the spinner.
                if (selectedTopics.isEmpty()) return;
                openProgressDialog();

                // Fixed before any parser starts, so callbacks always compare against this run's
                // count.
                totalTopics = selectedTopics.size();

                loadedTopics = 0;
                // A new list, so a second run does not add to the articles of the previous run.
                allArticles = new ArrayList<>();
                for(int i=0; i<totalTopics; i++) { // for each selected topics

                    String selectedTopicUrl = selectedTopics.get(i);

                    // Each selected URL gets its own Parser, and each Parser gets its own callback
                    // that feeds the shared counters.
                    final Parser parser = new Parser(getActivity());
                    parser.execute(selectedTopicUrl);

                    parser.onFinish(new Parser.OnTaskCompleted() {
                        @Override
                        public void onTaskCompleted(ArrayList<ArticleModel> list) {
                            loadedTopics++;

                            // Add to the articles list
                            allArticles.addAll(list);

                            // Example: with 3 topics, the third callback to arrive, whichever feed
                            // it belongs to, makes loadedTopics 3 and shows the articles.
                            if(loadedTopics == totalTopics) { // every selected topic is loaded => show the articles
                                cancelProgressDialog();

                                // The fragment swap runs 500 ms after the dialog is dismissed.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        FragmentManager fragmentManager = getFragmentManager();
                                        FragmentTransaction fragmentTransaction = fragmentManager
                                                .beginTransaction();

                                        // BlogFragment receives all collected articles, titled
                                        // with the R.string.home text.
                                        fragmentTransaction.replace(R.id.content_frame, BlogFragment.newInstance(allArticles, getResources().getString(R.string.home)));
                                        fragmentTransaction.commit();
                                    }
                                }, 500);
                            }
                        }

                        @Override
                        public void onError() {
                            // A failure still counts as processed so the dialog can close. When
                            // other feeds have loaded, it counts as an empty success, so their
                            // articles are shown even if this failure finishes last.
                            if (!allArticles.isEmpty()) {
                                onTaskCompleted(new ArrayList<ArticleModel>());
                                return;
                            }
                            // Reached only when no articles have arrived yet. Example: with 2
                            // topics that both fail, the counter reaches 2, and the dialog closes
                            // with no fragment change.
                            loadedTopics++;

                            if(loadedTopics == totalTopics) { // every selected topic is processed
                                cancelProgressDialog();
                            }
                        }
                    });
                }


            }
        });
    }

    /**
     * Toggles the topic's feed URL in selectedTopics and restyles its button: the selected
     * background with primary-colour text when added, the plain background with white text when
     * removed. remove takes the String, so it removes that URL by equality and not by position.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(Topic topic, Button btnTopic) {
        if(selectedTopics.contains(topic.getTopicFeedUrl())) {
            selectedTopics.remove(topic.getTopicFeedUrl());

            btnTopic.setBackground(getActivity().getResources().getDrawable(R.drawable.topics_btn_bg));
            btnTopic.setTextColor(getActivity().getResources().getColor(R.color.white));

        } else {
            selectedTopics.add(topic.getTopicFeedUrl());

            btnTopic.setBackground(getActivity().getResources().getDrawable(R.drawable.topics_btn_selected_bg));
            btnTopic.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * The dialog has no title and a transparent background, and a tap outside does not close it.
     * Each call attaches a new rotation to the logo before showing the dialog.
     */
    public void openProgressDialog() {
        if (dialog == null) {
            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_progress);
        }

        // One full turn about the view's centre every 2000 ms, repeated without end.
        RotateAnimation rotate = new RotateAnimation(
                0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(2000);
        rotate.setRepeatCount(Animation.INFINITE);

        View img = dialog.findViewById(R.id.ivProgressLogo);
        img.setAnimation(rotate);

        dialog.show();
    }

    /**
     * Has no effect when the dialog was never created or is already hidden, so the callbacks can
     * call it freely.
     */
    public void cancelProgressDialog() {
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
