/*
 * Fills a RecyclerView with service rows, one row for each model in the list. Each row inflates
 * the same cell layout. Binding looks up the model's image name as a drawable in the app package
 * and sets the label text. The list is read by position, and its size is the item count.
 */
package com.syrolor.PrixCarburantFrance.ServicesRecycler

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrolor.PrixCarburantFrance.R

class RecyclerViewServices(private val mList: ArrayList<CellModelServices>) : RecyclerView.Adapter<RecyclerViewServices.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // inflates the cell layout
        // that is used to hold list item
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.cell_layout_services, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val ct: Context = holder.itemView.context
        val data = mList[position]
        // The lookup happens on every bind, and the name must match a drawable's file name
        // exactly. If no drawable matches, getIdentifier returns 0.
        val img = ct.resources.getIdentifier(data.serviceImageString , "drawable", ct.packageName)
        holder.serviceImage.setImageResource(img)
        holder.serviceLabel.text  = data.serviceString
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    class ViewHolder(ItemView: View) : RecyclerView.ViewHolder(ItemView) {

        val serviceImage: ImageView = itemView.findViewById(R.id.serviceImage)
        val serviceLabel: TextView = itemView.findViewById(R.id.serviceLabel)

    }
}
