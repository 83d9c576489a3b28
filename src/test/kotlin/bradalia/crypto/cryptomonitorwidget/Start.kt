package bradalia.crypto.cryptomonitorwidget

import android.preference.EditTextPreference
import android.preference.ListPreference
import java.io.File
import java.util.Properties
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The start command, not a test (a plain `mvn test` doesn't run it):
 *   mvn -q test -Dtest=Start -Dcoin=BTC -Dcurrency=EUR -Dwallet=ADDRESS [-Dledger=stubs/ledger.properties]
 * Runs the app under Robolectric against the stand-in services on 127.0.0.1: places one widget,
 * taps it to open its settings screen, makes the three choices there, waits for the fetches and
 * prints the screen's summaries, the widget's file and what the widget shows.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val ledger = Properties()
        File(System.getProperty("ledger", "stubs/ledger.properties")).reader().use { ledger.load(it) }
        val services = Harness.startServices(ledger)
        val id = Harness.placeWidget()
        val screen = Robolectric.buildActivity(MainActivity::class.java, Harness.tap(id)).setup().get().settingsFragment
        (screen.findPreference("cryptocurrency") as ListPreference).value = System.getProperty("coin", "BTC")
        (screen.findPreference("currency") as ListPreference).value = System.getProperty("currency", "EUR")
        (screen.findPreference("wallet_address") as EditTextPreference).text =
            System.getProperty("wallet", "1BoatSLRHtKNngkdXEeobR76b53LETtpyT")
        Harness.settle()
        services.stop()

        println("Settings screen for widget $id:")
        for (i in 0 until screen.preferenceScreen.preferenceCount) {
            val preference = screen.preferenceScreen.getPreference(i)
            println("  ${preference.title}: ${preference.summary}")
        }
        println("Widget file nsg.cryptowidgetmonitor.$id:")
        Harness.widgetFile(id).all.toSortedMap().forEach { (key, value) -> println("  $key = $value") }
        println("Widget shows:")
        println("  " + Harness.shown(id, R.id.widget_price))
        println("  " + Harness.shown(id, R.id.widget_balance))
    }
}
