/*
 * Opens the conversation for one instant offer. onCreate either opens the offer id from the intent
 * or watches the repository's offer list until a pending offer appears. open loads that offer on
 * the io scheduler and saves a conversation built from it, and show receives both on the main
 * thread. show builds the view model through a factory, attaches the list adapter and the options
 * observer to its live data, and sets the conversation id last. The load subscription lives in
 * disposables and is cleared in onDestroy.
 */
package com.rensafen.mercari.instantselling.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.rensafen.mercari.activity.BaseActivity
import com.rensafen.mercari.instantselling.ServiceLocator
import com.rensafen.mercari.instantselling.data.InstantOffersObserver
import com.rensafen.mercari.instantselling.data.model.Conversation
import com.rensafen.mercari.instantselling.data.model.InstantOffer
import com.rensafen.mercari.instantselling.data.resource.ContextAnalyticsLogger
import com.rensafen.mercari.instantselling.data.source.GroupMessageSource
import com.rensafen.mercari.instantselling.data.source.InstantSellingRepository
import com.rensafen.mercari.instantselling.data.statemachine.CoroutineContextProvider
import com.rensafen.mercari.instantselling.data.statemachine.MessagePacket
import com.rensafen.mercari.ui.GlideManagers
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import okio.Okio
import timber.log.Timber
import uk.mercariapp.mercari.R

/**
 * The instant-selling conversation about one offer (EXTRA_OFFER_ID, else the newest pending
 * offer): the bot's and the server's messages, and the answers the user may pick.
 */
class InstantSellingActivity : BaseActivity() {

    lateinit var actionViewModel: InstantSellingViewModel

    /**
     * Being lazy, the locator is fetched on first use in onCreate instead of while the activity is
     * constructed.
     */
    private val locator by lazy { ServiceLocator.instance(this) }
    private val repository by lazy { locator.getRepository(InstantSellingRepository.Type.INSTANT_SALE) }
    private val disposables = CompositeDisposable()
    /**
     * Null until an id is known. open sets it, and the offer-list observer checks it so that it
     * opens an offer only once.
     */
    private var offerId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_instant_selling)
        lifecycle.addObserver(InstantOffersObserver(repository))
        offerId = intent.getStringExtra(EXTRA_OFFER_ID)
        // let returns Unit when an id is present, so the elvis branch runs only when the id is
        // null. In that case each emitted list is searched for the first "pending" offer. Once
        // open has set offerId, later lists are skipped. A null list, an empty list or a list with
        // no pending offer opens nothing.
        offerId?.let { open(it) } ?: repository.gethInstantOffers().observe(this, Observer { offers ->
            offers?.firstOrNull { it.status == "pending" }?.let { if (offerId == null) open(it.id) }
        })
    }

    private fun open(id: String) {
        offerId = id
        val store = locator.getConversationRepository()
        // andThen emits the pair only after the save completes, so show never receives a
        // conversation that was not stored. A lookup or save error is only logged, and an empty
        // lookup shows nothing.
        disposables.add(repository.gethInstantOffer(id)
                .flatMap { offer -> conversationOf(offer).let { store.saveConversation(it).andThen(Maybe.just(offer to it)) } }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (offer, conversation) -> show(offer, conversation) }, { Timber.e(it, "instant offer $id") }))
    }

    /** The conversation about an offer shares its id, as the server's does. */
    private fun conversationOf(offer: InstantOffer) = Conversation(
            id = offer.id, type = "instant_offer", created = null, updated = null, meta = emptyMap(),
            offerRequestID = offer.id, userOfferID = null, itemID = offer.itemId, hasUnread = false,
            status = offer.status, userid = emptyList(), imageurl = offer.itemImageURLString, title = offer.itemTitle)

    private fun show(offer: InstantOffer, conversation: Conversation) {
        val app = application
        // The provider returns any view model already stored for this activity, so the factory
        // runs only when none exists yet.
        actionViewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            // The cast to T is unchecked because the factory returns an InstantSellingViewModel
            // for any requested class.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = InstantSellingViewModel(
                    repository, AssetMessageGroups(app), ContextAnalyticsLogger(app), CoroutineContextProvider(),
                    conversation, offer, locator.getConversationRepository()) as T
        }).get(InstantSellingViewModel::class.java)

        // Clicks on the retry row call the view model's retry.
        val adapter = InstantSellingAdapter(InstantSellingTypesFactoryImpl(GlideManagers.with(this)) { actionViewModel.retry() })
        findViewById<RecyclerView>(R.id.instant_selling_list).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        actionViewModel.posts.observe(this, Observer { adapter.submitList(it) })
        actionViewModel.networkState.observe(this, Observer { adapter.setNetworkState(it) })
        actionViewModel.inputModel.observe(this, OptionsObserver(this))
        // conversationOf gave the conversation the offer's id, so this passes the offer id.
        actionViewModel.setConversationId(conversation.id)
    }

    override fun onDestroy() {
        // Disposing the pending load stops show from running after the activity is destroyed.
        disposables.clear()
        super.onDestroy()
    }

    /** The bot's scripted message groups, each a JSON list of packets in the assets named by its id. */
    private class AssetMessageGroups(private val context: Context) : GroupMessageSource {
        /**
         * Built once per source and reused for every group read.
         */
        private val adapter = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                .adapter<List<MessagePacket>>(Types.newParameterizedType(List::class.java, MessagePacket::class.java))

        /**
         * assets.open throws IOException for a missing asset instead of returning null, and use
         * closes the stream in both cases.
         */
        override fun getGroupMessages(groupID: String): List<MessagePacket>? =
                context.assets.open(groupID).use { adapter.fromJson(Okio.buffer(Okio.source(it))) }
    }

    companion object {
        /**
         * Key of the intent extra that onCreate reads.
         */
        const val EXTRA_OFFER_ID = "offer_id"
    }
}
