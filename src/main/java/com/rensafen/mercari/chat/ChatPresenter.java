/*
 * Drives a chat screen about one item between the signed-in user and one partner, exposing state
 * as Rx streams and acting on view events. Through the view side, loads fetch a page of messages
 * from ChatApi. applyChatInfo copies the response metadata into subjects, and buildMessageList
 * turns the raw messages into typed rows with date separators and offer rows. The list then
 * reaches the screen through messageListState. hideLoading and showRetry start and stop the live
 * parts: push messages, polling after offer actions, and a 60-second reload timer. Offer, send and
 * item requests report failures by emitting an ApiResult on errorSubject instead of throwing.
 */
package com.rensafen.mercari.chat;

import android.support.v4.util.Pair;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.api.ApiError;
import com.rensafen.mercari.api.endpoints.ItemApi;
import com.rensafen.mercari.api.endpoints.OfferApi;
import com.rensafen.mercari.api.endpoints.TransactionApi;
import com.rensafen.mercari.exception.MercariError;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.ApiResult;
import com.rensafen.mercari.models.ItemDetail;
import com.rensafen.mercari.models.ItemDetailAnalyticsData;
import com.rensafen.mercari.models.Offer;
import com.rensafen.mercari.util.DateTimeUtils;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.ObjectEquality;
import com.rensafen.mercari.util.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.threeten.bp.ZonedDateTime;

import rx.Observable;
import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

import uk.mercariapp.mercari.R;

/**
 * Hands out two anonymous objects: itemBinding is the stream side that the screen observes, and
 * messageActions is the event side that the screen calls. Both read and write the same fields and
 * subjects declared below.
 */
class ChatPresenter extends ChatScreen {
    private final OfferApi offerApi;
    private final TransactionApi transactionApi;
    private final ItemApi itemApi;
    private String itemId;
    private String partnerId;
    private ChatApi repository;
    private ChatPushReceiver realtime;

    ChatPresenter(String itemId, String partnerId, ChatApi repository, ChatPushReceiver realtime, OfferApi offerApi, TransactionApi transactionApi, ItemApi itemApi) {
        this.itemId = itemId;
        this.partnerId = partnerId;
        this.repository = repository;
        this.realtime = realtime;
        this.offerApi = offerApi;
        this.transactionApi = transactionApi;
        this.itemApi = itemApi;
    }

    /**
     * Written by scrollToPosition; no other code in this class reads it.
     */
    private int lastPosition;
    private Subscription messageSubscription;
    private Subscription timerSubscription;
    private Subscription listSubscription;
    private Subscription pollingSubscription;
    /**
     * Set only by applyChatInfo. buildMessageList dereferences it, so a successful applyChatInfo
     * must run first, which the flatMap order in each load and send guarantees.
     */
    private MessagesResponse.ItemSummary chatInfo;
    /**
     * Both come from the last successful response. messageCursor is -1 when hasMore is false, and
     * refresh only passes the cursor on while hasMore is true.
     */
    private boolean hasMore;
    private int messageCursor;

    /**
     * The single list shown on screen. Every emission on messageListState passes this same mutable
     * instance, so observers see it change in place on the next reload or send.
     */
    private List<ChatItem> messages = new ArrayList<>();

    /**
     * PublishSubjects carry one-shot events such as scroll targets, errors and input clearing.
     * These are not replayed to screens that subscribe later.
     */
    private PublishSubject<List<ChatItem>> messagesSubject = PublishSubject.create();
    private PublishSubject<String> textSubject = PublishSubject.create();
    private PublishSubject<MessagesResponse.ItemSummary> chatInfoSubject = PublishSubject.create();
    private PublishSubject<ApiResult> errorSubject = PublishSubject.create();
    private PublishSubject<Integer> lengthExceededSubject = PublishSubject.create();
    private PublishSubject<Integer> scrollToSubject = PublishSubject.create();
    private PublishSubject<Boolean> sendEnabledSubject = PublishSubject.create();
    private PublishSubject<Void> clearInputSubject = PublishSubject.create();
    private PublishSubject<LabeledCode> insertTextSubject = PublishSubject.create();

    /**
     * BehaviorSubjects hold screen state and replay the latest value to each new subscriber. This
     * is why hideLoading's subscription to messageListState fires at once when a list already
     * exists.
     */
    private BehaviorSubject<List<ChatItem>> messageListState = BehaviorSubject.create();
    private BehaviorSubject<MessagesResponse.ItemSummary> chatInfoState = BehaviorSubject.create();
    private BehaviorSubject<IdCountPair> bannerState = BehaviorSubject.create();
    private BehaviorSubject<MessagesResponse.PriceSuggestion> offerStatusState = BehaviorSubject.create();
    private BehaviorSubject<Boolean> loadingState = BehaviorSubject.create();
    private BehaviorSubject<String> errorTextState = BehaviorSubject.create();
    private BehaviorSubject<Boolean> sellerFlagState = BehaviorSubject.create();
    private BehaviorSubject<List<String>> quickMessagesState = BehaviorSubject.create();
    /**
     * These three start at false, so subscribers get a value before any response arrives. For
     * actionBusyState, startPolling depends on that first value and skips it.
     */
    private BehaviorSubject<Boolean> buyerFlagState = BehaviorSubject.create(false);
    private BehaviorSubject<Boolean> canAcceptState = BehaviorSubject.create(false);
    private BehaviorSubject<Offer> offerState = BehaviorSubject.create();
    private BehaviorSubject<Boolean> actionBusyState = BehaviorSubject.create(false);

    /**
     * Each getter returns one of the shared subjects, or a one-off request built on demand.
     * Getters that use asObservable hide the subject so the screen cannot push values into it.
     */
    private final Contract.ChatScreenPresenter itemBinding = new Contract.ChatScreenPresenter() {
        @Override
        public Observable<List<ChatItem>> getOlderChatItems() {
            return messagesSubject;
        }

        @Override
        public Observable<List<ChatItem>> getChatItems() {
            return messageListState;
        }

        @Override
        public Observable<Integer> getScrollPosition() {
            return scrollToSubject;
        }

        @Override
        public Observable<MessagesResponse.ItemSummary> getItem() {
            return chatInfoState;
        }

        @Override
        public Observable<ItemDetail> getItemDetail(String id) {
            // A failed item request does not end the stream. itemError turns it into an ApiResult
            // and reports it, and toItemDetail then yields null because an error result has no
            // "data" object.
            return itemApi.getItem(id).onErrorReturn(e -> itemError(e)).map(result -> toItemDetail(result));
        }

        // Reports the failure on errorSubject immediately, then returns the result so the chain
        // can keep mapping.
        private ApiResult itemError(Throwable e) {
            ApiResult result = new ApiResult("items/get", e);
            errorSubject.onNext(result);
            return result;
        }

        private ItemDetail toItemDetail(ApiResult result) {
            JSONObject data = result.getJson().optJSONObject("data");
            return data != null ? ItemDetail.parseItemDetail(data) : null;
        }

        @Override
        public Observable<MessagesResponse.ItemSummary> getItemDetailRequests() {
            return chatInfoSubject;
        }

        @Override
        public Observable<IdCountPair> getStatusBanner() {
            return bannerState;
        }

        @Override
        public Observable<Boolean> isLoading() {
            return loadingState;
        }

        @Override
        public Observable<String> getProfileRequests() {
            return textSubject;
        }

        @Override
        public Observable<ApiResult> getErrors() {
            return errorSubject;
        }

        @Override
        public Observable<Integer> getMessageTooLong() {
            return lengthExceededSubject;
        }

        @Override
        public Observable<String> getBlockedMessage() {
            return errorTextState;
        }

        @Override
        public Observable<Boolean> isSendEnabled() {
            return sendEnabledSubject;
        }

        @Override
        public Observable<Void> getClearInput() {
            return clearInputSubject;
        }

        @Override
        public Observable<Boolean> isInputEnabled() {
            return sellerFlagState.asObservable();
        }

        @Override
        public Observable<Boolean> isBuyer() {
            return buyerFlagState.asObservable();
        }

        @Override
        public Observable<Boolean> hasActiveOffer() {
            return canAcceptState.asObservable();
        }

        @Override
        public Observable<Boolean> isBlocked() {
            return actionBusyState.asObservable();
        }

        @Override
        public Observable<Offer> getOffer() {
            return offerState.asObservable();
        }

        @Override
        public Observable<MessagesResponse.PriceSuggestion> getPriceSuggestion() {
            return offerStatusState.asObservable();
        }

        @Override
        public Observable<Boolean> isOfferEnabled() {
            // fromCallable runs isSelfChat at each subscription, so the answer reflects the
            // signed-in user at that moment, not at construction.
            return Observable.fromCallable((Callable<Boolean>) () -> selfChat());
        }

        private Boolean selfChat() {
            return isSelfChat();
        }

        @Override
        public Observable<List<String>> getQuickAnswers() {
            return quickMessagesState.asObservable();
        }

        @Override
        public Observable<LabeledCode> getInputText() {
            return insertTextSubject.asObservable();
        }

        @Override
        public Observable<Pair<ItemDetail, JSONObject>> checkPurchase(ItemDetail item, ItemDetailAnalyticsData data) {
            // Each failure path reports exactly once. A thrown error becomes an unsuccessful
            // ApiResult without emitting, and pairItem then emits it on errorSubject and yields
            // null instead of a pair.
            return transactionApi.getInitTransaction(item.id, item.checkSum, data).onErrorReturn(e -> transactionError(e)).map(result -> pairItem(item, result));
        }

        private ApiResult transactionError(Throwable e) {
            return new ApiResult("transactions/get_init", e);
        }

        // A null or unsuccessful result is emitted on errorSubject and the stream receives null.
        // Success pairs the item with the response's "data" object.
        private Pair pairItem(ItemDetail item, ApiResult result) {
            if (result != null && result.isSuccessful()) {
                return Pair.create(item, result.getJson().optJSONObject("data"));
            } else {
                errorSubject.onNext(result);
                return null;
            }
        }
    };

    /**
     * Implements the screen's event calls. Each call either reloads or sends through the
     * repository, toggles flags, or starts an offer request that flips actionBusyState for its
     * duration.
     */
    private final Contract.ChatScreenView messageActions = new Contract.ChatScreenView() {
        // Length of the input at the previous showTitle call. It lets the too-long event fire only
        // when the input first crosses 1000 characters.
        private int lastLength = 0;

        @Override
        public void clearMessages() {
            // Passing true to loadMessages sends a null cursor, so the newest page replaces the
            // whole list. Pushes, the timer and polling all reload this way.
            loadMessages(true, list -> replaceMessages(list));
        }

        private void replaceMessages(List list) {
            // Computed before messages is cleared, because it compares the old last row with the
            // new one.
            boolean newMessages = isNewDateBoundary(list);
            messages.clear();
            messages.addAll(list);
            messageListState.onNext(messages);
            // Scrolls to the last row only when the last row's id changed or the new list is
            // empty. For example, old last id 42 and new last id 43 scroll to the end, while
            // identical ids leave the scroll position alone.
            if (newMessages){
                scrollToSubject.onNext(messages.size() - 1);
            }
        }

        @Override
        public void refresh() {
            // With no older page (hasMore false) there is nothing to fetch, but the loading flag
            // is still cleared so a pull-to-refresh indicator stops.
            if (hasMore) {
                loadMessages(false, list -> prependMessages(list));
            } else {
                loadingState.onNext(false);
            }
        }

        // Older rows go in front. Scrolling to addedCount keeps the row that was on top in view;
        // for example, after 20 older rows are added, the former first row is at index 20.
        private void prependMessages(List list) {
            final int addedCount = list.size();
            messages.addAll(0, list);
            messageListState.onNext(messages);
            scrollToSubject.onNext(addedCount);
        }

        // Fetch, then apply metadata, then build rows, then hand the rows to callback. If
        // applyChatInfo returns an error Single, the chain skips building and reports a
        // "chat/messages" error.
        private void loadMessages(boolean isNew, final Action1<List<ChatItem>> callback) {
            repository.fetchMessages(getItemId(), getGuestId(), isNew ? null : messageCursor)
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(() -> showLoadingState())
                    .doAfterTerminate(() -> hideLoadingState())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap((Func1<MessagesResponse, Single<MessagesResponse>>) response -> applyChatInfoAfterLoad(ChatPresenter.this, response))
                    .flatMap(response -> buildMessagesAfterLoad(response))
                    .subscribe(callback::call, e -> onLoadError(e));
        }

        private void showLoadingState() {
            loadingState.onNext(true);
        }

        private void hideLoadingState() {
            loadingState.onNext(false);
        }

        private Single<MessagesResponse> applyChatInfoAfterLoad(ChatPresenter chat, MessagesResponse messages) {
            return chat.applyChatInfo(messages);
        }

        private Single<List<ChatItem>> buildMessagesAfterLoad(MessagesResponse entity) {
            return buildMessageList(entity);
        }

        private void onLoadError(Throwable e) {
            errorSubject.onNext(new ApiResult("chat/messages", e));
        }

        @Override
        public void showError(String draft) {
            // A draft over 1000 characters is not sent; only its length is emitted. Otherwise
            // sending is disabled until the request finishes, which stops a second tap from
            // sending twice.
            if (draft.length() > 1000) {
                lengthExceededSubject.onNext(draft.length());
            } else {
                sendEnabledSubject.onNext(false);
                // The send response carries the full message page, so it goes through the same
                // applyChatInfo and buildMessageList steps as a load.
                repository
                        .sendOfferWithPrice(getItemId(), getGuestId(), draft)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap((Func1<MessagesResponse, Single<MessagesResponse>>) response -> applyChatInfoOnSend(ChatPresenter.this, response))
                        .flatMap(response -> buildMessagesOnSend(response))
                        .subscribe(list -> onMessageSent(draft, list), e -> onSendError(e));
            }
        }

        private Single<MessagesResponse> applyChatInfoOnSend(ChatPresenter chat, MessagesResponse messages) {
            return chat.applyChatInfo(messages);
        }

        private Single<List<ChatItem>> buildMessagesOnSend(MessagesResponse entity) {
            return buildMessageList(entity);
        }

        // Logs the sent text, replaces the whole list with the response, scrolls to the newest
        // row, clears the input and re-enables sending, in that order.
        private void onMessageSent(String draft, List list) {
            JSONObject json = new JSONObject();
            JsonUtils.putOpt(json, "message", draft);
            Puree.send(LogEvent.newBuilder("chat", "chat_message_send")
                    .withData(json.toString()).send());
            messages.clear();
            messages.addAll(list);
            messageListState.onNext(messages);
            scrollToSubject.onNext(messages.size() - 1);
            clearInputSubject.onNext(null);
            sendEnabledSubject.onNext(true);
        }

        // Sending is re-enabled first so the user can edit and retry. Only the first
        // CensorWordsValidatorException detail is reported, with its code and message in JSON. Any
        // other failure is reported as a generic "chat/send" error.
        private void onSendError(Throwable e) {
            sendEnabledSubject.onNext(true);
            if (e instanceof MercariError) {
                for (ApiError error : ((MercariError) e).getErrorDetails()) {
                    if ("CensorWordsValidatorException".equals(error.getCode())) {
                        JSONObject json = new JSONObject();
                        JsonUtils.putOpt(json, "code", error.getCode());
                        JsonUtils.putOpt(json, "message", error.getMessage());
                        errorSubject.onNext(new ApiResult("chat/send", json));
                        return;
                    }
                }
            }
            errorSubject.onNext(new ApiResult("chat/send", e));
        }

        @Override
        public void showInfo(String text) {
            textSubject.onNext(text);
        }

        @Override
        public void openItemDetail() {
            // Emits the summary stored by the last successful load. Before any load this is null.
            chatInfoSubject.onNext(chatInfo);
        }

        @Override
        public void scrollToPosition(int position) {
            lastPosition = position;
        }

        // Sending is disabled for blank input or input longer than 1000 characters
        @Override
        public void showTitle(String title) {
            if (Strings.isBlank(title)) {
                sendEnabledSubject.onNext(false);
            } else if (title.length() > 1000) {
                // Emits only on the step across the limit. For example, going from 1000 to 1001
                // characters emits 1001, and going from 1001 to 1002 emits nothing.
                if (lastLength <= 1000) {
                    lengthExceededSubject.onNext(title.length());
                }
                sendEnabledSubject.onNext(false);
            } else {
                sendEnabledSubject.onNext(true);
            }
            // Recorded for every input, including blank input, so the next call compares against
            // it.
            lastLength = title.length();
        }

        @Override
        public void hideLoading() {
            // Starts the push subscription only if none is active, so repeated calls do not stack
            // push listeners. Push errors are passed to ignoreError.
            if (messageSubscription == null || messageSubscription.isUnsubscribed()) {
                realtime.setConnected(true);
                messageSubscription = realtime
                        .getMessages()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(event -> onChatPush(event), e -> ignoreError(e));
            }
            // Each new list on messageListState restarts the 60-second timer. Because each timer
            // tick reloads and emits a new list, this forms the periodic reload loop.
            listSubscription = messageListState.subscribeOn(Schedulers.io()).subscribe(list -> onMessagesChanged(list));
            startPolling();
        }

        private void onChatPush(ChatPushReceiver.ChatPushEvent event) {
            // Pushes for other items are dropped. A matching push triggers a full reload rather
            // than adding the pushed message directly.
            if (event.itemId.equals(ChatPresenter.this.itemId)) {
                messageActions.clearMessages();
            }
        }

        private void onMessagesChanged(List list) {
            restartTimer();
        }

        private void ignoreError(Throwable e) {
        }

        @Override
        public void showRetry() {
            // Undoes hideLoading. It marks the push receiver disconnected and stops the push,
            // list, polling and timer subscriptions; each is checked for null because hideLoading
            // may never have run.
            realtime.setConnected(false);
            if (messageSubscription != null) {
                messageSubscription.unsubscribe();
            }
            if (listSubscription != null) {
                listSubscription.unsubscribe();
            }
            if (pollingSubscription != null) {
                pollingSubscription.unsubscribe();
            }
            if (timerSubscription != null) {
                timerSubscription.unsubscribe();
            }
        }

        @Override
        public void insertQuickAnswer(String message, String draft, int start, int end) {
            JSONObject json = new JSONObject();
            JsonUtils.putOpt(json, "quick_message", message);
            Puree.send(LogEvent.newBuilder("chat", "chat_quick_message_tap")
                    .withData(json.toString()).send());
            // The split point is taken from end, and start is not read. end must not exceed the
            // draft's length, or subSequence throws.
            int safeStart = Math.max(0, end);

            String heading = draft.subSequence(0, safeStart).toString();
            String trailing = draft.subSequence(safeStart, draft.length()).toString();

            // Insert the quick message at the cursor, padded with spaces
            StringBuilder built = new StringBuilder(heading);
            // Adds a space before the message unless the text before it is empty or already ends
            // in a space or line break. For example, draft "hello world" with end 5 gives heading
            // "hello" and builds "hello hi".
            if (heading.length() > 0
                    && !heading.endsWith(" ")
                    && !heading.endsWith(Strings.LINE_SEPARATOR)) {
                built.append(" ");
            }
            built.append(message);
            // The cursor lands after the space that follows the message. In the example, "hello
            // hi" has length 8, so the cursor is 9. Trailing " world" already starts with a space
            // and is appended as is, giving "hello hi world".
            int cursor = built.length() + 1;
            if (trailing.length() == 0) {
                built.append(" ");
            } else if (trailing.charAt(0) == ' ') {
                built.append(trailing);
            } else {
                built.append(" ").append(trailing);
            }

            insertTextSubject.onNext(new LabeledCode(built.toString(), cursor));
        }

        @Override
        public void sendOffer(final int unreadCount) {
            offerApi.createOffer(getItemId(), String.valueOf(unreadCount))
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(() -> showCreateLoading())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doAfterTerminate(() -> hideCreateLoading())
                    .doOnError((Action1<Throwable>) e -> logOfferError(unreadCount, e))
                    .subscribe(result -> onOfferResult(result), e -> reportOfferError(e));
        }

        private void showCreateLoading() {
            actionBusyState.onNext(true);
        }

        private void hideCreateLoading() {
            actionBusyState.onNext(false);
        }

        private void logOfferError(int unreadCount, Throwable e) {
            JSONObject json = new JSONObject();
            JsonUtils.putOpt(json, "item_id", getItemId());
            Puree.send(LogEvent.newBuilder("chat", "offer_error")
                    .withData(json.toString())
                    .setValue(unreadCount)
                    .send());
        }

        private void reportOfferError(Throwable e) {
            errorSubject.onNext(new ApiResult("offer/create", e));
        }

        @Override
        public void sendCounterOffer(final String message, final int offerId) {
            offerApi.counterOffer(message, String.valueOf(offerId))
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(() -> showCounterLoading())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doAfterTerminate(() -> hideCounterLoading())
                    .doOnError((Action1<Throwable>) e -> logCounterError(offerId, e))
                    .subscribe(result -> onPostResult(result), e -> reportCounterError(e));
        }

        private void showCounterLoading() {
            actionBusyState.onNext(true);
        }

        private void hideCounterLoading() {
            actionBusyState.onNext(false);
        }

        private void logCounterError(int offerId, Throwable e) {
            JSONObject json = new JSONObject();
            JsonUtils.putOpt(json, "item_id", getItemId());
            Puree.send(LogEvent.newBuilder("chat", "offer_counter_error")
                    .withData(json.toString())
                    .setValue(offerId)
                    .send());
        }

        private void reportCounterError(Throwable e) {
            errorSubject.onNext(new ApiResult("offer/counter", e));
        }

        @Override
        public void acceptOffer(final String offerId) {
            // Accept and decline only toggle the busy flag and report errors. The list is
            // refreshed by startPolling when the flag drops back to false.
            offerApi.acceptOffer(offerId)
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(() -> showAcceptLoading())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doAfterTerminate(() -> hideAcceptLoading())
                    .subscribe(result -> onFetchResult(result), e -> reportAcceptError(e));
        }

        private void showAcceptLoading() {
            actionBusyState.onNext(true);
        }

        private void hideAcceptLoading() {
            actionBusyState.onNext(false);
        }

        private void reportAcceptError(Throwable e) {
            errorSubject.onNext(new ApiResult("offer/accept", e));
        }

        @Override
        public void declineOffer(final String offerId) {
            offerApi.declineOffer(offerId)
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(() -> showDeclineLoading())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doAfterTerminate(() -> hideDeclineLoading())
                    .subscribe(result -> onSendResult(result), e -> reportDeclineError(e));
        }

        private void showDeclineLoading() {
            actionBusyState.onNext(true);
        }

        private void hideDeclineLoading() {
            actionBusyState.onNext(false);
        }

        private void reportDeclineError(Throwable e) {
            errorSubject.onNext(new ApiResult("offer/decline", e));
        }

        private void onFetchResult(ApiResult result) {
        }

        private void onPostResult(ApiResult result) {
        }

        private void onSendResult(ApiResult result) {
        }

        private void onOfferResult(ApiResult result) {
        }
    };

    @Override
    public Contract.ChatScreenView getView() {
        return messageActions;
    }

    @Override
    public Contract.ChatScreenPresenter getPresenter() {
        return itemBinding;
    }

    @Override
    public String getGuestId() {
        return partnerId;
    }

    @Override
    public String getItemId() {
        return itemId;
    }

    /**
     * Fans one response out to the state subjects. Returning an error Single on failure stops the
     * caller's chain before any rows are built.
     */
    private Single<MessagesResponse> applyChatInfo(MessagesResponse messages) {
        // On failure, only the block message and offer are published. The other state, including
        // hasMore and the cursor, keeps its previous values.
        if (!messages.success) {
            errorTextState.onNext(messages.errorMessage);
            offerState.onNext(messages.offer);
            // The bare Throwable carries no detail. The caller reports it as a generic load or
            // send error, while the reason reaches the screen through errorTextState.
            return Single.error(new Throwable());
        }

        quickMessagesState.onNext(messages.quickMessages);
        buyerFlagState.onNext(messages.buyerFlag);
        // On success the offer is dereferenced without a null check, so a successful response is
        // assumed to always include one.
        canAcceptState.onNext(messages.offer.getStatus().isActive());
        offerState.onNext(messages.offer);
        hasMore = messages.hasMore;
        // -1 marks "no older page". refresh checks hasMore before loadMessages uses the cursor.
        messageCursor = hasMore ? messages.cursor : -1;
        chatInfo = messages.summary;
        chatInfoState.onNext(chatInfo);
        offerStatusState.onNext(messages.priceSuggestion);

        // Input and send are enabled or disabled together. Note that any send-enabled state set
        // earlier by typing is overwritten on each load.
        if (messages.messagingDisabled) {
            sellerFlagState.onNext(false);
            sendEnabledSubject.onNext(false);
        } else {
            sellerFlagState.onNext(true);
            sendEnabledSubject.onNext(true);
        }

        // A blank banner text leaves the previous banner in bannerState, because the
        // BehaviorSubject keeps its last value.
        if (!Strings.isBlank(messages.bannerText)) {
            bannerState.onNext(new IdCountPair(messages.bannerText, R.color.notification_normal_background));
        }
        return Single.just(messages);
    }

    /**
     * Walks the messages in response order and chooses each row type from the row before it. A new
     * sender or a gap over 30 minutes starts a row with an arrow, a same-sender follow-up gets a
     * plain row, and offers get offer rows.
     */
    private Single<List<ChatItem>> buildMessageList(MessagesResponse messages) {
        List<ChatMessage> chatMessageItems = messages.chatMessages;
        List<ChatItem> items = new ArrayList<>();

        // In a self chat with a known seller id, a seller-info row comes first. The first message
        // then sees that row as its previous row instead of taking the isFirst branch.
        if (isSelfChat() && Strings.isNotBlank(chatInfo.getSeller().getId())) {
            items.add(toListItem(chatInfo.getSeller()));
        }

        for (int order = 0; order < chatMessageItems.size(); order++) {
            ChatMessage item = chatMessageItems.get(order);

            // True only when nothing, not even a seller-info row, has been added yet.
            boolean isFirst = items.isEmpty();
            boolean isLast = (order + 1) == chatMessageItems.size();

            if (isFirst) {
                items.addAll(toArrowItems(item, messages.offer));
            } else {
                ChatItem prev = items.get(items.size() - 1);

                switch (prev.getType()) {
                    case ME:
                    case OTHER:
                    case ME_WITH_ARROW:
                    case OTHER_WITH_ARROW:
                    case ME_OFFER_WITH_ACTIONS:
                    case OTHER_OFFER_WITH_ACTIONS:
                    case ME_OFFER_EXPIRED:
                    case OTHER_OFFER_EXPIRED:
                    case ME_OFFER_WITHOUT_ACTIONS:
                    case OTHER_OFFER_WITHOUT_ACTIONS:
                    case ME_OFFER_STRIKETHROUGH:
                    case OTHER_OFFER_STRIKETHROUGH:
                    case ME_OFFER_DECLINED:
                    case OTHER_OFFER_DECLINED:
                    case ME_OFFER_ACCEPTED:
                    case OTHER_OFFER_ACCEPTED:
                    case OTHER_SELLER_INFO:
                        // The 30-minute test is skipped when the previous row is seller info. When
                        // the gap is over 30 minutes, a date row stamped with the previous row's
                        // time and side goes before the new arrowed row.
                        if (!SellerInfoItem.isSellerInfoType(prev.getType()) && isOverThirtyMinutesApart(prev.getCreatedAt().toInstant().toEpochMilli(), item.created.getTime())) {
                            items.addAll(createDateSeparator(prev));
                            items.addAll(toArrowItems(item, messages.offer));
                        } else if (prev.getType().isFromMe() != item.self) {
                            items.addAll(toArrowItems(item, messages.offer));
                        } else {
                            items.addAll(toPlainItems(item, messages.offer));
                        }
                        break;
                    case ME_DATE:
                    case OTHER_DATE:
                        // A message right after a date row always opens a group with an arrow.
                        items.addAll(toArrowItems(item, messages.offer));
                        break;
                    default:
                        break;
                }
            }

            // The last message always gets a trailing date row for its own time.
            if (isLast) {
                items.addAll(createDateSeparatorFor(item));
            }
        }

        return Single.just(items);
    }

    /**
     * Builds the row that opens a group: an offer row for offers, otherwise an arrowed row on the
     * sender's side. toPlainItems does the same for follow-up rows without the arrow.
     */
    private List<ChatListItem> toArrowItems(ChatMessage item, Offer offer) {
        if (item.isOffer()) {
            return toOfferItems(item, offer);
        } else if (item.self) {
            return Arrays.asList(new ChatListItem(item, ChatItemType.ME_WITH_ARROW));
        } else {
            return Arrays.asList(new ChatListItem(item, ChatItemType.OTHER_WITH_ARROW));
        }
    }

    private List<ChatListItem> toPlainItems(ChatMessage item, Offer offer) {
        if (item.isOffer()) {
            return toOfferItems(item, offer);
        } else if (item.self) {
            return Arrays.asList(new ChatListItem(item, ChatItemType.ME));
        } else {
            return Arrays.asList(new ChatListItem(item, ChatItemType.OTHER));
        }
    }

    /**
     * Returns at most one row. A status outside the four cases handled here produces an empty
     * list, so the message adds no row.
     */
    private List<ChatListItem> toOfferItems(ChatMessage item, Offer offer) {
        List<ChatListItem> items = new ArrayList<>();
        switch (item.attributes.getStatus()) {
            case OFFER_EXPIRED:
                if (item.self) {
                    items.add(new ChatListItem(item, ChatItemType.ME_OFFER_EXPIRED));
                } else {
                    items.add(new ChatListItem(item, ChatItemType.OTHER_OFFER_EXPIRED));
                }
                break;
            case OFFER_PENDING:
                if (item.self) {
                    ChatItemType type;
                    // A pending offer message keeps its live look only if it is the response's
                    // current offer (ids equal) and that offer is still active. Otherwise it is
                    // struck through.
                    if (ObjectEquality.areEqual(item.attributes.getId(), offer.getId()) && offer.getStatus().isActive()) {
                        // Action buttons appear only when both the current offer and this message
                        // are pending. For example, an active but non-pending current offer with
                        // the same id gets the without-actions type.
                        type = offer.getStatus().isPending() && item.attributes.getStatus().isPending() ?
                                ChatItemType.ME_OFFER_WITH_ACTIONS : ChatItemType.ME_OFFER_WITHOUT_ACTIONS;
                    } else {
                        type = ChatItemType.ME_OFFER_STRIKETHROUGH;
                    }
                    items.add(new ChatListItem(item, type));
                } else {
                    ChatItemType type;
                    if (ObjectEquality.areEqual(item.attributes.getId(), offer.getId()) && offer.getStatus().isActive()) {
                        type = offer.getStatus().isPending() && item.attributes.getStatus().isPending() ?
                                ChatItemType.OTHER_OFFER_WITH_ACTIONS : ChatItemType.OTHER_OFFER_WITHOUT_ACTIONS;
                    } else {
                        type = ChatItemType.OTHER_OFFER_STRIKETHROUGH;
                    }
                    items.add(new ChatListItem(item, type));
                }
                break;
            case OFFER_DECLINED:
                if (item.self) {
                    items.add(new ChatListItem(item, ChatItemType.ME_OFFER_DECLINED));
                } else {
                    items.add(new ChatListItem(item, ChatItemType.OTHER_OFFER_DECLINED));
                }
                break;
            case OFFER_ACCEPTED:
                if (item.self) {
                    items.add(new ChatListItem(item, ChatItemType.OTHER_OFFER_ACCEPTED));
                } else {
                    items.add(new ChatListItem(item, ChatItemType.ME_OFFER_ACCEPTED));
                }
                break;
        }

        return items;
    }

    /**
     * The separator takes its time and side (ME_DATE or OTHER_DATE) from the given row.
     */
    private List<ChatItem> createDateSeparator(ChatItem item) {
        if (item.getType().isFromMe()) {
            return Arrays.asList(new DateItem(ChatItemType.ME_DATE, item.getCreatedAt()));
        } else {
            return Arrays.asList(new DateItem(ChatItemType.OTHER_DATE, item.getCreatedAt()));
        }
    }

    private List<ChatItem> createDateSeparatorFor(ChatMessage message) {
        // Wraps a raw message in a minimal ChatItem so createDateSeparator can be reused. The date
        // row gets the message's id, side and creation time.
        return createDateSeparator(new ChatItem() {
            @Override
            public long getId() {
                return message.id;
            }

            @Override
            public ChatItemType getType() {
                return message.self ? ChatItemType.ME_DATE : ChatItemType.OTHER_DATE;
            }

            @Override
            public ZonedDateTime getCreatedAt() {
                // The time is converted to a London-zoned ZonedDateTime, matching the
                // ZonedDateTime that other rows expose through getCreatedAt.
                return DateTimeUtils.dateToLondon(message.created);
            }
        });
    }

    private ChatItem toListItem(MessagesResponse.SellerInfo info) {
        return new SellerInfoItem(info);
    }

    /**
     * True when the partner id equals the signed-in user's id, which is read from the
     * application's auth state on each call.
     */
    private boolean isSelfChat() {
        return ObjectEquality.areEqual(getGuestId(), ThisApplication.getInstance().getAuth().getMeId());
    }

    /**
     * Compares the last row id of the currently shown list with that of the incoming list. An
     * empty current list uses -1, so any non-empty incoming list counts as different unless its
     * last id is -1.
     */
    private boolean isNewDateBoundary(List<ChatItem> items) {
        if (items.isEmpty()) {
            return true;
        }
        long lastId = messages.isEmpty() ? -1 : messages.get(messages.size() - 1).getId();
        long newLastId = items.get(items.size() - 1).getId();
        return lastId != newLastId;
    }

    // Messages more than 30 minutes apart are separated by a date row
    private boolean isOverThirtyMinutesApart(long lastDate, long nextDate) {
        // 1800000 ms is 30 × 60 × 1000. For example, messages at 0 ms and 1,860,000 ms are 31
        // minutes apart and return true, while exactly 30 minutes returns false.
        return nextDate - lastDate > 1800000;
    }

    /**
     * Reloads after each offer action finishes. distinctUntilChanged collapses repeated flags, and
     * skip(1) drops the replayed current value, so only a real change through true back to false
     * passes the filter.
     */
    private void startPolling() {
        pollingSubscription = getPresenter()
                .isBlocked()
                .distinctUntilChanged()
                .skip(1)
                .filter(b -> !b)
                .subscribeOn(Schedulers.io())
                .subscribe(pending -> onRefreshRequested(pending));
    }

    /**
     * Restarts the timer first so the periodic reload counts from this refresh, then reloads the
     * newest page.
     */
    private void onRefreshRequested(Boolean pending) {
        restartTimer();
        getView().clearMessages();
    }

    // Reloads the messages every 60 seconds
    private void restartTimer() {
        // Only one timer runs at a time. An active one is cancelled before a new one is armed, so
        // rapid list changes push the reload back.
        if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
            timerSubscription.unsubscribe();
        }
        // Observable.timer fires once. Repetition comes from the reload emitting a new list, which
        // listSubscription turns into another restartTimer call; a reload that emits no list does
        // not re-arm it.
        timerSubscription = Observable.timer(60, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(tick -> onTimerTick(tick));
    }

    /**
     * The tick value is not used; each tick triggers a full reload of the newest page.
     */
    private void onTimerTick(Long tick) {
        getView().clearMessages();
    }

}
