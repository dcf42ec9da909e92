/*
 * Shows a paged list of the users who saved a product, with pull-to-refresh and taps that open
 * chat or a profile. onCreate injects dependencies, inflates the layout, gets the
 * ItemSavesViewModel, wires its LiveData to the list and refresh views, and only then asks it to
 * load saves for the product id taken from the launching intent. Paged users flow from the view
 * model's posts into ItemSavesAdapter, networkState feeds the adapter and error handling, and
 * refreshState drives the refresh spinner.
 */
package com.rensafen.mercari.feature.itemsaves.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.arch.paging.PagedList
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.support.v7.widget.LinearLayoutManager
import com.cookpad.puree.Puree
import com.rensafen.mercari.ThisApplication
import com.rensafen.mercari.activity.BaseActivity
import com.rensafen.mercari.activity.ProfileActivity
import com.rensafen.mercari.api.ErrorHandler
import com.rensafen.mercari.auth.Auth
import com.rensafen.mercari.chat.ChatActivity
import com.rensafen.mercari.feature.common.NetworkState
import com.rensafen.mercari.feature.common.ui.MercariDividerItemDecoration
import com.rensafen.mercari.feature.itemsaves.ItemSavesViewModel
import com.rensafen.mercari.feature.itemsaves.api.User
import com.rensafen.mercari.log.LogEvent
import com.rensafen.mercari.ui.EmptyRecyclerView
import com.rensafen.mercari.ui.GlideManagers
import com.rensafen.mercari.util.JsonUtils
import org.json.JSONObject
import javax.inject.Inject

class ItemSavesActivity : BaseActivity() {

    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory
    @Inject lateinit var auth: Auth
    @Inject lateinit var errorHandler: ErrorHandler

    /**
     * Read lazily from the extra that createIntent writes under PRODUCT_ID, so it is null if the
     * activity was started without that extra.
     */
    private val currentItemId by lazy {
        intent.getStringExtra(PRODUCT_ID)
    }

    private lateinit var itemSavesViewModel: ItemSavesViewModel

    /**
     * These lazy lookups only work after setContentView in onCreate; touching them earlier finds
     * no views.
     */
    private val saves_list_view by lazy { findViewById<EmptyRecyclerView>(uk.mercariapp.mercari.R.id.saves_list_view) }
    private val swipe_refresh_layout by lazy { findViewById<SwipeRefreshLayout>(uk.mercariapp.mercari.R.id.swipe_refresh_layout) }
    private val empty by lazy { findViewById<View>(uk.mercariapp.mercari.R.id.empty) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThisApplication.from(this).appComponent.inject(this)
        setContentView(uk.mercariapp.mercari.R.layout.activity_item_saves)
        itemSavesViewModel = ViewModelProviders.of(this, viewModelFactory).get(ItemSavesViewModel::class.java)

        // Both init methods use itemSavesViewModel, so they must follow its assignment; loading
        // starts only after the observers are in place.
        initAdapter()
        initSwipeToRefresh()
        itemSavesViewModel.showItemSaves(currentItemId)
    }

    /**
     * This is an observer for list of items in People who saved this item.
     */
    private class AdapterObserver(private val adapter: ItemSavesAdapter) : Observer<PagedList<User>> {
        /**
         * The list may be null, and it is passed to the adapter as is.
         */
        override fun onChanged(people: PagedList<User>?) {
            adapter.submitList(people)
        }
    }

    private fun initAdapter() {
        val context = this@ItemSavesActivity
        val layoutManager = LinearLayoutManager(context)
        with(saves_list_view) {
            this.layoutManager = layoutManager
            addItemDecoration(MercariDividerItemDecoration(context, layoutManager.orientation).apply {
                ContextCompat.getDrawable(context, uk.mercariapp.mercari.R.drawable.inbox_divider)?.let { setDrawable(it) }
            })
            setEmptyView(empty)
        }

        val adapter = ItemSavesAdapter(
            GlideManagers.with(this),
            null,
            onChatClick = { id ->
                if (!auth.isMe(id)) {
                    // The chat tap is ignored when the tapped id belongs to the signed-in user, so
                    // no event is logged and no chat opens for oneself.
                    Puree.send(LogEvent
                        .newBuilder("item_savers", "see_savers_chat_tap")
                        .prop(JSONObject().apply { JsonUtils.putOpt(this, "user_id", id) }.toString())
                        .send())

                    startActivity(ChatActivity.createIntent(this, currentItemId, id, true))
                }
            },
            onProfileClick = { id ->
                Puree.send(LogEvent
                    .newBuilder("item_savers", "see_savers_profile_tap")
                    .prop(JSONObject().apply { JsonUtils.putOpt(this, "user_id", id) }.toString())
                    .send())

                val intent = Intent(this, ProfileActivity::class.java)
                intent.putExtra("user_id", id)
                startActivity(intent)
            }
        )

        saves_list_view.adapter = adapter
        // Observers are bound to this activity's lifecycle, so updates stop when it is destroyed.
        itemSavesViewModel.posts.observe(this, AdapterObserver(adapter))
        itemSavesViewModel.networkState.observe(this@ItemSavesActivity, Observer { networkState ->
            adapter.setNetworkState(networkState)
            // Every state goes to the adapter, but only a state carrying a throwable also goes to
            // the error handler, together with its message.
            networkState?.throwable?.let {
                errorHandler.handleApiError(networkState.message, it, this@ItemSavesActivity)
            }
        })
    }

    private fun initSwipeToRefresh() {
        // The spinner shows only while refreshState equals LOADING; any other value, null
        // included, hides it.
        itemSavesViewModel.refreshState.observe(this, Observer { networkState ->
            swipe_refresh_layout.isRefreshing = networkState == NetworkState.LOADING
        })

        // A pull-to-refresh calls retry on the view model rather than calling showItemSaves again.
        swipe_refresh_layout.setOnRefreshListener { itemSavesViewModel.retry() }
    }

    companion object {
        /**
         * Shared key: createIntent writes the product id under it and currentItemId reads it back.
         */
        const val PRODUCT_ID = "ItemSavesActivity_PRODUCT_ID"

        @JvmStatic
        fun createIntent(context: Context, productId: String): Intent {
            val intent = Intent(context, ItemSavesActivity::class.java)
            intent.putExtra(PRODUCT_ID, productId)
            return intent
        }
    }
}
