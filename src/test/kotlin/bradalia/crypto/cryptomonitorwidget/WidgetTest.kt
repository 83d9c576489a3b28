package bradalia.crypto.cryptomonitorwidget

import android.appwidget.AppWidgetManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import bradalia.crypto.cryptomonitorwidget.Harness.shown
import bradalia.crypto.cryptomonitorwidget.Harness.widgetFile

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    /**
     * Each coin's pair and address here match one test below; the BAN price is in USD only.
     */
    private val services = Harness.startServices(Harness.ledger(
        "price.BTC-EUR" to "43000.12", "price.ETH-USD" to "2410.5", "price.BCH-GBP" to "211.6", "price.BAN-USD" to "0.0042",
        "balance.BTC.1BoatSLRHtKNngkdXEeobR76b53LETtpyT" to "0.5",
        "balance.ETH.0xde0B295669a9FD93d5F28D9Ec85E40f4cb697BAe" to "1.5",
        "balance.BCH.qp3wjpa3tjlj042z2wv7hahsldgwhwy0rq9sywjpyy" to "0.25",
        "balance.BAN.ban_1bananobh5rat99qfgt1ptpieie5swmoth87thi74qgbfrij7dcgjiij94xr" to "1500"))

    @After
    fun stop() = services.stop()

    /** Stores the choices in a placed widget's file, updates it, and returns what it then shows. */
    private fun update(coin: String, currency: String, wallet: String, id: Int = Harness.placeWidget()): Pair<String, String> {
        // commit() writes synchronously, so the file holds the choices before the broadcast's
        // onUpdate reads them.
        widgetFile(id).edit().putString("cryptocurrency", coin).putString("currency", currency).putString("wallet", wallet).commit()
        Harness.requestUpdate(id)
        Harness.settle()
        return shown(id, R.id.widget_price) to shown(id, R.id.widget_balance)
    }

    @Test
    fun drawsStoredValuesAtOnceAndTapOpensThatWidgetsSettings() {
        val id = Harness.placeWidget()
        widgetFile(id).edit().putString("cryptocurrency", "BTC").putString("currency", "EUR")
            .putString("api_price", "41000.0").putString("api_balance", "2.0").commit()
        Harness.requestUpdate(id)
        // Only the main looper is idled, with no wait on the executor, so the asserted text is
        // what was drawn from the api_price and api_balance stored above.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("41000.0 EUR", shown(id, R.id.widget_price))
        assertEquals("2.0 BTC", shown(id, R.id.widget_balance))

        val tap = Harness.tap(id)
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        // The extra carries this widget's id to MainActivity, so its settings screen edits this
        // widget's file.
        assertEquals(id, tap.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))
    }

    @Test
    fun bitcoinPriceFromCoinbaseAndBalanceFromBlockcypherInSatoshi() {
        assertEquals("43000.12 EUR" to "0.5 BTC", update("BTC", "EUR", "1BoatSLRHtKNngkdXEeobR76b53LETtpyT"))
    }

    @Test
    fun ethereumBalanceFromEthplorer() {
        assertEquals("2410.5 USD" to "1.5 ETH", update("ETH", "USD", "0xde0B295669a9FD93d5F28D9Ec85E40f4cb697BAe"))
    }

    @Test
    fun bitcoinCashBalanceFromBitcoincom() {
        assertEquals("211.6 GBP" to "0.25 BCH", update("BCH", "GBP", "qp3wjpa3tjlj042z2wv7hahsldgwhwy0rq9sywjpyy"))
    }

    @Test
    fun bananoPriceInUsdFromCoingeckoAndBalanceFromNodeInRawUnits() {
        // EUR is chosen, yet the price comes from price.BAN-USD and shows in USD; the 1500 balance
        // is served as 1500 × 10^29 raw units and shows as "1500.0".
        assertEquals("0.0042 USD" to "1500.0 BAN",
            update("BAN", "EUR", "ban_1bananobh5rat99qfgt1ptpieie5swmoth87thi74qgbfrij7dcgjiij94xr"))
    }

    @Test
    fun unknownAddressKeepsTheStoredBalance() {
        val id = Harness.placeWidget()
        widgetFile(id).edit().putString("api_balance", "3.0").commit()
        // The unknown address gets a 404 with no balance, so the stored 3.0 stays while the price
        // still updates.
        assertEquals("43000.12 EUR" to "3.0 BTC", update("BTC", "EUR", "1UnknownAddress", id))
        assertEquals("3.0", widgetFile(id).getString("api_balance", null))
    }
}
