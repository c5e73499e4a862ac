/*
 * Handles booking the "first row" item with coins, item id 5, on top of UnlockWithCoinsFragment.
 * getTypeData picks the dialog texts based on whether the current user already has first row.
 * setCoinsExtraContent adds a child fragment showing the item's cost, and a long toast confirms a
 * finished unlock. On every balance update the user's profile picture is loaded with Picasso,
 * drawn on white with a white round outline, rounded into a circle and passed to setIcon.
 */
package com.symedex.bildkontakte.fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.symedex.bildkontakte.data.CoinsSpendingHandler;
import com.symedex.bildkontakte.data.models.UserDataModel;
import com.symedex.bildkontakte.utils.SafeToast;
import com.symedex.bildkontakte.utils.UIUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.velvetia.bildkontakte.R;

public class UnlockFirstRowFragment extends UnlockWithCoinsFragment {

    /**
     * Used when the user already has first row. Both TypeData values share item id 5 with
     * getItemId, the ic_firstrow drawable and the tracking labels.
     */
    public static final TypeData firstRowData = new TypeData(
            5, R.string.first_row_dialog_title,
            R.string.first_row_dialog_description_second,
            R.string.first_row_dialog_description_first, R.drawable.ic_firstrow, R.string.first_row_again_dialog_button,
            false, "ErsteReiheBuchen", "first_row");

    /**
     * Used when userData is missing or has no first row; it passes 0 for the second description.
     */
    public static final TypeData notFirstRowData = new TypeData(
            5, R.string.first_row_dialog_not_title,
            R.string.first_row_dialog_not_description,
            0, R.drawable.ic_firstrow, R.string.first_row_dialog_button,
            false, "ErsteReiheBuchen", "first_row");


    // Picasso holds its target weakly, so the fragment keeps it until the picture arrives.
    private Target profileImageTarget;

    /**
     * The same dimension is used for width and height, so a square image is requested; the cast
     * truncates, for example 88.7 becomes 88.
     */
    private String buildProfileImageUrl(String image) {
        final int dimen = (int) getResources().getDimension(R.dimen.unlock_first_row_profile_image_width);
        return UIUtils.constructImageUrl(dimen, dimen, image, false);
    }

    @Override
    protected int getItemId() {
        return 5;
    }

    @Override
    protected TypeData getTypeData() {
        // A missing model falls back to the texts for users without first row.
        final UserDataModel userData = this.userData;
        if (userData == null || !userData.isFirstRow()) {
            return notFirstRowData;
        } else {
            return firstRowData;
        }
    }

    @Override
    protected String getTrackingLabel() {
        return "ErsteReiheBuchen";
    }

    @Override
    protected void setCoinsExtraContent() {
        if (getArguments() != null) {
            // The cost comes from the type id in the "type_data" bundle. Without arguments no
            // extra content child is set.
            TypeData data = TypeData.FACTORY.createFromBundle(getArguments().getBundle("type_data"));
            CoinsSpendingHandler coinsHandler = CoinsSpendingHandler.getInstance();
            UnlockItemExtraContentFirstRowFragment f = UnlockItemExtraContentFirstRowFragment.newInstance(coinsHandler.getCostForItem(data.getTypeId()));
            setChildFragment(f);
        }
    }

    @Override
    protected void dispatchUnlockEvent(UnlockItemFragment.UnlockItemEvent unlockEvent) {
        super.dispatchUnlockEvent(unlockEvent);
        // The toast is shown only for ItemUnlocked, after the base class has dispatched the event.
        if (unlockEvent.state == UnlockItemFragment.UnlockItemEvent.UnlockState.ItemUnlocked) {
            SafeToast.create(getContext(), R.string.toast_in_first_row, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onBalanceUpdated() {
        // Each balance update starts a new load and replaces the stored target. getUserData must
        // return a model here, or the image lookup throws.
        super.onBalanceUpdated();
        // load the users profile picture using picasso
        Picasso.with(getContext())
                .load(buildProfileImageUrl(getUserData().getImage()))
                .placeholder(R.drawable.ic_firstrow)
                .error(R.drawable.ic_firstrow)
                .into(profileImageTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // activity is gone, nothing to show the picture in.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        // Half the width gives a full circle for a square picture. A 200 px
                        // picture gets radius 100 and an outline of max(8, 2) = 8 px; a 40 px
                        // picture gets max(1.6, 2) = 2 px.
                        final float cornerRadiusPx = bitmap.getWidth() / 2.0f;
                        final float outlineWidth = Math.max(bitmap.getWidth() * 0.04f, 2.0f);
                        // The picture is copied onto a new ARGB_8888 bitmap filled white first, so
                        // its transparent parts show white.
                        Bitmap testBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas tempCanvas = new Canvas(testBitmap);

                        // white background below the picture
                        tempCanvas.drawColor(Color.WHITE);
                        tempCanvas.drawBitmap(bitmap, 0, 0, null);

                        Paint borderPaint = new Paint();
                        borderPaint.setStyle(Paint.Style.STROKE);
                        borderPaint.setStrokeWidth(outlineWidth);
                        borderPaint.setColor(Color.WHITE);
                        borderPaint.setAntiAlias(true);
                        // The white stroke is centred on the circle the rounded drawable clips to,
                        // so part of it stays visible as a ring around the picture.
                        tempCanvas.drawCircle(tempCanvas.getWidth() / 2, tempCanvas.getHeight() / 2, bitmap.getWidth() / 2, borderPaint);

                        RoundedBitmapDrawable drawable =
                                RoundedBitmapDrawableFactory.create(getResources(), testBitmap);
                        drawable.setCornerRadius(cornerRadiusPx);
                        drawable.setAntiAlias(true);
                        setIcon(drawable);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        // Because of the builder settings, this and the placeholder are the
                        // ic_firstrow drawable.
                        setIcon(errorDrawable);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        setIcon(placeHolderDrawable);
                    }
                });
    }

    /**
     * Sets no arguments, so setCoinsExtraContent adds its child only when a caller supplies them.
     */
    public static UnlockFirstRowFragment newInstance() {
        return new UnlockFirstRowFragment();
    }
}
