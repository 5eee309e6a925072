/*
 * Lays out topics two per row as buttons and passes each button click to the listener given at
 * construction, along with the topic and the button. The topics are paired once, in the
 * constructor, so getCount is the number of pairs and later changes to the caller's list are not
 * seen. A row whose pair has only one topic hides its second button.
 */
package com.valbetec.wechat.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.valbetec.wechat.R;
import com.valbetec.wechat.objects.Topic;

import java.util.ArrayList;
import java.util.List;

/**
 * A - custom adapter - to group topics in pairs and bind them to buttons
 * so they can be displayed.
 */

public class TopicListAdapter extends ArrayAdapter<Topic> {

    private List<List<Topic>> mTopics;
    private Context mContext;
    private final LayoutInflater mInflater;
    private IonTopicClickListener mListener;

    public TopicListAdapter(@NonNull Context context, @NonNull List<Topic> topics, IonTopicClickListener listener) {
        super(context, 0);
        mContext = context;
        mListener = listener;
        mTopics = new ArrayList<>();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Grouping must come after mTopics is created, because it fills that list.
        groupTopics(topics);
    }

    /**
     * method used to group topics, two in a row.
     * @param topics List of topics to be grouped
     */
    private void groupTopics(List<Topic> topics){
        int topicsSize = topics.size();
        // Steps two at a time; when i is the last index, the group gets one topic. For example,
        // five topics give groups [0,1], [2,3] and [4], so there are three rows.
        for(int i = 0; i < topicsSize; i+=2){
            List<Topic> topicsGroup = new ArrayList<>();
            if(i < topicsSize - 1){
                topicsGroup.add(topics.get(i));
                topicsGroup.add(topics.get(i + 1));
            } else {
                topicsGroup.add(topics.get(i));
            }
            mTopics.add(topicsGroup);
        }


    }

    @Override
    public int getCount() {
        return mTopics.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // A fresh holder is made on each call and replaced by the cached one when the view is
        // recycled.
        Holder holder = new Holder();
        View v = convertView;

        if (v == null) {
            v = mInflater.inflate(R.layout.topic_listview_cell, parent, false);
            holder.topic1 = (Button) v.findViewById(R.id.topic1);
            holder.topic2 = (Button) v.findViewById(R.id.topic2);
            v.setTag(holder);
        } else if(v.getTag() != null) {
            holder = (Holder) v.getTag();
        }

        final List<Topic> topics = mTopics.get(position);

        if (topics != null) {
            holder.topic1.setText(topics.get(0).getTopicName());
            // Clearing the transformation method shows the topic name as given, rather than
            // through the button's default transformation such as all caps.
            holder.topic1.setTransformationMethod(null);
            // The anonymous listeners need an effectively final reference to the holder.
            final Holder finalHolder = holder;
            holder.topic1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onClick(topics.get(0), finalHolder.topic1);
                }
            });
            if(topics.size() > 1){
                // Visibility is set back to visible because a recycled row may have had its second
                // button hidden.
                holder.topic2.setVisibility(View.VISIBLE);
                holder.topic2.setText(topics.get(1).getTopicName());
                holder.topic2.setTransformationMethod(null);
                holder.topic2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onClick(topics.get(1), finalHolder.topic2);
                    }
                });
            } else {
                holder.topic2.setVisibility(View.GONE);
            }
        }


        return v;

    }

    /**
     * Callback for topic clicks; it receives the clicked topic and the button that shows it.
     */
    public interface IonTopicClickListener {
        void onClick(Topic topic, Button btn);
    }

    public class Holder {
        Button topic1;
        Button topic2;
    }
}
