/*
 * Adapter that shows a list of day and opening-hours pairs in a RecyclerView. Each row is inflated
 * from the hours cell layout. Its ViewHolder looks up the two labels and the separator once.
 * Binding then copies the CellModelHoraire at the row's position into those views.
 */
package com.syrolor.PrixCarburantFrance.HoraireRecycler

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrolor.PrixCarburantFrance.R

class RecyclerViewHoraire(private val mList : ArrayList<CellModelHoraire>) : RecyclerView.Adapter<RecyclerViewHoraire.ViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val cellLayout = LayoutInflater.from(parent.context).inflate(R.layout.cell_layout_horaires, parent, false)

        return ViewHolder((cellLayout))

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val ItemsModel : CellModelHoraire = mList[position]
        holder.dayLabel.text = ItemsModel.dayLabel
        holder.horairesLabel.text = ItemsModel.horairesLabel

        // Rows are recycled, so the separator visibility is set in both branches. Only the row at
        // index 6, the seventh, hides it; with a seven-entry list, the last row shows no
        // separator.
        if ( position == 6 ){
            holder.cellSepatator.visibility = View.GONE
        } else {
            holder.cellSepatator.visibility = View.VISIBLE
        }

    }

    override fun getItemCount(): Int {
        return mList.size
    }

    class ViewHolder(ItemView : View) : RecyclerView.ViewHolder(ItemView){
        val dayLabel: TextView = itemView.findViewById(R.id.dayLabel)
        val horairesLabel: TextView = itemView.findViewById(R.id.horairesLabel)
        val cellSepatator : View = itemView.findViewById(R.id.separatorView)
    }
}
