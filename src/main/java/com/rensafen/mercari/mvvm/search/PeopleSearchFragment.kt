/*
 * Shows people matching the search query held by the parent fragment's shared view model, as a
 * paged list with dividers, an empty-state text and pull to refresh. onCreate injects dependencies
 * and obtains two view models: one scoped to this fragment and one scoped to the parent.
 * onViewCreated builds the list and refresh views, and onActivityCreated then subscribes four
 * observers. These push query, page, network and refresh state into those views. Tapping a user
 * logs an event and opens that user's profile.
 */
package com.rensafen.mercari.mvvm.search

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.arch.paging.PagedList
import android.content.Intent
import android.os.Bundle
import android.support.text.emoji.widget.EmojiAppCompatTextView
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cookpad.puree.Puree
import com.rensafen.mercari.ThisApplication
import com.rensafen.mercari.ViewIds
import com.rensafen.mercari.activity.ProfileActivity
import com.rensafen.mercari.api.ErrorHandler
import com.rensafen.mercari.auth.Auth
import com.rensafen.mercari.feature.common.NetworkState
import com.rensafen.mercari.feature.common.ui.MercariDividerItemDecoration
import com.rensafen.mercari.fragment.BaseFragment
import com.rensafen.mercari.instantselling.reObserve
import com.rensafen.mercari.log.LogEvent
import com.rensafen.mercari.search.SearchFrom
import com.rensafen.mercari.ui.EmptyRecyclerView
import com.rensafen.mercari.ui.GlideManagers
import com.rensafen.mercari.ui.style.MercariSwipeRefreshLayoutView
import com.rensafen.mercari.util.JsonUtils
import com.rensafen.mercari.util.Strings
import uk.mercariapp.mercari.R
import org.json.JSONObject
import javax.inject.Inject

class PeopleSearchFragment : BaseFragment() {
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    @Inject
    lateinit var auth: Auth
    @Inject
    lateinit var errorHandler: ErrorHandler
    private lateinit var peopleSearchAdapter: PeopleSearchAdapter
    private lateinit var suggestionView: RecyclerView
    private lateinit var peopleSearchViewModel: PeopleSearchViewModel
    private lateinit var searchContainerViewModel: SearchContainerViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to run first, because viewModelFactory is a lateinit field that the next
        // statement reads.
        ThisApplication.from(context).appComponent.inject(this)
        peopleSearchViewModel = ViewModelProviders.of(
                this,
                viewModelFactory
        ).get(PeopleSearchViewModel::class.java)
        // Scoping to parentFragment makes this view model the same instance the parent and its
        // other children get, so query changes made there reach this fragment; the !! throws if
        // this fragment is not nested in another fragment.
        searchContainerViewModel = ViewModelProviders.of(parentFragment!!).get(
                SearchContainerViewModel::class.java
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_people_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observers are registered here and not in onCreate because they call view!! and
        // use suggestionView and peopleSearchAdapter. Those exist only after onViewCreated, which
        // runs before onActivityCreated.
        searchContainerViewModel.searchQuery.reObserve(this, queryObserver)
        peopleSearchViewModel.suggestions.reObserve(this, resultObserver)
        peopleSearchViewModel.networkState.reObserve(this, networkObserver)
        peopleSearchViewModel.refreshState.reObserve(this, dataRefreshObserver)
    }

    private fun setUpView() {
        // The click lambda receives the tapped user's id, sends a search_people_tap log event
        // carrying that id as a JSON property, then starts ProfileActivity with the same id under
        // the user_id extra.
        val adapter = PeopleSearchAdapter(
                GlideManagers.with(this)
        ) { userId: String ->
            val props = JSONObject()
            JsonUtils.putOpt(props, "user_id", userId)
            Puree.send(
                    LogEvent.newBuilder("search", "search_people_tap")
                            .prop(props.toString())
                            .send()
            )

            val intent = Intent(
                    context, ProfileActivity::class.java
            )
            intent.putExtra("user_id", userId)
            startActivity(intent)
        }
        // Kept in a field because the observers registered in onActivityCreated submit pages and
        // network state to this adapter.
        peopleSearchAdapter = adapter

        val recyclerView: EmptyRecyclerView = view!!.findViewById(ViewIds.Id.recycler_search_suggestion)

        val layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.layoutManager = layoutManager

        recyclerView.adapter = peopleSearchAdapter
        val suggestionDecorator = MercariDividerItemDecoration(
                recyclerView.context,
                layoutManager.orientation
        )
        ContextCompat.getDrawable(recyclerView.context, R.drawable.inbox_divider)?.let { drawable ->
            suggestionDecorator.setDrawable(drawable)
        }
        recyclerView.addItemDecoration(suggestionDecorator)
        val emptyTextView: EmojiAppCompatTextView = view!!.findViewById(ViewIds.Id.emptyBodyContainer)
        // The list shows this text view when the adapter has no items; queryObserver sets its
        // wording for each query.
        recyclerView.setEmptyView(emptyTextView)
        suggestionView = recyclerView

        val swipeRefreshLayout: MercariSwipeRefreshLayoutView = view!!.findViewById(ViewIds.Id.swipe_refresh_layout)
        // The swipe only asks the view model to refresh; the spinner is switched off later by
        // dataRefreshObserver when refreshState stops being loading.
        swipeRefreshLayout.setOnRefreshListener {
            peopleSearchViewModel.refresh()
        }
    }

    private val queryObserver: Observer<String> = object : Observer<String> {
        override fun onChanged(query: String?) {
            // When the view model reports that suggestions should be shown for this query, the
            // list is scrolled to the top and emptied with null so results for the previous query
            // don't stay visible while new pages load.
            if (peopleSearchViewModel.showPeopleSuggestions(query)) {
                suggestionView.scrollToPosition(0)
                peopleSearchAdapter.submitList(null)
            }
            // A blank query gets the prompt text; any other query gets the no-result text, with
            // the string argument formatted into it, ready for when the search returns nothing.
            if (Strings.isBlank(query)) {
                view!!.findViewById<EmojiAppCompatTextView>(ViewIds.Id.emptyBodyContainer).text =
                        getString(R.string.people_search_empty_body)
            } else {
                view!!.findViewById<EmojiAppCompatTextView>(ViewIds.Id.emptyBodyContainer).text =
                        getString(
                                R.string.people_search_no_result,
                                "\ud83e\udd37"
                        )
            }
        }
    }

    /**
     * Each new PagedList replaces the adapter's current list; a null value clears it.
     */
    private val resultObserver = Observer<PagedList<SearchSuggestionUser>?> { searchSuggestionUsers: PagedList<SearchSuggestionUser>? -> peopleSearchAdapter.submitList(searchSuggestionUsers) }

    private val networkObserver: Observer<NetworkState?> = object : Observer<NetworkState?> {
        override fun onChanged(t: NetworkState?) {
            peopleSearchAdapter.setNetworkState(t)
            // The adapter receives every state, null included, but the error handler runs only
            // when the state carries a throwable and baseActivity is not null, so nothing is shown
            // once the fragment has no host activity.
            if (t != null) {
                val error = t.throwable
                if (error != null) {
                    val activity = baseActivity
                    if (activity != null) {
                        errorHandler.handleApiError(t.message, error, activity)
                    }
                }
            }
        }
    }

    private val dataRefreshObserver = Observer<NetworkState?> { pagerState: NetworkState? ->
        val loading = pagerState == NetworkState.NetworkStates.loading
        view!!.findViewById<MercariSwipeRefreshLayoutView>(ViewIds.Id.swipe_refresh_layout).isRefreshing = loading
    }

    companion object {
        /**
         * Stores the origin under search_from as a serializable argument; a null origin is stored
         * as it is.
         */
        fun newInstance(from: SearchFrom?): PeopleSearchFragment {
            val fragment = PeopleSearchFragment()
            val args = Bundle()
            args.putSerializable("search_from", from)
            fragment.arguments = args
            return fragment
        }
    }
}
