package bradalia.crypto.cryptomonitorwidget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.widget.TextView
import java.util.Properties
import org.jetbrains.anko.BackgroundExecutor
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.ServiceStandIn

/** What the tests and the start command share: the stand-in services and one placed widget. */
object Harness {
    val app get() = RuntimeEnvironment.getApplication()
    private val widgets get() = shadowOf(AppWidgetManager.getInstance(app))

    /** Starts the stand-in on the given ledger and points every service URL of the widget at it. */
    fun startServices(ledger: Properties): ServiceStandIn {
        val services = ServiceStandIn(ledger)
        CoffeeLoggerWidget.coinbaseUrl = services.url
        CoffeeLoggerWidget.coingeckoUrl = services.url
        CoffeeLoggerWidget.blockcypherUrl = services.url
        CoffeeLoggerWidget.ethplorerUrl = services.url
        CoffeeLoggerWidget.bitcoincomUrl = services.url
        CoffeeLoggerWidget.bananoNodeUrl = services.url
        return services
    }

    fun ledger(vararg entries: Pair<String, String>) = Properties().apply { entries.forEach { put(it.first, it.second) } }

    fun placeWidget(): Int = widgets.createWidget(CoffeeLoggerWidget::class.java, R.layout.coffee_logger_widget)

    fun widgetFile(id: Int): SharedPreferences =
        app.getSharedPreferences("nsg.cryptowidgetmonitor.$id", Context.MODE_PRIVATE)

    /** The system's periodic update of one widget. */
    fun requestUpdate(id: Int) = app.sendBroadcast(Intent(app, CoffeeLoggerWidget::class.java)
        .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))

    /** Delivers pending broadcasts, waits for the fetches they start, then runs their UI halves. */
    fun settle() {
        shadowOf(Looper.getMainLooper()).idle()
        BackgroundExecutor.executor.submit {}.get()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun shown(id: Int, viewId: Int): String =
        widgets.getViewFor(id).findViewById<TextView>(viewId)!!.text.toString()

    /** Taps the widget and returns the intent that the tap started. */
    fun tap(id: Int): Intent {
        widgets.getViewFor(id).performClick()
        return shadowOf(app).nextStartedActivity
    }
}
