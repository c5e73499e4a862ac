/*
 * Keeps a separate FIFO queue of posted objects for each string key. postMessage appends to the
 * key's queue and creates it on first use. receiveMessage removes and returns the oldest entry, or
 * null when there is none. Each call locks the map on its own, so hasMessage followed by
 * receiveMessage takes two locks, and another thread can take the message in between.
 */
package com.symedex.bildkontakte.utils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * Allows for multiple message queues to be managed for different keys.
 *
 * This is a thread-safe class.
 */
public class SynchronizedMessageMultiQueue {

    /**
     * Holds the data and also serves as the lock for every method. Queues that become empty stay
     * in the map.
     */
    Map<String, Queue<Object>> postedData;

    public SynchronizedMessageMultiQueue() {
        this.postedData = new HashMap<String,Queue<Object>>();
    }

    public boolean hasMessage(String msgKey) {

        synchronized (postedData) {
            return (postedData.containsKey(msgKey) && postedData.get(msgKey).size() > 0);

        }

    }

    public void postMessage(String msgKey, Object data) {

        synchronized (postedData) {

            Queue<Object> typedDataQueue;
            if (postedData.containsKey(msgKey)) {
                typedDataQueue = postedData.get(msgKey);
            } else {
                typedDataQueue = new LinkedList<Object>();
                postedData.put(msgKey, typedDataQueue);
            }

            typedDataQueue.add(data);

        }

    }

    public Object receiveMessage(String msgKey) {

        synchronized (postedData) {

            Object data = null;
            if (postedData.containsKey(msgKey)) {
                Queue<Object> typedDataQueue = postedData.get(msgKey);
                if (typedDataQueue.size() > 0) {
                    // LinkedList accepts null, so a posted null comes back as null, the same as an
                    // empty queue.
                    data = typedDataQueue.poll();
                }
            }

            return data;

        }

    }

}
