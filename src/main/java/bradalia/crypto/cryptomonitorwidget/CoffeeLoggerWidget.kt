/*
 * For each widget id in an update, redraws the widget at once from its prefs file, builds Retrofit
 * clients whose base URLs carry the pair or wallet read from that same file, and queues two
 * background fetches chosen by the stored coin. A fresh widget instance carries those clients to
 * the fetch objects, together with the context, id and manager, so its Retrofit fields must all be
 * set before the doAsync calls. APIService paths are relative to those base URLs, and the nested
 * classes give Gson the JSON shapes to parse. The companion holds the base URLs, the client
 * builder and the drawing routine.
 */
package bradalia.crypto.cryptomonitorwidget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import org.jetbrains.anko.doAsync
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Home-screen widget: shows one coin's price and one wallet's balance, as stored in the widget's
 * own prefs file, and starts the fetches that refresh them.
 */
class CoffeeLoggerWidget : AppWidgetProvider() {
    var api_price: Float = 0f
    var api_balance: Float = 0f

    // Built for one widget's pair or address; the fetch classes read them on the worker thread.
    lateinit var retrofitCoinbaseData: Retrofit
    lateinit var retrofitCoingeckoBananoData: Retrofit
    lateinit var retrofitBlockcypherData: Retrofit
    lateinit var ethplorerData: Retrofit
    lateinit var bitcoincomData: Retrofit
    lateinit var bananoPriceData: Retrofit

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId)
            // The file is named per widget id; updateAppWidget opens the same name, so both read
            // one widget's choices.
            val prefs = context.getSharedPreferences("nsg.cryptowidgetmonitor." + appWidgetId, Context.MODE_PRIVATE)
            val coin = prefs.getString("cryptocurrency", "")
            // With no wallet stored, the default empty string is used, so the balance URLs get an
            // empty path segment.
            val wallet = prefs.getString("wallet", "")!!
            // Each widget id gets its own instance, so a later id cannot swap the Retrofit
            // instances before this id's fetches read them.
            val widget = CoffeeLoggerWidget()
            // For coin BTC and currency EUR, this base is coinbaseUrl + "v2/prices/BTC-EUR/", and
            // getCoinbaseData's "spot" resolves to .../BTC-EUR/spot; the trailing slash is needed
            // because Retrofit rejects a base URL that doesn't end in "/".
            widget.retrofitCoinbaseData = retrofit(coinbaseUrl + "v2/prices/" + coin + "-" + prefs.getString("currency", "") + "/")
            widget.retrofitCoingeckoBananoData = retrofit(coingeckoUrl)
            widget.retrofitBlockcypherData = retrofit(blockcypherUrl + "v1/btc/main/addrs/" + wallet + "/")
            widget.ethplorerData = retrofit(ethplorerUrl + "getAddressInfo/" + wallet + "/")
            widget.bitcoincomData = retrofit(bitcoincomUrl + "v2/address/details/" + wallet + "/")
            widget.bananoPriceData = retrofit(bananoNodeUrl)
            // A coin outside these four, including an empty one, starts no fetch, and the widget
            // keeps showing what updateAppWidget drew from stored values.
            when (coin) {
                "BTC" -> {
                    widget.doAsync(CoinbaseDataTask(widget, context, appWidgetId, appWidgetManager))
                    widget.doAsync(BlockcypherDataFetch(widget, context, appWidgetId, appWidgetManager))
                }
                "ETH" -> {
                    widget.doAsync(CoinbaseDataTask(widget, context, appWidgetId, appWidgetManager))
                    widget.doAsync(EthplorerDataFetch(widget, context, appWidgetId, appWidgetManager))
                }
                "BCH" -> {
                    widget.doAsync(CoinbaseDataTask(widget, context, appWidgetId, appWidgetManager))
                    widget.doAsync(BitcoincomDataFetch(widget, context, appWidgetId, appWidgetManager))
                }
                "BAN" -> {
                    // Banano takes its price from Coingecko and its balance from a node POST,
                    // which needs the wallet passed in as the account.
                    widget.doAsync(CoingeckoBananoDataFetch(widget, context, appWidgetId, appWidgetManager))
                    widget.doAsync(BananoPriceDataFetch(widget, wallet, context, appWidgetId, appWidgetManager))
                }
            }
        }
    }

    interface APIService {
        @GET("spot")
        fun getCoinbaseData(): Call<CoinbaseApiResponse>

        @GET("api/v3/simple/price?ids=banano&vs_currencies=usd")
        fun CoingeckoBananoData(): Call<CoingeckoApiResponse>

        @GET("balance")
        fun BlockcypherData(): Call<BlockcypherApiResponse>

        @GET("?apiKey=freekey")
        fun EthplorerData(): Call<EthplorerApiResponse>

        /**
         * "." resolves to the base URL itself, so the request goes to .../details/<wallet>/.
         */
        @GET(".")
        fun BitcoincomData(): Call<BitcoincomApiResponse>

        /**
         * Sends action and account as a form body to the node's base URL rather than in the path.
         */
        @FormUrlEncoded
        @POST(".")
        fun BananoPriceData(@Field("action") action: String, @Field("account") account: String): Call<BananoApiResponse>
    }

    /**
     * Gson matches these constructor property names to JSON keys, so names such as final_balance
     * and ETH must stay spelled as the services send them.
     */
    class CoinbaseApiResponse(val data: CoinbasePrice)
    class CoinbasePrice(val base: String, val currency: String, val amount: Float)
    class CoingeckoApiResponse(val banano: CoingeckoPrice)
    class CoingeckoPrice(val usd: Double)
    class BlockcypherApiResponse(val address: String, val final_balance: Long)
    class EthplorerApiResponse(val address: String, val ETH: EthplorerBalance)
    class EthplorerBalance(val balance: Double)
    class BitcoincomApiResponse(val balance: Float)
    /**
     * The balance stays a String because raw units, 10^29 to one banano, exceed the range of Long.
     */
    class BananoApiResponse(val balance: String)

    companion object {
        // The services' base URLs; a run or test points them at a local stand-in.
        var coinbaseUrl = "https://api.coinbase.com/"
        var coingeckoUrl = "https://api.coingecko.com/"
        var blockcypherUrl = "https://api.blockcypher.com/"
        var ethplorerUrl = "https://api.ethplorer.io/"
        var bitcoincomUrl = "https://rest.bitcoin.com/"
        var bananoNodeUrl = "https://kaliumapi.appditto.com/api/"

        private fun retrofit(baseUrl: String): Retrofit =
            Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build()

        /** Draws one widget from its prefs file; a tap opens its settings screen. */
        fun updateAppWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
            val prefs = context.getSharedPreferences("nsg.cryptowidgetmonitor." + appWidgetId, Context.MODE_PRIVATE)
            val coin = prefs.getString("cryptocurrency", "")
            // Banano's price comes from Coingecko in USD whatever currency is chosen.
            val currency = if (coin == "BAN") "USD" else prefs.getString("currency", "")
            val views = RemoteViews(context.packageName, R.layout.coffee_logger_widget)
            // With no stored value the text falls back to "-", e.g. "- EUR".
            views.setTextViewText(R.id.widget_price, prefs.getString("api_price", "-") + " " + currency)
            views.setTextViewText(R.id.widget_balance, prefs.getString("api_balance", "-") + " " + coin)
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            // Using appWidgetId as the request code keeps each widget's PendingIntent distinct,
            // since extras alone don't tell two PendingIntents apart; FLAG_UPDATE_CURRENT then
            // refreshes only this widget's extra.
            views.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getActivity(
                context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }
}
