/*
 * Answers page requests synchronously from a list copied at construction.
 */
package com.symedex.bildkontakte.resultproviders;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StaticResultProvider<T> implements ResultProvider<T> {
    private List<T> items = new ArrayList<T>();

    public StaticResultProvider(Collection<T> items) {
        this.items.addAll(items);
    }

    @Override
    public void loadResults(int start, int amount, ResultProvider.ResultRunnable<T> resultRunnable) {
        // The slice is clamped to the list: with 5 items, start 3 amount 4 yields items 3-4, yet
        // start and amount are passed back unchanged.
        int end = Math.min(start + amount, items.size());
        int clampedStart = Math.min(start, items.size());
        resultRunnable.onResults(start, amount, new ArrayList<T>(items.subList(Math.min(clampedStart, end), Math.max(clampedStart, end))));
    }
}
