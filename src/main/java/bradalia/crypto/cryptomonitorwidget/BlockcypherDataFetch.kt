/*
 * Runs on a background thread. It fetches an address balance through retrofitBlockcypherData and
 * schedules BlockcypherDataUpdate on the main thread with the parsed response.
 */
package bradalia.crypto.cryptomonitorwidget

import android.appwidget.AppWidgetManager
import android.content.Context
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class BlockcypherDataFetch(
    val widget: CoffeeLoggerWidget,
    val context: Context,
    val appWidgetId: Int,
    val appWidgetManager: AppWidgetManager
) : Function1<AnkoAsyncContext<CoffeeLoggerWidget>, Unit> {
    override operator fun invoke(asyncContext: AnkoAsyncContext<CoffeeLoggerWidget>) {

        val call = widget.retrofitBlockcypherData.create(CoffeeLoggerWidget.APIService::class.java).BlockcypherData()
        // execute() is synchronous; a missing body throws at !!, so the update step never runs for
        // that attempt.
        val response: CoffeeLoggerWidget.BlockcypherApiResponse = call.execute().body()!!

        asyncContext.uiThread(BlockcypherDataUpdate(this, response))
    }

}
