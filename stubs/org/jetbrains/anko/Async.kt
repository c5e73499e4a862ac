/*
 * Stand-in for Anko Commons' async helpers (org.jetbrains.anko: doAsync, AnkoAsyncContext, uiThread),
 * because the package registry does not serve Anko. Written from the app's callers, with only the
 * members they use: doAsync runs the block on a background executor, uiThread hands a block back to
 * the main looper as long as the receiver has not been collected.
 */
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * The receiver of a doAsync block. It holds its owner weakly, so a running block does not keep an
 * activity or fragment alive.
 */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private object BackgroundExecutor : ThreadFactory {
    private val count = AtomicInteger()

    val executor: ExecutorService =
            Executors.newFixedThreadPool(2 * Runtime.getRuntime().availableProcessors(), this)

    override fun newThread(runnable: Runnable): Thread =
            Thread(runnable, "anko-async-" + count.incrementAndGet()).apply { isDaemon = true }
}

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/**
 * Runs [task] on a background thread. A failure in the block is logged and ends only that block,
 * so the returned future always completes normally.
 */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return BackgroundExecutor.executor.submit<Unit> {
        try {
            context.task()
        } catch (thr: Throwable) {
            // The failure goes to android.util.Log under the tag "Anko". Anko takes an optional
            // exception handler, which by default prints the stack trace; this doAsync has no
            // parameter for one.
            Log.e("Anko", "doAsync block failed", thr)
        }
    }
}

/**
 * Runs [f] with the owner on the main thread: at once when called there, otherwise posted to the
 * main looper. Returns false, running nothing, when the owner is already gone.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val owner = weakRef.get() ?: return false
    if (Looper.myLooper() == Looper.getMainLooper()) {
        f(owner)
    } else {
        mainHandler.post { f(owner) }
    }
    return true
}
