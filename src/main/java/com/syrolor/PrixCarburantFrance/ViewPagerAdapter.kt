/*
 * Shows one vertical list per pager page. Each inner list in data becomes one page, and binding a
 * page builds a fresh RecyclerViewList over that inner list.
 */
package com.syrolor.PrixCarburantFrance

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syrolor.PrixCarburantFrance.ListRecycler.CellModelList
import com.syrolor.PrixCarburantFrance.ListRecycler.RecyclerViewList

class ViewPagerAdapter(
    private val data: List<ArrayList<CellModelList>>
) :
    RecyclerView.Adapter<ViewPagerAdapter.PagerViewHolder>() {

    inner class PagerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val recyclerview:RecyclerView =
            itemView.findViewById(R.id.recyclerview);

        /**
         * A new layout manager and adapter are set on each bind, so a page view reused for another
         * position shows only the new inner list.
         */
        fun bind(data: ArrayList<CellModelList>) {
            val adapter = RecyclerViewList(data)
            recyclerview.layoutManager= LinearLayoutManager(recyclerview.context,LinearLayoutManager.VERTICAL,false)
            recyclerview.adapter=adapter
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PagerViewHolder {
        // Inflate the layout you defined for the ViewPager items
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.view_pager, parent, false)
        return PagerViewHolder(view)
    }

    /**
     * One page per inner list: an empty outer list shows no pages, while an empty inner list still
     * gives a page with no rows.
     */
    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: PagerViewHolder, position: Int) {

        holder.bind(data[position])

    }

}
