package com.syrolor.PrixCarburantFrance.CarbuRecycler

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrolor.PrixCarburantFrance.R

/**
 * The adapter keeps the given list, so changes to it need a matching notify call before the next
 * bind.
 */
class RecyclerViewCarbu(private val mList: ArrayList<CellModelCarbu>) : RecyclerView.Adapter<RecyclerViewCarbu.ViewHolder>() {

    // create new views
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // inflates the cell_layout_carburant.xml
        // and returns it as part of a viewHolder
        val adapterLayout = LayoutInflater.from(parent.context).inflate(R.layout.cell_layout_carburant, parent, false)
        return ViewHolder(adapterLayout)
    }

    // binds the data to the views of each cell; the image is the drawable named after the fuel
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val context = holder.itemView.context
        val carburantList: CellModelCarbu = mList[position]
        holder.caburantDescLabel.text = carburantList.carburantString
        // The price text is shown as given, with the euro sign appended: "1.789" becomes "1.789€".
        holder.caburantPrixLabel.text = carburantList.caburantPrixLabel + "€"
        val resources: Resources = context.resources

        // getIdentifier returns 0 when no drawable matches the lowercased fuel name, e.g. "Gazole"
        // looks up "gazole".
        val resourceId: Int = resources.getIdentifier(carburantList.carburantString.lowercase(), "drawable", context.packageName)
        holder.carburantImage.setImageResource(resourceId)
    }


    // return the number of the items in the list
    override fun getItemCount(): Int {
        return mList.size
    }


    // holds the view
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        // views of one cell
        val carburantImage: ImageView = itemView.findViewById(R.id.carburantImage)
        val caburantDescLabel: TextView = itemView.findViewById(R.id.caburantDescLabel)
        val caburantPrixLabel: TextView = itemView.findViewById(R.id.caburantPrixLabel)
    }
}
