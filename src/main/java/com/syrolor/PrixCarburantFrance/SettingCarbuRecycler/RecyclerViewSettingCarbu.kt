/*
 * Lists the fuels on the settings screen and highlights the currently preferred one. Every bind
 * rereads the stored preference, finds its index in the fixed code array and highlights the row
 * only when that index equals the row position. The label and a drawable named after the
 * lowercased label fill the rest of the row. A click stores that row's code and rebinds all rows
 * so the highlight follows the choice.
 */
package com.syrolor.PrixCarburantFrance.SettingCarbuRecycler

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.syrolor.PrixCarburantFrance.Helpers.SafeClickListener
import com.syrolor.PrixCarburantFrance.Helpers.SharedPreference
import com.syrolor.PrixCarburantFrance.R

import java.util.Locale

class RecyclerViewSettingCarbu(private val mList: ArrayList<CellModelSettingCarbu>) : RecyclerView.Adapter<RecyclerViewSettingCarbu.ViewHolder>() {

    var preferedGaz = ""
    /**
     * Position maps straight to a code here, so the model list must list fuels in this exact
     * order. A seventh row would have no entry.
     */
    val dataEss = arrayOf("gazole", "sp98", "e10", "sp95", "gplc", "e85")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // inflates the cell layout
        // that is used to hold list item
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.cell_layout_setting_carburant, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val ct: Context = holder.itemView.context
        val data = mList[position]

        val pref = SharedPreference(ct)
        // Reading the preference on each bind keeps every row in step with the last click. The !!
        // throws on a null value.
        preferedGaz = pref.getValueString("preferedGaz")!!
        // With "sp95" stored, the index is 3, so only position 3 is highlighted. An unknown value
        // gives -1 and leaves every row transparent.
        if (findIndex(dataEss, preferedGaz) == position) {
            holder.cardBackground.setCardBackgroundColor(
                ContextCompat.getColor(ct, R.color.backgroundColor))
        } else {
            holder.cardBackground.setCardBackgroundColor(
                ContextCompat.getColor(ct, R.color.transparent))
        }

        holder.caburantDescLabel.text  = data.carburantString
        val img = ct.resources.getIdentifier(data.carburantString.lowercase(Locale.ROOT) , "drawable", ct.packageName)
        holder.carburantImage.setImageResource(img)
        // The handler keeps the position of this bind. Because notifyDataSetChanged rebinds every
        // row, each handler is replaced with a current position after a click.
        holder.itemView.setSafeOnClickListener {
            pref.save("preferedGaz", dataEss[position])
            notifyDataSetChanged()
        }
    }
    override fun getItemCount(): Int {
        return mList.size
    }
    fun findIndex(arr: Array<String>, item: String) = arr.indexOf(item)

    class ViewHolder(ItemView: View) : RecyclerView.ViewHolder(ItemView) {

        val carburantImage: ImageView = itemView.findViewById(R.id.carburantImage)
        val caburantDescLabel: TextView = itemView.findViewById(R.id.caburantDescLabel)
        val cardBackground: CardView = itemView.findViewById(R.id.cardBackground)
    }

    fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
        val safeClickListener = SafeClickListener {
            onSafeClick(it)
        }
        setOnClickListener(safeClickListener)
    }

}
