/*
 * Lists text options in cards, with the selected index held in MainActivity.mCopyWriter. The last
 * item acts as an "add" entry that opens a dialog instead of being selected. Other taps store the
 * index in mCopyWriter and in the "data" preferences under "copy". A long press on an entry other
 * than the first three and the last asks the activity to delete it.
 */
package cn.peltevex.efish.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cn.peltevex.efish.R
import cn.peltevex.efish.activity.MainActivity

class ScrollingAdapter(
    private val dataList: ArrayList<String>,
    private val activity: MainActivity
) :
    RecyclerView.Adapter<ScrollingAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_scrolling_txt, parent, false)
        val viewHolder = ViewHolder(view)
        viewHolder.adapterBg.setOnClickListener {
            val position = viewHolder.adapterPosition
            // Tapping the already selected card returns before notifyDataSetChanged, so nothing is
            // redrawn.
            if (position == activity.mCopyWriter) {
                return@setOnClickListener
            } else if (position == dataList.size - 1) {
                activity.showAddScrollingTxtDialog()
            } else {
                // The field and the preference are updated together; binding reads only the field.
                activity.mCopyWriter = position
                activity.getSharedPreferences("data", Context.MODE_PRIVATE)
                    .edit().putInt("copy", position)
                    .apply()
            }
            notifyDataSetChanged()
        }
        viewHolder.adapterBg.setOnLongClickListener {
            val position = viewHolder.adapterPosition
            // With 5 items, only position 3 can be deleted; returning true consumes the long press
            // so no click follows.
            if (position != 0 && position != 1 && position != 2 && position != dataList.size - 1) {
                activity.showDeleteScrollingTxtDialog(position)
            }
            true
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val txt = dataList[position]
        // Both branches set a colour, so every card's background is refreshed on each bind.
        holder.adapterBg.setCardBackgroundColor(
            if (position == activity.mCopyWriter) ContextCompat.getColor(
                activity, R.color.theme_onclick
            ) else ContextCompat.getColor(activity, R.color.theme_back)
        )
        holder.adapterTxt.text = txt
        // The VIP badge appears only on the last (add) item.
        holder.adapterVip.visibility =
            if (position == dataList.size - 1) View.VISIBLE else View.GONE
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val adapterBg: CardView = view.findViewById(R.id.cv_item_scrolling_bg)
        val adapterTxt: TextView = view.findViewById(R.id.tv_item_scrolling_txt)
        val adapterVip: ImageView = view.findViewById(R.id.iv_item_scrolling_vip)
    }
}
