/*
 * Shows a set of selectable cards and applies the tapped choice to MainActivity; `type` 0 handles
 * "tone" and any other value handles "muyu". Positions 0 and 1 are free. Any other position
 * requires MainApp.ISVIP, and otherwise opens PayActivity. An accepted tap writes the position to
 * the "data" preferences, copies it into mPlayNum or mFishNum, and calls startMediaPlay or
 * initMuyu. Binding reads the same preference key back to decide which card is highlighted, so the
 * stored value is the single record of the selection.
 */
package cn.peltevex.efish.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import cn.peltevex.efish.MainApp
import cn.peltevex.efish.R
import cn.peltevex.efish.activity.MainActivity
import cn.peltevex.efish.activity.PayActivity

/**
 * `dataList` entries are drawable ids shown only in the non-zero type; type 0 uses just the list
 * size and labels cards by number.
 */
class ModelAdapter(
    private val dataList: ArrayList<Int>,
    private val activity: MainActivity,
    private val type: Int
) :
    RecyclerView.Adapter<ModelAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.fruit_tone, parent, false)
        val viewHolder = ViewHolder(view)
        viewHolder.adapterCv.setOnClickListener {
            val position = viewHolder.adapterPosition
            // With ISVIP false, tapping position 2 returns early, so the stored selection and the
            // activity stay unchanged; positions 0 and 1 always fall through.
            if (position != 0 && position != 1) {
                if (!MainApp.ISVIP) {
                    activity.startActivity(Intent(activity, PayActivity::class.java))
                    return@setOnClickListener
                }
            }
            // The key is written before the refresh at the end, because onBindViewHolder reads it
            // back to pick the highlighted card.
            val preferences = activity.getSharedPreferences("data", Context.MODE_PRIVATE)
            val editor = preferences.edit()
            if (type == 0) {
                editor.putInt("tone", position)
                editor.apply()
                activity.mPlayNum = position
                activity.startMediaPlay(position)
            } else {
                editor.putInt("muyu", position)
                editor.apply()
                activity.mFishNum = position
                activity.initMuyu(position)
            }
            // Rebinds every card so the highlight follows the newly stored position.
            notifyDataSetChanged()
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val dataId = dataList[position]
        val preferences = activity.getSharedPreferences("data", Context.MODE_PRIVATE)
        if (type == 0) {
            // A missing key reads as 0, so the first card is highlighted until a choice is saved.
            if (position == preferences.getInt("tone", 0)) {
                holder.adapterCv.setCardBackgroundColor(activity.getColor(R.color.theme_onclick))
            }
            holder.adapterTv.visibility = View.VISIBLE
            holder.adapterIv.visibility = View.GONE
            // Labels are 1-based: position 0 shows "1".
            holder.adapterTv.text = (position + 1).toString()
        } else {
            if (position == preferences.getInt("muyu", 0)) {
                holder.adapterCv.setCardBackgroundColor(activity.getColor(R.color.theme_onclick))
            }
            holder.adapterTv.visibility = View.GONE
            holder.adapterIv.visibility = View.VISIBLE
            holder.adapterIv.setImageResource(dataId)
        }
        // The badge mirrors the click gate: hidden exactly on the two free positions.
        holder.adapterVip.visibility =
            if (position == 0 || position == 1) View.GONE else View.VISIBLE
        // Keeps this holder out of the recycle pool, so each card keeps its own bound state.
        holder.setIsRecyclable(false)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val adapterCv: CardView = view.findViewById(R.id.cv_tone)
        val adapterTv: TextView = view.findViewById(R.id.tv_tone)
        val adapterIv: ImageView = view.findViewById(R.id.iv_tone)
        val adapterVip: ImageView = view.findViewById(R.id.iv_item_tone_vip)
    }
}
