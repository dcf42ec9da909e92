package com.rensafen.mercari.di.module;

import com.rensafen.mercari.api.endpoints.ItemApi;
import com.rensafen.mercari.api.endpoints.LikeApi;
import com.rensafen.mercari.api.endpoints.TransactionApi;
import com.rensafen.mercari.items.detail.ItemDetailRequester;

import dagger.Module;
import dagger.Provides;

/**
 * State of one item detail graph (ItemDetailComponent): the screens it injects share one
 * ItemDetailRequester, so the item loaded by one is the item the others see. A new module starts
 * a new graph.
 */
@Module
public class DetailModule {

    private ItemDetailRequester requester;

    @Provides
    public ItemDetailRequester provideItemDetailRequester(ItemApi itemApi, LikeApi likeApi, TransactionApi transactionApi) {
        if (requester == null) {
            requester = new ItemDetailRequester(itemApi, likeApi, transactionApi);
        }
        return requester;
    }
}
