/*
 * Shows the fuel choices as rows and highlights the one stored as preferred. Each bind reads the
 * stored preference and compares its index in the fixed code array with the row position. It then
 * fills the label and loads a drawable named after the lowercased text. A click saves that row's
 * code and rebinds every row, so the highlight moves to the clicked row.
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

class RecyclerViewIntroCarbu(private val mList: ArrayList<CellModelSettingCarbu>) : RecyclerView.Adapter<RecyclerViewIntroCarbu.ViewHolder>() {

    var preferedGaz = ""
    /**
     * Row position indexes this array both for the highlight and for the saved value, so the model
     * list must keep its fuels in this same order. Rows past index 5 have no code here.
     */
    val dataEss = arrayOf("gazole", "sp98", "e10", "sp95", "gplc", "e85")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // inflates the cell layout
        // that is used to hold list item
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.cell_layout_intro_carburant, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val ct: Context = holder.itemView.context
        val data = mList[position]

        val pref = SharedPreference(ct)
        // The !! throws if the stored value comes back null, so a preference must exist before the
        // list binds.
        preferedGaz = pref.getValueString("preferedGaz")!!
        // For example, a stored "e10" gives index 2, so only the row at position 2 gets the
        // highlight color. A value missing from the array gives -1, and no row matches.
        if (findIndex(dataEss, preferedGaz) == position) {
            holder.cardBackground.setCardBackgroundColor(
                ContextCompat.getColor(ct, R.color.introCellColor))
        } else {
            holder.cardBackground.setCardBackgroundColor(
                ContextCompat.getColor(ct, R.color.transparent))
        }

        holder.caburantDescLabel.text  = data.carburantString
        // Locale.ROOT keeps lowercasing independent of the device language, so a label such as
        // "SP98" looks up the drawable "sp98".
        val img = ct.resources.getIdentifier(data.carburantString.lowercase(Locale.ROOT) , "drawable", ct.packageName)
        holder.carburantImage.setImageResource(img)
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
