package bradalia.crypto.cryptomonitorwidget

import android.appwidget.AppWidgetManager
import android.content.Context
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import retrofit2.Call

/**
 * Background half of a Banano balance refresh. It holds the widget, context, id and manager that
 * BananoPriceDataUpdate needs.
 */
internal class BananoPriceDataFetch(
    val widget: CoffeeLoggerWidget,
    val prefsWalletNotnull: Ref.ObjectRef<String>,
    val context: Context,
    val appWidgetId: Int,
    val appWidgetManager: AppWidgetManager
) : Function1<AnkoAsyncContext<CoffeeLoggerWidget>, Unit> {
    override operator fun invoke(asyncContext: AnkoAsyncContext<CoffeeLoggerWidget>) {

        // The wallet is read from the shared ref when the request is made, so the latest assigned
        // value is sent.
        val call: Call<*> = widget.bananoPriceData.create(CoffeeLoggerWidget.APIService::class.java)
            .BananoPriceData("account_info", prefsWalletNotnull.element)
        val response: CoffeeLoggerWidget.BananoApiResponse = call.execute().body() as CoffeeLoggerWidget.BananoApiResponse

        asyncContext.uiThread(BananoPriceDataUpdate(this, response))
    }

}
