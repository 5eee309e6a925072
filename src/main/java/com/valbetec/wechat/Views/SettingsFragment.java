/*
 * newInstance packs the source URL and title into the argument Bundle, and onCreate copies them
 * back into fields. onCreateView then writes the title into the host activity's header and ties
 * one switch to the list-view preference.
 */
package com.valbetec.wechat.Views;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.valbetec.wechat.Constants;
import com.valbetec.wechat.NewsTextView;
import com.valbetec.wechat.R;

/**
 * Shows the view-mode setting that TopArticlesFragment and TopArticlesActivity read: articles as
 * a list or a grid.
 */
public class SettingsFragment extends Fragment {

    private String url, fragmentTitle;

    /**
     * url and fragmentTitle may be null; MainActivity passes null for url.
     */
    public static SettingsFragment newInstance(String url, String fragmentTitle) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString(Constants.URL_TO_SOURCE, url);
        args.putString(Constants.FRAGMENT_TITLE, fragmentTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only when the fragment is built without newInstance; both fields then
        // stay null and the header is set to null.
        if (getArguments() != null) {
            url = getArguments().getString(Constants.URL_TO_SOURCE);
            fragmentTitle = getArguments().getString(Constants.FRAGMENT_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // The header lives in the activity's layout, not in this fragment's view, so the host must
        // provide header and header_title.
        NewsTextView title = (NewsTextView) getActivity().findViewById(R.id.header).findViewById(R.id.header_title);
        title.setText(fragmentTitle);

        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        Switch listViewSwitch = (Switch) view.findViewById(R.id.switch_list_view);
        // A preference that was never set reads as false, so the switch starts off and the other
        // screens start in grid mode.
        listViewSwitch.setChecked(sharedPrefs.getBoolean(Constants.IS_LISTVIEW_BLOG, false));
        listViewSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the next screen that reads the setting sees the new mode.
                sharedPrefs.edit().putBoolean(Constants.IS_LISTVIEW_BLOG, isChecked).apply();
            }
        });
        return view;
    }
}
