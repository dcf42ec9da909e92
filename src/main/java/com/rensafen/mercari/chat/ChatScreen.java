package com.rensafen.mercari.chat;

import com.rensafen.mercari.models.ApiResult;
import com.rensafen.mercari.models.ItemDetail;
import com.rensafen.mercari.models.ItemDetailAnalyticsData;
import com.rensafen.mercari.models.Offer;

import java.util.List;

import org.json.JSONObject;

import rx.Observable;

/**
 * Contract between the view representing the 1:1 chat screen and the presenter
 */
abstract class ChatScreen {
    /**
     * The view half of the contract. The presenter drives it by calling these display methods.
     */
    abstract Contract.ChatScreenView getView();
    /**
     * The presenter half of the contract. It exposes screen state as observables and performs chat
     * API work.
     */
    abstract Contract.ChatScreenPresenter getPresenter();
    /**
     * The item ID passed to ChatScreenFactory.create. Together with the guest ID, it identifies
     * one conversation.
     */
    abstract String getItemId();
    /**
     * The guest ID passed to ChatScreenFactory.create. Sending a message and a chat push event
     * both carry this same item and guest pair.
     */
    abstract String getGuestId();

    /**
     * Groups the view and presenter interfaces so both sides of the screen are defined in one
     * place.
     */
    interface Contract {
        /**
         * What the screen asks of the presenter: its user's actions.
         */
        interface ChatScreenView {
            /** Sends the draft as a message; a draft over 1000 characters is refused. */
            void showError(String draft);
            /** Asks for the profile of the given user to be opened. */
            void showInfo(String userId);
            /** Reports the input text, which decides whether sending is allowed. */
            void showTitle(String text);
            /** Starts listening for chat pushes and polling for new messages. */
            void hideLoading();
            /** Stops listening for pushes and polling. */
            void showRetry();
            /** Reloads the newest page and replaces the list. */
            void clearMessages();
            /** Loads the page before the oldest one shown. */
            void refresh();
            /** Records the list position the user scrolled to. */
            void scrollToPosition(int position);
            /** Asks for the item's detail screen to be opened. */
            void openItemDetail();
            /** Puts a quick answer into the draft at the cursor, padded with spaces. */
            void insertQuickAnswer(String text, String draft, int start, int end);
            void sendOffer(int price);
            void sendCounterOffer(String offerId, int price);
            void acceptOffer(String offerId);
            void declineOffer(String offerId);
        }

        /**
         * What the presenter tells the screen, as streams of state and requests.
         */
        interface ChatScreenPresenter {
            /** The whole list, after every load or send. */
            Observable<List<ChatItem>> getChatItems();
            /** Older items to put in front of the list. */
            Observable<List<ChatItem>> getOlderChatItems();
            Observable<Integer> getScrollPosition();
            /** True while an offer request runs. */
            Observable<Boolean> isBlocked();
            Observable<String> getProfileRequests();
            Observable<MessagesResponse.ItemSummary> getItemDetailRequests();
            Observable<MessagesResponse.ItemSummary> getItem();
            Observable<ApiResult> getErrors();
            Observable<Integer> getMessageTooLong();
            Observable<IdCountPair> getStatusBanner();
            Observable<Boolean> isSendEnabled();
            Observable<Boolean> isLoading();
            /** The message shown when the chat cannot be used. */
            Observable<String> getBlockedMessage();
            Observable<Void> getClearInput();
            Observable<Boolean> isInputEnabled();
            Observable<List<String>> getQuickAnswers();
            Observable<Boolean> isOfferEnabled();
            /** True while the chat's offer is active. */
            Observable<Boolean> hasActiveOffer();
            Observable<Boolean> isBuyer();
            /** New input text with its cursor position. */
            Observable<LabeledCode> getInputText();
            Observable<Offer> getOffer();
            Observable<MessagesResponse.PriceSuggestion> getPriceSuggestion();
            Observable<ItemDetail> getItemDetail(String itemId);
            /** The item with the data of its purchase, or null when the purchase cannot start. */
            Observable<android.support.v4.util.Pair<ItemDetail, JSONObject>> checkPurchase(ItemDetail item, ItemDetailAnalyticsData analyticsData);
        }
    }
}
