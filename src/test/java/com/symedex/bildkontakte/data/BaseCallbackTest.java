/*
 * Feeds BaseCallback outcomes built by hand, with no server involved. These are HTTP errors with
 * JSON or non-JSON bodies, a network error, and successful answers with and without the error
 * flag. The wrapped ApiCallback appends each call it receives to one string, so the tests see both
 * which methods ran and in what order. The app's next started activity shows whether the callback
 * restarted the app, and each case checks both what was reported and what was started.
 */
package com.symedex.bildkontakte.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.Gson;
import com.symedex.bildkontakte.AppTestBase;
import com.symedex.bildkontakte.activities.IntroActivity;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.StateModel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedByteArray;

/**
 * Where BaseCallback sends a call's outcome: maintenance and a revoked login restart the app at
 * IntroActivity, an answer with error:true is a data error, everything else an error of its kind.
 */
public class BaseCallbackTest extends AppTestBase {

    /**
     * Used only as the URL of the responses built here; nothing is sent to it.
     */
    private static final String URL = "http://127.0.0.1/api/currentUser/";

    /** What the callback was told, in order. */
    private final StringBuilder told = new StringBuilder();
    /**
     * Holds the model last passed to onDataError, so a test can check it is the same object the
     * answer carried.
     */
    private BaseModel<StateModel> dataError;

    /**
     * JUnit creates a new test instance for each test, so every test starts with an empty record
     * and a new callback.
     */
    private final BaseCallback<StateModel> callback = new BaseCallback<>(new ApiCallback<StateModel>() {
        @Override
        public void onSuccess(StateModel data, boolean fromCache) {
            told.append("success(").append(data.state).append(')');
        }

        @Override
        public void onError(ErrorType errorType, RetrofitError retrofitError, StateModel data) {
            told.append("error(").append(errorType).append(')');
        }

        @Override
        public void onDataError(ErrorType errorType, BaseModel<StateModel> data) {
            told.append("dataError(").append(errorType).append(')');
            dataError = data;
        }
    });

    /**
     * Builds the error Retrofit produces for a non-2xx answer. The body is UTF-8 bytes typed as
     * JSON, and a Gson converter is attached so that BaseCallback can read the body.
     */
    private static RetrofitError httpError(int status, String body) {
        Response response = new Response(URL, status, "", Collections.emptyList(),
                new TypedByteArray("application/json", body.getBytes(StandardCharsets.UTF_8)));
        return RetrofitError.httpError(URL, response, new GsonConverter(new Gson()), null);
    }

    private static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Both NEW_TASK and CLEAR_TASK must be set; any other flags are masked off.
     */
    private static void assertRestartsAtIntro(Intent intent) {
        assertEquals(IntroActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                intent.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Test
    public void maintenanceErrnoRestartsAtIntroInMaintenanceModeAndStillReportsTheError() {
        // errno 10000 in an error body restarts the app at the intro with maintenance_active set
        // to true, and the error is still reported, as UNKNOWN.
        callback.failure(httpError(503, "{\"error\":true,\"errno\":10000,\"error_description\":[\"Wartung\"]}"));

        Intent intent = nextStartedActivity();
        assertRestartsAtIntro(intent);
        assertTrue(intent.getBooleanExtra("maintenance_active", false));
        assertEquals("error(UNKNOWN)", told.toString());

        // any other errno in an error body is only reported
        told.setLength(0);
        // errno 10001 differs only by one and must not restart the app.
        callback.failure(httpError(503, "{\"error\":true,\"errno\":10001,\"error_description\":[]}"));
        assertNull(nextStartedActivity());
        assertEquals("error(UNKNOWN)", told.toString());
    }

    @Test
    public void invalidGrantRestartsAtIntroWithoutAnswering() {
        // A 401 whose error is invalid_grant restarts at the intro without the maintenance flag.
        // The wrapped callback hears nothing, which the empty string shows.
        callback.failure(httpError(401,
                "{\"error\":\"invalid_grant\",\"error_description\":\"The access token provided is invalid.\"}"));

        Intent intent = nextStartedActivity();
        assertRestartsAtIntro(intent);
        assertFalse(intent.getBooleanExtra("maintenance_active", false));
        assertEquals("", told.toString());

        // another OAuth error, or a body that is no JSON at all, is reported as UNKNOWN
        callback.failure(httpError(400, "{\"error\":\"invalid_request\",\"error_description\":\"x\"}"));
        // A non-JSON 500 body cannot be parsed as JSON, yet it still ends as UNKNOWN and starts
        // nothing.
        callback.failure(httpError(500, "<html>Internal Server Error</html>"));
        assertNull(nextStartedActivity());
        assertEquals("error(UNKNOWN)error(UNKNOWN)", told.toString());
    }

    @Test
    public void anAnswerWithErrorTrueIsADataErrorWithItsErrno() {
        // A 200 response with no body; only the model handed to success is read.
        Response ok = new Response(URL, 200, "OK", Collections.emptyList(), null);
        BaseModel<StateModel> answer = new BaseModel<>();
        answer.error = true;
        answer.errorNumber = 14002;
        // With the error flag true and errno 14002, the answer goes to onDataError as DATA_INPUT.
        // The same model object is passed through with its errno unchanged.
        callback.success(answer, ok);

        assertEquals("dataError(DATA_INPUT)", told.toString());
        assertSame(answer, dataError);
        assertEquals(14002, dataError.errorNumber);

        told.setLength(0);
        // The same model, reused with error false and data set, goes to onSuccess, and
        // success(true) shows that the data's state arrived.
        answer.error = false;
        answer.data = new StateModel();
        answer.data.state = true;
        callback.success(answer, ok);
        assertEquals("success(true)", told.toString());
        assertNull(nextStartedActivity());
    }

    @Test
    public void aNetworkFailureIsReportedAsNoConnectionOnly() {
        // A network error carries no response. It is reported only as NO_CONNECTION and starts
        // nothing.
        callback.failure(RetrofitError.networkError(URL, new IOException("Connection refused")));

        assertEquals("error(NO_CONNECTION)", told.toString());
        assertNull(nextStartedActivity());
    }
}
