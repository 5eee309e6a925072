/*
 * Loads a URL from the arguments in a WebView with JavaScript enabled. It also wires the host
 * activity's header, bookmark and share buttons to WordPressAmp.selectedArticle. Creating the view
 * sets the header title, hides the search view and shows the header and share holder, and onDetach
 * hides the share holder again. Without a network connection a NewsDialog is shown whose only
 * button goes back. A spinner covers the first page load, and once that page finishes it is
 * scrolled once to a fixed offset.
 */
package com.valbetec.wechat.Views;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.valbetec.wechat.Constants;
import com.valbetec.wechat.NewsTextView;
import com.valbetec.wechat.R;
import com.valbetec.wechat.WordPressAmp;

public class WebviewFragment extends Fragment {

    private static final String TAG = WebviewFragment.class.getSimpleName();

    private String url;
    private String pageTitle;

    /**
     * Stays true until the first page finishes, and it controls both the spinner and the one-time
     * scroll. On the first load, start shows the spinner, finish closes it, scrolls and clears the
     * flag. Later navigation inside the page shows no spinner and does not scroll.
     */
    boolean shouldScroll = true;
    private Dialog dialog;


    public WebviewFragment() {
        // Required empty public constructor
    }

    /**
     * These argument keys are the same ones QuestionsScreen puts in the Bundle it passes to
     * replaceFragment.
     */
    public static WebviewFragment newInstance(String url, String title) {

        WebviewFragment fragment = new WebviewFragment();
        Bundle args = new Bundle();
        args.putString(Constants.URL_TO_SOURCE, url);
        args.putString(Constants.FRAGMENT_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        if (getArguments() != null) {
            url = getArguments().getString(Constants.URL_TO_SOURCE);
            pageTitle = getArguments().getString(Constants.FRAGMENT_TITLE);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.webview_fragment, container, false);
        ((NewsTextView) getActivity().findViewById(R.id.header).findViewById(R.id.header_title)).setText(pageTitle);
        getActivity().findViewById(R.id.search_view).setVisibility(View.GONE);
        getActivity().findViewById(R.id.header_layout).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.holderShare).setVisibility(View.VISIBLE);

        // The icon shows the saved state: unmark_icon when the article is saved,
        // bookmarks_selector when not. This step is skipped when no article is selected.
        if (WordPressAmp.selectedArticle != null) {
            ImageView btnSave = getActivity().findViewById(R.id.bookmarks);
            btnSave.setImageDrawable(ContextCompat.getDrawable(getActivity(), WordPressAmp.selectedArticle.getSaved() ?
                    R.drawable.unmark_icon : R.drawable.bookmarks_selector));
        }
        // The button belongs to the activity, so each new instance replaces the listener set by an
        // earlier one. A tap flips the saved flag, persists it through Save with the new value,
        // then swaps the icon and shows a toast.
        getActivity().findViewById(R.id.bookmarks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WordPressAmp.selectedArticle.getSaved()) {
                    WordPressAmp.selectedArticle.setSaved(true);
                    WordPressAmp.selectedArticle.Save(getActivity(), true);
                    ((ImageView) v).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.unmark_icon));
                    Toast.makeText(getActivity(), "Saved!", Toast.LENGTH_SHORT).show();

                } else {
                    WordPressAmp.selectedArticle.setSaved(false);
                    WordPressAmp.selectedArticle.Save(getActivity(), false);
                    ((ImageView) v).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bookmarks_selector));
                    Toast.makeText(getActivity(), "Removed!", Toast.LENGTH_SHORT).show();

                }
            }
        });
        getActivity().findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), "SHARE", Toast.LENGTH_SHORT).show();
                // Shares the selected article's link, not the URL loaded here, as plain text
                // through a chooser.
                ShareCompat.IntentBuilder.from(getActivity())
                        .setText(WordPressAmp.selectedArticle.getLink())
                        .setType("text/plain")
                        .setChooserTitle("WordPressAmp")
                        .startChooser();

            }
        });

        WebView mWebView;
        mWebView = v.findViewById(R.id.webview);
        // JavaScript has to be on for the javascript: scroll call in onPageFinished to run.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The client supplies the page start and finish callbacks. A plain WebViewClient also
        // keeps link navigation inside this WebView.
        mWebView.setWebViewClient(new myWebViewClient());

        // Connectivity is checked only once, when the view is created.
        if (HttpManager.hasNetworkConnection(getActivity()))
            mWebView.loadUrl(url);
        else {
            final NewsDialog dialog = new NewsDialog(getActivity());
            // A null positive label hides that button, leaving only the OK button, which the
            // listener below turns into a back action.
            dialog.setupDialog(getResources().getString(R.string.no_internet_connection_dialog_title), getResources().getString(R.string.no_internet_connection_dialog_description), null, getString(R.string.negative_btn_text_ok));
            dialog.setNegativeButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes back, leaving this fragment, and then closes the dialog.
                    getActivity().onBackPressed();
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the share holder shown in onCreateView. The header title and the search view are
        // left as they were.
        getActivity().findViewById(R.id.holderShare).setVisibility(View.GONE);
    }

    /**
     * Callback for passing interactions in this fragment to its host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    class myWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            cancelProgressDialog();
            if (shouldScroll) {
                shouldScroll = false;
                // The flag is cleared first, so this runs only after the first finished page. The
                // script scrolls the page to x 10, y 250.
                view.loadUrl("javascript:window.scrollTo(10,250);");
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The spinner appears only while shouldScroll is still true, that is during the first
            // load.
            if (shouldScroll)
                openProgressDialog();
        }

    }

    /**
     * Same spinner as the splash screen's. It is built once, attached to the host activity, and
     * gets a new rotation each time it opens.
     */
    public void openProgressDialog() {
        if (dialog == null) {
            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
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
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
