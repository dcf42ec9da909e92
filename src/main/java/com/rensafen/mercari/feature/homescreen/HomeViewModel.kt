/*
 * Drives the home feed: a new size id from showHomeFeed makes the repository build a Listing, and
 * the paged items, network state and refresh state follow that Listing's LiveData. toggleSaveItem
 * changes an item's liked flag and count at once, calls like or unlike, and reverts the change on
 * failure except for specific error codes. Every changed item goes out through notifyItem. All Rx
 * work shares one CompositeSubscription, which onCleared unsubscribes after clearing the
 * repository.
 */
package com.rensafen.mercari.feature.homescreen

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import android.arch.lifecycle.ViewModel
import android.arch.paging.PagedList
import com.rensafen.mercari.exception.MercariError
import com.rensafen.mercari.feature.common.Listing
import com.rensafen.mercari.feature.common.NetworkState
import com.rensafen.mercari.feature.homescreen.model.FeedElement as HomeModel
import com.rensafen.mercari.feature.homescreen.model.Item
import com.rensafen.mercari.feature.homescreen.model.FeaturedItem as ItemWithToolTip
import com.rensafen.mercari.feature.homescreen.repository.HomeRepository
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

class HomeViewModel constructor(private var repository: HomeRepository) : ViewModel() {
  /**
   * Each value set here makes repoResult ask the repository for a new Listing.
   */
  private val sizeId = MutableLiveData<String>()

  private val repoResult: LiveData<Listing<HomeModel>> = Transformations.map(sizeId) {
    repository.getListing(it)
  }

  /**
   * switchMap follows only the newest Listing, so an older size id's list stops reaching
   * observers.
   */
  val itemList: LiveData<PagedList<HomeModel>> = Transformations.switchMap(repoResult) { it.pagedList }!!
  val networkState: LiveData<NetworkState> = Transformations.switchMap(repoResult) { it.networkState }!!

  val refreshState: LiveData<NetworkState> = Transformations.switchMap(repoResult) { it.refreshState }!!

  var notifyItem = MutableLiveData<HomeModel>()

  private val subscription = CompositeSubscription()

  fun refresh() {
    // Does nothing until a size id has produced a Listing, because repoResult.value is null before
    // then.
    repoResult.value?.refresh?.invoke()
  }

  /* Only updates sizeId and returns true when it differs from the current value */
  fun showHomeFeed(sizeId: String): Boolean {
    if (this.sizeId.value == sizeId) return false
    this.sizeId.value = sizeId
    return true
  }

  override fun onCleared() {
    repository.clear()
    // Unsubscribing drops pending like and unlike callbacks so they stop updating items after the
    // ViewModel is cleared.
    subscription.unsubscribe()
    super.onCleared()
  }

  fun toggleSaveItem(item: Item) {
    if (item.liked) {
      unSaveItem(item)
    } else {
      saveItem(item)
    }
  }

  @Suppress("unchecked_cast")
  private fun saveItem(item: Item) {
    // The item flips before the request so the view updates at once, and the callbacks below undo
    // it on failure.
    notifyItemSaveView(item, true)
    subscription.add(
        repository.like(item.id).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
              if (!response.isSuccessful) notifyItemSaveView(item, false)
            }, { throwable ->
              if (throwable is MercariError) {
                // A duplicate-like code keeps the current state. Any other MercariError reverts
                // it, as does any other throwable.
                throwable.getErrorDetails().forEach { mercariErrorDetails ->
                  if ("LikeDuplicatedException" == mercariErrorDetails.code) {
                    return@subscribe
                  }
                }
              }
              notifyItemSaveView(item, false)
            })
    )
  }

  @Suppress("unchecked_cast")
  private fun unSaveItem(item: Item) {
    notifyItemSaveView(item, false)
    subscription.add(
        repository.unlike(item.id).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
              if (!response.isSuccessful) notifyItemSaveView(item, true)
            }, {
              // Same rule as saving, with a not-found code treated as already unliked.
              if (it is MercariError) {
                it.getErrorDetails().forEach { mercariErrorDetails ->
                  if ("LikeNotFoundException" == mercariErrorDetails.code) {
                    return@subscribe
                  }
                }
              }
              notifyItemSaveView(item, true)
            })
    )
  }

  fun notifyItemSaveView(item: Item, liked: Boolean) {
    item.liked = liked
    if (liked) {
      // Example: an unliked item with 5 likes becomes liked with 6, and a failed request then
      // calls back with false, bringing it to 5.
      item.numLikes++
    } else {
      item.numLikes--
    }
    // postValue works off the main thread, but calls made before the main thread runs may deliver
    // only the last item.
    notifyItem.postValue(item)
  }

  // Clears the tooltip flag on every ItemWithToolTip in the list and re-posts each one
  fun hidePriceToolTip(list: PagedList<HomeModel>?) {
    if (list != null) {

      subscription.add(
          Observable.from(list).filter { it is ItemWithToolTip }.map {
                it as? ItemWithToolTip
              }.doOnNext { it?.highlighted = false }
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe {
                // setValue is allowed here because observeOn moved delivery to the main thread.
                notifyItem.value = it
              }
      )
    }
  }

}
