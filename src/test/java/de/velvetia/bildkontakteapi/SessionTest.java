/*
 * Tests the Retrofit 2 client in Session against a local MockWebServer. Each test enqueues a
 * prepared answer, makes one call and then inspects the recorded request or the returned data. The
 * authed and public calls show which query parameters, headers and body Session adds to each kind
 * of call. The unwrap tests run both unwrapping functions over the same answers: a good frame
 * yields its data, while an error frame or a frame without data throws ApiCallException and an
 * HTTP error throws ApiServerException.
 */
package de.velvetia.bildkontakteapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import de.velvetia.bildkontakteapi.dto.Banners;
import de.velvetia.bildkontakteapi.dto.CurrentUser;
import de.velvetia.bildkontakteapi.dto.EmailExistsState;
import de.velvetia.bildkontakteapi.dto.ResponseFrame;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import kotlin.Unit;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import retrofit2.Response;

/**
 * The Retrofit 2 client against a local server: what Session adds to each call, and how
 * unwrapData / getResponseData treat the answers.
 */
public class SessionTest {
    /**
     * Gives Session a fresh directory per test, deleted afterwards; its path is the first
     * constructor argument.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * The mock server records every request and answers in the order responses were enqueued.
     */
    private final MockWebServer server = new MockWebServer();
    private Session session;

    /**
     * Both names of the unwrapping.
     */
    private final List<Function<Response<ResponseFrame<Banners>>, Banners>> unwrappers =
            Arrays.asList(UtilKt::unwrapData, UtilKt::getResponseData);

    @Before
    public void setUp() throws Exception {
        server.start();
        // Session gets the mock server's base URL, an AppId of version, client id and secret, the
        // token sent as bearer, the default timeout and a setup callback that only returns
        // Kotlin's Unit.
        session = new Session(folder.getRoot().getPath(), server.url("/").toString(),
                new AppId("1.17.1", "client-1", "secret-1"), "token-1", Session.Companion.getDefaultTimeout(),
                setup -> Unit.INSTANCE);
    }

    @After
    public void tearDown() throws Exception {
        // The executor is shut down before the server so its threads do not outlive the test.
        session.getExecutor().shutdown();
        server.shutdown();
    }

    private static MockResponse frame(String data) {
        // The success envelope: error false, errno 0, an empty errorDescription list and the given
        // JSON as data.
        return new MockResponse().setBody("{\"error\":false,\"errno\":0,\"errorDescription\":[],\"data\":" + data + "}");
    }

    private Response<ResponseFrame<Banners>> banners(MockResponse answer) throws Exception {
        server.enqueue(answer);
        // The call is executed synchronously with NoCache and the raw Retrofit Response is
        // returned, so the unwrappers can judge status and envelope themselves.
        return session.getCalls().api().getBanners(CacheOption.NoCache.toString()).execute();
    }

    @Test
    public void authedCallSendsAppVersionAndBearerToken() throws Exception {
        server.enqueue(frame("{\"id\":7,\"nickname\":\"anna\",\"credits\":12}"));

        // The trailing get() waits for the result of the call.
        CurrentUser user = CurrentUser.Companion.get(session, true, false, CacheOption.NoCache).get();

        assertEquals("anna", user.getNickname());
        assertEquals(12, user.getCredits());
        RecordedRequest request = server.takeRequest();
        assertEquals("/api/currentUser/", request.getRequestUrl().encodedPath());
        assertEquals("1.17.1", request.getRequestUrl().queryParameter("appVersion"));
        assertEquals("Bearer token-1", request.getHeader("Authorization"));
        assertNull(request.getRequestUrl().queryParameter("client_id"));
        // An authed call carries appVersion in the query and the token as bearer header but no
        // client_id; the two booleans passed to get end up as the form body.
        assertEquals("backgroundOperation=true&hideStatus=false", request.getBody().readUtf8());
    }

    @Test
    public void publicCallSendsAppVersionAndClientId() throws Exception {
        server.enqueue(frame("{\"state\":true,\"formErrors\":[]}"));

        EmailExistsState emailExists = EmailExistsState.Companion.get(session, "anna@example.org", CacheOption.NoCache).get();

        assertTrue(emailExists.getState());
        RecordedRequest request = server.takeRequest();
        assertEquals("/api/emailExists/", request.getRequestUrl().encodedPath());
        assertEquals("1.17.1", request.getRequestUrl().queryParameter("appVersion"));
        // A public call carries client_id instead of an Authorization header.
        assertEquals("client-1", request.getRequestUrl().queryParameter("client_id"));
        assertNull(request.getHeader("Authorization"));
    }

    @Test
    public void unwrapReturnsTheDataOfAGoodFrame() throws Exception {
        for (Function<Response<ResponseFrame<Banners>>, Banners> unwrap : unwrappers) {
            // A good frame yields its data object with the nested home banner.
            Banners data = unwrap.apply(banners(frame("{\"home\":{\"image\":\"http://127.0.0.1/b.jpg\",\"target\":\"coins\"}}")));
            assertEquals("coins", data.getHome().getTarget());
        }
    }

    @Test
    public void unwrapThrowsForErrorFramesMissingDataAndServerErrors() throws Exception {
        for (Function<Response<ResponseFrame<Banners>>, Banners> unwrap : unwrappers) {
            Response<ResponseFrame<Banners>> errorFrame = banners(new MockResponse()
                    .setBody("{\"error\":true,\"errno\":15002,\"errorDescription\":[\"no coins\"],\"data\":null}"));
            // The error frame's errno of 15002 must be carried by the thrown ApiCallException.
            ApiCallException callError = assertThrows(ApiCallException.class, () -> unwrap.apply(errorFrame));
            assertEquals(15002, callError.getError().getErrno());

            Response<ResponseFrame<Banners>> noData = banners(new MockResponse()
                    .setBody("{\"error\":false,\"errno\":0,\"errorDescription\":[]}"));
            // A frame without data also counts as a call error.
            assertThrows(ApiCallException.class, () -> unwrap.apply(noData));

            Response<ResponseFrame<Banners>> serverError = banners(new MockResponse().setResponseCode(500).setBody("{}"));
            // An HTTP 500 answer throws ApiServerException holding the response rather than
            // ApiCallException; each loop pass uses three enqueued answers.
            ApiServerException serverException = assertThrows(ApiServerException.class, () -> unwrap.apply(serverError));
            assertEquals(500, serverException.getResponse().code());
        }
    }
}
