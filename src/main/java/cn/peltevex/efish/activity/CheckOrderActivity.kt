/*
 * Reads every row of the orders table "info", latest payTime first, into ContentValues on the main
 * thread, closes the database and hands the list to OrderAdapter, which binds one item_order_list
 * row per order. Rows whose state is "paid" show pay and expiry times, and all other rows show an
 * unpaid label with an empty expiry line. The list is read once in onCreate, so orders that
 * VipCheckUtil.getorder writes later appear only when this screen is opened again.
 */
package cn.peltevex.efish.activity

import android.content.ContentValues
import android.database.DatabaseUtils
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.peltevex.efish.R
import cn.peltevex.efish.wxpay.database.DBHelper
import java.text.SimpleDateFormat
import java.util.Date

/** Lists the orders that the last order check kept in "info". */
class CheckOrderActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkorder)
        findViewById<ImageView>(R.id.iv_webBack).setOnClickListener { finish() }
        val orders = ArrayList<ContentValues>()
        val db = DBHelper(this).readableDatabase
        // "payTime desc" puts the latest payment first, and use closes the cursor even when
        // copying a row throws.
        db.query("info", null, null, null, null, null, "payTime desc").use {
            // Each row is copied into its own ContentValues so the list outlives the cursor and
            // the database.
            while (it.moveToNext()) orders.add(ContentValues().apply { DatabaseUtils.cursorRowToContentValues(it, this) })
        }
        // Closing is possible here because the adapter only holds the copies.
        db.close()
        val rv = findViewById<RecyclerView>(R.id.recycler_view)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = OrderAdapter(orders)
    }

    /**
     * Binds the copied rows by position and never changes the list, so the item count stays the
     * size read in onCreate.
     */
    class OrderAdapter(private val orders: List<ContentValues>) : RecyclerView.Adapter<OrderAdapter.ViewHolder>() {
        /**
         * No locale or zone is passed, so the device defaults apply; times show to the minute.
         */
        private val format = SimpleDateFormat("yyyy-MM-dd HH:mm")

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_order_list, parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val order = orders[position]
            // Only the exact string "paid" counts; any other state, null included, binds as unpaid
            // and its times are never read.
            val paid = order.getAsString("state") == "paid"
            holder.text(R.id.tv_num, "订单号：" + order.getAsString("orderId"))
            // A type that PLANS knows, such as "month", shows its plan name; an unknown type shows
            // the raw type text.
            holder.text(R.id.tv_title, PayActivity.PLANS[order.getAsString("type")]?.first ?: order.getAsString("type"))
            holder.text(R.id.tv_prices, "¥" + order.getAsString("price"))
            holder.text(R.id.tv_date, if (paid) "支付时间：" + format.format(Date(order.getAsLong("payTime"))) else "未支付")
            // Unpaid rows get an empty string so a recycled view keeps no earlier row's expiry
            // text.
            holder.text(R.id.tv_over, if (paid) "到期时间：" + format.format(Date(order.getAsLong("expireTime"))) else "")
        }

        override fun getItemCount() = orders.size

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            fun text(id: Int, value: String) {
                itemView.findViewById<TextView>(id).text = value
            }
        }
    }
}
