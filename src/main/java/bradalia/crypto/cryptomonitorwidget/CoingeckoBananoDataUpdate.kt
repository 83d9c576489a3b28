/*
 * Runs on the main thread with a Coingecko reply. It takes the banano USD price and keeps it in
 * the widget's api_price field. It also stores the price in that widget's preferences under
 * "api_price" and then redraws the widget.
 */
package bradalia.crypto.cryptomonitorwidget

import android.content.Context
import android.util.Log

internal class CoingeckoBananoDataUpdate(
    private val fetch: CoingeckoBananoDataFetch,
    private val response: CoffeeLoggerWidget.CoingeckoApiResponse
) : Function1<CoffeeLoggerWidget, Unit>  {
    override operator fun invoke(it: CoffeeLoggerWidget) {
        Log.d("yeyeyey", response.toString())
        Log.d("yeyeyey", response.banano.toString())
        Log.d("yeyeyey", response.banano.usd.toString())
        // Writes the price field, not the balance field, so a balance stored earlier is left in
        // place.
        fetch.widget.api_price = response.banano.usd.toFloat()
        val config = fetch.context.getSharedPreferences(
            "nsg.cryptowidgetmonitor."
                    + fetch.appWidgetId.toString(),
            Context.MODE_PRIVATE
        )
        Log.d("yeyeyey", "wid id: "  + fetch.appWidgetId.toString())
        // Saved as the Float's string form, for example "0.0123", under a key separate from
        // "api_balance".
        config
            .edit()
            .putString(
                "api_price",
                fetch.widget.api_price.toString()
            )
            .apply()
        Log.d("yeyeyey", "pre updateAppWidget id: "  + fetch.appWidgetId.toString())
        // Follows apply(), so the in-memory preferences already hold the new price.
        CoffeeLoggerWidget.updateAppWidget(fetch.context, fetch.appWidgetManager, fetch.appWidgetId)
    }

}
