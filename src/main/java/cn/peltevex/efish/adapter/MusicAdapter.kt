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

/**
 * Single-selection list: the chosen entry is the one whose oncheck flag is true.
 */
class MusicAdapter(val fruitList: ArrayList<FruitMusicList>, val context: MainActivity) :
    RecyclerView.Adapter<MusicAdapter.ViewHolder>() {

    override fun  onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.fruit_music, parent, false)
        val viewHolder =  ViewHolder(view)
        viewHolder.adapBa.setOnClickListener {
            val position = viewHolder.adapterPosition
            val fruit = fruitList[position]
            // Clear every flag before setting the tapped one, so at most one entry stays checked.
            for (i in 0 until fruitList.size) {
                fruitList[i].oncheck = false
            }
            fruit.oncheck = true
            notifyDataSetChanged()
            // Playback starts after the refresh, using the entry's id and display name.
            context.startMusic(fruit.url, fruit.name)
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val fruit = fruitList[position]
        // Only the checked style is applied here.
        if(fruit.oncheck){
            holder.adapIv.setImageResource(R.drawable.pitchon)
            holder.adapTv.setTextColor(context.getColor(R.color.theme))
        }
        holder.adapTv.text = fruit.name
        // Holders of this adapter are kept out of the recycle pool.
        holder.setIsRecyclable(false)
    }

    override fun getItemCount() = fruitList.size

    inner class ViewHolder(view:View) : RecyclerView.ViewHolder(view) {

        val adapBa = view.findViewById<LinearLayout>(R.id.ly_musicba)
        val adapIv = view.findViewById<ImageView>(R.id.iv_musicon)
        val adapTv = view.findViewById<TextView>(R.id.tv_musicname)

    }

}
