/*
 * Searches the user's conversations by nickname while they type and lists the matches in a
 * single-column grid. ButterKnife binds the views in onCreateView, and onViewCreated builds the
 * adapter. From then on every text change runs onInputChanged, which toggles the clear button and,
 * from three characters on, starts a search. The search callbacks switch between loading, result
 * and empty states. currentQuery is shared between the typing path and those callbacks so that
 * only the newest text's response is shown. Tapping a result posts the partner's details on the
 * EventBus instead of opening anything directly.
 */
package com.symedex.bildkontakte.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.adapters.MessageConversationsAdapter;
import com.symedex.bildkontakte.data.ApiCallback;
import com.symedex.bildkontakte.data.Calls;
import com.symedex.bildkontakte.data.ErrorType;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.ConversationsModel;
import com.symedex.bildkontakte.data.models.UserDataModel;
import com.symedex.bildkontakte.ui.FooterGridView;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.LogUtils;
import com.symedex.bildkontakte.utils.UIUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;

import retrofit.RetrofitError;

public class MessagesSearchNicknameFragment extends Fragment {

    private static final String TAG = MessagesSearchNicknameFragment.class.getSimpleName();

    private MessageConversationsAdapter adapter;
    /**
     * Replaced with a fresh list on each new search and with the response's list on success. The
     * adapter receives it explicitly through updateConversations.
     */
    private ArrayList<ConversationsModel.ConversationModel> conversations;
    /**
     * Volatile because the search callbacks read it to discard stale responses, and they may run
     * off the main thread, as their runOnUiThread calls suggest.
     */
    private volatile String currentQuery;

    ProgressBar progressBar;

    FooterGridView conversationsGrid;

    EditText nicknameEntered;

    View clear;

    TextView noDataTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_messages_by_nickname, container, false);
        ButterKnife.inject(this, view);

        FontUtils.getInst().setRobotoLight(nicknameEntered);

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the view fields are null, which is why the asynchronous callbacks check
        // isResumed before touching any view.
        ButterKnife.reset(this);

        // Shows the action bar again, since onResume hides it on phones.
        ActionBar ab = Utils.getSupportActionBar(this);
        if (ab != null) {
            ab.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ActionBar ab = Utils.getSupportActionBar(this);
        if (!Utils.isTablet()) {
            if (ab != null) ab.hide();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // One column makes the grid behave like a vertical list.
        conversationsGrid.setNumColumns(1);

        this.conversations = new ArrayList<>();
        // The adapter is created but not attached here; the grid only gets it after the first
        // successful search.
        adapter = new MessageConversationsAdapter(conversations, Utils.getContext());

        UIUtils.showKeyboard(getActivity());
        nicknameEntered.requestFocus();
    }

    void onInputChanged(Editable input) {
        // Stored before the length check so that shorter text also invalidates pending searches.
        // For example, typing "abc" and then deleting back to "ab" sets currentQuery to "ab", so
        // the late response for "abc" fails its equals check and is dropped.
        currentQuery = input.toString();
        if (input.length() > 0) {
            clear.setVisibility(View.VISIBLE);
        } else {
            clear.setVisibility(View.GONE);
        }

        // the search only starts once at least three characters are entered
        if (input.length() >= 3) {
            // Each call of three or more characters fires its own request with no cancel;
            // responses for older text are ignored once the text has changed.
            final String query = currentQuery;
            showLoading();

            adapter.clearConversations();
            conversations = new ArrayList<>();
            noDataTextView.setVisibility(View.GONE);

            Calls.searchConversationsByNickname(query, new ApiCallback<ConversationsModel>() {
                @Override
                public void onDataError(ErrorType errorType, BaseModel<ConversationsModel> model) {
                    LogUtils.LOGE(TAG, "onDataError!" + errorType );
                    // A data error leads to the empty-state message, but only while the text is
                    // still the one that was searched.
                    if (query.equals(currentQuery)) showEmptyState();
                }

                @Override
                public void onError(ErrorType errorType, RetrofitError retrofitError, ConversationsModel data) {
                    LogUtils.LOGE(TAG, "onError!" + retrofitError);
                    if (!query.equals(currentQuery)) return;
                    // Without a connection, the progress bar is hidden and an alert appears. The
                    // grid stays hidden from showLoading, and the no-data text stays hidden.
                    if(errorType == ErrorType.NO_CONNECTION) {
                        if(getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // isAdded is checked as well, since getActivity inside the
                                    // runnable would return null once the fragment is detached.
                                    if(isAdded() && isResumed() && !isRemoving()) {
                                        progressBar.setVisibility(View.GONE);
                                        Crouton.showText(getActivity(), R.string.dialog_text_no_connection, Style.ALERT);
                                    }
                                }
                            });
                        }
                    } else {
                        // With other errors the empty state is shown, whatever data came back.
                        showEmptyState();
                    }
                }

                @Override
                public void onSuccess(ConversationsModel data, boolean outdated) {
                    if (!query.equals(currentQuery)) return;
                    ArrayList<ConversationsModel.ConversationModel> results = data.conversations;
                    if(results != null && results.size() > 0) {
                        // The runnable below reads this field rather than the local results, so
                        // the field must be set first.
                        MessagesSearchNicknameFragment.this.conversations = data.conversations;

                        // When the fragment is paused or being removed, the list is kept but
                        // nothing on screen changes.
                        if (isResumed() && !isRemoving()) {
                            conversationsGrid.setAdapter(adapter);
                            conversationsGrid.setVisibility(View.VISIBLE);

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.updateConversations(conversations, 0);
                                    adapter.notifyDataSetChanged();

                                    showResults();
                                }
                            });
                        }

                    } else {
                        showEmptyState();
                    }
                }
            });
        } else {
            // With fewer than three characters (including empty text), showResults hides the
            // progress bar. The next lines then hide the grid again and detach its adapter, so the
            // net result is no grid, no spinner and no message.
            showResults();

            noDataTextView.setVisibility(View.GONE);
            conversationsGrid.setAdapter(null);
            conversationsGrid.setVisibility(View.GONE);
        }
    }

    void clearInput() {
        // setText runs onInputChanged synchronously through the text watcher with empty text,
        // which hides the clear button and detaches the adapter. showResults then makes the now
        // empty grid visible.
        nicknameEntered.setText("");
        showResults();
    }

    /**
     * Opposite of showResults: it swaps the visibility of the grid and the progress bar.
     */
    private void showLoading() {
        conversationsGrid.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void showResults() {
        conversationsGrid.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    void openConversation(int position) {
        // The position comes straight from the grid click and is used as an index into the
        // adapter's raw items.
        UserDataModel userData = adapter.getRawItem(position).partner;
        Bundle extras = new Bundle();
        extras.putString("conversationId", adapter.getRawItem(position).id);
        extras.putString("partnerName", userData.getNickname());
        extras.putInt("partnerId", userData.getId());
        extras.putBoolean("partnerAccountSuspended", userData.isSuspended());
        extras.putBoolean("partnerAccountScammer", userData.isScammer());
        extras.putString("partnerPhoto", userData.getImage());
        // The online state is passed as its string form, because the bundle holds only simple
        // values.
        extras.putString("partnerStatus", userData.getOnlineState().toString());
        extras.putBoolean("partnerVip", userData.isVip());

        // The fragment does not navigate itself. It posts the bundle with code 1352 and then
        // closes the keyboard.
        EventBus.getDefault().post(
                new BaseEvent(null, 1352, extras)
        );

        UIUtils.closeKeyboard(getActivity());
    }

    void onSearchFieldClicked() {
        // The screen view is tracked only while the fragment is attached, but the event below is
        // posted either way.
        if(getActivity() != null) BildkontakteApp.getInstance().trackScreenView("Postfach/Unterhaltungen/Spitzname");

        EventBus.getDefault().post(
                new BaseEvent(null,
                        1377)
        );

        // new Handler() binds to the calling thread's looper, so the keyboard request runs on that
        // thread 100 ms after the event is posted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UIUtils.showKeyboard(getActivity());
            }
        }, 100);
    }

    /**
     * Safe to call from a callback thread, because the view changes are posted to the UI thread.
     * While the fragment is paused or being removed, the views keep their current state.
     */
    public void showEmptyState() {
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(isResumed() && !isRemoving()) {
                        progressBar.setVisibility(View.GONE);
                        conversationsGrid.setVisibility(View.GONE);
                        noDataTextView.setText(getResources().getString(R.string.msg_conversations_empty_list));
                        noDataTextView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
}
