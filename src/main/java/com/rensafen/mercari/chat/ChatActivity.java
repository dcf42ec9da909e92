/*
 * Runs the chat screen for one item and guest. It builds or reuses a ChatScreen, subscribes to its
 * presenter's streams to drive the message list, input box, quick answers, price header and offer
 * banners, and passes user actions back to the screen's view. The ChatScreen survives
 * configuration changes as the non-configuration instance, so only a fresh launch logs the display
 * event, applies a pre-filled message and clears messages. Offers move through dialogs keyed by
 * fragment tags: a make-offer dialog reports to onOfferSubmitted, which opens a confirmation
 * dialog whose tag onOfferAccepted or onOfferDeclined matches to send, counter, accept or decline.
 * All presenter subscriptions sit in one CompositeSubscription that onDestroy releases.
 */
package com.rensafen.mercari.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.UrlLinkMovementMethod;
import com.rensafen.mercari.activity.BaseActivity;
import com.rensafen.mercari.activity.ProfileActivity;
import com.rensafen.mercari.activity.PurchaseActivity;
import com.rensafen.mercari.activity.ReputationActivity;
import com.rensafen.mercari.activity.TradingWebActivity;
import com.rensafen.mercari.activity.WebActivity;
import com.rensafen.mercari.api.ErrorHandler;
import com.rensafen.mercari.binding.ChatBinding;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.dialog.OfferDialogFragment;
import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.items.detail.ItemDetailIntents;
import com.rensafen.mercari.lang.constant.ServerUrls;
import com.rensafen.mercari.log.FacebookEventLogger;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.ApiResult;
import com.rensafen.mercari.models.ItemDetail;
import com.rensafen.mercari.models.ItemDetailAnalyticsData;
import com.rensafen.mercari.models.Offer;
import com.rensafen.mercari.models.PascalItemData;
import com.rensafen.mercari.models.UserOffer;
import com.rensafen.mercari.ui.ListDividerDecoration;
import com.rensafen.mercari.util.DeviceInfo;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.SpannableUtil;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import uk.mercariapp.mercari.R;

/**
 * Serves as listener for make-offer submissions, quick-answer taps and confirmation-dialog
 * results; each callback is routed by the tag or text it receives.
 */
public class ChatActivity extends BaseActivity
		implements MakeOfferDialogFragment.MakeOfferListener,
				   QuickAnswersAdapter.QuickAnswerListener,
				   OfferDialogFragment.OfferActionListener {

	private ChatBinding binding;
	private ChatAdapter adapter;
	/**
	 * Set by the chat component's inject call in onCreate, which must run before
	 * screenFactory.create is reached.
	 */
	ChatScreenFactory screenFactory;
	private ChatScreen screen;
	private QuickAnswersAdapter quickAnswersAdapter;

	/**
	 * Injected with screenFactory; handleError passes API failures to it.
	 */
	ErrorHandler errorHandler;

	/**
	 * Intent extra set only by the three-argument createIntent; when true, a fresh launch opens
	 * the make-offer dialog by itself once the chat is unblocked and an offer is allowed.
	 */
	private static final String BUNDLE_KEY_IS_OFFER = "bundle_key_is_offer";
	/**
	 * Non-cancelable loading dialog shown for the whole pay-now chain, from subscription until the
	 * chain terminates.
	 */
	private LoadingDialogFragment loadingDialog = LoadingDialogFragment.newInstanceCancelable(false);

	/**
	 * Collects every presenter subscription made in observeViewModel so releaseResources can
	 * cancel them together.
	 */
	private CompositeSubscription subscriptions = new CompositeSubscription();
	/**
	 * Shared by scrollToPosition and both scroll and layout listeners: the list index restored
	 * when the list's bottom edge moves up.
	 */
	private int lastPosition = 0;

    /**
     * Carries only item and guest ids from the JSON payload; with no show_keyboard extra, onResume
     * reads the keyboard flag as false.
     */
    public static Intent createIntent(Context context, JSONObject data) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("item_id", data.optString("item_id"));
        intent.putExtra("guest_id", data.optString("guest_id"));
        return intent;
    }

    public static Intent createIntent(Context context, String itemId, String guestId, boolean showKeyboard) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("item_id", itemId);
		intent.putExtra("guest_id", guestId);
		intent.putExtra("show_keyboard", showKeyboard);
		return intent;
	}

	/**
	 * Always requests the keyboard; onCreate applies the pre-filled text only on a fresh create
	 * and only when it is not blank.
	 */
	public static Intent createIntent(Context context, String itemId, String guestId, String preFillMessage) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("item_id", itemId);
		intent.putExtra("guest_id", guestId);
		intent.putExtra("show_keyboard", true);
		intent.putExtra("pre_fill_message", preFillMessage);
		return intent;
	}

	/**
	 * Opens the chat in offer mode: no keyboard, and the offer flag makes onCreate try to open the
	 * make-offer dialog.
	 */
	public static Intent createIntent(Context context, String itemId, String guestId) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("item_id", itemId);
		intent.putExtra("guest_id", guestId);
		intent.putExtra("show_keyboard", false);
		intent.putExtra(BUNDLE_KEY_IS_OFFER, true);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DeviceInfo.setLocaleUk(this);
		super.onCreate(savedInstanceState);
		// Injection comes before the retained-screen check because a fresh launch needs
		// screenFactory right after it.
		ThisApplication.from(this).getAppComponent().chatComponent().inject(this);
		binding = DataBindingUtil.setContentView(this, R.layout.activity_chat);

		setSupportActionBar(binding.toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle("");
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}

		// Non-null only after a configuration change, when onRetainCustomNonConfigurationInstance
		// handed back the previous screen; reusing it keeps presenter state instead of starting
		// over.
		ChatScreen retained = (ChatScreen) getLastCustomNonConfigurationInstance();
		if (retained != null) {
			screen = retained;
		} else {
			final String itemId = getIntent().getStringExtra("item_id");
			final String guestId = getIntent().getStringExtra("guest_id");
			final String preFillMessage = getIntent().getStringExtra("pre_fill_message");
			screen = screenFactory.create(itemId, guestId);
			// The text is set before setupList attaches the TextWatcher, so setupList pushes the
			// current input to showTitle once by itself.
			if (Strings.isNotBlank(preFillMessage)) {
				binding.messageInput.setText(preFillMessage);
			}

			JSONObject props = new JSONObject();
			JsonUtils.putOpt(props, "user_id", guestId);
			JsonUtils.putOpt(props, "item_id", itemId);

			Puree.send(LogEvent.newBuilder("chat", "chat_screen_display")
					.prop(props.toString())
					.send());
		}

		observeViewModel();
		// setupList must run before setupScrollListener, which casts and uses the layout manager
		// installed here.
		setupList();
		setupScrollListener();
		// Only a fresh launch clears messages and may start the offer flow; a retained screen
		// keeps its state.
		if (retained == null) {
			screen.getView().clearMessages();
			if (getIntent().getBooleanExtra(BUNDLE_KEY_IS_OFFER, false)) {

				// Waits for the first unblocked emission, then takes only the first combined offer
				// check; a true result opens the make-offer dialog as a buyer, without the seller
				// log. A false first result ends the chain, so the dialog is not tried again
				// later.
				screen.getPresenter()
						.isBlocked()
						.takeFirst(blocked -> !blocked)
						.flatMap(blocked -> checkOfferEnabled(blocked))
						.take(1)
						.filter(enabled -> enabled)
						.observeOn(AndroidSchedulers.from(Looper.getMainLooper()))
						.subscribe(enabled -> onOfferSelected(false));
			}
		}
	}

	/**
	 * Emits true only when offers are enabled, no offer is active and the user is a buyer;
	 * combineLatest emits after all three streams have produced a value, and distinctUntilChanged
	 * drops repeats from each.
	 */
	@SuppressWarnings("all")
	private Observable<Boolean> checkOfferEnabled(Boolean blocked) {
		return Observable.combineLatest(
				screen.getPresenter().isOfferEnabled().distinctUntilChanged(),
				screen.getPresenter().hasActiveOffer().distinctUntilChanged(),
				screen.getPresenter().isBuyer().distinctUntilChanged(),
				(s, t, x) -> (s && !t && x)
		);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets onResume read the new intent's show_keyboard extra when
		// this activity instance is reused.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forces the soft keyboard open on every resume while the current intent carries
		// show_keyboard true.
		if (getIntent().getBooleanExtra("show_keyboard", false)) {
			binding.messageInput.requestFocus();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		screen.getView().hideLoading();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Hands the screen to the recreated activity, which picks it up in onCreate through
		// getLastCustomNonConfigurationInstance.
		return screen;
	}

	@Override
	protected void onStop() {
		super.onStop();
		screen.getView().showRetry();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Subscriptions are released on every destroy, configuration changes included; the
		// retained screen is kept and the new activity subscribes to it again.
		releaseResources();
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public void finish() {
		// Closes with the offer loaded so far (the stream replays it first): RESULT_OK only when
		// its status is set, otherwise RESULT_CANCELED, as when no load has brought an offer yet.
		screen.getPresenter().getOffer().mergeWith(Observable.just(null)).first().toSingle().subscribe(this::finishWithOffer, this::finishWithError);
	}

	private void finishWithOffer(Offer offer) {
		if (offer != null && offer.getStatus().isSet()) {
			setResult(Activity.RESULT_OK);
		} else {
			setResult(Activity.RESULT_CANCELED);
		}
		// super.finish is called directly because this class's finish only starts the offer
		// lookup; calling finish here would go back into it.
		super.finish();
	}

	/**
	 * An error from the offer stream still closes the screen, with RESULT_CANCELED.
	 */
	private void finishWithError(Throwable throwable) {
		setResult(Activity.RESULT_CANCELED);
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only logs the back key; the superclass still handles the press itself.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			logBackTap();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onHomeSelected() {
		logBackTap();
		// When isExternalLaunch is true, gotoHomeAndNewTask takes the place of the default up
		// handling.
		if (isExternalLaunch()) {
			gotoHomeAndNewTask();
		} else {
			super.onHomeSelected();
		}
	}

	private void logBackTap() {
		Puree.send(LogEvent.newBuilder(
				"chat",
				"chat_back_tap"
		).send());
	}

	/**
	 * Wires list, input and quick-answer widgets to the screen's view, which every listener here
	 * calls.
	 */
	private void setupList() {
		final ChatScreen.Contract.ChatScreenView view = screen.getView();
		// Pull-to-refresh asks the view to refresh.
		binding.swipeRefresh.setOnRefreshListener(view::refresh);
		adapter = new ChatAdapter(getResources(), new ChatAdapter.ChatAdapterListener() {
			@Override
			public void onUserTapped(String userId) {
				Puree.send(LogEvent.newBuilder(
						"chat",
						"chat_profile_tap"
				).send());
				view.showInfo(userId);
			}

			@Override
			public void onMessageTapped(ChatListItem message) {
				onOfferAcceptClick(message);
			}

			@Override
			public void onOfferAccepted(ChatListItem message) {
				declineOffer(message);
			}

			@Override
			public void onOfferDeclined(ChatListItem message) {
				onOfferHelpClick(message);
			}

			@Override
			public void onSellerTapped(MessagesResponse.SellerInfo seller) {
				openReputation(seller);
			}
		});

		// Not reversed, so index 0 is the top row and items prepended later appear above the
		// current ones.
		final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		binding.chatList.setLayoutManager(layoutManager);
		binding.chatList.setAdapter(adapter);
		binding.chatList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// Pass the current position on once scrolling has stopped.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					view.scrollToPosition(layoutManager.findFirstVisibleItemPosition());
				}
				super.onScrollStateChanged(recyclerView, newState);
			}
		});
		binding.itemHeader.setOnClickListener(v -> onItemDetailClick(view, v));
		binding.sendButton.setOnClickListener(v -> onSendClick(view, v));
		// Each edit passes the whole input text to the view's showTitle.
		binding.messageInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				screen.getView().showTitle(editable.toString());
			}
		});
		// Covers text already in the box, such as the pre-filled message set before the watcher
		// existed.
		screen.getView().showTitle(binding.messageInput.getText().toString());
		// Quick answers scroll horizontally with dividers; this activity becomes the adapter's
		// listener, which releaseResources clears again.
		binding.quickAnswerList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		binding.quickAnswerList.addItemDecoration(new ListDividerDecoration(this));
		quickAnswersAdapter = new QuickAnswersAdapter();
		binding.quickAnswerList.setAdapter(quickAnswersAdapter);
		quickAnswersAdapter.setListener(this);
	}

	private static void onItemDetailClick(ChatScreen.Contract.ChatScreenView view, View v) {
		Puree.send(LogEvent.newBuilder(
				"chat",
				"chat_item_detail_tap"
		).send());
		view.openItemDetail();
	}

	@SuppressWarnings("all")
	private void onSendClick(ChatScreen.Contract.ChatScreenView view, View v) {
		view.showError(binding.messageInput.getText().toString());

	}

	/**
	 * Hands the quick answer, the current text and the selection range to the view, which decides
	 * where it goes; start equals end when nothing is selected.
	 */
	@Override
    public void onTextSelected(String text) {
		final String inputText = binding.messageInput.getText().toString();
		final int start = binding.messageInput.getSelectionStart();
		final int end = binding.messageInput.getSelectionEnd();
		screen.getView().insertQuickAnswer(text, inputText, start, end);
	}

    /**
     * Only the seller path logs the CTA tap. It then reads the first price suggestion and the
     * first item, turns them into a suggested offer and opens the make-offer dialog with the buyer
     * tag, whatever isSeller is. Errors are swallowed, so the dialog just does not appear.
     */
    @Override
	@SuppressWarnings("all")
	public void onOfferSelected(boolean isSeller) {
		if (isSeller) {
			JSONObject props = new JSONObject();
			JsonUtils.putOpt(props, "item_id", screen.getItemId());

			Puree.send(LogEvent.newBuilder("chat", "make_offer_cta_tap")
					.prop(props.toString())
					.send());
		}

		Observable.combineLatest(
				screen.getPresenter().getPriceSuggestion().first(),
				screen.getPresenter().getItem().first(),
				ChatActivity::createSuggestedOffer)
				.subscribeOn(AndroidSchedulers.mainThread())
				.subscribe(this::showMakeOfferDialog,
				   ChatActivity::ignoreError);

	}

	/**
	 * Uses 100 below the item price as the middle amount when the suggestion amount is 0. Example:
	 * price 2500 with suggestion 0 gives middle 2400; with suggestion 2200 it gives 2200. The
	 * original price is passed unchanged.
	 */
	private static UserOffer createSuggestedOffer(MessagesResponse.PriceSuggestion suggestion, MessagesResponse.ItemSummary item) {
		int original = item.price;
		int min = original - 100;
		int middle = suggestion.getAmount() != 0 ? suggestion.getAmount() : min;
		return UserOffer.createValueOfferWithSuggestion(original, middle);
	}

	private void showMakeOfferDialog(UserOffer offer) {
		final MakeOfferDialogFragment dialog = MakeOfferDialogFragment.newInstance(offer);
		// onOfferSubmitted matches this tag to choose the buyer wording.
		dialog.show(getSupportFragmentManager(), "make_offer_buyer_fragment_tag");
	}

	private void observeViewModel() {
		// Every stream is observed on the main thread because each handler touches views, and
		// every subscription goes into the composite so onDestroy cancels it.
		final ChatScreen.Contract.ChatScreenPresenter presenter = screen.getPresenter();

		// Get chat items list
		subscriptions.add(presenter.getChatItems()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::setChatItems));
		// Prepend older chat items
		subscriptions.add(presenter.getOlderChatItems()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::prependChatItems));
		// Scroll to position
		subscriptions.add(presenter.getScrollPosition()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::scrollToPosition));
		// Set refresh state
		subscriptions.add(presenter.isBlocked()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(binding.swipeRefresh::setRefreshing));
		// Start open profile
		subscriptions.add(presenter.getProfileRequests()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::openProfile));
		// Start open item detail
		subscriptions.add(presenter.getItemDetailRequests()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::openItemDetail));
		// Update item detail view
		subscriptions.add(presenter.getItem()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::updateItemView));
		// Error handling
		subscriptions.add(presenter.getErrors()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::handleError));
		// Message length warning
		subscriptions.add(presenter.getMessageTooLong()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::showMessageLengthError));
		// Status banner
		subscriptions.add(presenter.getStatusBanner()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::showStatusBanner));
		// Send button
		subscriptions.add(presenter.isSendEnabled()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::setSendButtonEnabled));
		// Show/hide loading
		subscriptions.add(presenter.isLoading()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::onLoadingChanged));
		// Blocked banner
		subscriptions.add(presenter.getBlockedMessage()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::showBlockedBanner));
		// Each emission empties the input box.
		subscriptions.add(presenter.getClearInput()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::clearInput));
		// Turns the whole input area on or off, quick answers included.
		subscriptions.add(presenter.isInputEnabled()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::setInputEnabled));
		// The offer quick answer joins the text suggestions only while offers are enabled, no
		// offer is active and the user is a buyer, the flags buildQuickAnswers receives in this
		// order; combineLatest waits until all four streams have emitted.
		Observable<java.util.List> suggestions = Observable.combineLatest(
				presenter.getQuickAnswers(),
				presenter.isOfferEnabled().distinctUntilChanged(),
				presenter.hasActiveOffer().distinctUntilChanged(),
				presenter.isBuyer().distinctUntilChanged(),
				ChatActivity::buildQuickAnswers);
		subscriptions.add(suggestions
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::setQuickAnswers));
		subscriptions.add(presenter.getInputText()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::setInputText));

		// Offer banners are rebuilt whenever the offer, buyer flag or item changes, once each has
		// emitted at least once.
		subscriptions.add(Observable.combineLatest(
				presenter.getOffer(),
				presenter.isBuyer(),
				presenter.getItem(),
				ChatActivity::createOfferState)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::updateOfferViews));
	}

	/**
	 * Also records the position, so a later upward move of the list's bottom edge restores it.
	 */
	private void scrollToPosition(Integer position) {
		binding.chatList.scrollToPosition(position);
		lastPosition = position;
	}

	/**
	 * API failures go to the shared handler; without an error, only the censor-words code opens a
	 * dialog, and any other result is ignored.
	 */
	private void handleError(ApiResult result) {
		if (result.getError() != null) {
			errorHandler.handleApiFailure(result, this);
		} else if ("CensorWordsValidatorException".equals(JsonUtils.optString(result.getJson(), "code"))) {
			final UrlLinkMovementMethod urlLinkMovementMethod = new UrlLinkMovementMethod();
			// Links in the censor message open the help article through openHelpArticle.
			urlLinkMovementMethod.setUrlClickListener((widget, url) -> openHelpArticle(widget, url));
			final Spanned spannedMessage = Strings.fromHtml(getString(
					R.string.ChatActivity_censor_words_message,
					JsonUtils.optString(result.getJson(), "message")));
			AlertDialog messageDialog = new AlertDialog.Builder(this)
					.setMessage(spannedMessage)
					.setPositiveButton(R.string.ok, null)
					.create();
			// The dialog's message view is found only after show(), so the movement method is
			// attached afterwards.
			messageDialog.show();
			// Enable URL on the message
			final TextView messageTextView = (TextView) messageDialog.findViewById(android.R.id.message);
			messageTextView.setMovementMethod(urlLinkMovementMethod);
		}
	}

	private void openHelpArticle(TextView widget, Uri url) {
		final Map<String, String> params = new HashMap<>();
		// Passes the current access token as a query parameter to the help-centre article page.
		params.put("access_token", ThisApplication.from(this).getAuth().getAccessToken());
		final Intent intent = WebActivity.createIntent(this, UrlBuilder.buildUrl(ServerUrls.helpCenterUrl + "article/217/", params));
		startActivity(intent);
	}

	private void showMessageLengthError(Integer maxLength) {
		final String warning = getString(R.string.ChatActivity_message_is_too_long, 1000);
		ThisApplication.from(this).showToast(warning);
	}

	/**
	 * While a request is pending, the send button is disabled and the refresh spinner shown; when
	 * it ends, both go back.
	 */
	private void onLoadingChanged(Boolean isPending) {
		setSendButtonEnabled(!isPending);
		binding.swipeRefresh.setRefreshing(isPending);
	}

	private void clearInput(Void v) {
		binding.messageInput.setText("");
	}

	/**
	 * Puts the offer quick answer first when the first flag is true, the second false and the
	 * third true, then one text answer per suggestion. Example: ["Yes","No"] with true, false,
	 * true gives offer, Yes, No. A null list gives that offer entry alone or an empty list.
	 */
	@SuppressWarnings("unchecked")
	private static java.util.List buildQuickAnswers(java.util.List suggestions, Boolean isSeller,
													Boolean isMyOrderAvailable, Boolean isNotificationOn) {
		final java.util.List results = new ArrayList();
		if (isSeller && !isMyOrderAvailable && isNotificationOn) {
			results.add(new QuickAnswersAdapter.OfferQuickAnswer());
		}
		if (suggestions != null) {
			for (String suggestion : (java.util.List<String>) suggestions) {
				results.add(new QuickAnswersAdapter.TextQuickAnswer(suggestion));
			}
		}
		return results;
	}

	private void setQuickAnswers(java.util.List answers) {
		quickAnswersAdapter.setQuickAnswers(answers);
	}

	private static OfferState createOfferState(Offer offer, Boolean isBuyer, MessagesResponse.ItemSummary item) {
		return new OfferState(isBuyer, offer, item);
	}

	/**
	 * Every offer widget is hidden first, so each emission starts from nothing and only the chosen
	 * layout ends up visible.
	 */
	private void updateOfferViews(OfferState offerState) {
		binding.offerActionContainer.setVisibility(View.GONE);
		binding.offerActionButton.setVisibility(View.GONE);
		binding.offerInfo.setVisibility(View.GONE);
		// An accepted offer on an item no longer on sale: the buyer gets a pay button with a note,
		// the seller only the waiting-payment note.
		if (offerState.getOffer().getStatus().isAccepted() && !offerState.getItem().isOnSale()) {
			if (offerState.isBuyer()) {
				binding.offerActionContainer.setVisibility(View.VISIBLE);
				binding.offerActionButton.setVisibility(View.VISIBLE);
				binding.offerActionButton.setText(R.string.offer_complete_buyer);
				binding.offerActionButton.setOnClickListener(v -> onOfferCompleteClick(offerState, v));
				binding.offerInfo.setVisibility(View.VISIBLE);
				binding.offerInfo.setText(R.string.offer_info_buyer_complete);
				binding.offerInfo.setCompoundDrawablesWithIntrinsicBounds(
						AppCompatResources.getDrawable(binding.offerInfo.getContext(), R.drawable.ic_clock),
						null, null, null);
			} else {
				binding.offerActionContainer.setVisibility(View.VISIBLE);
				binding.offerActionButton.setVisibility(View.GONE);
				binding.offerInfo.setVisibility(View.VISIBLE);
				binding.offerInfo.setText(R.string.offer_info_seller_waiting_payment);
				binding.offerInfo.setCompoundDrawablesWithIntrinsicBounds(
						AppCompatResources.getDrawable(binding.offerInfo.getContext(), R.drawable.ic_clock),
						null, null, null);
			}
		} else {
			// Otherwise, when the item is sold to this chat's guest, one button opens the order
			// status.
			if (offerState.getItem().isSoldTo(screen.getGuestId())) {
				binding.offerActionContainer.setVisibility(View.VISIBLE);
				binding.offerActionButton.setVisibility(View.VISIBLE);
				binding.offerActionButton.setText(R.string.offer_info_seller_complete);
				binding.offerActionButton.setOnClickListener(v -> onViewOrderClick(offerState, v));
			}
		}
	}

	private void onOfferCompleteClick(OfferState offerState, View ignored) {
		payNow(offerState.getOffer());
	}

	private void onViewOrderClick(OfferState offerState, View ignored) {
		openTradingWeb(offerState.getItem().id);
	}

	/**
	 * Holds one combined emission of buyer flag, offer and item so updateOfferViews reads them as
	 * a set.
	 */
	private static class OfferState {
		private boolean buyer;
		private Offer offer;
		private MessagesResponse.ItemSummary item;

		public OfferState(boolean isBuyer, Offer offer, MessagesResponse.ItemSummary item) {
			this.buyer = isBuyer;
			this.offer = offer;
			this.item = item;
		}

		public boolean isBuyer() {
			return buyer;
		}

		public Offer getOffer() {
			return offer;
		}

		public MessagesResponse.ItemSummary getItem() {
			return item;
		}
	}

	/**
	 * Cancels every presenter subscription and detaches the quick-answer listener so the adapter
	 * no longer calls this activity.
	 */
	private void releaseResources() {
		subscriptions.unsubscribe();
		if (quickAnswersAdapter != null) {
			quickAnswersAdapter.clearListener();
		}
    }

	/**
	 * For items on sale, looks up the first offer: a valid one shows the struck-through original
	 * price and the offer price, and any failure, including validateOffer's exception, falls back
	 * to the plain price. Other items show the plain price inline.
	 */
	private void updateItemView(MessagesResponse.ItemSummary item) {
		binding.itemHeader.setVisibility(View.VISIBLE);
		binding.itemImage.setUrl(item.photoUrl);
		binding.itemName.setText(item.name);
		if (item.isOnSale()) {
			screen.getPresenter().getOffer().first()
					.map(offer -> validateOffer(item, offer))
					.subscribe(this::updateOfferPrices, e -> updatePriceFallback(item, e));
		} else {
			SpannableStringBuilder spannable = new SpannableStringBuilder();
			SpannableUtil.appendSpan(spannable,
					PriceFormatter.create().formatAmount(item.price),
					new StyleSpan(Typeface.BOLD),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.append(" ");

			final String postageIncluded = binding.itemPrice.getResources().getString(R.string.postage_included);
			SpannableUtil.appendSpan(spannable,
					postageIncluded,
					new StyleSpan(Typeface.NORMAL),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The grey span covers only the postage text, measured back from the end of the
			// builder.
			spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.mercari_light_grey)),
					spannable.length() - postageIncluded.length(),
					spannable.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			binding.itemPrice.setText(spannable);
		}
	}

	/**
	 * Throws to send the chain to updatePriceFallback when there is no offer, its price is 0, or
	 * the item price is at least the offer's original price. Example: item 2000 with original 2500
	 * and offer 2000 passes; item 2500 with original 2500 fails.
	 */
	private static Offer validateOffer(MessagesResponse.ItemSummary item, Offer offer) {
		if ((offer == null) || (offer.getOfferPrice() == 0) || (item.price >= offer.getOriginalPrice())) {
			throw new RuntimeException("No existing offer information");
		}
		return offer;
	}

	/**
	 * Writes the original price bold, grey and struck through, then the bold offer price, then
	 * grey postage text. The first two spans run from 0 to the length at that moment, so they
	 * cover only the original price.
	 */
	private void updateOfferPrices(Offer offer) {
		SpannableStringBuilder spannable = new SpannableStringBuilder();
		SpannableUtil.appendSpan(spannable,
				PriceFormatter.create().formatAmount(offer.getOriginalPrice()),
				new StyleSpan(Typeface.BOLD),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.mercari_light_grey)),
				0,
				spannable.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new StrikethroughSpan(), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.append(" ");
		SpannableUtil.appendSpan(spannable,
				PriceFormatter.create().formatAmount(offer.getOfferPrice()),
				new StyleSpan(Typeface.BOLD),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		spannable.append(" ");
		final String postageIncluded = binding.itemPrice.getResources().getString(R.string.postage_included);
		SpannableUtil.appendSpan(spannable,
				postageIncluded,
				new StyleSpan(Typeface.NORMAL),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.mercari_light_grey)),
				spannable.length() - postageIncluded.length(),
				spannable.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		binding.itemPrice.setText(spannable);
	}

	/**
	 * Same plain-price layout as updateItemView's branch for items not on sale; the error is only
	 * a signal and is not read.
	 */
	private void updatePriceFallback(MessagesResponse.ItemSummary item, Throwable error) {
		SpannableStringBuilder spannable = new SpannableStringBuilder();
		SpannableUtil.appendSpan(spannable,
				PriceFormatter.create().formatAmount(item.price),
				new StyleSpan(Typeface.BOLD),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.append(" ");

		final String postageIncluded = binding.itemPrice.getResources().getString(R.string.postage_included);
		SpannableUtil.appendSpan(spannable,
				postageIncluded,
				new StyleSpan(Typeface.NORMAL),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.mercari_light_grey)),
						  spannable.length() - postageIncluded.length(),
						  spannable.length(),
						  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		binding.itemPrice.setText(spannable);
	}

	private void setChatItems(java.util.List<ChatItem> chatItems) {
		adapter.setItems(chatItems);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Scrolling to the number of prepended items keeps the old first message at the top: with 20
	 * older items, old index 0 becomes 20.
	 */
	private void prependChatItems(java.util.List<ChatItem> olderItems) {
		adapter.prependItems(olderItems);
		adapter.notifyDataSetChanged();
		binding.chatList.scrollToPosition(olderItems.size());
	}

	/**
	 * The pair's key is used as the text resource and its count as a color resource.
	 */
	private void showStatusBanner(IdCountPair status) {
		binding.statusBanner.setText(status.key);
		binding.statusBanner.setBackgroundColor(ContextCompat.getColor(this, status.count));
		binding.statusBanner.setVisibility(View.VISIBLE);
	}

	private void openProfile(String userId) {
		startActivity(ProfileActivity.newIntent(this, userId));
	}

	/**
	 * The intent is built asynchronously; the activity starts when it is emitted.
	 */
	private void openItemDetail(MessagesResponse.ItemSummary item) {
		ItemDetailIntents.getItemDetailIntent(this, item.id, item.name, null)
				.subscribe((Action1<Intent>) this::startActivity);
	}

	/**
	 * The tint shows the state: accent when enabled, secondary text color when disabled.
	 */
	private void setSendButtonEnabled(boolean isEnabled) {
		final ImageView sendButton = binding.sendButton;
		if (isEnabled) {
			sendButton.setColorFilter(ContextCompat.getColor(this, R.color.theme_accent));
			sendButton.setEnabled(true);
		} else {
			sendButton.setColorFilter(ContextCompat.getColor(this, R.color.theme_text_color_secondary));
			sendButton.setEnabled(false);
		}
	}

	/**
	 * Blocking hides the item header and the input form and shows the message instead.
	 */
	private void showBlockedBanner(String blockedMessage) {
		binding.itemHeader.setVisibility(View.GONE);
		binding.messageForm.setVisibility(View.GONE);
		binding.blockedContainer.setVisibility(View.VISIBLE);
		binding.blockedMessage.setText(blockedMessage);
	}

	private void setInputEnabled(boolean isEnabled) {
		binding.messageInput.setFocusable(isEnabled);
		binding.messageInput.setEnabled(isEnabled);
		binding.messageInput.setHint(isEnabled ?
				R.string.ChatActivity_message_form_hint : R.string.ChatActivity_message_form_closed);
		binding.sendButton.setEnabled(isEnabled);
		binding.quickAnswerContainer.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
		if (!isEnabled) {
			hideKeyboard();
		}
	}

	/**
	 * Focus moves to the form first; the keyboard is then hidden through whichever view holds
	 * focus.
	 */
	private void hideKeyboard() {
		binding.messageForm.requestFocus();
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Record the scroll position when the scroll state changes and restore it when the list's height shrinks.
	 */
	private void setupScrollListener() {
		LinearLayoutManager layoutManager = (LinearLayoutManager) binding.chatList.getLayoutManager();
		binding.chatList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Records the last visible item on every state change, overwriting the value set
				// by the other listener.
				lastPosition = layoutManager.findLastVisibleItemPosition();
			}
		});
		binding.chatList.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> onLayoutChanged(layoutManager, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
	}

	/**
	 * When the bottom edge moves up, as when the keyboard opens, the list scrolls back to
	 * lastPosition after 100 ms; when it moves down, the last visible item is recorded. Example:
	 * bottom 1800 to 1000 schedules the scroll, and an equal bottom does nothing.
	 */
	private void onLayoutChanged(LinearLayoutManager layoutManager, View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		if (bottom < oldBottom) {
			binding.chatList.postDelayed(this::scrollToLastPosition, 100);
		} else if (bottom > oldBottom) {
			lastPosition = layoutManager.findLastVisibleItemPosition();
		}
	}

	private void scrollToLastPosition() {
		binding.chatList.scrollToPosition(lastPosition);
	}

	/**
	 * Sets the text to label() and places the cursor at code(), which must lie within the new text
	 * or setSelection throws.
	 */
	private void setInputText(LabeledCode labeledCode) {
		binding.messageInput.setText(labeledCode.label());
		binding.messageInput.setSelection(labeledCode.code());

	}

	/**
	 * Builds the confirmation body for whichever make-offer dialog reported: large amount, small
	 * postage note, a spacer line sized by a dimension, then a warning. onOfferAccepted matches
	 * the confirm dialog's tag; any other tag shows nothing.
	 */
	@Override
	public void onOfferSubmitted(UserOffer offer, String fragmentTag) {
		SpannableStringBuilder builder = new SpannableStringBuilder();

		switch (fragmentTag) {
			case "make_offer_buyer_fragment_tag":
				// Amounts use integer division by 100, so 1999 displays as £19.
				SpannableUtil.appendSpan(
						builder,
						"£" + String.valueOf(offer.offerAmount / 100),
						new RelativeSizeSpan(1.875f),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				SpannableUtil.appendSpan(
						builder,
						"  (postage paid by seller)",
						new RelativeSizeSpan(0.75f),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
				);
				builder.append("\n");
				SpannableUtil.appendSpan(
						builder,
						" ",
						new AbsoluteSizeSpan(
								getResources().getDimensionPixelSize(R.dimen.material_padding_space),
								false),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
				);
				builder.append("\n");
				builder.append("You'll have to pay to avoid losing the item to another buyer if your offer is accepted.");
				OfferDialogFragment.newInstance("Confirm this offer?", builder, "CONFIRM", "CANCEL", false, offer)
						.show(getSupportFragmentManager(), "confirm_make_offer_buyer_fragment_tag");
				break;
			case "make_offer_seller_fragment_tag":
				SpannableUtil.appendSpan(
						builder,
						"£" + String.valueOf(offer.offerAmount / 100),
						new RelativeSizeSpan(1.875f),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				SpannableUtil.appendSpan(
						builder,
						"  (including postage)",
						new RelativeSizeSpan(0.75f),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
				);
				builder.append("\n");
				SpannableUtil.appendSpan(
						builder,
						" ",
						new AbsoluteSizeSpan(
								getResources().getDimensionPixelSize(R.dimen.material_padding_space),
								false),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
				);
				builder.append("\n");
				builder.append("If the buyer accepts this offer, you're committing to selling your item at this price. Are you sure?");
				OfferDialogFragment.newInstance("Confirm this offer?", builder, "CONFIRM", "CANCEL", false, offer)
						.show(getSupportFragmentManager(), "confirm_make_offer_seller_fragment_tag");
				break;

		}

	}

	public void onOfferAcceptClick(ChatListItem item) {
		// Reads the first isBuyer value and passes it as acceptOffer's second argument.
		screen.getPresenter().isBuyer().first().subscribe(isSeller -> acceptOffer(item, isSeller));
	}

	/**
	 * The offer's price and id come from the tapped chat message; the dialog tag leads
	 * onOfferAccepted to call the view's acceptOffer with that id.
	 */
	private void acceptOffer(ChatListItem item, Boolean isSeller) {
		UserOffer offer = UserOffer.createOffer(item.getItem().attributes.getPrice(),
												item.getItem().attributes.getId());
		JSONObject props = new JSONObject();
		JsonUtils.putOpt(props, "item_id", screen.getItemId());

		Puree.send(LogEvent.newBuilder("chat", "offer_accept")
				.prop(props.toString())
				.value(offer.offerAmount)
				.send());

		SpannableStringBuilder builder = new SpannableStringBuilder();
		SpannableUtil.appendSpan(
				builder,
				"£" + String.valueOf(offer.offerAmount / 100),
				new RelativeSizeSpan(1.875f),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableUtil.appendSpan(
				builder,
				isSeller ? "  (postage paid by seller)" : "  (including postage)",
				new RelativeSizeSpan(0.75f),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
		);
		builder.append("\n");
		SpannableUtil.appendSpan(
				builder,
				" ",
				new AbsoluteSizeSpan(
						getResources().getDimensionPixelSize(R.dimen.material_padding_space),
						false),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
		);
		builder.append("\n");
		// The flag picks the body string, and each one is formatted with whole pounds and the item
		// name.
		builder.append(!isSeller ? getString(R.string.accept_offer_me_body, offer.offerAmount / 100, item.getItem().name) : getString(
				R.string.accept_offer_other_body, offer.offerAmount / 100, item.getItem().name));
		OfferDialogFragment.newInstance("Are you sure?", builder, "ACCEPT", "CANCEL", false, offer)
				.show(getSupportFragmentManager(), "accept_other_offer_fragment_tag");
	}

	/**
	 * Logs the decline with the message's price, then zips the first suggestion, item and buyer
	 * flag with the message into a UserOffer; zip waits for one value from each, and errors are
	 * ignored.
	 */
	private void declineOffer(ChatListItem item) {
		JSONObject props = new JSONObject();
		JsonUtils.putOpt(props, "item_id", screen.getItemId());

		Puree.send(LogEvent.newBuilder("chat", "offer_decline")
				.prop(props.toString())
				.value(item.getItem().attributes.getPrice())
				.send());

		Observable.zip(
				screen.getPresenter().getPriceSuggestion().first(),
				screen.getPresenter().getItem().first(),
				screen.getPresenter().isBuyer().first(),
				Observable.just(item),
				ChatActivity::buildDeclinedOffer)
				.first()
				.subscribeOn(AndroidSchedulers.mainThread())
				.subscribe(this::showDeclineDialog,
				   ChatActivity::ignoreError);
	}

	/**
	 * Combines the message's price and id with the suggestion amount and the item price; the flag
	 * is whatever isBuyer emitted.
	 */
	private static UserOffer buildDeclinedOffer(MessagesResponse.PriceSuggestion suggestion,
												MessagesResponse.ItemSummary item,
												Boolean isSeller,
												ChatListItem offer) {
		return new UserOffer(offer.getItem().attributes.getPrice(), suggestion.getAmount(), item.price, offer.getItem().attributes.getId(), isSeller);
	}

	/**
	 * Labels the two actions counter offer and decline; onOfferAccepted and onOfferDeclined act on
	 * this dialog's tag.
	 */
	private void showDeclineDialog(UserOffer offer) {
		final OfferDialogFragment offerDialogFragment = OfferDialogFragment.newInstance(
				getString(R.string.decline_offer_other_proposal_title),
				offer.buyer ? getString(R.string.decline_offer_buyer_proposal_body) : getString(
						R.string.decline_offer_seller_proposal_body),
				"COUNTER OFFER",
				"DECLINE",
				false,
				offer);
		offerDialogFragment.show(getSupportFragmentManager(),
								 "decline_other_offer_fragment_tag");
	}

	/**
	 * Opens a help article chosen by the first isBuyer value; errors are ignored.
	 */
	private void onOfferHelpClick(ChatListItem item) {
		screen.getPresenter()
				.isBuyer()
				.first()
				.subscribe(this::openOfferArticle,
				   ChatActivity::ignoreError);
	}

	private void openOfferArticle(Boolean isSeller) {
		final Map<String, String> params = new HashMap<>();
		params.put("access_token", ThisApplication.from(this).getAuth().getAccessToken());
		// A true flag opens article 189 and false opens 252, both with the access token.
		startActivity(WebActivity.createIntent(this,
											   isSeller ?
													   UrlBuilder
															   .buildUrl(ServerUrls.helpCenterUrl + "article/189/",
																		 params) :
													   UrlBuilder
															   .buildUrl(ServerUrls.helpCenterUrl + "article/252/",
																		 params)));
	}

	private void openReputation(MessagesResponse.SellerInfo sellerInfo) {
		JSONObject props = new JSONObject();
		JsonUtils.putOpt(props, "profile_user_id", sellerInfo.getUserId());
		Puree.send(
				LogEvent.newBuilder("chat", "profile_rating_tap")
						.prop(props.toString())
						.send()
		);
		// Rating counts are narrowed to int for ReputationActivity.
		final ReputationActivity.ReputationCounts counts = new ReputationActivity.ReputationCounts(
				(int) sellerInfo.getRatings().getGood(), (int) sellerInfo.getRatings().getNormal(),
				(int) sellerInfo.getRatings().getBad());
		startActivity(ReputationActivity.newIntentWithCounts(this, sellerInfo.getUserId(), counts));
	}

	/**
	 * Error handler for one-shot chains: RxJava 1 throws when a subscriber has no error handler,
	 * so this ends the chain quietly.
	 */
	@SuppressWarnings("unused")
	private static void ignoreError(Throwable e) {
		// Ignore error.
	}

	/**
	 * Logs the pay tap, then takes the first item, fetches its detail and checks the purchase on
	 * an IO thread, and comes back to the main thread to open the purchase screen. Subscribing on
	 * the main thread lets doOnSubscribe show the loading dialog there; doAfterTerminate dismisses
	 * it on success or error.
	 */
	private void payNow(Offer offer) {
		JSONObject props = new JSONObject();
		JsonUtils.putOpt(props, "item_id", screen.getItemId());
		Puree.send(LogEvent.newBuilder(
				"chat",
				"offer_pay_now"
		).prop(props.toString()).value(offer.getOfferPrice()).send());

		screen.getPresenter()
				.getItem()
				.take(1)
				.doOnSubscribe(this::showPaymentLoading)
				.observeOn(Schedulers.io())
				.flatMap(this::fetchItem)
				.flatMap(this::checkBuy)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(AndroidSchedulers.mainThread())
				.doAfterTerminate(this::dismissPaymentLoading)
				.subscribe(this::startPurchase, ChatActivity::ignoreError);
	}

	private void showPaymentLoading() {
		loadingDialog.showLoading(this);
	}

	private Observable<ItemDetail> fetchItem(MessagesResponse.ItemSummary item) {
		return screen.getPresenter().getItemDetail(item.id);
	}

	/**
	 * Logs checkout start to Facebook and Puree with the item price, then asks the presenter to
	 * check the purchase; the resulting pair goes to startPurchase.
	 */
	private Observable<Pair<ItemDetail, JSONObject>> checkBuy(ItemDetail item) {
		new FacebookEventLogger(this).logInitiatedCheckout(item);

		JSONObject props = new JSONObject();
		(new PascalItemData()).putPascalEventItem(props);

		Puree.send(LogEvent.newBuilder("buy",
									"buy_check_started")
						.prop(props.toString())
						.value(item.price)
						.send());

		return screen.getPresenter().checkPurchase(item, null);
	}

	private void dismissPaymentLoading() {
		loadingDialog.dismissLoading(getSupportFragmentManager());
	}

	/**
	 * Does nothing when the pair or either half is null; otherwise passes the item detail, and the
	 * JSON result as a string, to the purchase screen.
	 */
	@SuppressWarnings("unchecked")
	private void startPurchase(Pair result) {
		if ((result == null) || (result.first == null) || (result.second == null)) {
			return;
		}
		PascalItemData pascalItemData = new PascalItemData();
		pascalItemData.setItemDetail((ItemDetail) result.first);
		startActivity(PurchaseActivity.createIntent(this,
													(ItemDetail) result.first,
													((JSONObject) result.second).toString(),
													ItemDetailAnalyticsData.newBuilder().build(),
													pascalItemData));

	}

	/**
	 * Opens order status with the chat log category and view-order event names.
	 */
	private void openTradingWeb(String requestId) {
		startActivity(TradingWebActivity.createIntentWithLog(
				this,
				requestId,
				"chat",
				"offer_view_order_status"
		));
	}

	/**
	 * Confirmed offers log offer_sent; when hasOffer is true the offer also logs
	 * offer_counter_sent and goes out as a counter with its id, otherwise as a new offer.
	 * Accepting another party's offer sends its id. For the decline dialog this callback reopens
	 * the make-offer dialog, tagged by the offer's buyer flag.
	 */
	@Override
	public void onOfferAccepted(String fragmentTag, UserOffer offer) {
		switch (fragmentTag) {
			case "confirm_make_offer_buyer_fragment_tag":
			case "confirm_make_offer_seller_fragment_tag":
				JSONObject props = new JSONObject();
				JsonUtils.putOpt(props, "item_id", screen.getItemId());
				Puree.send(LogEvent.newBuilder(
						"chat",
						"offer_sent"
				).prop(props.toString()).value(offer.offerAmount).send());

				if (offer.hasOffer()) {
					JSONObject innerProps = new JSONObject();
					JsonUtils.putOpt(innerProps, "item_id", screen.getItemId());
					Puree.send(LogEvent.newBuilder(
							"chat",
							"offer_counter_sent"
					).prop(innerProps.toString()).value(offer.offerAmount).send());
					screen.getView().sendCounterOffer(offer.offerId, offer.offerAmount);
				} else {
					screen.getView().sendOffer(offer.offerAmount);
				}
				break;
			case "accept_other_offer_fragment_tag":
				JSONObject acceptProps = new JSONObject();
				JsonUtils.putOpt(acceptProps, "item_id", screen.getItemId());

				Puree.send(LogEvent.newBuilder("chat", "offer_accept_final")
						.prop(acceptProps.toString())
						.value(offer.offerAmount)
						.send());
				screen.getView().acceptOffer(offer.offerId);
				break;
			case "decline_other_offer_fragment_tag":
				MakeOfferDialogFragment dialog = MakeOfferDialogFragment.newInstance(offer);
				dialog.show(getSupportFragmentManager(),
							offer.buyer ? "make_offer_buyer_fragment_tag" : "make_offer_seller_fragment_tag");
				break;
		}
	}

	@Override
	public void onOfferDeclined(String fragmentTag, UserOffer offer) {
		// Only the decline dialog's tag acts here, logging and declining by offer id; other tags
		// are ignored.
		switch (fragmentTag) {
			case "decline_other_offer_fragment_tag":

				JSONObject props = new JSONObject();
				JsonUtils.putOpt(props, "item_id", screen.getItemId());

				Puree.send(LogEvent.newBuilder("chat", "offer_decline_final")
						.prop(props.toString())
						.value(offer.offerAmount)
						.send());
				screen.getView().declineOffer(offer.offerId);
				break;
		}

	}
}
