/*
 * Tests SynchronizedMessageMultiQueue, which keeps one first-in-first-out queue per key. The first
 * test posts to two keys interleaved and checks that each key returns its own messages in posting
 * order and returns null and reports no message once drained or never used. The second test runs
 * four posting threads against one receiving thread and checks that every posted message is
 * received once and all queues end empty.
 */
package com.symedex.bildkontakte.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * One FIFO queue per key, safe to use from several threads.
 */
public class SynchronizedMessageMultiQueueTest {

    @Test
    public void eachKeyHandsOutItsOwnMessagesInPostingOrder() {
        SynchronizedMessageMultiQueue queue = new SynchronizedMessageMultiQueue();
        assertFalse(queue.hasMessage("a"));
        // An unused key reports no message and returns null rather than throwing.
        assertNull(queue.receiveMessage("a"));

        queue.postMessage("a", "a1");
        queue.postMessage("b", "b1");
        // Posts to "a" and "b" are interleaved so the checks below show the order is kept per key,
        // not across keys.
        queue.postMessage("a", "a2");

        assertTrue(queue.hasMessage("a"));
        assertEquals("a1", queue.receiveMessage("a"));
        assertEquals("a2", queue.receiveMessage("a"));
        // drained: the key's queue still exists but holds nothing
        assertFalse(queue.hasMessage("a"));
        assertNull(queue.receiveMessage("a"));
        assertTrue(queue.hasMessage("b"));
        assertEquals("b1", queue.receiveMessage("b"));
    }

    @Test
    public void concurrentPostersAndAReceiverLoseNothing() throws Exception {
        final SynchronizedMessageMultiQueue queue = new SynchronizedMessageMultiQueue();
        // 4 posters × 5000 messages = 20000 messages, spread over the keys "k0", "k1" and "k2" by
        // i % 3.
        final int posters = 4;
        final int perPoster = 5000;
        List<Thread> threads = new ArrayList<>();
        for (int p = 0; p < posters; p++) {
            threads.add(new Thread(() -> {
                for (int i = 0; i < perPoster; i++) {
                    queue.postMessage("k" + (i % 3), i);
                }
            }));
        }
        // A one-element array gives the lambda a counter it can change; only the receiver thread
        // writes it.
        final int[] received = new int[1];
        Thread receiver = new Thread(() -> {
            // The receiver polls all three keys in turn until it has counted 20000 non-null
            // messages; a null only means that key was empty at that moment.
            while (received[0] < posters * perPoster) {
                for (int k = 0; k < 3; k++) {
                    if (queue.receiveMessage("k" + k) != null) {
                        received[0]++;
                    }
                }
            }
        });
        // A daemon thread does not keep the JVM alive if it never reaches the count.
        receiver.setDaemon(true);
        receiver.start();
        for (Thread t : threads) {
            t.start();
        }
        for (Thread t : threads) {
            t.join();
        }
        // The wait is bounded at 20 seconds; if the receiver has not finished by then, the count
        // check below fails.
        receiver.join(20000);

        assertEquals(posters * perPoster, received[0]);
        // After all 20000 were received, no key may still hold a message.
        for (int k = 0; k < 3; k++) {
            assertFalse(queue.hasMessage("k" + k));
        }
    }
}
