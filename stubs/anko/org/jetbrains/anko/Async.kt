/*
 * Stand-in for Anko's doAsync/uiThread (org.jetbrains.anko is not served by any registry here),
 * with only what the widget calls: a task runs off the main thread, and uiThread hands its
 * receiver back to a block on the main thread.
 */
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val receiver: T)

/** Runs the tasks one at a time on a daemon worker thread. */
object BackgroundExecutor {
    val executor: ExecutorService = Executors.newSingleThreadExecutor { Thread(it).apply { isDaemon = true } }
}

/** A task that throws (a failed request, say) is logged and ends there, as nothing waits on it. */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(this)
    return BackgroundExecutor.executor.submit<Unit> {
        try {
            context.task()
        } catch (e: Throwable) {
            Log.e("anko", "doAsync task failed", e)
        }
    }
}

fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) f(receiver)
    else Handler(Looper.getMainLooper()).post { f(receiver) }
}
