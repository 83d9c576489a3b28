/*
 * Runs on a background thread. It makes a parameterless request through the widget's
 * bitcoincomData Retrofit instance and hands the reply to BitcoincomDataUpdate on the main thread.
 */
package bradalia.crypto.cryptomonitorwidget

import android.appwidget.AppWidgetManager
import android.content.Context
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class BitcoincomDataFetch(
    val widget: CoffeeLoggerWidget,
    val context: Context,
    val appWidgetId: Int,
    val appWidgetManager: AppWidgetManager
) : Function1<AnkoAsyncContext<CoffeeLoggerWidget>, Unit> {
    override operator fun invoke(asyncContext: AnkoAsyncContext<CoffeeLoggerWidget>) {

        val call = widget.bitcoincomData.create(CoffeeLoggerWidget.APIService::class.java).BitcoincomData()
        // Blocking call; a null body, as Retrofit gives for an unsuccessful response, makes the !!
        // throw before any update is queued.
        val response: CoffeeLoggerWidget.BitcoincomApiResponse = call.execute().body()!!

        asyncContext.uiThread(BitcoincomDataUpdate(this, response))
    }

}
