/*
 * Adapts Retrofit results for live requests to ApiCallback. Successful envelopes deliver their
 * data with the cached flag false, while envelopes flagged as errors are recorded in Crashlytics
 * and passed to onDataError. Failures are handled in a fixed order: pinning failures go to Utils,
 * network failures become NO_CONNECTION, and other error bodies are checked for maintenance mode
 * and a revoked token. Everything left over is reported as UNKNOWN.
 */
package com.symedex.bildkontakte.data;

import android.content.Intent;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.activities.IntroActivity;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.ErrorModel;
import com.symedex.bildkontakte.data.models.MaintenanceModeModel;
import com.symedex.bildkontakte.utils.ServerProfile;
import com.symedex.bildkontakte.utils.Utils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import javax.net.ssl.SSLPeerUnverifiedException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BaseCallback<T> implements Callback<BaseModel<T>> {

    private final ApiCallback<T> callback;

    public BaseCallback(ApiCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void success(BaseModel<T> baseModel, Response response) {
        // A null callback or a null envelope ends here without any notification.
        if (callback != null && baseModel != null) {
            if (!baseModel.error) {
                callback.onSuccess(baseModel.data, false);
            } else {
                // Just log the error, but don't crash
                FirebaseCrashlytics.getInstance().recordException(new APICallException(baseModel.errorNumber, response.getUrl()));

                // The whole envelope is passed on so the listener can read its errorNumber.
                callback.onDataError(ErrorType.DATA_INPUT, baseModel);
            }
        }
    }

    @Override
    public void failure(RetrofitError error) {
        if (ServerProfile.isDebugBuild()) {
            error.printStackTrace();
        }

        // Checked first and returns early, so a pinning failure never reaches the callback.
        if (error.getCause() instanceof SSLPeerUnverifiedException) {
            Utils.handlePinningException(((SSLPeerUnverifiedException)error.getCause()));
            return;
        }

        if(ApiHandler.handleNetworkError(error, callback)) {
            // Network error was already reported to the callback
        } else {
            // Maintenance
            try {
                // If the body cannot be parsed into this model, the catch swallows the failure and
                // the token check below still runs.
                MaintenanceModeModel maintenanceModeModel = (MaintenanceModeModel) error.getBodyAs(MaintenanceModeModel.class);
                if (maintenanceModeModel.errorNumber == 10000) {
                    // NEW_TASK is needed to start an activity from the application context, and
                    // CLEAR_TASK drops the existing back stack. The method does not return after
                    // this, so the ErrorModel check still runs on the same body.
                    Intent intent = new Intent(BildkontakteApp.getContext(), IntroActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("maintenance_active", true);
                    BildkontakteApp.getContext().startActivity(intent);
                }
            } catch (Throwable ignored) {
            }

            // Refresh Token Revoked
            try {
                ErrorModel errorModel = (ErrorModel) error.getBodyAs(ErrorModel.class);
                // Only invalid_grant restarts at the intro screen, and that path never calls the
                // callback.
                if (errorModel.error.equals("invalid_grant")) {
                    Intent intent = new Intent(BildkontakteApp.getContext(), IntroActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    BildkontakteApp.getContext().startActivity(intent);
                } else {
                    // If the From Object Conversion send us a result with a different errorModel than ErrorModel I still need crash results
                    FirebaseCrashlytics.getInstance().recordException(new APICallException(error.getUrl(), error.getKind()));
                    callback.onError(ErrorType.UNKNOWN, error, null);
                }
            } catch (Throwable e) {
                // If the From Object Conversion Crashes log it and do a normal error
                FirebaseCrashlytics.getInstance().recordException(e);
                // Reached when the body does not parse as an ErrorModel, or when its error field
                // is null and equals throws.
                callback.onError(ErrorType.UNKNOWN, error, null);
            }
        }
    }

    private static class APICallException extends Exception  {
        public APICallException(int errorNumber, String url) {
            super(String.format("APICallException: API returned error code %d for URL \"%s\"", errorNumber, url));
        }

        public APICallException(String url, RetrofitError.Kind errorKind) {
            // For example, an HTTP failure produces the message: APICallException: HTTP error
            // accessing "<url>".
            super(String.format("APICallException: %s error accessing \"%s\"", kindToString(errorKind), url));
        }

        private static String kindToString(RetrofitError.Kind kind) {
            switch (kind) {
                case NETWORK:
                    return "NETWORK";
                case HTTP:
                    return "HTTP";
                case CONVERSION:
                    return "CONVERSION";
                case UNEXPECTED:
                    return "UNEXPECTED";
                // Fallback for any enum constant not listed above.
                default:
                    return "UNKNOWN";
            }
        }
    }
}
