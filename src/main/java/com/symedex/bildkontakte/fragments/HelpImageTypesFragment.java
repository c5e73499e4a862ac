/*
 * Shows a list of help texts about image types and scrolls it to the entry that matches an image
 * state number passed in the fragment arguments. The rows come from a string array resource, with
 * one row per entry. Scrolling happens in two stages. First, a posted smooth scroll moves toward
 * the target row. Then a one-shot scroll listener waits until the list comes to rest and jumps to
 * the same row with setSelection 300 ms later. Row clicks go to a listener that the host supplies
 * through setOnItemClickListener.
 */
package com.symedex.bildkontakte.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.adapters.HelpTypesListAdapter;
import com.symedex.bildkontakte.utils.LogUtils;

import de.velvetia.bildkontakte.R;

import java.util.ArrayList;
import java.util.Arrays;

public class HelpImageTypesFragment extends Fragment {

    /**
     * Filled in by ButterKnife.inject in onViewCreated, so it is null before the view exists.
     */
    ListView listView;

    private ArrayList<String> items;
    private HelpTypesListAdapter adapter;
    /**
     * Read only once, in onViewCreated. A value of null simply leaves the rows without a click
     * listener.
     */
    private AdapterView.OnItemClickListener onItemClickListener;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);

        // Each array entry becomes one row in array order, so the row positions used by the
        // scrolling below index into this order.
        final String[] showcaseText = getResources().getStringArray(R.array.help_type_text);

        items = new ArrayList<String>(Arrays.asList(showcaseText));
        adapter = new HelpTypesListAdapter(items, getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);

        // image state passed by the caller; each state scrolls to its help entry
        final int status = getArguments().getInt("non_rejected_image_help", 0);
        LogUtils.LOGE("Status ", "" + status);
        // A missing key reads as false. It is consulted only for state 1, where true suppresses
        // any scrolling.
        final boolean profileImageHelp = getArguments().getBoolean("profile_image_help");
        // One-shot listener: the first time the list reaches SCROLL_STATE_IDLE, it removes itself
        // and schedules a jump to the row that the posted smooth scroll targets. Any scroll that
        // comes to rest triggers it, including one the user starts.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE){
                    listView.setOnScrollListener(null);
                    // Maps state to row: 0 to 1, 1 to 2 (only without profile help), 3 to 2, 7 and
                    // 8 to 3, 9 to 4, and 2 to 5. Any other value leaves the list where it is.
                    switch (status) {
                        case 0:
                            // setSelection places the row without animation, 300 ms after the list
                            // has settled.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.setSelection(1);
                                }
                            }, 300);
                            break;
                        case 1:
                            if (!profileImageHelp) {
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        listView.setSelection(2);
                                    }
                                }, 300);
                            }
                            break;
                        case 3:
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.setSelection(2);}
                            }, 300);
                            break;
                        case 7:
                        case 8:
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.setSelection(3);}
                            }, 300);
                            break;
                        case 9:
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.setSelection(4);
                                }
                            }, 300);
                            break;
                        case 2:
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.setSelection(5);
                                }
                            }, 300);
                            break;
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Starts the animated scroll. Posting to a handler on the main thread runs it after
        // onViewCreated returns, not inside it. The targets here must match the switch in the
        // scroll listener, or the final jump would land on a different row than the animation
        // aimed at. For example, state 9 smooth-scrolls to row 4 and then snaps to row 4.
        switch (status){
            case 0:
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        listView.smoothScrollToPositionFromTop(1, 0);
                    }
                });
                break;
            case 1:
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // With profile help, no smooth scroll starts and the listener is removed,
                        // so no later jump follows.
                        if (!profileImageHelp)
                            listView.smoothScrollToPositionFromTop(2, 0);
                        else {
                            listView.setOnScrollListener(null);
                        }
                    }
                });
                break;
            case 3:
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        listView.smoothScrollToPositionFromTop(2, 0);
                    }
                });
                break;
            case 9:
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        listView.smoothScrollToPositionFromTop(4, 0);
                    }
                });
                break;
            case 7:
            case 8:
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        listView.smoothScrollToPositionFromTop(3, 0);
                    }
                });
                break;
            case 2:
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        listView.smoothScrollToPositionFromTop(5, 0);
                    }
                });
            break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_help_image_types, container, false);
    }

    /**
     * Must be called before the view is created. A later call only changes the field, because
     * onViewCreated has already passed the old value to the list.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }
}
