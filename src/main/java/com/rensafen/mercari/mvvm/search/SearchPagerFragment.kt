/*
 * Hosts the search screen: a tabbed pager of search panes plus a search box that lives in the
 * options menu's action view. Text typed in the box flows through an Rx pipeline into
 * SearchContainerViewModel. Submitting from the keyboard, or clicks that child views post as
 * sticky EventBus events, all funnel into moveToSearchResult. That method either updates or pushes
 * a SearchResultFragment in the parent navigation stack, or starts SearchResultActivity when there
 * is no such parent. The searchKeys field is the shared state: it is seeded from arguments or
 * saved state, shown in the box when the menu is built, and rebuilt on submit and on save.
 */
package com.rensafen.mercari.mvvm.search

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.text.InputType
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import com.jakewharton.rxbinding2.support.design.widget.RxTabLayout
import com.jakewharton.rxbinding2.widget.RxTextView
import com.rensafen.mercari.ViewIds
import com.rensafen.mercari.activity.SavedSearchEditActivity
import com.rensafen.mercari.activity.SearchResultActivity
import com.rensafen.mercari.feature.searchresult.SearchResultFragment
import com.rensafen.mercari.fragment.BaseFragment
import com.rensafen.mercari.fragment.NavigationControllerFragment
import com.rensafen.mercari.models.PascalSearchData
import com.rensafen.mercari.models.SearchKeys
import com.rensafen.mercari.mvvm.search.holder.EmptyHolder
import com.rensafen.mercari.mvvm.search.holder.EmptyTrendHolder
import com.rensafen.mercari.mvvm.search.holder.HistoryKeysHolder
import com.rensafen.mercari.mvvm.search.holder.PendingKeysHolder
import com.rensafen.mercari.mvvm.search.holder.SavedKeysHolder
import com.rensafen.mercari.mvvm.search.holder.SuggestionSearchEvent
import com.rensafen.mercari.mvvm.search.holder.TrendResultHolder
import com.rensafen.mercari.mvvm.search.recent.RecentSearchListFragment
import com.rensafen.mercari.mvvm.search.saved.SavedSearchListFragment
import com.rensafen.mercari.search.KeyboardVisibilityProvider
import com.rensafen.mercari.search.SearchFrom
import com.rensafen.mercari.ui.AutoCompleteTextView
import com.rensafen.mercari.ui.bottomnavigation.NavigationHost
import com.rensafen.mercari.ui.hashtag.HashtagHelper
import com.rensafen.mercari.util.DialogUtil
import android.text.TextUtils
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import uk.mercariapp.mercari.R

class SearchPagerFragment : BaseFragment(), NavigationHost {

    /**
     * Built in setUpSearchToolbar from the menu action view, so it stays null until
     * onCreateOptionsMenu runs.
     */
    private var searchBox: AutoCompleteTextView? = null
    private var tabLayout: TabLayout? = null
    private var searchClear: View? = null

    /**
     * Seeded from the arguments and overwritten in onPause with the current keyboard visibility.
     * setUpSearchToolbar uses it to reopen the keyboard, and moveToSearchResult reports it as
     * tappedSearchBar.
     */
    private var toShowKeyboard: Boolean = false
    /**
     * Keys of the current search. updateSearchBoxText shows them, and getUpdatedSearchKeys reads
     * their category when the screen was opened from a search result.
     */
    private var searchKeys: SearchKeys? = null
    private lateinit var searchContainerViewModel: SearchContainerViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before the menu is built, because updateSearchBoxText reads the restored keys.
        restoreSearchKeys(savedInstanceState)
        arguments?.let {
            toShowKeyboard = it.getBoolean(KEY_SHOW_KEYBOARD)
        }

        searchContainerViewModel = ViewModelProviders.of(this).get(SearchContainerViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_search_pager, container, false)
        val viewPager: ViewPager = view.findViewById(ViewIds.Id.viewpager) as ViewPager
        tabLayout = view.findViewById(ViewIds.Id.tabs) as TabLayout?
        setupViewPager(viewPager)
        tabLayout?.apply {
            setupWithViewPager(viewPager)
            // skip(1) drops the emission RxTabLayout makes for the already-selected tab at
            // subscription time; AutoDispose ends the stream with the fragment's lifecycle.
            RxTabLayout.selections(this).skip(1)
                    .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this@SearchPagerFragment)))
                    .subscribe { }
        }
        return view
    }

    private fun setupViewPager(viewPager: ViewPager) {
        // The adapter gets the origin, so the tabs can differ by entry point.
        val adapter = SearchPagerAdapter(childFragmentManager, getSearchFrom())
        viewPager.adapter = adapter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Enables onCreateOptionsMenu, which is where the search box is created.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.search_fragment, menu)

        // The search box lives in the menu item's action view, not in the fragment layout.
        menu?.findItem(R.id.search_boxAction)?.actionView?.let { setUpSearchToolbar(it) }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onResume() {
        super.onResume()
        // Registering here delivers any sticky events posted while this screen was paused; onPause
        // unregisters them again.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        EventBus.getDefault().unregister(this)

        // Hides the soft keyboard of whatever view has focus, so it does not stay open over the
        // next screen.
        val activity = this.activity
        activity?.let {
            val focus = it.currentFocus
            if (focus != null) {
                val imm = it.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.hideSoftInputFromWindow(focus.windowToken, 0)
            }
        }
        // Records whether the keyboard was visible, so it is shown again when the menu is rebuilt
        // on return.
        val searchActivity = getActivity() as? KeyboardVisibilityProvider
        searchActivity?.let {
            toShowKeyboard = it.isKeyboardVisible()
        }
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Keys are rebuilt from the trimmed box text, so an edited but unsubmitted query survives
        // recreation under "search_keys", which restoreSearchKeys reads back.
        searchKeys = getUpdatedSearchKeys(searchBox?.editableText?.toString()?.trim())
        outState.putSerializable("search_keys", searchKeys)
        super.onSaveInstanceState(outState)
    }

    override fun attachToolbar(toolbar: Toolbar?) {
        toolbar?.title = null
        toolbar?.findViewById<View>(R.id.toolbar_nav_icon)?.visibility = View.GONE
        activity?.findViewById<View>(R.id.toolbar_title)?.visibility = View.GONE

        baseActivity.supportActionBar?.let {
            // The up arrow is shown for every origin except the explore tab.
            it.setDisplayHomeAsUpEnabled(getSearchFrom() != SearchFrom.EXPLORE_TAB)
        }
        activity?.findViewById<View>(R.id.toolbar_logo)?.visibility = View.GONE
    }

    override fun isBottomBarShown(): Boolean = false

    override fun isToolbarShown(): Boolean = false

    override fun isSwipeEnabled(): Boolean = false

    /**
     * Arguments give the first value; saved state overrides it only when it holds a SearchKeys. A
     * null there keeps the argument keys.
     */
    private fun restoreSearchKeys(savedInstanceState: Bundle?) {
        arguments?.let {
            searchKeys = it.getSerializable("search_keys") as? SearchKeys
        }
        savedInstanceState?.let {
            val keys = it.getSerializable("search_keys") as? SearchKeys
            searchKeys = keys ?: searchKeys
        }
    }

    /**
     * Falls back to UNKNOWN when there are no arguments or "search_from" is missing or of another
     * type.
     */
    private fun getSearchFrom(): SearchFrom {
        arguments?.let {
            val from = it.getSerializable("search_from") as? SearchFrom
            return from ?: SearchFrom.UNKNOWN
        }
        return SearchFrom.UNKNOWN
    }

    private fun setUpSearchToolbar(v: View) {
        searchClear = v.findViewById(R.id.search_clear)
        searchClear?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Clearing the text triggers the textChanges stream below, which then hides this
                // button.
                searchBox?.setText("")
            }
        })
        searchBox = v.findViewById(R.id.search_box) as AutoCompleteTextView?
        searchBox?.apply {
            // Clear-button visibility uses the untrimmed text, so a single space still shows it.
            // The trim runs before distinctUntilChanged, so typing "shoe " after "shoe" does not
            // push a new value to the view model.
            RxTextView.textChanges(this).map(Function<Any, String> { it.toString() })
                    .doOnNext(Consumer<String> { s ->
                        if (s.length == 0) {
                            searchClear?.visibility = View.INVISIBLE
                        } else {
                            searchClear?.visibility = View.VISIBLE
                        }
                    }).map(Function<String, String> { it.trim() }).doOnComplete(Action {
                    }).distinctUntilChanged().observeOn(AndroidSchedulers.from(Looper.getMainLooper(), true))
                    .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this@SearchPagerFragment)))
                    .subscribe {
                        // Only trimmed, changed text reaches the view model, on the main thread.
                        searchContainerViewModel.searchText().setValue(it)
                    }

            // Each IME action submits the box's current untrimmed text; the action type is
            // ignored. This subscription lasts until ON_DESTROY.
            RxTextView.editorActions(this).map(Function<Any, String> { text.toString() })
                    .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this@SearchPagerFragment, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(Consumer<String> { tag ->
                tabLayout?.let { tabLayout ->
                    tabLayout.getTabAt(tabLayout.selectedTabPosition)?.let {
                        // Behaviour is chosen by the selected tab's visible label, so the
                        // comparisons below depend on those exact strings.
                        val tabText = it.text
                        // Items tab: an empty box does nothing; otherwise the search is run, and
                        // the new keys are stored for later saves and category carry-over.
                        if (tabText == "Items") {
                            if (!TextUtils.isEmpty(tag)) {
                                val updatedSearchKeys = getUpdatedSearchKeys(tag)
                                moveToSearchResult(updatedSearchKeys, updatedSearchKeys.searchType, false, toShowKeyboard)
                                searchKeys = updatedSearchKeys
                            }
                        } else if (tabText == "Sellers") {
                            val activity = activity
                            if (activity != null) {
                                val focus = activity.currentFocus
                                if (focus != null) {
                                    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                                    imm?.hideSoftInputFromWindow(focus.windowToken, 0)
                                }
                            }
                        }
                    }
                }
            })
        }

        // Plain text input with sentence capitalization
        searchBox?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES

        // Fills the box from searchKeys before the keyboard is requested, so the cursor lands at
        // the end of the restored text.
        updateSearchBoxText()
        if (toShowKeyboard) {
            searchBox?.apply {
                // Both focus calls are made so the box holds focus in both normal and touch mode
                // before the keyboard is forced up.
                requestFocus()
                requestFocusFromTouch()
                val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                // Toggling would hide a keyboard already up for a search box.
                if (inputManager?.isAcceptingText != true) inputManager?.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
            }
        }
    }

    // Event Bus related functions
    @Subscribe(sticky = true)
    fun onClickRecentSearch(event: PendingKeysHolder) {
        // Each sticky handler removes its event first, so re-registering in onResume does not
        // replay the same click.
        EventBus.getDefault().removeStickyEvent(event)

        // The type is set on the keys and also passed on as the tracking search type.
        event.keys.searchType = "recent_search"

        moveToSearchResult(event.keys, "recent_search", false, toShowKeyboard)
    }

    @Subscribe(sticky = true)
    fun onClickSavedSearch(event: HistoryKeysHolder) {
        EventBus.getDefault().removeStickyEvent(event)

        event.keys.searchType = "saved_search"

        moveToSearchResult(event.keys, "saved_search", false, toShowKeyboard)
    }

    @Subscribe(sticky = true)
    fun onClickSavedEdit(event: SavedKeysHolder) {
        EventBus.getDefault().removeStickyEvent(event)
        val keys = event.keys
        // Editing is refused with an error dialog only when name, both send flags and frequency
        // are all empty; if any one is set, the edit screen opens.
        if (TextUtils.isEmpty(keys.name)
                && TextUtils.isEmpty(keys.email_send_flag)
                && TextUtils.isEmpty(keys.push_send_flag)
                && TextUtils.isEmpty(keys.frequency)) {
            DialogUtil.showMessageDialog(baseActivity, null, getString(R.string.SearchActivity_edit_notifications_error_message))
        } else {
            startActivity(SavedSearchEditActivity.createIntent(baseActivity, keys))
        }
    }

    @Subscribe(sticky = true)
    fun onTrendingKeywordClick(event: TrendResultHolder) {
        EventBus.getDefault().removeStickyEvent(event)

        // A trending keyword starts a fresh search with no category or other filters.
        val keys = SearchKeys()
        keys.keyword = (event.keyword.title)
        keys.searchType = "trending_keywords"

        moveToSearchResult(keys, "trending_keywords", false, toShowKeyboard)
    }

    @Subscribe(sticky = true)
    fun onClickSavedSeeAll(event: EmptyTrendHolder) {
        EventBus.getDefault().removeStickyEvent(event)
        (parentFragment as? NavigationControllerFragment)?.addFragment(SavedSearchListFragment.newInstance())
    }

    @Subscribe(sticky = true)
    fun onClickRecentSeeAll(event: EmptyHolder) {
        EventBus.getDefault().removeStickyEvent(event)
        (parentFragment as? NavigationControllerFragment)?.addFragment(RecentSearchListFragment.newInstance())
    }

    @Subscribe(sticky = true)
    fun onClickSearchSuggestion(event: SuggestionSearchEvent) {
        EventBus.getDefault().removeStickyEvent(event)

        val keyword = event.searchWord
        val keys = SearchKeys()
        keys.keyword = keyword.title

        val params = keyword.searchParams

        // Only the first category in the suggestion's params is applied; with none, the keys carry
        // no category.
        params.firstItemCategory()?.let {
            keys.categoryId = it.id.toString()
            keys.categoryName = it.name
        }

        // For example, a suggestion titled "#vintage" becomes "hash_tag" if HashtagHelper reports
        // it as a hashtag; plain words become "keyword".
        keys.searchType = if (HashtagHelper.createWithoutListener().isHashtag(keys.keyword)) "hash_tag" else "keyword"

        // Marks the suggestion type in the view model before navigating, because
        // moveToSearchResult reads suggestionType() when it builds the result.
        searchContainerViewModel.updateSuggestionType("1")

        // Only the suggestion path passes suggest = true.
        moveToSearchResult(keys, keys.searchType, true, toShowKeyboard)
    }

    // move action
    private fun moveToSearchResult(keys: SearchKeys, searchType: String, suggest: Boolean, tappedSearchBar: Boolean) {
        // Bundles tracking data for the result screen; frame and searchFrom both get the origin's
        // toString().
        val pascalData = PascalSearchData()
        pascalData.setPascalSearchType(searchType)
        pascalData.setPascalSuggest(searchContainerViewModel.pascalSuggest())
        pascalData.setSuggest(suggest)
        pascalData.setTappedSearchBar(tappedSearchBar)
        val argument: String = getSearchFrom().toString()
        pascalData.setFrame(argument)
        pascalData.setSearchFrom(argument)
        (parentFragment as? NavigationControllerFragment)?.let {
            // When opened from a result screen, this page is popped and the result screen below is
            // updated in place, instead of stacking a new one. The update happens only if the new
            // top is a SearchResultFragment.
            if (getSearchFrom() === SearchFrom.SEARCH_RESULT) {
                it.popBackStack()
                val topFragment = it.topFragment
                if (topFragment is SearchResultFragment) {
                    topFragment.updateSearchState(keys, searchContainerViewModel.suggestionType(), pascalData)
                }
            } else {
                it.addFragment(SearchResultFragment.newInstance(keys, searchContainerViewModel.suggestionType(), pascalData))
            }
        } ?: run {
            // With no navigation parent, the same data goes to a new SearchResultActivity; the
            // suggestion type from the view model is not passed this way.
            startActivity(SearchResultActivity.SearchResultIntentBuilder(baseActivity)
                    .setSearchKeys(keys)
                    .setPascalSearchType(pascalData.getPascalSearchType())
                    .setSuggest(pascalData.isSuggest())
                    .setPascalSuggest(pascalData.getPascalSuggest())
                    .setSearchFrom(getSearchFrom().toString())
                    .setTappedSearchBar(pascalData.isTappedSearchBar())
                    .build())
        }
    }

    private fun getUpdatedSearchKeys(keyword: String?): SearchKeys {
        val searchKeys = SearchKeys()
        // A null keyword becomes empty, so the result always has a keyword string.
        searchKeys.keyword = keyword ?: ""
        searchKeys.searchType = if (HashtagHelper.createWithoutListener().isHashtag(searchKeys.keyword)) "hash_tag" else "keyword"
        // Category is copied from the current keys only when the screen came from a search result.
        // For example, with keys {categoryName "Shoes"} from SEARCH_RESULT, submitting "red" gives
        // {keyword "red", categoryName "Shoes"}; from any other origin the category is dropped.
        if(this.searchKeys != null && getSearchFrom() == SearchFrom.SEARCH_RESULT) {
            if (this.searchKeys?.categoryId != null) {
                searchKeys.categoryId = this.searchKeys?.categoryId
            }
            if (this.searchKeys?.categoryName != null) {
                searchKeys.categoryName = this.searchKeys?.categoryName
            }
        }
        return searchKeys
    }

    private fun updateSearchBoxText() {
        searchKeys?.let {
            // With no keyword but a category, the hint names the category, e.g. "Search in Shoes".
            if (TextUtils.isEmpty(it.keyword) && !TextUtils.isEmpty(it.categoryName)) {
                searchBox?.hint = "Search in ${it.categoryName}"
                searchBox?.setText("")
            }
            // The keyword is set in every case, and the cursor then moves to the end of the text:
            // for "bag" the selection is 3.
            searchBox?.setText(it.keyword)
            searchBox?.setSelection(searchBox?.text?.length ?: 0)
        }
    }

    companion object INSTANCE {
        /**
         * Argument key for the initial keyboard flag; the origin and keys use the literal keys
         * "search_from" and "search_keys".
         */
        private const val KEY_SHOW_KEYBOARD = "KEY_SHOW_KEYBOARD"

        @JvmStatic
        fun newInstance(searchFrom: SearchFrom, searchKeys: SearchKeys?, showKeyboard: Boolean): SearchPagerFragment {
            val searchPagerFragment = SearchPagerFragment()
            val arguments = Bundle()
            arguments.putSerializable("search_from", searchFrom)
            arguments.putSerializable("search_keys", searchKeys)
            arguments.putBoolean(KEY_SHOW_KEYBOARD, showKeyboard)
            searchPagerFragment.arguments = arguments
            return searchPagerFragment
        }
    }
}
