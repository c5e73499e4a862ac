/*
 * Shows the user's coin balance and six coin-earning tasks, marks the tasks already done, and
 * arranges the task rows in an order derived from the loaded achievement list. onViewCreated binds
 * the views, registers with EventBus, shows the cached credits and refreshes them, and parks the
 * rows in a default order. It then loads achievements asynchronously; on success it records the
 * ids, reveals the check icons and lays the rows out again through sortLayoutsByAchievements and
 * layoutAchievements. Layout state is shared through placedCount; achievementIds stays null until
 * a non-empty list arrives, and itemsClicked does nothing while it is null. onDestroyView
 * unregisters and clears the injected views.
 */
package com.symedex.bildkontakte.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.symedex.bildkontakte.BaseFragmentContainerActivity;
import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.ApiCallback;
import com.symedex.bildkontakte.data.Calls;
import com.symedex.bildkontakte.data.CoinsSpendingHandler;
import com.symedex.bildkontakte.data.ErrorType;
import com.symedex.bildkontakte.data.ProfileHandler;
import com.symedex.bildkontakte.data.events.PurchaseResultEvent;
import com.symedex.bildkontakte.data.models.Achievements;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.ui.DialogHandler;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.UIUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import retrofit.RetrofitError;

import static com.symedex.bildkontakte.utils.LogUtils.LOGE;
import static com.symedex.bildkontakte.utils.LogUtils.makeLogTag;
import static com.symedex.bildkontakte.utils.Utils.isNetworkAvailable;
import static com.symedex.bildkontakte.utils.Utils.isTablet;

public class CoinsFragment extends Fragment {
    private final String TAG = makeLogTag(CoinsFragment.class);

    @InjectView(R.id.coins_value) TextView coinsValue;
    @InjectView(R.id.coins_title) TextView coinsTitle;
    @InjectView(R.id.coins_subtitle) TextView coinsSubTitle;
    @InjectView(R.id.list_title_reg) TextView titleReg;
    @InjectView(R.id.list_title_check) TextView titleCheck;
    @InjectView(R.id.list_title_day) TextView titleDay;
    @InjectView(R.id.list_title_fill) TextView titleFill;
    @InjectView(R.id.list_title_mail) TextView titleMail;
    @InjectView(R.id.list_title_profile) TextView titleProfile;

    @InjectView(R.id.list_value_reg) TextView valueReg;
    @InjectView(R.id.list_value_check) TextView valueCheck;
    @InjectView(R.id.list_value_day) TextView valueDay;
    @InjectView(R.id.list_value_fill) TextView valueFill;
    @InjectView(R.id.list_value_mail) TextView valueMail;
    @InjectView(R.id.list_value_profile) TextView valueProfile;


    @InjectView(R.id.check_echeck) ImageView checkEcheck;
    @InjectView(R.id.check_fill) ImageView checkFill;
    @InjectView(R.id.check_image) ImageView checkImage;
    @InjectView(R.id.check_mail) ImageView checkMail;
    @InjectView(R.id.check_register) ImageView checkRegister;

    /**
     * Achievement ids compared against achievementId from the loaded Achievements model.
     * achievementIdFor maps each row to one of the first six, and the success callback and click
     * handler compare against the same values as literals.
     */
    private final int idRegister = 1;
    private final int idEmail = 2;
    private final int idProfile = 3;
    private final int idImage = 4;
    private final int idEcheck = 5;
    private final int idDaily = 6;
    private final int idSeven = 7;
    private final int idEight = 8;
    private final int idNine = 9;

    @InjectView(R.id.coins_register) RelativeLayout registerLayout;
    @InjectView(R.id.coins_email) RelativeLayout emailLayout;
    @InjectView(R.id.coins_profilbild) RelativeLayout imageLayout;
    @InjectView(R.id.coins_profil) RelativeLayout fillLayout;
    @InjectView(R.id.coins_echeck) RelativeLayout checkLayout;
    @InjectView(R.id.coins_tageslogin) RelativeLayout dailyLayout;

    @Optional @InjectView(R.id.achievement_list) LinearLayout achievementListPhone;
    @Optional @InjectView(R.id.first_line) LinearLayout achievementListTabletFirstLine;
    @Optional @InjectView(R.id.second_line) LinearLayout achievementListTabletSecondLine;
    @Optional @InjectView(R.id.third_line) LinearLayout achievementListTabletThirdLine;
    @InjectView(R.id.achievement_pool) LinearLayout achievementPool;

    /**
     * Ids from the last successful load, duplicates included. It is null until a non-empty list
     * arrives, and itemsClicked ignores taps while it is null.
     */
    private ArrayList<Integer> achievementIds;

    /**
     * Counts the rows placed since resetPool. appendAchievementUi turns it into a row index and a
     * cell index, so it must be zeroed before each full relayout.
     */
    private int placedCount = 0;

    /**
     * Gives EventBus a subscriber method for PurchaseResultEvent, so that register(this) in
     * onViewCreated has a method to deliver to. Purchase results arrive on the main thread and are
     * not acted on.
     */
    public void onEventMainThread(PurchaseResultEvent event) {

    }

    /**
     * Moves given offer to a place where it belongs according to the order in which user made
     * achievements.
     */
    private void appendAchievementUi(final RelativeLayout offer,
                                     final List<LinearLayout> rows,
                                     final int achievementsPerRow,
                                     final int leftMargin,
                                     final int bottomMargin) {

        // assuming we laid out 'coin achievements' in that order:
        // 1. registration   2. validated email   3. fully filled profile
        // 4. profile photo  5. echeck completed  6. daily login completed
        // in case a user has them in that order, they take all 6 cells laying out in two lines
        // e.g. 1  2  3
        //      4  5  6
        // otherwise, they go differently, so we have to react to the order the api provides
        // but, we always have 6 cells in total, as this is the maximum possible number of
        // achievements user can complete
        if (offer == null) {
            // Each check logs and returns before placedCount changes, so an offer that is skipped
            // does not use up a cell.
            LOGE(TAG, "appendAchievementUi: offer is null");
            return;
        }
        if (rows == null) {
            LOGE(TAG, "appendAchievementUi: rows is null");
            return;
        }
        if (rows.isEmpty()) {
            LOGE(TAG, "appendAchievementUi: rows is empty");
            return;
        }
        // Zero is allowed and means one row of unlimited length.
        if (achievementsPerRow < 0) {
            LOGE(TAG, "appendAchievementUi: achievementsPerRow < 0");
            return;
        }
        // Row and cell come from placedCount. With three per row, the fifth offer has placedCount
        // 4, so it goes to rows.get(1) at cell 1 and gets the left margin. With zero per row,
        // every offer goes to rows.get(0) and cellAtRow equals placedCount. The caller must not
        // place more than rows.size() times achievementsPerRow offers, or the row index would go
        // past the list.
        LinearLayout whereToPlace = rows.get(0);
        int cellAtRow = placedCount;
        if (achievementsPerRow > 0) {
            whereToPlace = rows.get(placedCount / achievementsPerRow);
            cellAtRow = placedCount % achievementsPerRow;
        }
        int leftM = leftMargin;
        int bottomM = bottomMargin;
        // Only the first cell of a row gets zero margins, so each row starts flush at the left and
        // spacing appears only between neighbours.
        if (cellAtRow == 0) {
            // first cell on any row -> no margins
            leftM = 0;
            bottomM = 0;
        }
        // The cast requires the offer to already hold margin-type layout params from its current
        // parent. setMargins takes pixels, so the 45 passed for tablets means 45 px.
        final ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams)offer.getLayoutParams();
        params.setMargins(leftM, 0, 0, bottomM);
        // requestLayout makes the new margins take effect. The counter advances even when
        // moveViewTo declines to move the offer because the target row is null.
        offer.requestLayout();

        moveViewTo(whereToPlace, offer);
        ++placedCount;
    }

    /**
     * Moves given offer to a place where it belongs according to the order in which user made
     * achievements.
     */
    private void appendAchievement(final RelativeLayout offer) {
        // Tablets use the three line containers, three cells per row, with a 45-pixel left gap.
        // Phones use the single list, with no row limit and no margins. Each form factor passes
        // only the containers its layout provides.
        if (isTablet()) {
            appendAchievementUi(offer,
                    new ArrayList<LinearLayout>(
                            Arrays.asList(achievementListTabletFirstLine,
                                    achievementListTabletSecondLine,
                                    achievementListTabletThirdLine)),
                    3, 45, 0);
        } else {
            appendAchievementUi(offer,
                    new ArrayList<LinearLayout>(
                            Arrays.asList(achievementListPhone)),
                    0, 0, 0);
        }
    }

    /**
     * Gives the default order of the six rows, used when no achievements are known and as the
     * starting order for sorting. Both language branches return the same order.
     */
    private List<RelativeLayout> defaultLayouts() {
        if (Locale.getDefault().getLanguage().equals("de")) {
            return Arrays.asList(registerLayout, emailLayout, imageLayout, fillLayout,
                    dailyLayout, checkLayout);
        } else {
            return Arrays.asList(registerLayout, emailLayout, imageLayout, fillLayout,
                    dailyLayout, checkLayout);
        }
    }

    /**
     * Extremely hacky way to sort offer received in Achievements the way UI wants them.
     */
    private List<RelativeLayout> sortLayoutsByAchievements(
            final List<Achievements.Achievement> achievements) {
        // Arrays.asList gives a fixed-size list backed by an array, which Collections.sort can
        // reorder in place.
        List<RelativeLayout> layouts = defaultLayouts();

        // even if a user didn't get any achievement yet, those 6 will go in a special pool
        if (achievements == null) {
            // Null means nothing is loaded yet, so the rows keep the default order.
            return layouts;
        }

        // Rows without an achievement sort before rows that have one. Collections.sort is stable,
        // so unachieved rows keep their default order. Achieved rows are ordered by their earliest
        // entryAt, newest first. If register has entryAt 100 and email 200, compare(register,
        // email) returns 1, so email is placed before register.
        Collections.sort(layouts, new Comparator<RelativeLayout>() {
            @Override
            public int compare(final RelativeLayout lhs, final RelativeLayout rhs) {
                final int lhsId = achievementIdFor(lhs);
                final int rhsId = achievementIdFor(rhs);

                final boolean lhsHas = hasAchievement(lhsId, achievements);
                final boolean rhsHas = hasAchievement(rhsId, achievements);

                if (lhsHas && !rhsHas) {
                    // say 3 goes after 2
                    return 1;
                } else if (!lhsHas && rhsHas) {
                    return -1;
                } else if (lhsHas) {
                    // both are true
                    return compareEntryAt(achievements, lhsId, rhsId);
                } else {
                    // Neither row is achieved, so they count as equal and keep their default
                    // relative order.
                    return 0;
                }
            }

            private int compareEntryAt(final List<Achievements.Achievement> achievements,
                                       final int lhsId, final int rhsId) {
                // The comparator calls this only after hasAchievement found both ids, so both
                // lookups find an entry.
                final Achievements.Achievement lhsA = earliestAchievement(achievements, lhsId);
                final Achievements.Achievement rhsA = earliestAchievement(achievements, rhsId);

                if (lhsA == null && rhsA != null) {
                    return -1;
                } else if (lhsA != null && rhsA == null) {
                    return 1;
                } else {
                    if (lhsA.entryAt < rhsA.entryAt) {
                        return 1;
                    } else if (lhsA.entryAt > rhsA.entryAt) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }

            // Scans the whole list and keeps the entry with the smallest entryAt for the id. With
            // duplicate entries for one id, the earliest one decides the row's position. Returns
            // null if the id is absent.
            private Achievements.Achievement earliestAchievement(
                    final List<Achievements.Achievement> achievements, final int lhsId) {
                Achievements.Achievement earliestElm = null;
                for (Achievements.Achievement a : achievements) {
                    if (a.achievementId == lhsId) {
                        if (earliestElm == null || earliestElm.entryAt > a.entryAt) {
                            earliestElm = a;
                        }
                    }
                }
                return earliestElm;
            }

            private boolean hasAchievement(final int achievementId,
                                           final List<Achievements.Achievement> achievements) {
                // Id 9 always counts as not achieved, whatever the list holds.
                if (achievementId == idNine) {
                    return false;
                }
                for (Achievements.Achievement a : achievements) {
                    if (a.achievementId == achievementId) {
                        return true;
                    }
                }
                return false;
            }

            // Maps a row back to its achievement id by view id: coins_profil is the fill row (3)
            // and coins_profilbild the picture row (4). A null or unknown layout maps to 0.
            private int achievementIdFor(final RelativeLayout layout) {
                if (layout == null) {
                    return 0;
                }
                switch (layout.getId()) {
                    case R.id.coins_register:
                        return idRegister;
                    case R.id.coins_email:
                        return idEmail;
                    case R.id.coins_profil:
                        return idProfile;
                    case R.id.coins_profilbild:
                        return idImage;
                    case R.id.coins_echeck:
                        return idEcheck;
                    case R.id.coins_tageslogin:
                        return idDaily;
                    default:
                        return 0;
                }
            }
        });

        return layouts;
    }

    /**
     * Moves a view only when it already has a parent, because it must be detached before another
     * group can add it. A view with no parent is left as it is.
     */
    private void moveViewTo(final ViewGroup target, final View view) {
        if (view == null) {
            LOGE(TAG, "moveViewTo: view is null");
            return;
        }
        if (target == null) {
            LOGE(TAG, "moveViewTo: targetGroup is null");
            return;
        }
        final ViewGroup was = (ViewGroup) view.getParent();
        if (was != null) {
            was.removeView(view);
            target.addView(view);
        }
    }

    /**
     * Parks all six rows back in the pool, in a fixed order, and zeroes placedCount. The next run
     * of appendAchievement then starts at cell 0 of the first row.
     */
    private void resetPool() {
        final RelativeLayout[] layouts = new RelativeLayout[] {
                registerLayout, emailLayout, imageLayout, fillLayout, dailyLayout, checkLayout
        };
        for (RelativeLayout layout : layouts) {
            moveViewTo(achievementPool, layout);
        }
        placedCount = 0;
    }

    private void bindCredits() {
        // Shows the cached balance at once, then replaces it when the refresh returns. The null
        // check in the callback covers a refresh that finishes after onDestroyView has cleared the
        // views.
        coinsValue.setText("" + CoinsSpendingHandler.getInstance().getCredits());
        CoinsSpendingHandler.getInstance().refreshCredits(new CoinsSpendingHandler.OnCreditsRefreshedInterface() {
            @Override
            public void onCreditsRefreshed(int updatedCredits) {
                if (coinsValue != null) {
                    coinsValue.setText("" + updatedCredits);
                }
            }
        });
    }

    /**
     * Every relayout starts from the pool, so rows placed by an earlier pass are not counted
     * twice. Rows are then appended in list order, which decides their cells.
     */
    private void layoutAchievements(final List<RelativeLayout> layouts) {
        resetPool();
        for (RelativeLayout offer : layouts) {
            appendAchievement(offer);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_coins_titles, container, false);
    }

    @Override
    public void onDestroyView() {
        // The isRegistered check keeps unregister from running when registration never happened.
        // Unregistering comes before reset, so no event arrives while the fields are being
        // cleared.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Clears all injected fields, so the fragment does not keep references to the destroyed
        // views.
        ButterKnife.reset(this);
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // For the help item, builds a title and URL bundle. Tablets show
        // InformationWebViewFragment as a dialog; phones post a BaseEvent with code 1361 and the
        // same bundle, for whichever subscriber handles it. The return value comes from super
        // either way.
        if (item.getItemId() == R.id.menu_help) {
            final Bundle args = new Bundle();
            args.putString("title_info", getString(R.string.information_help));
            args.putString("web_info", getString(R.string.help_url_coins));

            if (isTablet()) {
                final InformationWebViewFragment wvf = new InformationWebViewFragment();
                wvf.setArguments(args);
                BildkontakteApp.logParcelable(wvf.getArguments());
                wvf.show(getFragmentManager(), "");
            }
            else {
                EventBus.getDefault().post(new BaseEvent(null, 1361, args));
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection must come before registering, setting fonts and binding credits, since all of
        // them use the injected fields.
        ButterKnife.inject(this, view);
        EventBus.getDefault().register(this);
        setFonts();

        // credits first
        bindCredits();

        // Needed so that onCreateOptionsMenu is called and the help item is added.
        setHasOptionsMenu(true);

        if (!isNetworkAvailable()) {
            // Without a connection the user is warned, but the achievements request below is still
            // made.
            Crouton.showText(getActivity(), R.string.dialog_text_no_connection, Style.ALERT);
        }

        // clear out the pool by default in case we had achievements laid out
        layoutAchievements(sortLayoutsByAchievements(null));

        // Only a non-empty list changes anything. An empty or null list, or an error (both error
        // handlers are empty), leaves achievementIds null, so row taps stay ignored.
        Calls.loadCoinsAchievements(new ApiCallback<Achievements>() {
            @Override
            public void onSuccess(Achievements model, boolean isDataCached) {
                if (model.achievements != null && model.achievements.size() > 0) {
                    achievementIds = new ArrayList<>();
                    for (Achievements.Achievement achievement : model.achievements) {
                        achievementIds.add(achievement.achievementId);
                        // Ids 1 to 5 reveal their check icons. Id 6 has no icon here and only
                        // affects the ordering. The null checks cover a response that arrives
                        // after the view was destroyed.
                        switch (achievement.achievementId) {
                            case 1:
                                if (checkRegister != null) {
                                    checkRegister.setVisibility(View.VISIBLE);
                                }
                                break;
                            case 2:
                                if (checkMail != null) {
                                    checkMail.setVisibility(View.VISIBLE);
                                }
                                break;
                            case 3:
                                if (checkFill != null) {
                                    checkFill.setVisibility(View.VISIBLE);
                                }
                                break;
                            case 4:
                                if (checkImage != null) {
                                    checkImage.setVisibility(View.VISIBLE);
                                }
                                break;
                            case 5:
                                if (checkEcheck != null) {
                                    checkEcheck.setVisibility(View.VISIBLE);
                                }
                                break;
                        }
                    }

                    // Lays the rows out again in the loaded order; resetPool inside
                    // layoutAchievements moves them back to the pool first.
                    layoutAchievements(sortLayoutsByAchievements(model.achievements));
                }
            }

            @Override
            public void onError(ErrorType type, RetrofitError error, Achievements model) {

            }

            @Override
            public void onDataError(ErrorType type, BaseModel<Achievements> response) {

            }
        });
    }

    // Touch event for every ClickListener
    @OnClick({R.id.coins_register, R.id.coins_email, R.id.coins_profil, R.id.coins_echeck,
            R.id.coins_profilbild, R.id.coins_tageslogin})
    void itemsClicked(final View viewItem) {
        // With no connection a notice is shown. Otherwise taps are ignored until achievements have
        // loaded. Each row logs a tracking event and then shows a dialog chosen by whether its id
        // is in achievementIds.
        if (!isNetworkAvailable()) {
            UIUtils.showNoConnection(getActivity());
        } else if (achievementIds == null) {
            return;
        } else if (getActivity() != null) {
            switch (viewItem.getId()) {
                case R.id.coins_register:
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("Button",
                            "Click", "Coins/Uebersicht/Registrierung");
                    DialogHandler.showSingleButtonAlert(getActivity(),
                            R.string.coins_dialog_register_title,
                            R.string.coins_dialog_register_text, R.string.dialog_ok, null);
                    break;

                case R.id.coins_email:
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("Button",
                            "Click", "Coins/Uebersicht/EMailBestaetigung");

                    // Without id 2, the cancelable alert offers the email change. The positive
                    // button sets ChangeEmailFragment as the pending fragment and starts
                    // BaseFragmentContainerActivity. Any button dismisses the dialog.
                    final int email = 2;
                    if (!achievementIds.contains(email)) {
                        DialogHandler.showCancelableAlert(getActivity(),
                                R.string.coins_dialog_how_to_title,
                                R.string.coins_dialog_email_confirmation_text,
                                R.string.coins_dialog_email_confirmation_button,
                                R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialogInterface, int i) {
                                        if (i == DialogInterface.BUTTON_POSITIVE) {
                                            BaseFragmentContainerActivity.setPendingFragment(new ChangeEmailFragment());
                                            final Intent intent = new Intent(BildkontakteApp.getContext(), BaseFragmentContainerActivity.class);
                                            startActivity(intent);
                                        }
                                        dialogInterface.dismiss();
                                    }
                                });
                    } else {
                        DialogHandler.showSingleButtonAlert(getActivity(),
                                R.string.coins_dialog_email_confirmed_title,
                                R.string.coins_dialog_email_confirmed_text, R.string.dialog_ok, null);
                    }

                    break;

                case R.id.coins_profil:
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("Button",
                            "Click", "Coins/Uebersicht/ProfilAusfuellen");

                    if (achievementIds != null) {
                        // Without id 3, the dialog's button posts a navigation event; otherwise a
                        // completed message is shown.
                        final int profile = 3;
                        if (!achievementIds.contains(profile) && getActivity() != null) {
                            DialogHandler.showSingleButtonAlert(getActivity(),
                                    R.string.coins_dialog_how_to_title,
                                    R.string.coins_dialog_complete_profil_text,
                                    R.string.coins_dialog_complete_profil_button,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialogInterface, int i) {
                                            // Phones post a BaseEvent with an Integer payload and
                                            // code 1338. Tablets post code 1364 with a boolean
                                            // flag in a Bundle. The e-check and picture rows
                                            // follow the same pattern with other payloads and
                                            // flags.
                                            if (!Utils.isTablet()) {
                                                final BaseEvent event = new BaseEvent(
                                                        Integer.valueOf(1), 1338);
                                                EventBus.getDefault().post(event);
                                            }
                                            else {
                                                final Bundle args = new Bundle();
                                                args.putBoolean("show_edit_profile", true);
                                                final BaseEvent event = new BaseEvent(null, 1364, args);
                                                EventBus.getDefault().post(event);
                                            }
                                        }
                                    });
                        } else if (getActivity() != null) {
                            DialogHandler.showSingleButtonAlert(getActivity(),
                                    R.string.coins_dialog_profil_completed_title,
                                    R.string.coins_dialog_profil_completed_text,
                                    R.string.dialog_ok, null);
                        }
                    } else if (getActivity() != null) {
                        DialogHandler.showSingleButtonAlert(getActivity(),
                                R.string.coins_dialog_profil_completed_title,
                                R.string.coins_dialog_profil_not_completed_text,
                                R.string.dialog_ok, null);
                    }
                    break;

                case R.id.coins_echeck:
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("Button",
                            "Click", "Coins/Uebersicht/Echtheitscheck");

                    // Without id 5, the alert's button posts payload 2 with code 1338 on phones,
                    // or show_echeck with code 1364 on tablets. Otherwise a done message is shown.
                    final int echeck = 5;
                    if (!achievementIds.contains(echeck)) {
                        DialogHandler.showSingleButtonAlert(getActivity(),
                                R.string.coins_dialog_how_to_title,
                                R.string.coins_dialog_echeck_text,
                                R.string.coins_dialog_echeck_button, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialogInterface, int i) {
                                        if (!Utils.isTablet()) {
                                            final BaseEvent event = new BaseEvent(
                                                    Integer.valueOf(2), 1338);
                                            EventBus.getDefault().post(event);
                                        }
                                        else {
                                            final Bundle args = new Bundle();
                                            args.putBoolean("show_echeck", true);
                                            final BaseEvent event = new BaseEvent(null, 1364, args);
                                            EventBus.getDefault().post(event);
                                        }
                                    }
                                });
                    } else {
                        DialogHandler.showSingleButtonAlert(getActivity(),
                                R.string.coins_dialog_echeck_done_title,
                                R.string.coins_dialog_echeck_done_text, R.string.dialog_ok, null);
                    }
                    break;
                case R.id.coins_profilbild:
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("Button",
                            "Click", "Coins/Uebersicht/ProfilbildHochladen");

                    // This row has three outcomes. If id 4 is missing and
                    // isInactiveWithProfilePicture is false, the dialog offers the upload. If
                    // isInactiveWithProfilePicture is true, the awaiting-validation message shows,
                    // even when id 4 is present. Otherwise the row reports the picture as done.
                    final int profilbild = 4;
                    if (!achievementIds.contains(profilbild)
                            && !ProfileHandler.getInstance().getUserData().isInactiveWithProfilePicture()) {
                        DialogHandler.showSingleButtonAlert(getActivity(),
                                R.string.coins_dialog_how_to_title,
                                R.string.coins_dialog_profilbild_upload_text,
                                R.string.coins_dialog_profilbild_upload_button,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialogInterface, int i) {
                                        if (!Utils.isTablet()) {
                                            final BaseEvent event = new BaseEvent(
                                                    Integer.valueOf(0), 1338);
                                            EventBus.getDefault().post(event);
                                        }
                                        else {
                                            final Bundle args = new Bundle();
                                            args.putBoolean("show_upload", true);
                                            final BaseEvent event = new BaseEvent(null, 1364, args);
                                            EventBus.getDefault().post(event);
                                        }
                                    }
                                });
                    } else if (ProfileHandler.getInstance().getUserData().isInactiveWithProfilePicture()) {
                    	if (getActivity() != null) {
	                        DialogHandler.showSingleButtonAlert(getActivity(),
	                                R.string.coins_dialog_profilbild_awaiting_validation_title,
	                                R.string.coins_dialog_profilbild_awaiting_validation_text,
	                                R.string.dialog_ok, null);
                    	}
                    } else {
                    	if (getActivity() != null) {
	                        DialogHandler.showSingleButtonAlert(getActivity(),
	                                R.string.coins_dialog_profilbild_title,
	                                R.string.coins_dialog_profilbild_text, R.string.dialog_ok, null);
                    	}
                    }
                    break;
                // The daily login row always shows the same confirmation, whatever achievementIds
                // holds.
                case R.id.coins_tageslogin:
                    if (getActivity() != null) {

                        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Button",
                                "Click", "Coins/Uebersicht/Tageslogin");

                        DialogHandler.showSingleButtonAlert(getActivity(),
                                R.string.coins_dialog_login_done_title,
                                R.string.coins_dialog_login_done_text, R.string.dialog_ok, null);
                    }
            }
        }
    }

    /**
     * Applies Roboto Light to the balance and value texts, and Roboto Medium to the subtitle and
     * row titles. It uses injected views, so it must run after inject.
     */
    public void setFonts() {
        FontUtils.getInst().setRobotoLight(coinsValue);
        FontUtils.getInst().setRobotoMedium(coinsSubTitle);
        FontUtils.getInst().setRobotoLight(coinsTitle);

        FontUtils.getInst().setRobotoMedium(titleCheck);
        FontUtils.getInst().setRobotoMedium(titleDay);
        FontUtils.getInst().setRobotoMedium(titleFill);
        FontUtils.getInst().setRobotoMedium(titleMail);
        FontUtils.getInst().setRobotoMedium(titleProfile);
        FontUtils.getInst().setRobotoMedium(titleReg);

        FontUtils.getInst().setRobotoLight(valueCheck);
        FontUtils.getInst().setRobotoLight(valueDay);
        FontUtils.getInst().setRobotoLight(valueFill);
        FontUtils.getInst().setRobotoLight(valueMail);
        FontUtils.getInst().setRobotoLight(valueProfile);
        FontUtils.getInst().setRobotoLight(valueReg);

    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Clearing first drops any items already in the menu, so after inflating only the help
        // menu remains.
        menu.clear();
        inflater.inflate(R.menu.menu_help, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
