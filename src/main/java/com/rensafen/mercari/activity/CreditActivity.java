/*
 * Collects the card number, expiry and security code, plus either a postal code or a billing
 * address, encrypts the card data and posts it to the API. It returns the resulting card or
 * payment method to the caller through setResult. An A/B test at creation decides whether the
 * postal code field or the address picker is used, and that choice sets the fourth input of the
 * RxJava validation stream that enables the submit button. A re-authentication failure opens
 * sign-in and, on success, resubmits through lifecycleHelper, which delivers a message to
 * processMessage. The selected destination, the returned card JSON and the encrypted data survive
 * recreation through the saved state bundle.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.abtest.core.AbTestManager;
import com.abtest.core.AbTestVariant;
import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiError;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.dialog.AlertDialogFragment;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.abtest.ExperimentLogger;
import com.rensafen.mercari.fragment.CreditCardHintDialogFragment;
import com.rensafen.mercari.handler.MessageProcessor;
import com.rensafen.mercari.handler.StateHandler;
import com.rensafen.mercari.lang.ErrorReporter;
import com.rensafen.mercari.log.FacebookEventLogger;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.Destination;
import com.rensafen.mercari.models.ValidationResult;
import com.rensafen.mercari.models.creditcard.CardType;
import com.rensafen.mercari.models.creditcard.CreditCard;
import com.rensafen.mercari.mvvm.signin.SignInActivity;
import com.rensafen.mercari.ui.creditcard.CreditCardChangeListener;
import com.rensafen.mercari.ui.creditcard.CreditCardEditText;
import com.rensafen.mercari.ui.creditcard.ExpireDateEditText;
import com.rensafen.mercari.ui.creditcard.PostalCodeEditText;
import com.rensafen.mercari.ui.creditcard.SecurityCodeEditText;
import com.rensafen.mercari.ui.creditcard.ValidatedEditText;
import com.rensafen.mercari.util.AdyenCrypto;
import com.rensafen.mercari.util.CardUtils;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.TrackingUtil;

import io.card.payment.CardIOActivity;

import java.util.LinkedList;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.functions.Func4;
import rx.subjects.PublishSubject;

import uk.mercariapp.mercari.R;

/** *
 * Activity for adding a credit card.
 */
public class CreditActivity extends BaseActivity implements View.OnClickListener, ApiCallback, AlertDialogFragment.PositiveListener,
		MessageProcessor, CreditCardChangeListener {

	/**
	 * Request code for the card scanner. Its result is handled in onActivityResult alongside 100
	 * (re-authentication) and 102 (address selection).
	 */
	private static final int CARD_IO_SCAN_REQUEST = 2;
	/**
	 * Extra key for the payment method string ("card" or "adyen_paypal") that is put in every
	 * result intent this activity sets.
	 */
	public static final String PAYMENT_METHOD = "payment_method";

	private CreditCardEditText cardNumberEt;
    private ExpireDateEditText expireDateEt;
    private SecurityCodeEditText securityCodeEt;
    private ImageView cardImage;
	private Button enterButton;
    private PostalCodeEditText postalCodeEt;
	private TextView addAddressText;

	private Destination destination;
	private Destination defaultDestination;
	private String fromSource;
	private TextInputLayout cardNumberLayout;
	private TextInputLayout expireDateLayout;
	private TextInputLayout securityCodeLayout;
	private TextInputLayout postalCodeLayout;
	private int mode;
	private LoadingDialogFragment loadingDialog;
	private StateHandler lifecycleHelper = new StateHandler();
	private String cardSequenceNo;
	/**
	 * Holds the type, expiry, security code and postal code gathered on submit. The card number is
	 * not stored here; it is passed separately to the encryption call.
	 */
	private CreditCard creditCard;
	/**
	 * Default card entry from the last successful response. It is set only when the default
	 * payment method is "card", and onPositive uses it to finish with that card.
	 */
	private JSONObject creditCardJson;
	/**
	 * Encrypted payload built on submit and kept across recreation, so a resubmission after
	 * re-authentication sends the same data.
	 */
	private String encryptedCardData;
	/**
	 * Single point through which every destination change flows, so the field, the address label
	 * and destinationSubject stay in step.
	 */
	private interface DestinationListener {
		void onDestinationChanged(Destination destination);
	}

	private DestinationListener destinationListener;

    public static Intent createIntent(Context context, String from) {
        Intent intent = new Intent(context, CreditActivity.class);
        intent.putExtra("from", from);
        return intent;
    }

	/**
	 * Focus order for onValidityChanged: card number, expiry, security code, then postal code, as
	 * added in bindViews.
	 */
	LinkedList<ValidatedEditText> inputFields = new LinkedList<>();
	private Subscription subscription = null;
	/**
	 * Emits true when a destination is set and false when it is cleared. It is the fourth
	 * validation input only when the postal code field is removed.
	 */
	private PublishSubject<Boolean> destinationSubject = PublishSubject.create();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_credit);

        Intent intent = getIntent();
		mode = intent.getIntExtra("mode", 0);
        fromSource = intent.getStringExtra("from");
		cardSequenceNo = intent.getStringExtra("card_sequence_no");
		loadingDialog = LoadingDialogFragment.newInstance();
		creditCard = new CreditCard();
		// Updates the label only for a non-null destination but always emits, so clearing the
		// destination disables submit.
		destinationListener = new DestinationListener() {
			@Override
			public void onDestinationChanged(Destination destination) {
				CreditActivity.this.destination = destination;
				if (addAddressText != null && CreditActivity.this.destination != null) {
					addAddressText.setText(CreditActivity.this.destination.getDestinationSpannableText());
				}
				destinationSubject.onNext(CreditActivity.this.destination != null);
			}
		};
		// Restoring runs before bindViews, so addAddressText is still null here. The listener
		// skips the label update but still records the destination and emits on
		// destinationSubject.
		if (savedInstanceState != null) {
			if (!Strings.isBlank(savedInstanceState.getString("credit_card"))) {
				try {
					// A malformed saved string leaves creditCardJson null, which makes onPositive
					// simply finish.
					creditCardJson = new JSONObject(savedInstanceState.getString("credit_card"));
				} catch (JSONException ignored) {

				}
			}
			destinationListener.onDestinationChanged((Destination) savedInstanceState.getSerializable("address"));
			encryptedCardData = savedInstanceState.getString("encrypted_card_data");
		}

		// Views must be bound before the A/B callback below, because both postal code handlers use
		// views that bindViews assigns.
		bindViews();
		setListeners();
		ThisApplication.trackFlag(20410);
		AbTestManager.runTest("30019_billing", new ExperimentLogger() {
			@Override
			public void run(AbTestVariant abTestVariant) {
				super.run(abTestVariant);
				// Group 2 always drops the postal code in favour of the address picker. Group 3
				// drops it only when the variant params flag the user as risky. Any other group,
				// and a params parse failure, keep the postal code field.
				switch (abTestVariant.getGroup()) {
                    case 2:
                        removePostalCodeField();
                        break;
                    case 3:
                        try {
                            if (abTestVariant.getParams() != null &&
                                abTestVariant.getParams().getBoolean("is_risky_user")) {
                                removePostalCodeField();
                            } else {
                                showPostalCodeField();
                            }
                        } catch (JSONException e) {
                            showPostalCodeField();
                        }
                        break;
                    default:
                        showPostalCodeField();
                }
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The processor is attached on every resume and detached in onDestroy, so messages sent
		// through lifecycleHelper reach processMessage only while this activity is registered.
		lifecycleHelper.setProcessor(this);
		lifecycleHelper.resume();
	}

	/**
	 * Without the postal code, the validity of the address becomes the fourth input. Pushing the
	 * current destination right after subscribing gives combineLatest an initial value for that
	 * input; otherwise it would wait for the user's first address choice.
	 */
	private void removePostalCodeField() {
		if (postalCodeLayout == null || addAddressText == null) {
			return;
		}
		((ViewManager) postalCodeLayout.getParent()).removeView(postalCodeLayout);
		subscribeValidation(destinationSubject);
		destinationListener.onDestinationChanged(destination);
	}

	/**
	 * Shows the postal code field and hides the address link and billing heading. The postal code
	 * field's own validation then becomes the fourth input instead of the destination.
	 */
	private void showPostalCodeField() {
		setFocusValidation(postalCodeEt);
		if (postalCodeLayout != null && addAddressText != null) {
			postalCodeLayout.setVisibility(View.VISIBLE);
			addAddressText.setVisibility(View.GONE);
			findViewById(R.id.textViewBillingDetails).setVisibility(View.GONE);
			// shouldFocus is false, so a valid postal code does not clear focus from the last
			// field.
			Observable<Boolean> billingAddressObservable = createValidationObservable(postalCodeEt, postalCodeLayout, false);
			subscribeValidation(billingAddressObservable);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (creditCardJson != null) {
			outState.putString("credit_card", creditCardJson.toString());
		}
		outState.putSerializable("address", destination);
		outState.putString("encrypted_card_data", encryptedCardData);
	}

	/**
	 * inputFields must be filled in on-screen order here, since onValidityChanged walks that list
	 * to move focus.
	 */
	private void bindViews() {
		cardNumberEt = (CreditCardEditText) findViewById(R.id.card_num_et);
		cardNumberEt.requestFocus();

		expireDateEt = (ExpireDateEditText) findViewById(R.id.exp_date_et);
		securityCodeEt = (SecurityCodeEditText) findViewById(R.id.security_code_et);
		inputFields.add(cardNumberEt);
		inputFields.add(expireDateEt);
		inputFields.add(securityCodeEt);
		postalCodeEt = (PostalCodeEditText) findViewById(R.id.zip_code_et);
		inputFields.add(postalCodeEt);

		enterButton = (Button) findViewById(R.id.enter_button);
		// Stays disabled until the validation stream in subscribeValidation reports every input
		// valid.
		enterButton.setEnabled(false);
		cardImage = (ImageView) findViewById(R.id.creditcard_img);

		cardNumberLayout = (TextInputLayout) findViewById(R.id.card_num_til);
		// Clearing the layout hint and setting the hint on the inner EditText keeps the text as a
		// plain placeholder rather than a floating label.
		cardNumberLayout.setHint(null);
		cardNumberLayout.getEditText().setHint(R.string.stable_card_num_hint);
		expireDateLayout = (TextInputLayout) findViewById(R.id.exp_date_til);
		expireDateLayout.setHint(null);
		expireDateLayout.getEditText().setHint(R.string.exp_date_hint);
		securityCodeLayout = (TextInputLayout) findViewById(R.id.security_code_til);
		postalCodeLayout = (TextInputLayout) findViewById(R.id.zip_code_til);
		addAddressText = (TextView) findViewById(R.id.textViewAddAddress);
	}

	private void setListeners() {
		enterButton.setOnClickListener(this);
		cardNumberEt.setCreditCardEditTextChangeListener(this);
		expireDateEt.setCreditCardEditTextChangeListener(this);
		securityCodeEt.setCreditCardEditTextChangeListener(this);
		postalCodeEt.setCreditCardEditTextChangeListener(this);
		addAddressText.setOnClickListener(this);
		setFocusValidation(cardNumberEt);
		setFocusValidation(expireDateEt);
		setFocusValidation(securityCodeEt);
		setFocusValidation(postalCodeEt);
		findViewById(R.id.security_hint).setOnClickListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		lifecycleHelper.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the validation stream so its observer no longer touches enterButton after
		// destruction.
		if (subscription != null) {
			subscription.unsubscribe();
		}
		lifecycleHelper.setProcessor(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.enter_button:
				{
					JSONObject trackParam = new JSONObject();
					JsonUtils.putOpt(trackParam, "on", TrackingUtil.mapSourceName(fromSource));
					Puree.send(LogEvent.newBuilder("buy", "buy_card_reg_tap").withParams(trackParam.toString()).send());

					// Index 0 of the split expiry is stored as the month and index 1 as the year.
					creditCard.cardType = cardNumberEt.getCardType().name;
					String[] creditSplits = CardUtils.splitExpiryDate(expireDateEt.getText().toString());
					creditCard.periodMonth = creditSplits[0];
					creditCard.periodYear = creditSplits[1];
					creditCard.securityCode = securityCodeEt.getText().toString();
					creditCard.zipCode = postalCodeEt.getText().toString();
					// The raw card number goes only into the encrypted payload, together with the
					// card fields and the selected destination.
					encryptedCardData = AdyenCrypto.encryptCardData(creditCard, destination, cardNumberEt.getText().toString());
					submitCard();
				}
				break;
			case R.id.textViewAddAddress:
				// Opens the address picker; the chosen destination comes back under request code
				// 102.
				startActivityForResult(DestinationSelectActivity.createIntent(this, "from_credit_card"), 102);
				break;
			case R.id.security_hint:
				final CreditCardHintDialogFragment hintDialog = CreditCardHintDialogFragment.newInstance(cardNumberEt.getCardType());
				hintDialog.showIfResumed(this, getSupportFragmentManager(), "hint");
				break;
		}
	}

	/**
	 * combineLatest emits only after each of the four sources has emitted at least once, so the
	 * button stays disabled until every input has reported a result. After that, any change
	 * recomputes the AND of the latest values.
	 */
	private void subscribeValidation(Observable<Boolean> destinationSubject) {
		subscription = Observable.combineLatest(
                createValidationObservable(cardNumberEt, cardNumberLayout, true),
                createValidationObservable(expireDateEt, expireDateLayout, true),
                createValidationObservable(securityCodeEt, securityCodeLayout, true),
                destinationSubject, new Func4<Boolean, Boolean, Boolean, Boolean, Boolean>() {
					@Override
					public Boolean call(Boolean hasCardNumber, Boolean hasPostalCode, Boolean hasAddress, Boolean hasAPI) {
						return hasCardNumber && hasPostalCode && hasAddress && hasAPI;
					}
				}
		).subscribe(new Observer<Boolean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.reportError("Validation failed with " + e.getMessage());
            }

            @Override
            public void onNext(Boolean aBoolean) {
                updateSubmitState(aBoolean);
            }

            void updateSubmitState(Boolean aBoolean) {
                enterButton.setEnabled(aBoolean);
            }
        });
	}

	/**
	 * Wraps a field's validation listener in a subject so its results can feed combineLatest. Each
	 * result also sets or clears the layout error text from the hint. When shouldFocus is set, a
	 * valid result clears focus so the next field can take it.
	 */
	private Observable<Boolean> createValidationObservable(final ValidatedEditText field, final TextInputLayout layout, final boolean shouldFocus) {
		final PublishSubject<Boolean> subject = PublishSubject.create();
		if (field == null) {
			subject.onNext(true);
		} else {
			field.setValidationListener(new ValidatedEditText.ValidationListener() {
				@Override
				public void onValidationResult(Boolean isValid, ValidationResult hint) {
					subject.onNext(isValid);
					if (shouldFocus && isValid) {
						layout.clearFocus();
					}
					layout.setError(hint == null ? null : field.getContext().getString(hint.position));
				}
			});
		}
		return subject;
	}

	/**
	 * Validates a field when it loses focus, but only if it is not already valid, so leaving a
	 * correct field does not rerun validation.
	 */
	private void setFocusValidation(final ValidatedEditText field) {
		field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (!field.isValid()) {
						field.validateOnSubmit();
					}
				}
			}
		});
	}

	@Override
	public void onDevInput() {
		// Fills all four fields with fixed sample values.
		cardNumberEt.setText("3530111333300000");
		expireDateEt.setText("01/19");
		postalCodeEt.setText("12345");
		securityCodeEt.setText("123");
	}

	/**
	 * Disables the button and shows the loading dialog until onSuccess or onFailure responds. The
	 * body carries the postal code, the encrypted data built in onClick and, when a destination is
	 * selected, its id. 137 is the same value that onSuccess and onFailure compare the status
	 * against.
	 */
	public void submitCard() {
		enterButton.setEnabled(false);
		loadingDialog.showLoading(this);
		final JSONObject jsonObject = new JSONObject();
		JsonUtils.putOpt(jsonObject, "payment_card_zip_code", creditCard.zipCode);
		JsonUtils.putOpt(jsonObject, "encrypted_card_data", encryptedCardData);
		if (destination != null) {
			JsonUtils.putOpt(jsonObject, "address_id", destination.id);
		}
		ApiClient.post(137, jsonObject, this);
	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case CARD_IO_SCAN_REQUEST:
				// Fields filled from the scan are validated right away, so they feed the
				// validation stream like typed input.
				if (data != null && data.hasExtra("io.card.payment.scanResult")) {
					final io.card.payment.CreditCard scanResult = data.getParcelableExtra("io.card.payment.scanResult");

					cardNumberEt.setText(scanResult.cardNumber);
					cardNumberEt.validateOnSubmit();
					if (scanResult.isExpiryValid()) {
						setFocusValidation(expireDateEt);
						// Builds MM/YY: month 3 and year 2021 give "0" + "3" + "/" + "21", that is
						// "03/21". substring(2, 4) keeps the last two digits of a four-digit year.
						String expDate = new StringBuilder()
								.append(scanResult.expiryMonth < 10 ? "0" : "")
								.append(String.valueOf(scanResult.expiryMonth))
								.append("/")
								.append(String.valueOf(scanResult.expiryYear).substring(2, 4))
								.toString();
						expireDateEt.setText(expDate);
						expireDateEt.validateOnSubmit();
					}
					if (!Strings.isBlank(scanResult.cvv)) {
						securityCodeEt.setText(scanResult.cvv);
						securityCodeEt.validateOnSubmit();
					}
					// Reruns the same test as onCreate to decide whether the postal code field
					// still exists. The scanned postal code is filled in only when the field was
					// kept and the scanned value is not blank.
					AbTestManager.runTest("30019_billing", new com.abtest.core.AbTestEngine.VariantListener() {
						@Override
						public void run(AbTestVariant variant) {
							boolean removePostalCode = false;
							switch (variant.getGroup()) {
                                case 2:
                                    removePostalCode = true;
                                    break;
                                case 3:
                                    removePostalCode = JsonUtils.optBoolean(variant.getParams(), "is_risky_user");
                                    break;
                                default:
                            }
							if (!removePostalCode && !Strings.isBlank(scanResult.postalCode)) {
								postalCodeEt.setText(scanResult.postalCode);
								postalCodeEt.validateOnSubmit();
							}
						}
					});

				}
				break;
			// This is the result of the sign-in screen opened by onFailure. On success the card is
			// resubmitted via message 1 to processMessage; otherwise loading stops and the user
			// can retry.
			case 100:
				if (resultCode == RESULT_OK) {
					lifecycleHelper.sendWhat(1);
				} else {
					loadingDialog.dismissLoading(getSupportFragmentManager());
					enterButton.setEnabled(true);
				}
				break;
			case 102:
				if (resultCode == RESULT_OK) {
					destinationListener.onDestinationChanged((Destination) data.getSerializableExtra("destination"));
					if (data.hasExtra("default_destination")) {
						defaultDestination = (Destination) data.getSerializableExtra("default_destination");
					}
				}
				break;
		}
	}

	@Override
	public void onSuccess(ApiSuccessResponse response) {
		loadingDialog.dismissLoading(getSupportFragmentManager());
		final int statusCode = response.getStatusCode();
		final JSONObject responseBody = response.getBody().optJSONObject("data");
		if (responseBody == null) {
			return;
		}
		JSONArray senderJsonArray = responseBody.optJSONArray("payments");
		String paymentMethod = "card";
		// The loop looks at entries marked default. paymentMethod ends as the method of the last
		// such entry, and creditCardJson is replaced only by a default card entry.
		switch (statusCode) {
			case 103:
			case 137:

				final int size = senderJsonArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject payment = senderJsonArray.optJSONObject(i);
					if (JsonUtils.optBoolean(payment, "is_default")) {
						paymentMethod = JsonUtils.optString(payment, "method");
						if ("card".equals(paymentMethod)) {
							creditCardJson = payment;
						}
					}
				}

				// A non-blank message is shown in a dialog instead of finishing. Dismissing it
				// through onPositive then finishes, returning the card if one was found.
				String message = JsonUtils.optString(responseBody, "message");
				if (!Strings.isBlank(message)) {
					showErrorDialog(message);
				} else {
					// A default PayPal method finishes with only the method name. Otherwise the
					// default card is parsed from creditCardJson and returned.
					if ("adyen_paypal".equals(paymentMethod)) {
						final Intent payIntent = new Intent();
						payIntent.putExtra(PAYMENT_METHOD, "adyen_paypal");
						setResult(RESULT_OK, payIntent);
						finish();

						final JSONObject trackParam = new JSONObject();
						JsonUtils.putOpt(trackParam, "on", "payment");
						Puree.send(LogEvent.newBuilder("buy", "buy_payment_paypal_complete").withParams(trackParam.toString()).send());

					} else {
						saveCardAndFinish(CreditCard.jsonToCreditCard(creditCardJson));

						final JSONObject trackParam = new JSONObject();
						JsonUtils.putOpt(trackParam, "on", TrackingUtil.mapSourceName(fromSource));
						Puree.send(LogEvent.newBuilder("buy", "buy_card_reg_complete").withParams(trackParam.toString()).send());
					}
					final FacebookEventLogger eventLogger = new FacebookEventLogger(this);
					eventLogger.logAddPaymentInfo(true);
				}
				break;
			// Status 100 finishes with the PayPal method without reading the payments list.
			case 100:
				final Intent payIntent = new Intent();
				payIntent.putExtra(PAYMENT_METHOD, "adyen_paypal");
				setResult(RESULT_OK, payIntent);
				finish();
				break;
		}
	}

	private void showErrorDialog(String message) {
		final AlertDialogFragment dialog = AlertDialogFragment.newInstance(
				null, message, getString(R.string.ok), null, false);
		dialog.show(getSupportFragmentManager(), "confirm_dialog");
	}

	/**
	 * The result intent carries the card, the "card" method and the selected destination, which is
	 * null when no address was chosen.
	 */
	private void saveCardAndFinish(CreditCard creditCard) {
		ThisApplication.from(this).showToast(R.string.credit_card_add_complete);
		final Intent intent = new Intent();
		intent.putExtra("credit_card", creditCard);
		intent.putExtra(PAYMENT_METHOD, "card");
		intent.putExtra("destination", destination);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onFailure(ApiFailure response) {
		// For status 137, the errors are scanned for the re-authentication code, and the first
		// match opens sign-in under request code 100, whose result can resubmit. In every branch
		// the loading dialog closes, the button is re-enabled and a server-error event is logged
		// with the joined error names.
		if (response.getStatusCode() == 137) {
			for (ApiError apiError : response.getErrors()) {
				//Re-auth feature
				if ("ReAuthenticationRequireException".equals(apiError.getCode())) {
					final Intent intent = SignInActivity.createReauthIntent(this, "card_add");
					startActivityForResult(intent, 100);
					break;
				}
			}
			loadingDialog.dismissLoading(getSupportFragmentManager());
			enterButton.setEnabled(true);
		} else {
			loadingDialog.dismissLoading(getSupportFragmentManager());
			enterButton.setEnabled(true);
		}
		final JSONObject trackParam = new JSONObject();
		JsonUtils.putOpt(trackParam, "on", TrackingUtil.mapSourceName(fromSource));
		JsonUtils.putOpt(trackParam, "err", TrackingUtil.joinNames(response.getErrors()));
		Puree.send(LogEvent.newBuilder("buy", "buy_card_reg_server_err").withParams(trackParam.toString()).send());
	}

	@Override
	public void onPositive(String tag) {
		AlertDialogFragment.dismissByTag(getSupportFragmentManager(), tag);
		if (creditCardJson != null) {
			saveCardAndFinish(CreditCard.jsonToCreditCard(creditCardJson));
		} else {
			finish();
		}
	}

	@Override
	public void onCardTypeChanged(CardType existingCardType) {
		// For JCB and Diners Club the image is left unchanged. The security code field gets the
		// new type, and when all three card fields are valid the security code is validated again
		// against it.
		final boolean isJcbOrDC = CardType.JCB.equals(existingCardType) || CardType.DINERSCLUB.equals(existingCardType);
		if (!isJcbOrDC) {
			cardImage.setImageResource(existingCardType.imageResource);
		}
		securityCodeEt.setCardType(existingCardType);
		if (cardNumberEt.isValid() && expireDateEt.isValid() && securityCodeEt.isValid()) {
			securityCodeEt.validateOnSubmit();
		}
	}

	@Override
	public void onValidityChanged(ValidatedEditText input) {
		// Moves focus forward from the field that changed, passing fields that are already valid
		// and stopping at the first invalid one. If that field is a non-empty security code, it is
		// validated immediately. For example, after the card number (index 0) changes, the walk
		// starts at expiry, and if expiry is valid it goes on to the security code. An input not
		// in the list gives indexOf -1, so the walk starts at the first field.
		ListIterator<ValidatedEditText> iterator = inputFields.listIterator(inputFields.indexOf(input) + 1);
		while (iterator.hasNext()) {
			ValidatedEditText next = iterator.next();
			next.requestFocus();
			if (next.isValid()) {
				continue;
			}
			if (next == securityCodeEt && !Strings.isBlank(securityCodeEt.getText().toString())) {

				securityCodeEt.validateOnSubmit();

			}
			break;
		}
	}

	@SuppressWarnings("unused")
	public void onScanPress(View v) {
		// Asks the scanner for expiry, security code and postal code as well, so all fields can be
		// filled from one scan.
		final Intent scanIntent = new Intent(this, CardIOActivity.class);
		scanIntent.putExtra("io.card.payment.requireExpiry", true);
		scanIntent.putExtra("io.card.payment.requireCVV", true);
		scanIntent.putExtra("io.card.payment.requirePostalCode", true);
		scanIntent.putExtra("io.card.payment.hideLogo", true);
		startActivityForResult(scanIntent, CARD_IO_SCAN_REQUEST);
	}

	@Override
	public void processMessage(Message msg) {
		// Only what 1 is handled: the resubmission sent after a successful re-authentication.
		switch (msg.what) {
			case 1:
				submitCard();
				break;
		}
	}
}
