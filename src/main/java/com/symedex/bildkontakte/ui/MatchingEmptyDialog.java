package com.symedex.bildkontakte.ui;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Fragment without its own code; its injector binds the title.
 */
public class MatchingEmptyDialog extends Fragment {
    TextView title;
}
