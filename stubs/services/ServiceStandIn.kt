/*
 * Stand-in for the six public web services that the widget calls (Coinbase, Coingecko,
 * Blockcypher, Ethplorer, Bitcoin.com's REST API and a Banano node), since no machine here reaches
 * the internet. It answers on 127.0.0.1 in the services' own shapes, computed from a ledger:
 *   price.<COIN>-<CURRENCY>=<price>        e.g. price.BTC-EUR=43000.12, price.BAN-USD=0.0042
 *   balance.<COIN>.<address>=<whole coins> e.g. balance.BTC.1BoatSLRHtKNngkdXEeobR76b53LETtpyT=0.5
 * An address or pair that the ledger doesn't hold gets a 404 with no balance or price.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.math.BigDecimal
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Properties

class ServiceStandIn(private val ledger: Properties) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** The base URL that each of the widget's service URLs is pointed at. */
    val url: String get() = "http://127.0.0.1:" + server.address.port + "/"

    init {
        server.createContext("/") { exchange -> try { answer(exchange) } finally { exchange.close() } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path.split('/').filter { it.isNotEmpty() }
        val query = form(exchange.requestURI.rawQuery)
        val body = when {
            exchange.requestMethod == "POST" -> bananoNode(form(exchange.requestBody.reader().readText()))
            path.size == 4 && path[0] == "v2" && path[1] == "prices" && path[3] == "spot" ->
                amount("price." + path[2]) { """{"data":{"base":"${path[2].substringBefore('-')}","currency":"${path[2].substringAfter('-')}","amount":"$it"}}""" }
            path == listOf("api", "v3", "simple", "price") && query["ids"] == "banano" ->
                amount("price.BAN-" + query["vs_currencies"]?.uppercase()) { """{"banano":{"${query["vs_currencies"]}":$it}}""" }
            path.size == 6 && path.take(4) == listOf("v1", "btc", "main", "addrs") && path[5] == "balance" ->
                amount("balance.BTC." + path[4]) { """{"address":"${path[4]}","final_balance":${it.movePointRight(8).toLong()}}""" }
            path.size == 2 && path[0] == "getAddressInfo" && query["apiKey"] != null ->
                amount("balance.ETH." + path[1]) { """{"address":"${path[1]}","ETH":{"balance":$it}}""" }
            path.size == 4 && path.take(3) == listOf("v2", "address", "details") ->
                amount("balance.BCH." + path[3]) { """{"balance":$it}""" }
            else -> null
        }
        val bytes = (body ?: """{"error":"not found"}""").toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(if (body == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** account_info answers the balance in raw units, 10^29 of them to one banano. */
    private fun bananoNode(request: Map<String, String>): String? =
        if (request["action"] != "account_info") null
        else amount("balance.BAN." + request["account"]) { """{"balance":"${it.movePointRight(29).toBigInteger()}"}""" }

    private fun amount(key: String, json: (BigDecimal) -> String): String? =
        ledger.getProperty(key)?.let { json(BigDecimal(it.trim())) }

    private fun form(text: String?): Map<String, String> =
        (text ?: "").split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
}
