package bradalia.crypto.cryptomonitorwidget

import android.preference.EditTextPreference
import android.preference.ListPreference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import bradalia.crypto.cryptomonitorwidget.Harness.widgetFile

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * These entries match the ETH/EUR choice and the address entered in the first test, giving
     * 2240.85 and 32.75.
     */
    private val services = Harness.startServices(Harness.ledger(
        "price.ETH-EUR" to "2240.85", "balance.ETH.0x00000000219ab540356cBB839Cbe05303d7705Fa" to "32.75"))

    @After
    fun stop() = services.stop()

    /** Opens the settings screen as the widget's tap does. */
    private fun open(id: Int) = Robolectric.buildActivity(MainActivity::class.java, Harness.tap(id)).setup().get().settingsFragment

    /**
     * The screen's key is "wallet_address", but the widget file stores it under "wallet".
     */
    private fun summaries(screen: MainActivity.SettingsFragment) =
        listOf("cryptocurrency", "currency", "wallet_address").map { screen.findPreference(it).summary.toString() }

    @Test
    fun showsStoredChoicesAndCopiesChangesIntoThatWidgetsFile() {
        val id = Harness.placeWidget()
        widgetFile(id).edit().putString("cryptocurrency", "BTC").putString("currency", "USD").putString("wallet", "1BoatSLRHtKNngkdXEeobR76b53LETtpyT").commit()
        val screen = open(id)
        // When the screen opens, summaries show the entry labels for the stored codes, e.g.
        // "Bitcoin" for BTC.
        assertEquals(listOf("Bitcoin", "US dollar", "1BoatSLRHtKNngkdXEeobR76b53LETtpyT"), summaries(screen))
        assertNull(screen.findPreference("btn_freecoins"))
        assertNull(screen.findPreference("btn_donate"))

        (screen.findPreference("cryptocurrency") as ListPreference).value = "ETH"
        (screen.findPreference("currency") as ListPreference).value = "EUR"
        (screen.findPreference("wallet_address") as EditTextPreference).text = "0x00000000219ab540356cBB839Cbe05303d7705Fa"
        // Delivers the update the change triggers and waits for its fetches before the widget's
        // text is read.
        Harness.settle()

        // After a change the summaries hold the raw values rather than the labels shown on open.
        assertEquals(listOf("ETH", "EUR", "0x00000000219ab540356cBB839Cbe05303d7705Fa"), summaries(screen))
        val file = widgetFile(id)
        assertEquals(listOf("ETH", "EUR", "0x00000000219ab540356cBB839Cbe05303d7705Fa"),
            listOf("cryptocurrency", "currency", "wallet").map { file.getString(it, null) })
        // The price and balance come from the ledger entries price.ETH-EUR and
        // balance.ETH.<address>.
        assertEquals("2240.85 EUR", Harness.shown(id, R.id.widget_price))
        assertEquals("32.75 ETH", Harness.shown(id, R.id.widget_balance))
    }

    @Test
    fun changeAfterRotationStillReachesTheWidgetsFile() {
        val id = Harness.placeWidget()
        // recreate() rebuilds the activity as a rotation does; the fragment is then looked up by
        // android.R.id.content instead of through settingsFragment.
        val screen = Robolectric.buildActivity(MainActivity::class.java, Harness.tap(id)).setup().recreate().get()
            .fragmentManager.findFragmentById(android.R.id.content) as MainActivity.SettingsFragment
        (screen.findPreference("currency") as ListPreference).value = "GBP"
        // Nothing is settled first, so the write must already be in the file when the value is
        // set.
        assertEquals("GBP", widgetFile(id).getString("currency", null))
    }

    @Test
    fun widgetWithNothingStoredKeepsThePlaceholders() {
        val screen = open(Harness.placeWidget())
        assertEquals(listOf("Select cryptocurrency", "Select currency", "Enter wallet address"), summaries(screen))
    }
}
