/*
 * Renders one empty-visitors tip page whose text and button action are chosen by the integer type
 * argument. Type 1 posts an event on the bus; types 2 and 3 open the first-row unlock dialog
 * unless a restriction applies. On view creation the page binds its views, applies fonts, fills
 * texts for its type and starts a user-data load whose only effect is storing the user's image
 * URL. The unlock dialog opens only once that URL is non-null. Other type values keep the layout's
 * own texts and give the button no action.
 */
package com.symedex.bildkontakte.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.data.AlertsHandler;
import com.symedex.bildkontakte.data.ApiCallback;
import com.symedex.bildkontakte.data.Calls;
import com.symedex.bildkontakte.data.ErrorType;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.UserDataModel;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.UserUtils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

import retrofit.RetrofitError;

public class ProfileVisitorsEmptyFragment extends Fragment {

    /**
     * Argument key for the page type (1, 2 or 3), read by both performAction and onViewCreated.
     */
    public static String TYPE_ARG = "type";

    public static String FRAGMENT_TYPE_ARG = "fragment_type";

    /**
     * Filled by the user-data callback. While it is null, the type 2 and 3 buttons do nothing
     * unless a restriction alert applies.
     */
    String imageUrl;

    TextView title;

    TextView desc;

    Button button;

    ImageView image;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.fragment_empty_visitors, container, false);

        return rootView;

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ButterKnife.reset(this);
    }

    /**
     * Runs on button click. It reads the type from the arguments, which the container sets in
     * addPage before the fragment is shown.
     */
    void performAction()
    {
        switch(getArguments().getInt(TYPE_ARG))
        {
            case 1:

                Bundle bundle = new Bundle();
                EventBus.getDefault().post(new BaseEvent(null, 1366, bundle));
                break;
            case 2:  // unlock first row


                // A first-row restriction takes precedence: the alert handler deals with it and no
                // dialog is opened.
                if(AlertsHandler.getInstance().hasFirstRowRestriction()){
                    AlertsHandler.getInstance().handleRestrictions(getActivity(),4,"ErsteReihe");
                } else {
                    if(imageUrl != null){
                        // The child fragment manager ties the dialog to this page fragment.
                        FragmentManager fl = getChildFragmentManager();
                        UnlockFirstRowFragment fragment = UnlockFirstRowFragment.newInstance();
                        fragment.show(fl, "");
                    }
                }

                break;
            case 3:  // unlock first row
                // Handled the same way as type 2; the two types differ only in their description
                // text.
                if(AlertsHandler.getInstance().hasFirstRowRestriction()){
                    AlertsHandler.getInstance().handleRestrictions(getActivity(),4,"ErsteReihe");
                } else {
                    if(imageUrl != null) {
                        FragmentManager fl = getChildFragmentManager();
                        UnlockFirstRowFragment fragment = UnlockFirstRowFragment.newInstance();
                        fragment.show(fl, "");
                    }
                }
                break;
        }
    }

    /**
     * Uses the injected views, so it must run after ButterKnife.inject, as it does in
     * onViewCreated.
     */
    public void applyFonts() {
        FontUtils.getInst().setRobotoLight(title);
        FontUtils.getInst().setRobotoLight(desc);
        FontUtils.getInst().setRobotoMedium(button);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
        ButterKnife.inject(this, view);

        applyFonts();

        // Types 2 and 3 share the button text and differ in their description.
        switch(getArguments().getInt(TYPE_ARG))
        {
            case 1:
                title.setText(getResources().getString(R.string.visitors_no_visitors_title));
                desc.setText(getResources().getString(R.string.visitors_no_visitors_description_tip1));
                button.setText(getResources().getString(R.string.visitors_no_visitors_button_tip1));

                break;
            case 2:  // unlock first row
                title.setText(getResources().getString(R.string.visitors_no_visitors_title));
                desc.setText(getResources().getString(R.string.visitors_no_visitors_description_tip2));
                button.setText(getResources().getString(R.string.visitors_no_visitors_button_tip2));

                break;
            case 3:  // unlock first row
                title.setText(getResources().getString(R.string.visitors_no_visitors_title));
                desc.setText(getResources().getString(R.string.visitors_no_visitors_description_tip3));
                button.setText(getResources().getString(R.string.visitors_no_visitors_button_tip2));

                break;
        }

        // Only the image URL is taken from the result. On error it stays null, so the unlock
        // buttons remain inert.
        Calls.loadUserData(true, !(UserUtils.getUserStatusVisibility()), new ApiCallback<UserDataModel>(){

            @Override
            public void onSuccess(UserDataModel result, boolean isCacheData) {
                imageUrl = result.getImage();
            }

            @Override
            public void onError(ErrorType errorType, RetrofitError error, UserDataModel previousData) {

            }

            @Override
            public void onDataError(ErrorType errorType, BaseModel<UserDataModel> data) {

            }
        });

    }


}
