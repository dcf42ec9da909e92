/*
 * Feeds a view pager two search tabs, items at position 0 and sellers at 1, both built with the
 * same optional SearchFrom.
 */
package com.rensafen.mercari.mvvm.search

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.rensafen.mercari.search.SearchFrom

class SearchPagerAdapter(fragmentManager: FragmentManager, val searchFrom: SearchFrom?): FragmentPagerAdapter(fragmentManager) {
    companion object {}

    /**
     * List order is tab order, so the order of the adds in init decides which tab comes first.
     */
    private val pages = ArrayList<PageMeta>(2)

    init {
        pages.add(PageMeta("Items") { SearchFragment.newInstance(searchFrom) })
        pages.add(PageMeta("Sellers") { PeopleSearchFragment.newInstance(searchFrom) })
    }

    override fun getItem(position: Int): Fragment {
        // Builds a new fragment on each call, and an index outside 0..1 throws.
        return pages[position].creator()
    }

    override fun getPageTitle(position: Int) = pages[position].title

    override fun getCount() = pages.size

    private class PageMeta(val title: String, val creator: () -> Fragment)
}
