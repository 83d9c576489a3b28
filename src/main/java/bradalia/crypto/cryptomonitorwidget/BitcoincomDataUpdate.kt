/*
 * Runs on the main thread with a Bitcoincom reply. It stores the reply's balance under
 * "api_balance" in the widget's per-id preferences and then redraws that widget.
 */
package bradalia.crypto.cryptomonitorwidget

import android.content.Context
import android.util.Log

internal class BitcoincomDataUpdate(
    private val fetch: BitcoincomDataFetch,
    private val response: CoffeeLoggerWidget.BitcoincomApiResponse
) : Function1<CoffeeLoggerWidget, Unit>  {
    override operator fun invoke(it: CoffeeLoggerWidget) {
        Log.d("yeyeyey", response.toString())
        Log.d("yeyeyey", response.toString())
        // Already a Float, so no unit scaling is applied here; unlike the other updates, the
        // widget's api_balance field is left unchanged and only preferences receive the value.
        val balance: Float = response.balance
        Log.d("yeyeyey", balance.toString())
        val config = fetch.context.getSharedPreferences(
            "nsg.cryptowidgetmonitor."
                    + fetch.appWidgetId.toString(),
            Context.MODE_PRIVATE
        )
        config
            .edit()
            .putString(
                "api_balance",
                balance.toString()
            )
            .apply()
        // Triggered only after the preference edit has been applied in memory.
        CoffeeLoggerWidget.updateAppWidget(fetch.context, fetch.appWidgetManager, fetch.appWidgetId)
    }

}
