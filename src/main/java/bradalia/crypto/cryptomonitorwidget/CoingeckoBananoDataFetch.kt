/*
 * Runs on a background thread. It asks the retrofitCoingeckoBananoData service for a price reply
 * and hands it to CoingeckoBananoDataUpdate on the main thread.
 */
package bradalia.crypto.cryptomonitorwidget

import android.appwidget.AppWidgetManager
import android.content.Context
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class CoingeckoBananoDataFetch(
    val widget: CoffeeLoggerWidget,
    val context: Context,
    val appWidgetId: Int,
    val appWidgetManager: AppWidgetManager
) : Function1<AnkoAsyncContext<CoffeeLoggerWidget>, Unit> {
    override operator fun invoke(asyncContext: AnkoAsyncContext<CoffeeLoggerWidget>) {

        val call = widget.retrofitCoingeckoBananoData.create(CoffeeLoggerWidget.APIService::class.java).CoingeckoBananoData()
        // Blocking request; a null body, for example from an error response, throws at !! and no
        // price update follows.
        val response: CoffeeLoggerWidget.CoingeckoApiResponse = call.execute().body()!!

        asyncContext.uiThread(CoingeckoBananoDataUpdate(this, response))
    }

}
