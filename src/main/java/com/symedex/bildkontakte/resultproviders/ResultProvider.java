/*
 * Contract for loading results one page at a time, with asynchronous delivery through
 * ResultRunnable together with the page and size requested.
 */
package com.symedex.bildkontakte.resultproviders;

import java.util.Collection;

public interface ResultProvider<T> {

    public static interface ResultRunnable<T> {
        public void onResults(int page, int pageSize, Collection<T> profiles);
    }

    public void loadResults(int page, int pageSize, final ResultRunnable<T> successRunnable);
}
