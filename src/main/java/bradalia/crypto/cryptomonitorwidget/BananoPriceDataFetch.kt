/*
 * Runs on a background thread. It requests account info for the wallet string in
 * prefsWalletNotnull, then passes the parsed reply to BananoPriceDataUpdate, which Anko runs on
 * the main thread.
 */
package bradalia.crypto.cryptomonitorwidget

import android.appwidget.AppWidgetManager
import android.content.Context
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class BananoPriceDataFetch(
    val widget: CoffeeLoggerWidget,
    val prefsWalletNotnull: String,
    val context: Context,
    val appWidgetId: Int,
    val appWidgetManager: AppWidgetManager
) : Function1<AnkoAsyncContext<CoffeeLoggerWidget>, Unit> {
    override operator fun invoke(asyncContext: AnkoAsyncContext<CoffeeLoggerWidget>) {

        // The Retrofit service is built fresh on each run, and "account_info" is sent as the first
        // request argument alongside the wallet.
        val call = widget.bananoPriceData.create(CoffeeLoggerWidget.APIService::class.java)
            .BananoPriceData("account_info", prefsWalletNotnull)
        // execute() blocks, so this must stay off the main thread; a null body makes the !! throw.
        val response: CoffeeLoggerWidget.BananoApiResponse = call.execute().body()!!

        asyncContext.uiThread(BananoPriceDataUpdate(this, response))
    }

}
