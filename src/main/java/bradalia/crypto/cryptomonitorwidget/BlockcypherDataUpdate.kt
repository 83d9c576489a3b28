/*
 * Runs on the main thread with a Blockcypher reply. It turns final_balance from smallest units
 * into whole units and keeps the result on the widget. It also saves the result in that widget's
 * preferences, then triggers a redraw.
 */
package bradalia.crypto.cryptomonitorwidget

import android.content.Context
import android.util.Log

internal class BlockcypherDataUpdate(
    private val fetch: BlockcypherDataFetch,
    private val response: CoffeeLoggerWidget.BlockcypherApiResponse
) : Function1<CoffeeLoggerWidget, Unit>  {
    override operator fun invoke(it: CoffeeLoggerWidget) {
        Log.d("yeyeyey", response.toString())
        Log.d("yeyeyey", response.toString())
        Log.d("yeyeyey", response.address.toString())
        Log.d("yeyeyey", response.final_balance.toString())
        // Convert from the smallest unit (10^-8)
        val balance: Float = (response.final_balance.toFloat()) * 1e-8f
        Log.d("yeyeyey", balance.toString())
        fetch.widget.api_balance = balance
        val config = fetch.context.getSharedPreferences(
            "nsg.cryptowidgetmonitor."
                    + fetch.appWidgetId.toString(),
            Context.MODE_PRIVATE
        )
        // The id logged here is also the one used in the preferences name and in the redraw.
        Log.d("yeyeyey", "wid id: "  + fetch.appWidgetId.toString())
        config
            .edit()
            .putString(
                "api_balance",
                fetch.widget.api_balance.toString()
            )
            .apply()
        CoffeeLoggerWidget.updateAppWidget(fetch.context, fetch.appWidgetManager, fetch.appWidgetId)
    }

}
