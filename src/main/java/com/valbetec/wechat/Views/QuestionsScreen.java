/*
 * Fetches a list of questions through Retrofit and shows them in a ListView. Tapping a question
 * asks MainActivity to replace this screen with the web view fragment, passing the question's link
 * and a title. The fetch starts in onCreateView, and its callback later swaps in a new adapter
 * holding the response data. The title from the arguments is written into the activity's shared
 * header each time the fragment resumes.
 */
package com.valbetec.wechat.Views;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valbetec.wechat.Constants;
import com.valbetec.wechat.NewsTextView;
import com.valbetec.wechat.R;
import com.valbetec.wechat.WebAPI.LaBrideAPI;
import com.valbetec.wechat.WebAPI.WebAPIClient;
import com.valbetec.wechat.WebAPI.WebAPIResponse;
import com.valbetec.wechat.adapters.QuestionsScreenAdapter;
import com.valbetec.wechat.objects.Question;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists questions fetched from LaBrideAPI. Tapping one opens its link in the fragment MainActivity
 * shows for Constants.WEBVIEW_FRAGMENT.
 */
public class QuestionsScreen extends Fragment {

    static final String TAG = QuestionsScreen.class.getSimpleName();
    private String mTitle;

    /**
     * Starts as an empty list so the first adapter has something to show before the response
     * arrives. The response then replaces this reference instead of filling the list.
     */
    private ArrayList<Question> mQuestions = new ArrayList<>();
    private QuestionsScreenAdapter adapter;
    ListView mListQuestions;


    /**
     * The title goes into the arguments Bundle under "title", and onCreate reads it back under
     * that key. Arguments are kept when the system re-creates the fragment.
     */
    public static QuestionsScreen newInstance(String title) {
        QuestionsScreen fragment = new QuestionsScreen();
        Bundle b = new Bundle();
        b.putString("title", title);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTitle = getArguments().getString("title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_questions, container, false);
        // The call is only queued here, and its callback runs after this method returns. By then
        // mListQuestions has been assigned below.
        getQuestions();
        mListQuestions = v.findViewById(R.id.list_questions);

        adapter = new QuestionsScreenAdapter(getActivity(), mQuestions);
        mListQuestions.setAdapter(adapter);
        mListQuestions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item from whichever adapter is currently set, so after a response it
                // comes from the fetched list.
                Question q = (Question) parent.getAdapter().getItem(position);
                Log.d(TAG, q.getLink());
                // Only MainActivity can swap fragments. Under any other host activity, a tap only
                // logs the link.
                if (getActivity() instanceof MainActivity) {
                    Bundle b = new Bundle();
                    // These keys are the ones WebviewFragment reads its URL and title from.
                    b.putString(Constants.URL_TO_SOURCE, q.getLink());
                    b.putString(Constants.FRAGMENT_TITLE, getActivity().getResources().getString(R.string.webview_fragment_title));
                    ((MainActivity) getActivity()).replaceFragment(Constants.WEBVIEW_FRAGMENT, b);
                }
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        // The header belongs to the activity and is shared by its fragments. Setting the title on
        // every resume restores it after another fragment, such as the web view, has changed it.
        super.onResume();
        ((NewsTextView) getActivity().findViewById(R.id.header).findViewById(R.id.header_title)).setText(mTitle);
    }


    private void getQuestions() {

        LaBrideAPI api = WebAPIClient.getInstance().create(LaBrideAPI.class);
        Call<WebAPIResponse<ArrayList<Question>>> call = api.getQuestions();
        call.enqueue(new Callback<WebAPIResponse<ArrayList<Question>>>() {
            @Override
            public void onResponse(Call<WebAPIResponse<ArrayList<Question>>> call, Response<WebAPIResponse<ArrayList<Question>>> response) {
                // An error status has no body: like a failure, it leaves the list empty.
                if (response.body() == null) return;
                // A new adapter is built around the new list instead of notifying the old one,
                // because the old adapter was given the previous list object.
                mQuestions = response.body().getData();
                adapter = new QuestionsScreenAdapter(getActivity(), mQuestions);
                mListQuestions.setAdapter(adapter);
            }

            @Override
            public void onFailure(Call<WebAPIResponse<ArrayList<Question>>> call, Throwable t) {
                // A failure is only logged, so the list stays as it was and the user sees no
                // message.
                t.printStackTrace();

            }
        });
    }


}
