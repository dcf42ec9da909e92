/*
 * Builds the chat screen's object chain from the bottom up. Response parsers sit on the HTTP
 * client, and MessageApi and ChatMessageSender sit on those parsers and the RequestFactory.
 * ChatApiImpl wraps both, and ChatFactory takes that along with the push receiver and the offer,
 * transaction and item APIs. No provider keeps its result, so each call returns a new object;
 * AppInjectorComponent.chatComponent calls them once per chat activity injection.
 */
package com.rensafen.mercari.chat;

import com.rensafen.mercari.api.ApiCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.api.endpoints.ItemApi;
import com.rensafen.mercari.api.endpoints.OfferApi;
import com.rensafen.mercari.api.endpoints.TransactionApi;

import okhttp3.OkHttpClient;

/**
 * Provides the chat screen's APIs and the factory that builds one ChatPresenter per conversation.
 */
public class ChatApiModule {
    public MessageApi.MessageResponseParser provideMessageResponseParser(OkHttpClient client) {
        return new MessageApi.MessageResponseParser(client);
    }

    public ChatMessageSender.SendMessageParser provideItemResponseParser(OkHttpClient client) {
        return new ChatMessageSender.SendMessageParser(client);
    }

    public MessageApi provideMessageApi(MessageApi.MessageResponseParser parser, RequestFactory apiClient) {
        return new MessageApi(parser, apiClient);
    }

    public ChatMessageSender provideMessageSender(ChatMessageSender.SendMessageParser parser, RequestFactory apiClient) {
        return new ChatMessageSender(parser, apiClient);
    }

    public ChatApi provideChatRepository(MessageApi store, ChatMessageSender sender) {
        return new ChatApiImpl(store, sender);
    }

    public OfferApi provideOfferApi(ApiCall.PassThroughCall parser, RequestFactory apiClient) {
        return new OfferApi(parser, apiClient);
    }

    /**
     * Of these arguments, only the push receiver is shared between chat screens; chatComponent
     * builds the others anew for each screen.
     */
    public ChatScreenFactory provideChatScreenFactory(ChatApi repository, ChatPushReceiver pushReceiver,
                                                  OfferApi offerApi, TransactionApi transactionApi, ItemApi itemApi) {
        return new ChatFactory(repository, pushReceiver, offerApi, transactionApi, itemApi);
    }
}
