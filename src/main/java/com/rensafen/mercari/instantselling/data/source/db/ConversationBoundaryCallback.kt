/*
 * Connects the paging list of one conversation to its remote endpoint. When the local source loads
 * zero rows, it requests the first page and passes the body to handleResponse on ioExecutor. The
 * outcome is recorded on helper, and networkState is built from helper. handleInitialized runs
 * after that first response. The end and front boundary hooks are empty, so no later pages are
 * requested from here.
 */
package com.rensafen.mercari.instantselling.data.source.db

import android.arch.paging.PagedList
import com.rensafen.mercari.instantselling.createStatusLiveData
import com.rensafen.mercari.instantselling.data.api.ConversationApi
import com.rensafen.mercari.instantselling.data.api.model.request.ConversationCollectionRequest
import com.rensafen.mercari.instantselling.data.model.ConversationCollectionResponse
import com.rensafen.mercari.instantselling.ui.viewmodel.ItemViewModel
import com.rensafen.mercari.instantselling.util.PagingRequestHelper
import java.util.concurrent.Executor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ConversationBoundaryCallback(
    private val conversationId: String,
    private val webservice: ConversationApi,
    private val handleResponse: (String, ConversationCollectionResponse?) -> Unit,
    private val ioExecutor: Executor,
    private val handleInitialized: (() -> Unit)?,
    private val networkPageSize: Int
) : PagedList.BoundaryCallback<ItemViewModel>() {

    /**
     * Shared with networkState, so the success or failure recorded through this helper's callbacks
     * is what observers of networkState see.
     */
    val helper = PagingRequestHelper(ioExecutor)
    val networkState = createStatusLiveData(helper)

    /**
     * Database returned 0 items. We should query the backend for more items.
     */
    override fun onZeroItemsLoaded() {
        helper.runIfNotRunning(PagingRequestHelper.RequestType.INITIAL) {
            // Always the first page: offset 0 with limit networkPageSize. The callback is flagged
            // as the initial load.
            webservice.getConversationCollection(ConversationCollectionRequest(limit = networkPageSize, offset = 0, conversationId = conversationId).build()).enqueue(createWebserviceCallback(it, true))
        }
    }

    /**
     * every time it gets new items, boundary callback simply inserts them into the database and
     * paging library takes care of refreshing the list if necessary.
     */
    private fun insertItemsIntoDb(
        response: Response<ConversationCollectionResponse>,
        it: PagingRequestHelper.Request.Callback
    ) {
        // Retrofit on Android delivers enqueue callbacks on the main thread, so the handler's work
        // is moved to ioExecutor. The handler is called even for non-2xx responses, where body()
        // is null, so it must accept null.
        ioExecutor.execute {
            handleResponse(conversationId, response.body())
            // Status is recorded only after handleResponse returns, so a success is reported after
            // the data has been handed over.
            if (response.isSuccessful) {
                it.recordSuccess()
            } else {
                // For example, a 404 response is recorded as a failure with the message "HTTP
                // 404".
                it.recordFailure(Throwable("HTTP " + response.code()))
            }
        }
    }

    /**
     * isInit marks the first-page request. The only caller here passes true.
     */
    private fun createWebserviceCallback(it: PagingRequestHelper.Request.Callback, isInit: Boolean)
            : Callback<ConversationCollectionResponse> {
        return object : Callback<ConversationCollectionResponse> {
            override fun onFailure(
                call: Call<ConversationCollectionResponse>,
                t: Throwable
            ) {
                // On transport failure neither handleResponse nor handleInitialized runs.
                it.recordFailure(t)
            }

            override fun onResponse(
                call: Call<ConversationCollectionResponse>,
                response: Response<ConversationCollectionResponse>
            ) {
                insertItemsIntoDb(response, it)
                // This runs right after insertItemsIntoDb only queues its work, so
                // handleInitialized can fire before handleResponse finishes. It also fires on HTTP
                // error responses.
                if(isInit) {
                    handleInitialized?.invoke()
                }
            }
        }
    }

    /**
     * User reached to the end of the list.
     */
    override fun onItemAtEndLoaded(itemAtEnd: ItemViewModel) {

    }

    override fun onItemAtFrontLoaded(itemAtFront: ItemViewModel) {
    }
}
