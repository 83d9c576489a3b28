/*
 * Fetches a Coinbase price on a background thread and hands it to the widget. The Retrofit call
 * runs synchronously inside the async block. The result is then applied on the UI thread: it is
 * kept on the widget, saved in that widget's own preferences file, and followed by a redraw of
 * that one widget.
 */
package bradalia.crypto.cryptomonitorwidget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.util.Log

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class CoinbaseDataTask(
        private val widget: CoffeeLoggerWidget,
        private val context: Context,
        private val appWidgetId: Int,
        private val appWidgetManager: AppWidgetManager) : (AnkoAsyncContext<CoffeeLoggerWidget>) -> Unit {

    override fun invoke(it: AnkoAsyncContext<CoffeeLoggerWidget>) {
        val apiService = widget.retrofitCoinbaseData.create(CoffeeLoggerWidget.APIService::class.java)
        // execute() blocks until the reply arrives, which is acceptable only because invoke runs
        // inside the background block.
        val response = apiService.getCoinbaseData().execute()
        // Retrofit leaves body() null for unsuccessful responses, so !! throws in that case and
        // nothing below runs.
        val apiResponse = response.body()!!
        it.uiThread {
            Log.d("yeyeyey", apiResponse.toString())
            Log.d("yeyeyey", apiResponse.data.toString())
            Log.d("yeyeyey", apiResponse.data.base.toString())
            Log.d("yeyeyey", apiResponse.data.currency.toString())
            Log.d("yeyeyey", apiResponse.data.amount.toString())
            widget.api_price = apiResponse.data.amount
            val widget_prefs = context.getSharedPreferences("nsg.cryptowidgetmonitor." + appWidgetId.toString() , Context.MODE_PRIVATE)
            Log.d("yeyeyey", "wid id: " + appWidgetId.toString())
            // The price is stored as text under api_price, in the file named by the prefix plus
            // the widget id, before the redraw call.
            widget_prefs.edit().putString("api_price", widget.api_price.toString()).apply()
            Log.d("yeyeyey", "pre updateAppWidget id: " + appWidgetId.toString())
            CoffeeLoggerWidget.updateAppWidget(context, appWidgetManager, appWidgetId)
        }
    }
}
