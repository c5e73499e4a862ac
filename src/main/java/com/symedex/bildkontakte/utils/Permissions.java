/*
 * Keeps a single shared instance with at most one pending request. runWithPermission checks the
 * permission and answers at once when it is granted. Otherwise it stores the request before either
 * the handler's rationale or the system dialog. The request is finished and cleared by one of two
 * paths: onRequestPermissionsResult when the system answers with this class's request code, or
 * deliverCurrentState when the rationale alert is cancelled. Clearing happens before the handler
 * runs, so the handler may start another request.
 */
package com.symedex.bildkontakte.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import de.velvetia.bildkontakte.R;

/**
 * Runs code that needs runtime permissions:
 * <ul>
 * <li>all permissions already granted: the handler gets its results at once;</li>
 * <li>the user refused before (Android asks for a rationale): the handler's onShowRationale runs,
 * typically showing {@link #showRationaleAlert}; confirming that alert asks the system, cancelling
 * it reports the permissions as denied;</li>
 * <li>otherwise the system asks, and the activity forwards the answer to
 * {@link #onRequestPermissionsResult} (all base activities do).</li>
 * </ul>
 * One request is pending at a time; a new one replaces a pending one.
 */
public class Permissions {

    /**
     * The request code the permission requests go out with (within the 16 bits FragmentActivity
     * allows).
     */
    private static final int REQUEST_CODE = 0x7B;

    /**
     * Created lazily under the class lock; pendingRequest lives on this one instance, so all
     * callers share it.
     */
    private static Permissions instance;

    public interface PermissionHandler {
        /**
         * One result per requested permission, in the order requested; empty when the request
         * was interrupted.
         */
        void onPermissionResult(Activity activity, List<PermissionResult> permissionResults);

        void onShowRationale(Activity activity, List<String> deniedPermissions);
    }

    public static class PermissionResult {
        private final String permissionName;
        private final boolean granted;

        public PermissionResult(String permissionName, boolean granted) {
            this.permissionName = permissionName;
            this.granted = granted;
        }

        public String getPermissionName() {
            return permissionName;
        }

        public boolean isGranted() {
            return granted;
        }
    }

    private static class PendingRequest {
        final Activity activity;
        final String[] permissions;
        final PermissionHandler handler;

        PendingRequest(Activity activity, String[] permissions, PermissionHandler handler) {
            this.activity = activity;
            this.permissions = permissions;
            this.handler = handler;
        }
    }

    /**
     * Holds the activity and handler until the answer comes; each new request that is not granted
     * at once replaces it.
     */
    private PendingRequest pendingRequest;

    public static synchronized Permissions getInstance() {
        if (instance == null) {
            instance = new Permissions();
        }
        return instance;
    }

    public void runWithPermission(Activity activity, String permission, PermissionHandler handler) {
        // The checks below loop over this one-element array, the form that requestPermissions and
        // the result lists take.
        String[] permissions = {permission};
        List<String> missing = new ArrayList<>();
        List<String> needRationale = new ArrayList<>();
        for (String requested : permissions) {
            if (ContextCompat.checkSelfPermission(activity, requested) != PackageManager.PERMISSION_GRANTED) {
                missing.add(requested);
                // Only missing permissions can need a rationale; a granted one is never put in
                // either list.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, requested)) {
                    needRationale.add(requested);
                }
            }
        }

        if (missing.isEmpty()) {
            // All granted: no request is stored, and the handler gets one true result per
            // permission, synchronously.
            List<PermissionResult> results = new ArrayList<>();
            for (String requested : permissions) {
                results.add(new PermissionResult(requested, true));
            }
            handler.onPermissionResult(activity, results);
            return;
        }

        // Stored before either path, so the alert's button and the system answer can find it.
        pendingRequest = new PendingRequest(activity, permissions, handler);
        if (!needRationale.isEmpty()) {
            handler.onShowRationale(activity, needRationale);
        } else {
            // No rationale needed, e.g. on the first ask: the system dialog shows, and the answer
            // arrives through onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
        }
    }

    /**
     * Explains why the pending request needs its permissions; "Weiter" lets the system ask,
     * "Abbrechen" (or going back) reports them as denied.
     */
    public void showRationaleAlert(final Activity activity, int messageResId) {
        new AlertDialog.Builder(activity)
                .setMessage(messageResId)
                .setPositiveButton(R.string.permission_rationale_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the request at click time; if it was finished meanwhile nothing is
                        // asked, and if it was replaced the current one is asked for.
                        PendingRequest request = pendingRequest;
                        if (request != null) {
                            ActivityCompat.requestPermissions(request.activity, request.permissions, REQUEST_CODE);
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling instead of dismissing triggers the cancel listener below, so
                        // this button and going back end the same way.
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        deliverCurrentState();
                    }
                })
                .show();
    }

    /**
     * Forwarded from the activities' onRequestPermissionsResult; answers to other requests are
     * left alone.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PendingRequest request = pendingRequest;
        // With another request code or nothing pending, the answer is ignored and the pending
        // request is kept.
        if (requestCode != REQUEST_CODE || request == null) {
            return;
        }
        pendingRequest = null;
        List<PermissionResult> results = new ArrayList<>();
        // Bounded by both arrays: an interrupted request arrives with empty arrays and yields an
        // empty list.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            results.add(new PermissionResult(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED));
        }
        // The handler receives a read-only list.
        request.handler.onPermissionResult(request.activity, Collections.unmodifiableList(results));
    }

    /**
     * Ends the pending request without asking, with each permission as it stands now.
     */
    private void deliverCurrentState() {
        PendingRequest request = pendingRequest;
        if (request == null) {
            return;
        }
        pendingRequest = null;
        List<PermissionResult> results = new ArrayList<>();
        for (String permission : Arrays.asList(request.permissions)) {
            // Checked now rather than assumed denied, so a permission granted meanwhile reports
            // true.
            boolean granted = ContextCompat.checkSelfPermission(request.activity, permission) == PackageManager.PERMISSION_GRANTED;
            results.add(new PermissionResult(permission, granted));
        }
        request.handler.onPermissionResult(request.activity, results);
    }
}
