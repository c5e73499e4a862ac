/*
 * Runs a nickname search while the user types and shows the hits in a list that loads further
 * pages on demand. Every text change goes through onInputChanged, which resets the adapter and the
 * paging state and, once there are three characters, calls loadPage for page 0. The adapter's
 * pagination listener calls loadPage for the later pages. Both paths share currentPage, lastPage
 * and pageSize, which this class does not declare, together with nickname. Each answer checks that
 * its own search text still equals nickname before touching the views, so late answers for older
 * input change nothing.
 */
package com.symedex.bildkontakte.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symedex.bildkontakte.adapters.BasePaginationAdapter;
import com.symedex.bildkontakte.adapters.SearchNicknameAdapter;
import com.symedex.bildkontakte.data.ApiCallback;
import com.symedex.bildkontakte.data.Calls;
import com.symedex.bildkontakte.data.ErrorType;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.SearchProfilesModel;
import com.symedex.bildkontakte.data.models.UserDataModel;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.LogUtils;
import com.symedex.bildkontakte.utils.UIUtils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import retrofit.RetrofitError;

/**
 * The nickname tab of the search container (BaseTabContainerFragment type 1): searches members by
 * nickname (POST /api/search/ with userSearch[nickname]) from the third character on, pages through
 * the results with SearchNicknameAdapter and opens a profile on a tap.
 */
public class SearchNicknamesFragment extends BasePaginationListFragment {

    private static final String TAG = SearchNicknamesFragment.class.getSimpleName();

    EditText nicknameInput;
    View clear;
    ListView resultList;
    ProgressBar progressBar;
    TextView noResults;

    private SearchNicknameAdapter adapter;

    /** The nickname the shown results belong to; answers for an older text are dropped. */
    private String nickname;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_nicknames, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nicknameInput = (EditText) view.findViewById(R.id.search_nicknames_input);
        clear = view.findViewById(R.id.search_nicknames_clear);
        resultList = (ListView) view.findViewById(R.id.search_nicknames_list);
        progressBar = (ProgressBar) view.findViewById(R.id.search_nicknames_progress);
        noResults = (TextView) view.findViewById(R.id.search_nicknames_no_results);

        FontUtils.getInst().setRobotoLight(nicknameInput);
        FontUtils.getInst().setRobotoLight(noResults);

        adapter = new SearchNicknameAdapter(new ArrayList<UserDataModel>(), getActivity());
        adapter.setPaginationListener(new BasePaginationAdapter.PaginationListener() {
            @Override
            public boolean loadMore() {
                // lastPage is the number of the last page the result count allows.
                if (nickname == null || currentPage >= lastPage) {
                    // No search is active, or the last page is already shown. For example, 25
                    // results with a pageSize of 10 give lastPage 2, so loadMore asks for pages 1
                    // and 2 and then stops.
                    return false;
                }
                // currentPage is raised before the request is sent. If that page fails, onError
                // lowers it again.
                currentPage++;
                loadPage(nickname, currentPage);
                return true;
            }
        }, 5);
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // openUserProfile returns without doing anything when it gets no user.
                openUserProfile(adapter.getRawItem(position));
            }
        });

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, so onInputChanged clears the results
                // and hides this button.
                nicknameInput.setText("");
            }
        });
        nicknameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged sees the whole edited text once per change, which is what
                // onInputChanged needs.
                onInputChanged(s);
            }
        });
    }

    /** Every change of three or more characters starts a new search from the first page. */
    void onInputChanged(Editable input) {
        // The clear button is shown for any text, even while the text is too short to search.
        clear.setVisibility(input.length() > 0 ? View.VISIBLE : View.GONE);

        adapter.clear();
        noResults.setVisibility(View.GONE);
        // currentPage 0 against lastPage -1 makes loadMore return false until the first answer has
        // set the real lastPage. This stops paging from starting before the total result count is
        // known.
        currentPage = 0;
        lastPage = -1;

        // The length counts the untrimmed text, but the search uses the trimmed text.
        if (input.length() >= 3) {
            nickname = input.toString().trim();
            resultList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            loadPage(nickname, 0);
        } else {
            // With nickname null, any answer still on its way fails the equals check in loadPage
            // and is dropped, and loadMore stays off.
            nickname = null;
            progressBar.setVisibility(View.GONE);
            resultList.setVisibility(View.GONE);
        }
    }

    private void loadPage(final String searched, final int page) {
        // The offset is page * pageSize. For example, page 2 with a pageSize of 10 asks for
        // results from offset 20 on.
        Calls.searchNicknames(pageSize, page * pageSize, searched, new ApiCallback<SearchProfilesModel>() {
            @Override
            public void onSuccess(SearchProfilesModel data, boolean fromCache) {
                // adapter and resultList are null after onDestroyView, so an answer that arrives
                // after the view is gone is ignored.
                if (!searched.equals(nickname) || adapter == null || resultList == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                ArrayList<UserDataModel> users = data.users != null ? data.users : new ArrayList<UserDataModel>();
                // Zero-based index of the last page. With pageSize 10, a resultCount of 20 gives
                // 19 / 10 = 1 and 21 gives 2. A count of 0 gives page 0.
                lastPage = data.resultCount > 0 ? (data.resultCount - 1) / pageSize : 0;
                adapter.replaceItems(users, page * pageSize);
                // The count is read after the page is added, so the no-results text appears only
                // when the whole list is empty, not when a later page brings nothing.
                if (adapter.getCount() == 0) {
                    resultList.setVisibility(View.GONE);
                    noResults.setVisibility(View.VISIBLE);
                } else {
                    noResults.setVisibility(View.GONE);
                    resultList.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(ErrorType errorType, RetrofitError retrofitError, SearchProfilesModel data) {
                LogUtils.LOGE(TAG, "onError " + errorType);
                // progressBar is null once the view has been destroyed.
                if (!searched.equals(nickname) || progressBar == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // The failed page may be asked for again.
                if (page > 0) {
                    // For example, a failed page 3 sets currentPage to 2, and the next loadMore
                    // asks for 3 again. A failed page 0 is retried only by a new text change.
                    currentPage = page - 1;
                }
                if (errorType == ErrorType.NO_CONNECTION) {
                    UIUtils.showNoConnection(getActivity());
                }
            }

            @Override
            public void onDataError(ErrorType errorType, BaseModel<SearchProfilesModel> model) {
                LogUtils.LOGE(TAG, "onDataError " + errorType);
                if (!searched.equals(nickname) || progressBar == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // Pages loaded earlier stay visible; the no-results text appears only when nothing
                // is loaded.
                if (adapter.getCount() == 0) {
                    noResults.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /** Same as a tap on a search result: event 1346 with the user id opens the profile. */
    private void openUserProfile(UserDataModel user) {
        if (user == null) {
            return;
        }
        // The keyboard is closed before the event is posted that opens the profile.
        UIUtils.closeKeyboard(getActivity());
        Bundle args = new Bundle();
        args.putInt("extra_user_id", user.getId());
        EventBus.getDefault().post(new BaseEvent(null, 1346, args));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Callbacks still pending test these fields for null and return, so they never touch a
        // destroyed view.
        adapter = null;
        nicknameInput = null;
        clear = null;
        resultList = null;
        progressBar = null;
        noResults = null;
    }
}
