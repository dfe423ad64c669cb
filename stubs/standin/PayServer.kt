// Stand-in for the app's pay server at https://pay.example:8887 (a billing service, not rebuilt).
// Run by the tests with the certificate in the key store at keystorePath; the JVM's hosts file
// points pay.example at this machine. It answers unpaid: nothing here makes an order paid; only the
// tests' own code sets an order's state, pay time and expiry, as WeChat Pay's report would.
package standin

import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class PayServer(private val appId: String, keystorePath: String, password: String, port: Int = 8887) {
    class Order(val orderId: String, val openId: String, val type: String, val price: String) {
        var state = "unpaid"
        var payTime = 0L
        var expireTime = 0L
    }

    /** Price of each plan. */
    private val plans = mapOf("day" to "2.00", "month" to "18.00", "year" to "88.00")
    val orders = CopyOnWriteArrayList<Order>()
    private val server = httpsServer(port, keystorePath, password)

    init {
        server.createContext("/AccountOut") { ex ->
            val openId = ex.fields()["openId"]
            val status = when {
                openId.isNullOrEmpty() -> "400"
                orders.removeIf { it.openId == openId } -> "200"
                else -> "201"
            }
            ex.sendJson(mapOf("status" to status))
        }
        server.createContext("/getorder") { ex ->
            val openId = ex.fields()["openId"]
            if (openId.isNullOrEmpty()) ex.sendJson(mapOf("status" to "400"))
            else ex.sendJson(mapOf("status" to "200", "data" to orders.filter { it.openId == openId }))
        }
        server.createContext("/createorder") { ex ->
            val fields = ex.fields()
            val openId = fields["openId"]
            val type = fields["type"] ?: ""
            if (openId.isNullOrEmpty() || type !in plans) {
                ex.sendJson(mapOf("status" to "400"))
                return@createContext
            }
            val order = createOrder(openId, type)
            val prepay = sortedMapOf("appid" to appId, "partnerid" to "1900000000", "prepayid" to "wx" + order.orderId,
                "package" to "Sign=WXPay", "noncestr" to UUID.randomUUID().toString().replace("-", ""),
                "timestamp" to (System.currentTimeMillis() / 1000).toString())
            val signed = prepay.entries.joinToString("&") { "${it.key}=${it.value}" } + "&key=$MERCHANT_KEY"
            val sign = MessageDigest.getInstance("MD5").digest(signed.toByteArray()).joinToString("") { "%02X".format(it) }
            ex.sendJson(prepay + mapOf("status" to "200", "orderId" to order.orderId, "sign" to sign))
        }
        server.start()
    }

    fun createOrder(openId: String, type: String): Order {
        val order = Order(UUID.randomUUID().toString().replace("-", ""), openId, type, plans.getValue(type))
        orders.add(order)
        return order
    }

    fun stop() = server.stop(0)

    private companion object {
        const val MERCHANT_KEY = "standin-merchant-key"
    }
}
