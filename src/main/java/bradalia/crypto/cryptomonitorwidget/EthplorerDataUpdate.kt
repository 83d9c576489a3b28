/*
 * Runs on the main thread with an Ethplorer reply. It reads the ETH balance, keeps it on the
 * widget as api_balance, and saves it in that widget's preferences. It then asks
 * CoffeeLoggerWidget to redraw the widget.
 */
package bradalia.crypto.cryptomonitorwidget

import android.content.Context
import android.util.Log

internal class EthplorerDataUpdate(
    private val fetch: EthplorerDataFetch,
    private val response: CoffeeLoggerWidget.EthplorerApiResponse
) : Function1<CoffeeLoggerWidget, Unit>  {
    override operator fun invoke(it: CoffeeLoggerWidget) {
        Log.d("yeyeyey", response.toString())
        Log.d("yeyeyey", response.toString())
        Log.d("yeyeyey", response.address.toString())
        Log.d("yeyeyey", response.ETH.toString())
        Log.d("yeyeyey", response.ETH.balance.toString())
        // Used as given, with no scaling, unlike the Blockcypher and Banano updates.
        val balance: Float = (response.ETH.balance.toFloat())
        Log.d("yeyeyey", balance.toString())
        fetch.widget.api_balance = balance
        // Per-widget file: the widget id is appended to the shared prefix.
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
        // Redraw comes last so the stored balance is already in memory.
        CoffeeLoggerWidget.updateAppWidget(fetch.context, fetch.appWidgetManager, fetch.appWidgetId)
    }

}
