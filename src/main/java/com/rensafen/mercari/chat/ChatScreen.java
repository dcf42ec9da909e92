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
    abstract ChatScreenContract.ChatScreenView getView();
    /**
     * The presenter half of the contract. It exposes screen state as observables and performs chat
     * API work.
     */
    abstract ChatScreenContract.ChatScreenPresenter getPresenter();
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
    interface ChatScreenContract {
        /**
         * Provides the data and interactions required for the chat screen.
         */
        interface ChatScreenView {
            /**
             * Show an error message.
             *
             * @param message error message.
             */
            void showError(String message);

            /**
             * Show an informational message with a status code.
             *
             * @param message information message.
             * @param code status code.
             */
            void showMessageWithCode(String message, int code);

            /**
             * Show an informational message.
             *
             * @param message information message.
             */
            void showInfo(String message);

            /**
             * Set the guest name.
             *
             * @param name guest name.
             */
            void setGuestName(String name);

            /**
             * Show the title page.
             *
             * @param itemTitle item name.
             */
            void showTitle(String itemTitle);

            /**
             * Hide the loading indicator.
             */
            void hideLoading();

            /**
             * Open the specified URL.
             *
             * @param url URL to open.
             */
            void openUrl(String url);

            /**
             * Clear messages in the chat screen.
             */
            void clearMessages();

            /**
             * Scroll to the specified position.
             *
             * @param position position of item to scroll to.
             */
            void scrollToPosition(int position);

            /**
             * Show retry button.
             */
            void showRetry();

            /**
             * Set the unread count.
             *
             * @param unread unread count.
             */
            void setUnreadCount(int unread);

            /**
             * Show a dialog.
             *
             * @param title dialog title.
             * @param message dialog message.
             * @param leftStringId string ID for left button.
             * @param rightStringId string ID for right button.
             */
            void showDialog(String title, String message, int leftStringId, int rightStringId);

            /**
             * Dismiss the currently shown dialog.
             */
            void dismissDialog();

            /**
             * Refresh the screen.
             */
            void refresh();
        }

        /**
         * Performs chat actions by updating the view and interacting with
         * the chat API.
         */
        interface ChatScreenPresenter {
            /**
             * Get the avatar URL of the current guest.
             *
             * @return observable emitting the avatar URL of the current guest.
             */
            Observable<String> getGuestAvatarUrl();

            /**
             * Get the guest name.
             *
             * @return observable emitting the name of the current guest.
             */
            Observable<String> getGuestName();

            /**
             * Get whether or not item notifications are enabled.
             *
             * @return observable emitting whether or not notifications are enabled.
             */
            Observable<Boolean> isNotificationEnabled();

            /**
             * Get whether or not this guest is blocked.
             *
             * @return observable emitting whether or not this guest is blocked.
             */
            Observable<Boolean> isBlocked();

            /**
             * Get whether or not the item is sold.
             *
             * @return observable emitting whether or not the item is sold.
             */
            Observable<Boolean> isItemSold();

            /**
             * Get whether or not reviews are enabled.
             *
             * @return observable emitting whether or not reviews are enabled.
             */
            Observable<Boolean> isReviewEnabled();

            /**
             * Get whether or not new messages can be sent.
             *
             * @return observable emitting whether or not new messages can be sent.
             */
            Observable<Boolean> canSendMessage();

            /**
             * Get whether or not there is a pending offer.
             *
             * @return observable emitting whether or not there is a pending offer.
             */
            Observable<Boolean> isOfferPending();

            /**
             * Get whether or not the screen is in a loading state.
             *
             * @return observable emitting whether or not the screen is in a loading state.
             */
            Observable<Boolean> isLoading();

            /**
             * Get the total message count.
             *
             * @return observable emitting the message count.
             */
            Observable<Integer> getMessageCount();

            /**
             * Get the total number of unread messages.
             *
             * @return observable emitting the unread count.
             */
            Observable<Integer> getUnreadCount();

            /**
             * Get the shipping information for a buyer.
             *
             * @return observable emitting the shipping information for a buyer.
             */
            Observable<MessagesResponse.PriceSuggestion> getShippingInfo();

            /**
             * Get the item seller info.
             *
             * @return observable emitting the item seller info.
             */
            Observable<MessagesResponse.ItemSummary> getSellerInfo();

            /**
             * Get the item buyer info.
             *
             * @return observable emitting the item buyer info.
             */
            Observable<MessagesResponse.ItemSummary> getBuyerInfo();

            /**
             * Get the pending item status.
             *
             * @return observable emitting the pending item status.
             */
            Observable<ApiResult> getItemStatus();

            /**
             * Get chat updates (chat-related push messages).
             *
             * @return observable emitting a notification of a chat-related push notification.
             */
            Observable<LabeledCode> getChatUpdate();

            /**
             * Get a list of chat items.
             *
             * @return observable emitting a list of chat items.
             */
            Observable<List<ChatItem>> getChatItems();

            /**
             * Get suggested messages.
             *
             * @return observable emitting a list of suggested messages.
             */
            Observable<List<String>> getSuggestedReplies();

            /**
             * Get an up-to-date list of chat items.
             *
             * @return observable emitting a list of up-to-date chat items.
             */
            Observable<List<ChatItem>> getPendingChatItems();

            /**
             * Get the current offer.
             *
             * @return observable emitting the latest offer.
             */
            Observable<Offer> getOffer();

            /**
             * Prepare the analytics data based on the item and analytics data
             *
             * @return observable emitting the item together with its analytics data
             */
            Observable<android.support.v4.util.Pair<ItemDetail, JSONObject>>  prepareItemAnalytics(ItemDetail item, ItemDetailAnalyticsData analyticsData);

            /**
             * Get the chat status.
             *
             * @return observable which emits the chat ID with the unread message count.
             */
            Observable<IdCountPair> getChatStatus();

            /**
             * Mark the active chat conversation as read.
             *
             * @return observable which marks the chat as read.
             */
            Observable<Void> markAsRead();

            /**
             * Fetch the item detail for the specified item.
             *
             * @return observable which emits the item information.
             */
            Observable<ItemDetail> fetchItemDetail(String itemId);
        }
    }
}
