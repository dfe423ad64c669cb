/*
 * Lists FruitMusicList entries with single selection driven by each entry's `oncheck` flag. A tap
 * clears the flag on every entry, sets it on the tapped one, refreshes, then asks MainActivity to
 * play that entry's resource. Binding styles only the checked entries.
 */
package cn.peltevex.efish.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.peltevex.efish.FruitMusicList
import cn.peltevex.efish.R
import cn.peltevex.efish.activity.MainActivity

class MusicAdapter(val fruitList: ArrayList<FruitMusicList>, val activity: MainActivity) :
    RecyclerView.Adapter<MusicAdapter.ViewHolder>() {

    override fun  onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.fruit_music, parent, false)
        val viewHolder =  ViewHolder(view)
        viewHolder.adapterBg.setOnClickListener {
            // The position is read at click time rather than captured at creation, so it reflects
            // the item's current place in the list.
            val position = viewHolder.adapterPosition
            val fruit = fruitList[position]
            // Clearing all flags first keeps at most one entry checked after the tap.
            for (i in 0 until fruitList.size) {
                fruitList[i].oncheck = false
            }
            fruit.oncheck = true
            notifyDataSetChanged()
            // Playback starts after the refresh, using the entry's raw resource id and name.
            activity.startMusic(fruit.id, fruit.name)
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val fruit = fruitList[position]
        // Unchecked entries get no setter call, so they show the layout's default icon and text
        // colour.
        if(fruit.oncheck){
            holder.adapterIv.setImageResource(R.drawable.pitchon)
            holder.adapterTv.setTextColor(activity.getColor(R.color.theme))
        }
        holder.adapterTv.text = fruit.name
        holder.setIsRecyclable(false)
    }

    override fun getItemCount() = fruitList.size

    inner class ViewHolder(view:View) : RecyclerView.ViewHolder(view) {

        val adapterBg = view.findViewById<LinearLayout>(R.id.ly_musicba)
        val adapterIv = view.findViewById<ImageView>(R.id.iv_musicon)
        val adapterTv = view.findViewById<TextView>(R.id.tv_musicname)

    }

}
