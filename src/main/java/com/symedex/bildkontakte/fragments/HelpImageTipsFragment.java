/*
 * Shows the image tips as a list: a header row built from the title and its description, then one
 * row per string in the tips array. onCreateView only inflates the layout, and onViewCreated
 * injects the list view, builds the rows and sets the adapter.
 */
package com.symedex.bildkontakte.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.adapters.HelpProfileListAdapter;
import com.symedex.bildkontakte.utils.LogUtils;

import de.velvetia.bildkontakte.R;

import java.util.ArrayList;

public class HelpImageTipsFragment extends Fragment {


    ListView listView;

    private ArrayList<HelpProfileListAdapter.HelpProfileImageElement> elements;

    private HelpProfileListAdapter listAdapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
        String texts[] = getResources().getStringArray(R.array.help_tips_text);
        elements = new ArrayList<>();

        HelpProfileListAdapter.HelpProfileImageElement element;
        // Runs length + 1 times: index 0 is the header and index i shows texts[i - 1]; three tips
        // give four rows, and an empty array leaves only the header.
        for (int i = 0; i <= texts.length; i++) {
            if (i == 0) {
                element = new HelpProfileListAdapter.HelpProfileImageElement(getResources().getString(R.string.help_tips_title), getResources().getString(R.string.help_tips_title_description));
            } else {
                LogUtils.LOGE("BBBB", "HERE IT IS " + i);
                // Tip rows have an empty second text.
                element = new HelpProfileListAdapter.HelpProfileImageElement(texts[i - 1], "");
            }
            elements.add(element);
        }

        listAdapter = new HelpProfileListAdapter(elements, getActivity(), false);
        listView.setAdapter(listAdapter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the same layout as the profile-image help page, which holds the list view injected
        // in onViewCreated.
        View v = inflater.inflate(R.layout.fragment_help_profile_image, container, false);
        return v;
    }

}
