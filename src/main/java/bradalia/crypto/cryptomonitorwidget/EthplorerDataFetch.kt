/*
 * Runs on a background thread. It requests address data through the widget's ethplorerData
 * Retrofit instance and hands the reply to EthplorerDataUpdate on the main thread.
 */
package bradalia.crypto.cryptomonitorwidget

import android.appwidget.AppWidgetManager
import android.content.Context
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class EthplorerDataFetch(
    val widget: CoffeeLoggerWidget,
    val context: Context,
    val appWidgetId: Int,
    val appWidgetManager: AppWidgetManager
) : Function1<AnkoAsyncContext<CoffeeLoggerWidget>, Unit> {
    override operator fun invoke(asyncContext: AnkoAsyncContext<CoffeeLoggerWidget>) {

        val call = widget.ethplorerData.create(CoffeeLoggerWidget.APIService::class.java).EthplorerData()
        // Synchronous call; a null body throws at !! before the update is scheduled.
        val response: CoffeeLoggerWidget.EthplorerApiResponse = call.execute().body()!!

        asyncContext.uiThread(EthplorerDataUpdate(this, response))
    }

}
