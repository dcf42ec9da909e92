/*
 * Shows search keyword lists (saved and history items) and, while the shared search text is
 * non-blank, swaps them for a suggestion list. Text typed in the parent fragment reaches this
 * fragment through the searchQuery of SearchContainerViewModel, which is scoped to the parent.
 * fetchSuggestion asks viewModel for suggestions, and results return on suggestionSubject to
 * showSuggestion. Rx subscriptions and EventBus registration are set up in onResume and torn down
 * in onPause. Sticky holder events are forwarded to viewModel, and its added and removed results
 * update the adapter and send a Puree log event.
 */
package com.rensafen.mercari.mvvm.search

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cookpad.puree.Puree
import com.rensafen.mercari.ThisApplication
import com.rensafen.mercari.adapter.SearchSuggestionAdapter
import com.rensafen.mercari.fragment.BaseFragment
import com.rensafen.mercari.instantselling.reObserve
import com.rensafen.mercari.log.LogEvent
import com.rensafen.mercari.models.SearchKeys
import com.rensafen.mercari.models.search.SearchSection
import com.rensafen.mercari.mvvm.search.holder.KeysHolder
import com.rensafen.mercari.mvvm.search.holder.TrendKeysHolder
import com.rensafen.mercari.mvvm.search.item.HistoryItem
import com.rensafen.mercari.mvvm.search.item.SavedItem
import com.rensafen.mercari.mvvm.search.item.SearchListItem
import com.rensafen.mercari.search.SearchFrom
import com.rensafen.mercari.ui.DividerDecoration
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription
import uk.mercariapp.mercari.R

class SearchFragment : BaseFragment() {

  companion object {
    /**
     * from may be null and is stored as a Serializable under the "search_from" key.
     */
    fun newInstance(from: SearchFrom?): SearchFragment {
      val fragment = SearchFragment()
      val args = Bundle()
      args.putSerializable("search_from", from)
      fragment.arguments = args
      return fragment
    }
  }

  private lateinit var suggestionView: RecyclerView
  private lateinit var rvKeyWord: RecyclerView

  /**
   * Set to true when a suggestion request starts and back to false once showSuggestion handles the
   * result.
   */
  private var isFetchingSuggestion = false
  private lateinit var searchContainerViewModel: SearchContainerViewModel

  private val searchAdapter = SearchResultsAdapter()
  private val subscription = CompositeSubscription()

  /**
   * A single field instance, so the same observer object is passed each time onActivityCreated
   * runs.
   */
  private val observer = object : Observer<String> {

    override fun onChanged(value: String?) {
      onSearchTextChanged(value)
    }

    fun onSearchTextChanged(keyword: String?) {
      // Null becomes an empty string, so null and whitespace-only text both hide suggestions. For
      // example, "  " hides them and "bag" fetches them.
      val edKeyWord = keyword ?: ""
      if (edKeyWord.isBlank()) {
        hideSuggestion()
      } else {
        fetchSuggestion(edKeyWord)
      }
    }
  }

  lateinit var viewModel: SearchPresenter

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Needs an attached context. viewModel is never assigned in this class, so it must be set
    // before onResume; otherwise the lateinit read throws.
    ThisApplication.from(context!!).appComponent.inject(this)

    // Scoping to the parent means any fragment that asks the same parent gets this same instance.
    // This throws if the fragment is not nested in a parent fragment.
    searchContainerViewModel = ViewModelProviders.of(parentFragment!!).get(SearchContainerViewModel::class.java)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {
    val view = inflater.inflate(R.layout.fragment_search, container, false)

    setUpView(view)
    return view
  }

  private fun setUpView(view: View) {
    // This local shadows the field and is copied into it below.
    val rvKeyWord = view.findViewById<RecyclerView>(R.id.recycler_search_key_word).apply {
      layoutManager = LinearLayoutManager(context)
      adapter = searchAdapter
      addItemDecoration(DividerDecoration(context, (layoutManager as LinearLayoutManager).orientation,
          ContextCompat.getDrawable(context, R.drawable.search_divider)))
    }

    this.rvKeyWord = rvKeyWord
    // let returns it, so suggestionView holds the configured RecyclerView.
    suggestionView = view.findViewById<RecyclerView>(R.id.recycler_search_suggestion).let {
      it.layoutManager = LinearLayoutManager(it.context)
      it.adapter = SearchSuggestionAdapter()
      it.addItemDecoration(DividerDecoration(it.context, (it.layoutManager as LinearLayoutManager).orientation,
          ContextCompat.getDrawable(it.context, R.drawable.search_divider)))
      it
    }
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    // This fragment is the lifecycle owner, so the observer only receives updates while the
    // fragment is active.
    searchContainerViewModel.searchQuery.reObserve(this, observer)
  }

  override fun onResume() {
    super.onResume()
    EventBus.getDefault().register(this)
    // Subscribing before load() means results emitted by load already have subscribers attached.
    bindViewModel()
    viewModel.load()
  }

  fun bindViewModel() {

    // Each handler touches views, so emissions are moved to the main thread first.
    subscription.add(viewModel.savedSubject.observeOn(AndroidSchedulers.mainThread()).subscribe { updateRecentSearch(it) })
    subscription.add(viewModel.historySubject.observeOn(AndroidSchedulers.mainThread()).subscribe { initSearchRow(it) })
    subscription.add(viewModel.suggestionSubject.observeOn(AndroidSchedulers.mainThread()).subscribe { showSuggestion(it) })
    subscription.add(viewModel.itemsSubject.observeOn(AndroidSchedulers.mainThread()).subscribe { updateSavedSearch(it) })
    subscription.add(viewModel.addedSubject.observeOn(AndroidSchedulers.mainThread()).subscribe { removeRecentSearch(it) })
    subscription.add(viewModel.removedSubject.observeOn(AndroidSchedulers.mainThread()).subscribe { removeSavedSearch(it) })

  }

  override fun onPause() {
    EventBus.getDefault().unregister(this)
    // clear() unsubscribes all of them but keeps the composite usable. After unsubscribe(), the
    // adds made in the next onResume would be cancelled at once.
    subscription.clear()
    viewModel.dispose()
    super.onPause()
  }

  private fun fetchSuggestion(edKeyWord: String) {
    isFetchingSuggestion = true

    searchContainerViewModel.searchKeyWord(edKeyWord)

    viewModel.loadSuggestions(edKeyWord)
  }

  private fun hideSuggestion() {
    // Restores the keyword list and empties the suggestion adapter.
    suggestionView.visibility = View.GONE
    rvKeyWord.visibility = View.VISIBLE
    (suggestionView.adapter as? SearchSuggestionAdapter)?.clearItems()
  }

  private fun updateSavedSearch(list: List<SearchListItem>) = searchAdapter.setItems(list)
  private fun updateRecentSearch(list: List<SavedItem>) = searchAdapter.setSavedItems(list)
  private fun initSearchRow(list: List<HistoryItem>) = searchAdapter.setHistoryItems(list)

  private fun showSuggestion(list: List<SearchSection>) {
    // An empty result falls back to the keyword list rather than showing an empty suggestion view.
    if (list.isEmpty()) {
      suggestionView.visibility = View.GONE
      rvKeyWord.visibility = View.VISIBLE
    } else {
      (suggestionView.adapter as? SearchSuggestionAdapter)?.setItems(list)
      suggestionView.visibility = View.VISIBLE
      rvKeyWord.visibility = View.GONE
    }
    // Runs after every result, empty or not.
    searchContainerViewModel.replaceResultFocusKey("0")
    isFetchingSuggestion = false
  }

  /**
   * Sticky events posted before register() are still delivered. Removing the event stops it from
   * being delivered again at the next onResume registration.
   */
  @Subscribe(sticky = true)
  fun onClickRecentSearchRemove(event: KeysHolder) {
    EventBus.getDefault().removeStickyEvent(event)
    viewModel.addHistory(event.keys)
  }

  @Subscribe(sticky = true)
  fun onClickSavedSearchRemove(event: TrendKeysHolder) {
    EventBus.getDefault().removeStickyEvent(event)
    viewModel.removeHistory(event.keys)
  }

  /**
   * Driven by addedSubject. It updates the adapter and logs "search_history_delete".
   */
  fun removeRecentSearch(word: SearchKeys) {
    searchAdapter.addHistoryKeyword(word)
    Puree.send(LogEvent.newBuilder("search", "search_history_delete").send())
  }

  /**
   * Driven by removedSubject. It updates the adapter and logs "search_condition_delete".
   */
  fun removeSavedSearch(word: SearchKeys) {
    searchAdapter.addSavedKeyword(word)
    Puree.send(LogEvent.newBuilder("search", "search_condition_delete").send())
  }

}
