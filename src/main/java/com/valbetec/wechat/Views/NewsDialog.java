/*
 * Shows a title-less dialog built from the news_dialog layout, with a title, a message and up to
 * two text buttons. Callers first call setupDialog to fill in the texts, which hides any button
 * whose label is null. They may then attach listeners with setPositiveButton or setNegativeButton,
 * which make that button visible again. A button given no caller listener is handled by the
 * dialog's own onClick, which only dismisses it.
 */
package com.valbetec.wechat.Views;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.valbetec.wechat.NewsTextView;
import com.valbetec.wechat.R;

public class NewsDialog extends Dialog implements View.OnClickListener {
    private NewsTextView message;
    private NewsTextView no;
    private NewsTextView title;
    private NewsTextView yes;
    private Activity activity;

    public NewsDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        init();
    }

    private void init() {
        // The window feature has to be requested before setContentView, because Android rejects
        // feature requests once the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.news_dialog);
        message = findViewById(R.id.dialog_text);
        title = findViewById(R.id.dialog_title);
        yes = findViewById(R.id.positive_btn);
        no = findViewById(R.id.negative_btn);


    }

    public void setupDialog(String titleString, String messageString, String yesString, String noString) {
        title.setText(titleString);
        message.setText(messageString);
        yes.setText(yesString);
        no.setText(noString);

        // A null label hides the button with GONE, so it also gives up its space in the layout.
        if (yesString == null)
            yes.setVisibility(View.GONE);
        if (noString == null)
            no.setVisibility(View.GONE);
    }

    /**
     * With a null listener the click falls back to onClick, which dismisses the dialog. Because
     * this forces the button visible, calling it after setupDialog shows the button even when its
     * label was null.
     */
    public void setPositiveButton(View.OnClickListener onClickListener) {
        if (onClickListener != null)
            yes.setOnClickListener(onClickListener);
        else yes.setOnClickListener(this);
        yes.setVisibility(View.VISIBLE);
    }

    public void setNegativeButton(View.OnClickListener onClickListener) {
        if (onClickListener != null)
            no.setOnClickListener(onClickListener);
        else no.setOnClickListener(this);
        no.setVisibility(View.VISIBLE);
    }

    //For the views that does not have to do anything special
    //when onClick method is called, can use this method
    @Override
    public void onClick(View view) {
        // Both buttons only dismiss the dialog, and clicks from any other view id are ignored.
        switch (view.getId()) {
            case R.id.positive_btn:
                dismiss();
                break;
            case R.id.negative_btn:
                dismiss();
                break;
        }
    }

}
