package com.symedex.bildkontakte.ui;

import androidx.fragment.app.Fragment;

/**
 * Fragment without its own code.
 */
public class MatchingEmptyDialog extends Fragment {

}
