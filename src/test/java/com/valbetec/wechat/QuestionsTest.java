/*
 * Exercises the questions screen of MainActivity against the QuestionsServer stub. It covers
 * listing stored questions, opening one in the web view, sending a new question, and the paths
 * where input is refused or the request fails. setUp starts the stub before building the activity
 * and keeps the name, question and send views that the tests share. Requests complete
 * asynchronously, so tests wait for the send button text to return to Send, or for the HTTP
 * dispatcher to go idle, before checking toasts, dialogs and fields.
 */
package com.valbetec.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valbetec.wechat.Views.MainActivity;
import com.valbetec.wechat.Views.QuestionsScreen;
import com.valbetec.wechat.Views.WebviewFragment;
import com.valbetec.wechat.WebAPI.WebAPIClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.QuestionsServer;

@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {
    /**
     * The questions the stub starts with, in the order the list must show them.
     */
    private static final List<String> SEEDED = Arrays.asList(
            "How do I open a WeChat Pay account without a Chinese bank card?",
            "Can a Mini Program send push notifications?",
            "What is the difference between a service account and a subscription account?");
    private QuestionsServer server;
    private MainActivity a;
    private EditText name, question;
    private TextView send;

    @Before
    public void setUp() throws Exception {
        server = QuestionsServer.start();
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Waits.until(() -> true);
        name = a.findViewById(R.id.edtName);
        question = a.findViewById(R.id.edtQuestion);
        send = a.findViewById(R.id.btnSend);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ListView openQuestions() throws InterruptedException {
        a.findViewById(R.id.questions).performClick();
        // Waits for a non-empty list, so the stub's response has been applied and not just the
        // fragment shown.
        Waits.until(() -> a.getFragmentManager().findFragmentById(R.id.content_frame) instanceof QuestionsScreen
                && ((ListView) a.findViewById(R.id.list_questions)).getCount() > 0);
        return a.findViewById(R.id.list_questions);
    }

    private static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows are made from the adapter rather than read as children, so every item counts
            // whether it is laid out or not.
            texts.add(((TextView) row.findViewById(R.id.lbl_question_name)).getText().toString());
        }
        return texts;
    }

    @Test
    public void questionsAreListedAndOpenTheirLinkInTheWebView() throws Exception {
        ListView list = openQuestions();
        assertEquals(SEEDED, texts(list));
        // Clicking the second question opens WebviewFragment on that question's page. The shadow
        // WebView's last loaded URL is checked.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Waits.until(() -> a.getFragmentManager().findFragmentById(R.id.content_frame) instanceof WebviewFragment);
        WebView web = a.findViewById(R.id.webview);
        assertEquals("https://questions.example/question/2", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void sentQuestionIsConfirmedAndListed() throws Exception {
        name.setText("Li");
        question.setText("Is there a WeChat API for bots?");
        send.performClick();
        // The button label shows that the request is in flight and returns to Send when it ends.
        // The test uses that change as its signal to go on.
        assertEquals("Sending...", send.getText().toString());
        Waits.until(() -> "Send".equals(send.getText().toString()));
        Dialog confirmation = ShadowDialog.getLatestDialog();
        assertTrue(confirmation.isShowing());
        TextView message = confirmation.findViewById(android.R.id.message);
        assertEquals("We recieved your question", message.getText().toString());
        // After a successful send both fields are cleared, and the question appears once the list
        // is reloaded.
        assertEquals("", name.getText().toString());
        assertEquals("", question.getText().toString());
        assertTrue(texts(openQuestions()).contains("Is there a WeChat API for bots?"));

        // A later send that fails on the network is not taken for the earlier success.
        confirmation.dismiss();
        // With the stub stopped the send fails. A toast is shown, the earlier dialog stays
        // dismissed and the typed question is kept for another try.
        server.stop();
        name.setText("Li");
        question.setText("And for groups?");
        send.performClick();
        Waits.until(() -> "Send".equals(send.getText().toString()));
        assertEquals("Sending failed", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("And for groups?", question.getText().toString());
    }

    @Test
    public void questionsErrorStatusLeavesTheListEmpty() throws Exception {
        server.stop();
        // The stub is restarted with a different response body, and the list must then stay empty.
        server = QuestionsServer.start("[{\"Name\": \"Li\"}]");
        a.findViewById(R.id.questions).performClick();
        // The wait uses the OkHttp dispatcher's running call count, so the check runs once no call
        // is in flight.
        OkHttpClient http = (OkHttpClient) WebAPIClient.getInstance().callFactory();
        Waits.until(() -> a.getFragmentManager().findFragmentById(R.id.content_frame) instanceof QuestionsScreen
                && http.dispatcher().runningCallsCount() == 0);
        assertEquals(0, ((ListView) a.findViewById(R.id.list_questions)).getCount());
    }

    @Test
    public void shortOrRejectedQuestionIsNotConfirmedAndCancelHidesKeyboard() throws Exception {
        // A one-character name or a one-character question is refused on the spot with a toast.
        // Nothing is sent and the button keeps its label.
        String[][] tooShort = {{"A", "Why so slow?"}, {"Li", "?"}};
        for (String[] input : tooShort) {
            ShadowToast.reset();
            name.setText(input[0]);
            question.setText(input[1]);
            send.performClick();
            assertEquals("Fill Details", ShadowToast.getTextOfLatestToast());
            assertEquals("Send", send.getText().toString());
        }

        // A name of two spaces passes the check that stopped the one-character inputs and is sent,
        // but the send fails. Both fields are kept, and no confirmation dialog appears at any
        // point in this test.
        name.setText("  ");
        question.setText("Why so slow?");
        send.performClick();
        assertEquals("Sending...", send.getText().toString());
        Waits.until(() -> "Send".equals(send.getText().toString()));
        assertEquals("Sending failed", ShadowToast.getTextOfLatestToast());
        assertEquals("  ", name.getText().toString());
        assertEquals("Why so slow?", question.getText().toString());
        assertNull(ShadowDialog.getLatestDialog());

        InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        question.requestFocus();
        imm.showSoftInput(question, 0);
        // Cancel hides the soft keyboard shown for the question field. The refused inputs have
        // added nothing to the list.
        a.findViewById(R.id.btnCancle).performClick();
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertEquals(SEEDED, texts(openQuestions()));
    }
}
