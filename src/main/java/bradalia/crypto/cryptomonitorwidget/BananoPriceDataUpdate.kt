/*
 * Runs on the main thread with a Banano account reply. It converts the raw balance to a Float and
 * stores it both on the widget and in that widget's own preferences, then asks CoffeeLoggerWidget
 * to redraw that widget.
 */
package bradalia.crypto.cryptomonitorwidget

import android.content.Context
import android.util.Log

internal class BananoPriceDataUpdate(
    private val fetch: BananoPriceDataFetch,
    private val response: CoffeeLoggerWidget.BananoApiResponse
) : Function1<CoffeeLoggerWidget, Unit>  {
    override operator fun invoke(it: CoffeeLoggerWidget) {
        Log.d("yeyeyey", response.toString())
        Log.d("yeyeyey", response.toString())
        Log.d("yeyeyey", response.balance.toString())
        // Scale the raw balance down by 10^29
        val balance: Float = (response.balance.toFloat()) * 1e-9f * 1e-10f * 1e-10f
        Log.d("yeyeyey", balance.toString())
        fetch.widget.api_balance = balance
        // Each widget has its own file, so id 7 reads and writes "nsg.cryptowidgetmonitor.7".
        val config = fetch.context.getSharedPreferences(
            "nsg.cryptowidgetmonitor."
                    + fetch.appWidgetId.toString(),
            Context.MODE_PRIVATE
        )
        config
            .edit()
            .putString(
                "api_balance",
                fetch.widget.api_balance.toString()
            )
            .apply()
        // Called after apply(), which updates the in-memory preferences at once, so a read of
        // api_balance during the redraw sees the new value.
        CoffeeLoggerWidget.updateAppWidget(fetch.context, fetch.appWidgetManager, fetch.appWidgetId)
    }

}
