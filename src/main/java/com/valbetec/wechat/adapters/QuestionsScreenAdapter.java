/*
 * Binds a list of questions to rows that each show one question's text. The base adapter is built
 * with no items, so getCount, getView and getItem all read mQuestions directly.
 */
package com.valbetec.wechat.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valbetec.wechat.R;
import com.valbetec.wechat.objects.Question;

import java.util.ArrayList;

public class QuestionsScreenAdapter extends ArrayAdapter<Question> {

    private ArrayList<Question> mQuestions;
    private Context context;
    private Holder holder;
    private LayoutInflater inflater;

    public QuestionsScreenAdapter(Context context, ArrayList<Question> questions) {
        // Resource id 0 is passed because getView inflates question_item itself.
        super(context, 0);
        this.mQuestions = questions;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mQuestions.size();
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, ViewGroup parent) {

        // The label is looked up only for a new row; a recycled row brings its holder back from
        // the tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.question_item, null, false);
            holder.questionName = (TextView) convertView.findViewById(R.id.lbl_question_name);
            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }

        Question question = mQuestions.get(position);

        // A null entry leaves the row showing whatever text it had before.
        if (question != null) {
            holder.questionName.setText(question.getQuestion());
        }


        return convertView;
    }

    @Nullable
    @Override
    public Question getItem(int position) {
        // Reads mQuestions to match getCount, since the base adapter holds no items.
        return mQuestions.get(position);
    }

    public class Holder {
        TextView questionName;
    }
}
