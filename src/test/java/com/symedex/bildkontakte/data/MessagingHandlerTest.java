/*
 * Drives MessagingHandler's outgoing-message store against a MockWebServer that answers the
 * conversation's write endpoint with queued bodies. Before each test, the static baseUrlSetting of
 * Calls is rewritten through reflection so that the handler's requests reach this server.
 * restart() clears the handler singleton, also through reflection, so that persisted state is what
 * the next instance sees. send() posts a message and checks that it is pending at once. It then
 * spins the main looper until one of the three callbacks fires and compares which one it was.
 */
package com.symedex.bildkontakte.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.symedex.bildkontakte.AppTestBase;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.ConversationMessagesModel.Message;
import com.symedex.bildkontakte.data.models.SentMessageModel;
import com.symedex.bildkontakte.utils.persistence.PersistentStorage;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import retrofit.RetrofitError;

/**
 * The store of outgoing messages: queued while unconfirmed, kept (as failed) across restarts when
 * sending fails, re-keyed to the server's id and dropped once the server confirms.
 */
public class MessagingHandlerTest extends AppTestBase {

    /**
     * The conversation key goes into the request path the dispatcher matches and into every query
     * made to the handler.
     */
    private static final String CONVERSATION = "12-34";

    /** Answers POST /api/messages/conversation/12-34/write/ with the bodies queued here, in order. */
    private final MockWebServer messageServer = new MockWebServer();
    /**
     * Each write request consumes one body; with nothing queued, remove() throws
     * NoSuchElementException inside the dispatcher, so every send needs its answer added first.
     */
    private final Queue<String> writeAnswers = new ConcurrentLinkedQueue<>();
    private MessagingHandler handler;

    @Before
    public void sendMessagesToTheMockServer() throws Exception {
        messageServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only paths under this conversation's write route get a queued body; every other
                // request is answered with 404.
                if (request.getPath().startsWith("/api/messages/conversation/" + CONVERSATION + "/write/")) {
                    return new MockResponse().setBody(writeAnswers.remove());
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        messageServer.start();
        // AppTestBase has pointed Calls' setting at its server, which has no message routes; Calls
        // builds its adapters at the first call
        Field setting = Calls.class.getDeclaredField("baseUrlSetting");
        // The field is private and static, so access is opened and get(null) reads it without an
        // instance; the host and port are set before getInstance so the handler's first request
        // lands on this server.
        setting.setAccessible(true);
        ((PersistentStorage.String) setting.get(null))
                .set("http://" + messageServer.getHostName() + ":" + messageServer.getPort());
        handler = MessagingHandler.getInstance();
    }

    @After
    public void stopMessageServer() throws Exception {
        messageServer.shutdown();
    }

    /** A new process: the handler is created again and reads the saved store. */
    private MessagingHandler restart() throws Exception {
        Field instance = MessagingHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The old instance is unregistered from the default EventBus first; otherwise it would
        // stay subscribed and receive events alongside the new one.
        if (instance.get(null) != null) {
            EventBus.getDefault().unregister(instance.get(null));
        }
        // Nulling the static field makes the following getInstance construct a fresh handler
        // instead of returning the old one.
        instance.set(null, null);
        return MessagingHandler.getInstance();
    }

    /**
     * Builds a success envelope in which state says whether the server confirmed the message and
     * lastMessageId is the id it assigned, e.g. sent(true, 777) gives data
     * {"state":true,"lastMessageId":777}.
     */
    private static String sent(boolean state, long lastMessageId) {
        return "{\"error\":false,\"errno\":0,\"error_description\":[],\"data\":{\"state\":" + state
                + ",\"lastMessageId\":" + lastMessageId + "}}";
    }

    /** Sends through the server and waits for the callback (delivered on the main looper). */
    private Message send(String text, String outcome) throws Exception {
        // The callback appends its kind here; an empty builder means no callback has arrived yet,
        // which is what keeps the loop below running.
        final StringBuilder told = new StringBuilder();
        Message message = handler.sendNewMessage(CONVERSATION, text, new ApiCallback<SentMessageModel>() {
            @Override
            public void onSuccess(SentMessageModel data, boolean fromCache) {
                told.append("success");
            }

            @Override
            public void onError(ErrorType errorType, RetrofitError retrofitError, SentMessageModel data) {
                told.append("error");
            }

            @Override
            public void onDataError(ErrorType errorType, BaseModel<SentMessageModel> data) {
                told.append("dataError");
            }
        });
        // queued at once, before the server has answered
        assertTrue(handler.isPending(CONVERSATION, message.id));
        // Polls for up to ten seconds, sleeping 10 ms and then running the tasks queued on the
        // main looper, where the callback is delivered; on timeout the builder stays empty and the
        // assertion below fails.
        for (long end = System.currentTimeMillis() + 10000; told.length() == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(outcome, told.toString());
        return message;
    }

    @Test
    public void aMessageTheServerRefusesStaysQueuedAsFailedAcrossRestartsUntilDeleted() throws Exception {
        // An error envelope whose data is []: the handler reports it through onDataError and keeps
        // the message, marked as failed.
        writeAnswers.add("{\"error\":true,\"errno\":14002,\"error_description\":[\"blockiert\"],\"data\":[]}");
        Message message = send("Hallo", "dataError");

        assertTrue(handler.isFailed(CONVERSATION, message.id));
        assertTrue(handler.isPending(CONVERSATION, message.id));
        assertEquals(Collections.singletonList(message), handler.getMessages(CONVERSATION, false));

        // After a restart the same message, with the same id, comes back still failed, so both the
        // message and its failed mark are persisted.
        handler = restart();
        assertEquals(Collections.singletonList(message), handler.getMessages(CONVERSATION, false));
        assertTrue(handler.isFailed(CONVERSATION, message.id));

        // Deleting removes the message from memory and from storage: the list is empty both now
        // and after another restart.
        handler.deleteMessage(CONVERSATION, message.id);
        assertTrue(handler.getMessages(CONVERSATION, true).isEmpty());
        assertFalse(handler.isPending(CONVERSATION, message.id));
        handler = restart();
        assertTrue(handler.getMessages(CONVERSATION, true).isEmpty());
    }

    @Test
    public void theServersAnswerGivesTheMessageItsIdAndAConfirmedOneLeavesTheQueue() throws Exception {
        // state true with id 777: the returned message object itself now carries id 777 and, being
        // confirmed, is no longer pending or listed.
        writeAnswers.add(sent(true, 777));
        Message confirmed = send("Hallo", "success");

        assertEquals(777, confirmed.id);
        assertFalse(handler.isPending(CONVERSATION, 777));
        assertTrue(handler.getMessages(CONVERSATION, true).isEmpty());
        handler = restart();
        assertTrue(handler.getMessages(CONVERSATION, true).isEmpty());

        // state false: the message still takes the server's id 778 but stays pending, and, unlike
        // a refused message, it is not marked failed.
        writeAnswers.add(sent(false, 778));
        Message unconfirmed = send("Noch da?", "success");

        assertEquals(778, unconfirmed.id);
        assertTrue(handler.isPending(CONVERSATION, 778));
        assertFalse(handler.isFailed(CONVERSATION, 778));
        assertEquals(Collections.singletonList(unconfirmed), handler.getMessages(CONVERSATION, false));
    }
}
