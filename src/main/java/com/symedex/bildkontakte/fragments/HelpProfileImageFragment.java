/*
 * Builds a list of title and description pairs from two string array resources and shows them
 * through HelpProfileListAdapter. All the work happens in onViewCreated, after ButterKnife has
 * bound the list.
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

import de.velvetia.bildkontakte.R;

import java.util.ArrayList;

public class HelpProfileImageFragment extends Fragment {

    ListView listView;

    private ArrayList<HelpProfileListAdapter.HelpProfileImageElement> elements;
    private HelpProfileListAdapter adapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);

        String[] helpTitles = getResources().getStringArray(R.array.help_profile_titles);
        String[] helpDescr = getResources().getStringArray(R.array.help_profile_description);

        elements = new ArrayList<HelpProfileListAdapter.HelpProfileImageElement>();
        // Pairs entries by index, with the titles array setting the count. The descriptions array
        // needs at least as many entries, or indexing throws; for example, 5 titles with 4
        // descriptions fails at i = 4. Any extra descriptions are ignored.
        for (int i = 0; i < helpTitles.length; i++) {
            HelpProfileListAdapter.HelpProfileImageElement el = new HelpProfileListAdapter.HelpProfileImageElement(helpTitles[i], helpDescr[i]);
            elements.add(el);
        }

        adapter = new HelpProfileListAdapter(elements, getActivity(), true);
        listView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help_profile_image, container, false);
    }
}
