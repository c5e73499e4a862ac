package com.symedex.bildkontakte.fragments;

import androidx.fragment.app.Fragment;

/**
 * Holds paging state only; subclasses read and update these counters, and a lastPage of -1 means
 * not yet known.
 */
public abstract class BasePaginationListFragment extends Fragment {

    public int pageSize = 20; //number of entries per page
    public int currentPage = 0; //house keeping the last downloaded page
    public int lastPage = -1; //max page number
}
