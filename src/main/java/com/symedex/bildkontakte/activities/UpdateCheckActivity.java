/*
 * Serves as a launch screen that resolves any incoming deep link, then runs an app version check
 * before handing off to MainActivity. onCreate rewrites the intent URI through DeepLinkTransformer
 * and parses it into a DeepLinkingService.Action, kept in deepLinkAction; if no action results, it
 * posts a DeepLinkEvent on the default EventBus instead. It then asks UpdateChecker for the latest
 * version, and each callback either shows an update dialog or goes straight on. Most paths end in
 * openMainThenFinish, which forwards the stored action to MainActivity when that is opened.
 */
package com.symedex.bildkontakte.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.data.events.deeplinks.DeepLinkEvent;
import com.symedex.bildkontakte.data.events.deeplinks.DeepLinkEventFactory;
import com.symedex.bildkontakte.services.DeepLinkTransformer;
import com.symedex.bildkontakte.services.DeepLinkingService;
import com.symedex.bildkontakte.ui.DialogHandler;
import com.symedex.bildkontakte.utils.Permissions;
import com.symedex.bildkontakte.utils.UpdateChecker;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class UpdateCheckActivity extends AppCompatActivity {

    /**
     * Set once in onCreate from the parsed deep link and read later by openMainThenFinish. It
     * stays null when there is no URI or the URI does not parse to an action.
     */
    DeepLinkingService.Action deepLinkAction = null;

    /**
     * Finishes this activity in every case. MainActivity is started first only when openMain is
     * true, so passing false leaves the user outside the main screen, as after sending them to the
     * store page.
     */
    final void openMainThenFinish(boolean openMain) {
        if (openMain) {
            final Intent mainIntent = new Intent(this, MainActivity.class);
            // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task is reused and
            // receives this intent through onNewIntent, and any activities above it are cleared,
            // so no second main screen is stacked.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (deepLinkAction != null) {
                // The action travels as a Bundle under the "deepLinkAction" key, which
                // MainActivity has to read back under the same key.
                mainIntent.putExtra("deepLinkAction", deepLinkAction.toBundle());
            }
            startActivity(mainIntent);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, otherwise the framework
        // throws. The bar is requested here only so getSupportActionBar returns a bar that can
        // then be hidden.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();
        setContentView(R.layout.launch_activity);

        ButterKnife.inject(this);

        Intent intent = getIntent();

        // The transformer may rewrite the raw intent URI. A null result means there is no rewrite,
        // and the next line falls back to the original data.
        Uri transformed = DeepLinkTransformer
                .getInstance().transform(intent.getData());

        Uri targetUri = transformed == null ? intent.getData() : transformed;

        // A URI that parses to an action is deferred until MainActivity opens. One that does not
        // is offered to DeepLinkEventFactory, and its event, if any, is posted at once. This
        // second path is built from the untransformed intent data.
        if (targetUri != null) {
            //DEEP LINK LOGIC
            if ((deepLinkAction =
                    DeepLinkingService
                            .getInstance()
                            .parseAction(targetUri.toString())) == null) {
                DeepLinkEvent deepLinkEvent =
                        DeepLinkEventFactory
                                .getInstance()
                                .createEvent(intent.getData(), new HashMap<String, String>());
                if (deepLinkEvent != null) {
                    EventBus.getDefault().post(deepLinkEvent);
                }
            }
        }

        // Callers can set SKIP_MAIN_ACTIVITY_CREATION to true so that the "continue" paths below
        // only finish this activity without starting MainActivity.
        final boolean openMain = !intent.getBooleanExtra("SKIP_MAIN_ACTIVITY_CREATION", false);

        // The callbacks arrive after onCreate has returned. Each one decides whether the user
        // continues into the app with openMain or is stopped with false.
        UpdateChecker.Companion.getInstance().checkLatestAppVersion(new UpdateChecker.UpdateTaskCallback() {
            @Override
            public void onError() {
                openMainThenFinish(openMain);
            }

            @Override
            public void onForcedUpdate(boolean incompatible, int laterDays) {

                // The version check can finish after the user has left, so dialogs are not
                // attached to an activity that is going away. In that case openMainThenFinish is
                // not called either.
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                // There are four cases. If the app still works, a positive laterDays gives a
                // dismissible reminder, while zero gives a non-cancelable dialog whose only button
                // opens the store. If the app no longer works, both dialogs carry a single button
                // that finishes without opening MainActivity.
                if (!incompatible) {
                    if (laterDays > 0) {
                        new AlertDialog.Builder(UpdateCheckActivity.this)
                                .setMessage(String.format(getString(R.string.app_update_forced_later_text), laterDays))
                                .setTitle(R.string.app_update_forced_later_title)
                                .setPositiveButton(R.string.app_update_forced_later_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Utils.openPlaystoreAppPage(UpdateCheckActivity.this);
                                        openMainThenFinish(false);
                                    }
                                }).setNegativeButton(R.string.app_update_forced_later_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        openMainThenFinish(openMain);
                                    }
                                }).show();
                    } else {
                        // This dialog cannot be dismissed, so the only way out is the store page,
                        // after which the activity finishes without MainActivity.
                        DialogHandler.showNonCancelableSingleButtonAlert(
                                UpdateCheckActivity.this,
                                R.string.app_update_forced_title,
                                R.string.app_update_forced_text,
                                R.string.app_update_forced_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Utils.openPlaystoreAppPage(UpdateCheckActivity.this);
                                        openMainThenFinish(false);
                                    }
                                });

                    }
                } else {
                    // The message is filled with laterDays and the running Android release, for
                    // example 3 and "8.1", in the order the format string expects.
                    if (laterDays > 0) {
                        new AlertDialog.Builder(UpdateCheckActivity.this)
                                .setMessage(String.format(getString(R.string.app_update_forced_later_incompatible_text), laterDays, Build.VERSION.RELEASE))
                                .setTitle(R.string.app_update_forced_later_incompatible_title)
                                .setPositiveButton(R.string.app_update_forced_later_incompatible_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        openMainThenFinish(false);
                                    }
                                }).show();
                    } else {
                        new AlertDialog
                                .Builder(UpdateCheckActivity.this)
                                .setMessage(String.format(getString(R.string.app_update_forced_incompatible_text), Build.VERSION.RELEASE))
                                .setTitle(R.string.app_update_forced_incompatible_title)
                                .setPositiveButton(R.string.app_update_forced_incompatible_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        openMainThenFinish(false);
                                    }
                                }).show();

                    }
                }
            }

            @Override
            public void onUpdateAvailable(boolean wasForced) {

                // A forced update was already handled elsewhere, so it is treated as if no update
                // were available and the app simply continues.
                if (wasForced) {
                    onNoUpdateAvailable();
                    return;
                }
                // One listener serves both buttons. BUTTON_POSITIVE opens the store and stops
                // there, and any other button continues as normal.
                DialogHandler.showCancelableAlert(
                        UpdateCheckActivity.this,
                        R.string.app_update_available_title,
                        R.string.app_update_available_text,
                        R.string.app_update_available_ok,
                        R.string.app_update_available_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    Utils.openPlaystoreAppPage(UpdateCheckActivity.this);
                                    openMainThenFinish(false);
                                } else {
                                    openMainThenFinish(openMain);
                                }
                            }
                        }
                );
            }

            @Override
            public void onNoUpdateAvailable() {
                openMainThenFinish(openMain);

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded to the shared Permissions instance, which dispatches them to
        // whoever made the request.
        Permissions.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
