/*
 * Shows one picture with an optional description in quotes. onCreateView inflates and binds the
 * views and reads the image URL and description from the arguments under UserPictureFragment's
 * keys; onResume passes them to showPicture, which loads the image and sets the quoted text;
 * onDestroyView unbinds the views.
 */
package com.symedex.bildkontakte.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.UIUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;

public class UserIndividualPictureFragment extends Fragment {
    TextView comment;
    ImageView photo;
    private String photoComment;
    private String photoUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_user_individual_picture, container, false);
        ButterKnife.inject(this, v);
        // Without arguments both values stay null, and showPicture then gets nulls.
        if (getArguments() != null) {
            this.photoUrl = getArguments().getString(UserPictureFragment.USER_IMG_KEY);
            this.photoComment = getArguments().getString(UserPictureFragment.USER_DESCRIPTION_KEY);
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinds in onDestroyView to match the binding done in onCreateView.
        ButterKnife.reset(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every onResume, so the picture is loaded again each time.
        showPicture(this.photoUrl, this.photoComment);
    }

    public void showPicture(String imageUrl, String imageComment) {
        UIUtils.loadImage(Utils.getContext(), this.photo, imageUrl);
        // A null or empty description leaves the comment text as it is; Beach is shown as "Beach",
        // wrapped in double quotes.
        if (imageComment != null && !imageComment.equals("")) {
            this.comment.setText("\"" + imageComment + "\"");
        }
        // The italic font is applied on every call, whether or not text was set.
        FontUtils.getInst().setRobotoLightItalian(this.comment);
    }
}
