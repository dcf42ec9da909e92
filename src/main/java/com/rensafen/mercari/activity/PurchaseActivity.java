/*
 * Runs the checkout screen for one item. It builds a Purchase from the intent's item detail and
 * purchase JSON, then lets the user pick a payment method, a sales balance, a coupon and a
 * shipping address in child screens, and finally submits the order. Child screens answer through
 * onActivityResult by request code, and server replies reach onSuccess or onFailure keyed by API
 * code: 64 loads purchase data, 65 posts the purchase, 144 starts the "adyen_paypal" redirect and
 * 95 saves an address. Every change redraws the views from purchase, then refreshPurchaseButtons
 * re-validates. Redirect flows end with a payload that goes through stateHandler to
 * processMessage, which posts the purchase.
 */
package com.rensafen.mercari.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appboy.Appboy;
import com.cookpad.puree.Puree;
import com.rensafen.mercari.Navigator;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.fragment.RegisterCompleteDialogFragment;
import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiError;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.dialog.DestinationEditDialog;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.events.DestinationEvent;
import com.rensafen.mercari.handler.MessageProcessor;
import com.rensafen.mercari.handler.StateHandler;
import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.helper.customtabs.CustomTabsLauncher;
import com.rensafen.mercari.log.FacebookEventLogger;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.Coupon;
import com.rensafen.mercari.models.Destination;
import com.rensafen.mercari.models.ItemDetail;
import com.rensafen.mercari.models.ItemDetailAnalyticsData;
import com.rensafen.mercari.models.ValidationResult;
import com.rensafen.mercari.models.PascalItemData;
import com.rensafen.mercari.models.Purchase;
import com.rensafen.mercari.models.PurchaseCompleteInvite;
import com.rensafen.mercari.models.UserOffer;
import com.rensafen.mercari.models.creditcard.CreditCard;
import com.rensafen.mercari.payment.PurchaseValidator;
import com.rensafen.mercari.ui.CachedImageView;
import com.rensafen.mercari.ui.DebouncedClickListener;
import com.rensafen.mercari.util.AddressFormat;
import com.rensafen.mercari.util.AdjustTracker;
import com.rensafen.mercari.util.AdyenCrypto;
import com.rensafen.mercari.util.CommonPrefs;
import com.rensafen.mercari.util.DisplayUtils;
import com.rensafen.mercari.util.GsonUtils;
import com.rensafen.mercari.util.ItemDetailPrefs;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.SpannableUtil;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.TrackingUtil;
import com.rensafen.mercari.validation.ValidationChain;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

import uk.mercariapp.mercari.R;

public class PurchaseActivity extends BaseActivity
        implements View.OnClickListener, ApiCallback, MessageProcessor {

    /**
     * Coupons offered for this item. When this is null or empty, the coupon row is hidden. It
     * comes from the purchase JSON on a fresh start and from saved state after recreation.
     */
    private ArrayList<Coupon> couponList;
    private CachedImageView itemImageView;
    private TextView itemNameView;
    private TextView itemPriceView;
    private View useSalesLayout;
    private TextView useSalesView;
    private TextView shippingFeeView;
    private View paymentMethodLayout;
    private TextView paymentMethodView;
    private View usePointLayout;
    private TextView usePointView;
    private View couponDiscountLayout;
    private TextView couponDiscountView;
    private View userDestinationLayout;
    private TextView userDestinationView;
    private TextView paymentPriceView;
    private View salesDiscountLayout;
    private TextView salesDiscountView;
    private View purchaseButton;
    private LoadingDialogFragment loadingDialog;
    /**
     * Central model. Every view refresh reads from it, and restoreState replaces the whole object,
     * so the update methods must run after it is set.
     */
    private Purchase purchase;
    private PriceFormatter priceFormatter;
    private DebouncedClickListener clickListener;
    private Destination shippingDestination;
    private Destination candidateDestination;
    /**
     * Picks which address screen opens (saved list or postcode entry) and which extra result 102
     * is read from. It can be true while shippingDestination is null, when a 102 result holds no
     * default address.
     */
    private boolean hasDestination = false;
    /**
     * Text shown as the points row title. A blank value leaves the layout's title as it is.
     */
    private String cappedCredit;
    /**
     * Carries what-0 messages holding a payment payload to processMessage. It is resumed and
     * paused together with this activity.
     */
    private StateHandler stateHandler = new StateHandler();
    private UserOffer userOffer;
    private CustomTabsLauncher customTabsHelper;
    private PascalItemData pascalItemData;
    private View purchasePaypalButton;

    /**
     * purchaseJson is the raw purchase JSON; onCreate reads its "offer" and, on a fresh start,
     * passes the whole object to loadPurchaseData. These extra keys must match the ones read in
     * onCreate.
     */
    public static Intent createIntent(Context context, ItemDetail itemDetail,
            String purchaseJson, ItemDetailAnalyticsData analytics, PascalItemData pascalItemData) {
        // onCreate reads item_detail and pascal_item_data with getSerializableExtra, so both
        // objects must be Serializable.
        Intent intent = new Intent(context, PurchaseActivity.class);
        intent.putExtra("item_detail", itemDetail);
        intent.putExtra("analytics_data", analytics);
        intent.putExtra("data", purchaseJson);
        intent.putExtra("pascal_item_data", pascalItemData);
        return intent;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_purchase);
        customTabsHelper = new CustomTabsLauncher();
        priceFormatter = PriceFormatter.create();
        purchase = new Purchase();
        Intent intent = getIntent();
        ItemDetail itemDetail = (ItemDetail) intent.getSerializableExtra("item_detail");
        pascalItemData = (PascalItemData) intent.getSerializableExtra("pascal_item_data");
        // finish() does not end onCreate; the rest still runs. With no item detail set on
        // purchase, updateItemViews returns at its first check.
        if (itemDetail == null) {
            finish();
        } else {
            ItemDetailPrefs.clearPrefs();
            ItemDetailPrefs.saveItemDetail(itemDetail);
            purchase.setItemDetail(itemDetail);
            try {
                // The offer is read here as well as in loadPurchaseData, so updateItemViews a few
                // lines down can already draw the struck-out price. A JSONException is ignored,
                // and the purchase then has no offer.
                JSONObject offerObject = new JSONObject(
                        getIntent().getStringExtra("data")).optJSONObject("offer");
                if (offerObject != null) {
                    userOffer = UserOffer.createOffer(offerObject.optInt("offer_price", 0),
                            offerObject.optString("id"));
                    purchase.setOffer(userOffer);
                }
            } catch (JSONException exception) {}
        }
        // Not cancelable, so the user cannot dismiss the spinner while a request is running.
        loadingDialog = LoadingDialogFragment.newInstanceCancelable(false);
        bindViews();
        setListeners();
        updateItemViews();
        // When the sign-up dialog is shown, no purchase data loads here. After login,
        // onLoginSuccess sends API 64, whose success feeds loadPurchaseData; a failed login
        // finishes the screen.
        boolean show = ThisApplication.getInstance().showSignupDialog(false, "buy");
        if (!show) {
            ThisApplication.trackDebugFlag(20200);
            ThisApplication.trackFlag(20300);
            // A null bundle means a fresh start, so the data comes from the intent JSON. Otherwise
            // every value comes from saved state and no request is sent.
            if (bundle == null) {
                try {
                    loadPurchaseData(new JSONObject(
                            getIntent().getStringExtra("data")));
                } catch (JSONException exception) {}
            } else {
                restoreState(bundle);
            }
        }
        showRegisterCompleteDialog();
        stateHandler.setProcessor(this);
    }

    /**
     * A sign-up that earned credits (Auth stores "pref_show_signup_credits") is told once, here.
     */
    private void showRegisterCompleteDialog() {
        if (CommonPrefs.getBoolean("pref_show_signup_credits")) {
            CommonPrefs.putBoolean("pref_show_signup_credits", false);
            RegisterCompleteDialogFragment.newInstance(CommonPrefs.getInt("incentive_credit"))
                    .show(getSupportFragmentManager(), "register_complete");
        }
    }

    private void restoreState(Bundle bundle) {
        // purchase is replaced first because every update call below reads it.
        purchase = (Purchase) bundle.getSerializable("purchase");
        hasDestination = bundle.getBoolean("has_destination");
        cappedCredit = bundle.getString("capped_credit");
        shippingDestination = (Destination) bundle.getSerializable("shipping_destination");
        candidateDestination = (Destination) bundle.getSerializable("candidate_destination");
        couponList = (ArrayList) bundle.getSerializable("coupon_list");
        // The coupon id is saved only when it is non-null, so its absence here leaves
        // pascalItemData as it came from the intent.
        if (bundle.containsKey("pascal_item")) {
            pascalItemData.setCouponId(bundle.getInt("pascal_item"));
        }
        userOffer = (UserOffer) bundle.getParcelable("offer_value");
        updateSalesViews();
        updateCouponViews();
        showCappedCredit();
        updatePaymentMethodView();
        // showDestination must run before refreshPurchaseButtons, because the validator reads the
        // destination text view.
        showDestination(shippingDestination);
        refreshPrices();
        refreshPurchaseButtons();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri data = intent.getData();
        if (data != null) {
            // The payment redirect returns to this activity through a deep link. Any other URI is
            // ignored.
            if (data.toString().startsWith("exampleapp://app.example/adyenPayment")) {
                handleAdyenResult(data);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys that are skipped because their value is null come back as null from getSerializable
        // or getParcelable in restoreState, which matches the values before saving.
        outState.putSerializable("purchase", purchase);
        outState.putBoolean("has_destination", hasDestination);
        outState.putSerializable("shipping_destination", shippingDestination);
        if (candidateDestination != null) {
            outState.putSerializable("candidate_destination", candidateDestination);
        }
        outState.putString("capped_credit", cappedCredit);
        if (userOffer != null) {
            outState.putParcelable("offer_value", userOffer);
        }
        outState.putSerializable("coupon_list", couponList);
        if (pascalItemData.getCouponId() != null) {
            outState.putInt("pascal_item", pascalItemData.getCouponId().intValue());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The custom tab connection is bound only while the activity is visible and is released in
        // onStop.
        customTabsHelper.bind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The activity is registered on EventBus only while it is resumed. DestinationEvents
        // posted while it is paused are not delivered to it.
        EventBus.getDefault().register(this);
        stateHandler.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        stateHandler.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        customTabsHelper.unbind(this);
    }

    @Override
    protected void onLoginSuccess() {
        super.onLoginSuccess();
        ThisApplication.trackFlag(20300);
        // Now that the user is logged in, fetch the purchase data that onCreate skipped.
        submitItemRegistration();
    }

    @Override
    protected void onLoginFailed() {
        super.onLoginFailed();
        finish();
    }

    private void updateItemViews() {
        ItemDetail itemDetail = purchase.getItemDetail();
        if (itemDetail == null) {
            return;
        }
        String url = itemDetail.photoUrls[0];
        itemImageView.setUrl(url);
        itemNameView.setText(itemDetail.name);
        // When the seller pays shipping, the buyer sees a zero fee whatever shippingFee holds.
        if ("seller".equals(itemDetail.payer)) {
            shippingFeeView.setText(priceFormatter.formatAmount(0));
        } else {
            shippingFeeView.setText(priceFormatter.formatAmount(itemDetail.shippingFee));
        }
        SpannableStringBuilder price = new SpannableStringBuilder();
        // With an offer, the original price is shown struck through, grey and at 0.875 size,
        // followed by a space and purchase.getItemPrice(). For example, an original price of 50
        // and an item price of 40 read as the formatted 50 struck out, then the formatted 40.
        if (purchase.hasOffer()) {
            int originalPrice = purchase.getItemDetail().price;
            SpannableUtil.appendSpan(price, priceFormatter.formatAmount(originalPrice),
                    new RelativeSizeSpan(0.875f), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            price.setSpan(new StrikethroughSpan(), 0, price.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            price.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.mercari_light_grey)),
                    0, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            price.append(" ");
            price.append(priceFormatter.formatAmount(purchase.getItemPrice()));
        } else {
            price.append(priceFormatter.formatAmount(purchase.getItemPrice()));
        }
        itemPriceView.setText(price);
        refreshPrices();
    }

    private void submitItemRegistration() {
        JSONObject jsonObject = new JSONObject();
        ItemDetail itemDetail = purchase.getItemDetail();
        JsonUtils.putOpt(jsonObject, "_checksum", itemDetail.checkSum);
        JsonUtils.putOpt(jsonObject, "item_id", itemDetail.id);
        // API 64 is a GET with the item's checksum and id. Success passes data to
        // loadPurchaseData; failure finishes the screen.
        ApiClient.get(64, jsonObject, this);
        loadingDialog.showLoading(this);
    }

    private void enablePaymentMethodSelection() {
        // The same listener instance created in setListeners is re-attached, so onClick keeps
        // handling this row.
        paymentMethodLayout.setOnClickListener(clickListener);
        paymentMethodView.setTextColor(ContextCompat.getColor(this, R.color.text_color_normal));
        updatePaymentMethodView();
    }

    private void disablePaymentMethodSelection() {
        paymentMethodLayout.setOnClickListener(null);
        paymentMethodView.setTextColor(ContextCompat.getColor(this, R.color.text_color_hint));
        updatePaymentMethodView();
    }

    private void bindViews() {
        itemImageView = findViewById(R.id.item_image);
        itemNameView = findViewById(R.id.item_name_tv);
        itemPriceView = findViewById(R.id.item_price_tv);
        useSalesLayout = findViewById(R.id.use_sales_layout);
        useSalesView = findViewById(R.id.use_sales_tv);
        shippingFeeView = findViewById(R.id.shipping_fee_tv);
        paymentMethodLayout = findViewById(R.id.payment_method_layout);
        paymentMethodView = findViewById(R.id.payment_method_tv);
        usePointLayout = findViewById(R.id.use_point_layout);
        usePointView = findViewById(R.id.use_point_tv);
        userDestinationLayout = findViewById(R.id.user_destination_layout);
        couponDiscountLayout = findViewById(R.id.coupon_discount_layout);
        couponDiscountView = findViewById(R.id.coupon_discount_tv);
        userDestinationView = findViewById(R.id.user_destination_tv);
        paymentPriceView = findViewById(R.id.payment_price_tv);
        salesDiscountLayout = findViewById(R.id.sales_discount_layout);
        salesDiscountView = findViewById(R.id.sales_discount_tv);
        purchaseButton = findViewById(R.id.purchase_button);
        purchasePaypalButton = findViewById(R.id.purchase_paypal_button);
    }

    private void setListeners() {
        // One listener forwards taps from every row and button to onClick, which dispatches on the
        // view id.
        clickListener = new DebouncedClickListener(this);
        paymentMethodLayout.setOnClickListener(clickListener);
        useSalesLayout.setOnClickListener(clickListener);
        userDestinationLayout.setOnClickListener(clickListener);
        purchaseButton.setOnClickListener(clickListener);
        purchasePaypalButton.setOnClickListener(clickListener);
        findViewById(R.id.coupon_layout).setOnClickListener(clickListener);
    }

    private void refreshPrices() {
        // Paying fully with points removes the payment row's click listener, so no method can be
        // chosen. Both branches redraw the payment row.
        if ("point_paid".equals(purchase.getPaymentMethod())) {
            disablePaymentMethodSelection();
        } else {
            enablePaymentMethodSelection();
        }
        // The total comes from purchase after sales, points, coupon and offer have been applied
        // there.
        paymentPriceView.setText(priceFormatter.formatAmount(purchase.getFinalPaymentPrice()));
    }

    private void applySalesResult(Intent intent) {
        if (intent != null) {
            // A missing extra counts as 0 sales, and sales are still marked as selected.
            int consumeSales = intent.getIntExtra("consume_sales", 0);
            purchase.setSalesSelected(true);
            purchase.setConsumeSales(consumeSales);
            // Sales views must update before coupon views, because updateCouponViews reads
            // useSalesLayout's visibility to set the coupon row margin.
            updateSalesViews();
            updateCouponViews();
            refreshPrices();
        }
    }

    private void updateSalesViews() {
        // Only INIT and APPLY_NO_SALES make the sales row visible, and only CONSUME_SALES shows
        // the discount row. NO_SALES, PAID_WITH_POINT and any other status hide both rows.
        switch (purchase.getSalesUsageStatus()) {
        case INIT:
            useSalesLayout.setVisibility(View.VISIBLE);
            useSalesView.setText(R.string.sales_payment_info);
            useSalesView.setTextColor(ContextCompat.getColor(this, R.color.text_color_place_holder));
            salesDiscountLayout.setVisibility(View.GONE);
            break;
        case NO_SALES:
            useSalesLayout.setVisibility(View.GONE);
            salesDiscountLayout.setVisibility(View.GONE);
            break;
        // With consumeSales 300, both the sales row and the discount row show the formatted 300.
        // The sales row's visibility is left as it was.
        case CONSUME_SALES:
            String priceString = priceFormatter.formatAmount(purchase.getConsumeSales());
            useSalesView.setText(getString(R.string.PurchaseActivity_format_use, priceString));
            useSalesView.setTextColor(ContextCompat.getColor(this, R.color.theme_text_color_primary));
            salesDiscountLayout.setVisibility(View.VISIBLE);
            salesDiscountView.setText(getString(R.string.format_use, priceString));
            break;
        case APPLY_NO_SALES:
            useSalesLayout.setVisibility(View.VISIBLE);
            useSalesView.setText(getString(R.string.not_consume));
            useSalesView.setTextColor(ContextCompat.getColor(this, R.color.theme_text_color_primary));
            salesDiscountLayout.setVisibility(View.GONE);
            break;
        case PAID_WITH_POINT:
            useSalesLayout.setVisibility(View.GONE);
            salesDiscountLayout.setVisibility(View.GONE);
            break;
        default:
            useSalesLayout.setVisibility(View.GONE);
            salesDiscountLayout.setVisibility(View.GONE);
            break;
        }
        // CONSUME_POINT only sets the text, a signed credit amount, and leaves the row's
        // visibility unchanged. Every other status hides it.
        switch (purchase.getPointUsageStatus()) {
        case NO_POINT:
            usePointLayout.setVisibility(View.GONE);
            return;
        case CONSUME_POINT:
            usePointView.setText(getString(R.string.format_use,
                    priceFormatter.formatSignedAmount(purchase.getMercariCredits())));
            return;
        default:
            usePointLayout.setVisibility(View.GONE);
            return;
        }
    }

    private void updatePaymentMethodView() {
        // Icon, padding, color, typeface and background are reset first, so a card icon or the
        // bold prompt style does not carry over when the method changes.
        paymentMethodView.setCompoundDrawables(null, null, null, null);
        String paymentMethod = purchase.getPaymentMethod();
        paymentMethodView.setCompoundDrawablePadding(0);
        paymentMethodView.setTextColor(ContextCompat.getColor(this, R.color.theme_text_color_primary));
        paymentMethodView.setTypeface(Typeface.DEFAULT);
        paymentMethodLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.selector_bg_normal));
        // A blank method shows the bold accent "select payment" prompt on the highlighted
        // background.
        if (Strings.isBlank(paymentMethod)) {
            paymentMethodView.setText(getString(R.string.PurchaseActivity_select_payment));
            paymentMethodView.setTextColor(ContextCompat.getColor(this, R.color.theme_accent));
            paymentMethodView.setTypeface(Typeface.DEFAULT_BOLD);
            paymentMethodLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.PurchaseActivity_not_select));
        } else if ("card".equals(paymentMethod)) {
            CreditCard creditCard = purchase.getCreditCard();
            paymentMethodView.setText(creditCard.getDisplayCard(this));
            // Icon padding is 8dp in pixels. At density 2.0 that is 16px.
            paymentMethodView.setCompoundDrawablePadding((int) (8.0f * DisplayUtils.getDensity(this)));
            paymentMethodView.setCompoundDrawablesWithIntrinsicBounds(creditCard.getImageResource(), 0, 0, 0);
        } else if ("point_paid".equals(paymentMethod)) {
            paymentMethodView.setText(R.string.no_select);
        } else if ("adyen_paypal".equals(paymentMethod)) {
            paymentMethodView.setText(R.string.paypal);
            paymentMethodView.setCompoundDrawablePadding((int) (8.0f * DisplayUtils.getDensity(this)));
            paymentMethodView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.creditcard_paypal, 0, 0, 0);
        } else if ("android_pay".equals(paymentMethod)) {
            paymentMethodView.setText(R.string.PaymentMethodActivity_google_wallet);
            paymentMethodView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.google_wallet_hz, 0);
        }
        // "adyen_paypal" swaps the normal buy button for the separate PayPal button and its info
        // view. Every other method, blank included, shows the normal button.
        if ("adyen_paypal".equals(paymentMethod)) {
            purchaseButton.setVisibility(View.GONE);
            purchasePaypalButton.setVisibility(View.VISIBLE);
            findViewById(R.id.paypal_info).setVisibility(View.VISIBLE);
            return;
        }
        purchaseButton.setVisibility(View.VISIBLE);
        purchasePaypalButton.setVisibility(View.GONE);
        findViewById(R.id.paypal_info).setVisibility(View.GONE);
    }

    private void openPaymentMethod() {
        Intent intent = new Intent(this, PaymentMethodActivity.class);
        purchase.putFeeInfo(intent);
        intent.putExtra("bt_android_pay_selected", "android_pay".equals(purchase.getPaymentMethod()));
        // The current card is passed only when it is not the empty card object, so the payment
        // screen can preselect it.
        if (!purchase.getCreditCard().isNull()) {
            intent.putExtra("credit_card", purchase.getCreditCard());
        }
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 100:
        case 105:
            // A result of 9999 clears the method to an empty string,
            // which updatePaymentMethodView shows as the "select payment" prompt; any other cancel
            // keeps the current method. Views refresh in every case.
            if (resultCode != RESULT_OK) {
                if (resultCode == 9999) {
                    Intent intent = new Intent();
                    intent.putExtra("payment_method", "");
                    purchase.setPaymentMethodFromIntent(intent);
                }
            } else {
                purchase.setPaymentMethodFromIntent(data);
                // A destination returned by the payment screen is used only when none is set yet.
                // hasDestination becomes true only if that extra is non-null.
                if (!hasDestination) {
                    shippingDestination = (Destination) data.getSerializableExtra("destination");
                    showDestination(shippingDestination);
                    hasDestination = shippingDestination != null;
                }
            }
            updatePaymentMethodView();
            refreshPrices();
            refreshPurchaseButtons();
            return;
        case 102:
            if (resultCode != RESULT_OK) {
                return;
            }
            Destination destination;
            // The address list screen returns one "destination". The postcode flow returns the
            // full "destination_array", and the loop keeps the last entry marked as default. If
            // none is marked, destination stays null.
            if (hasDestination) {
                destination = (Destination) data.getSerializableExtra("destination");
            } else {
                destination = null;
                for (Destination newDestination : Destination.parseList(
                        data.getStringExtra("destination_array"))) {
                    if (newDestination.is_default) {
                        destination = newDestination;
                    }
                }
            }
            // The tracking flag fires only when a non-null address differs from the current one.
            // The same address or null sends nothing.
            if (!(destination == null || destination.equalsAddress(shippingDestination))) {
                ThisApplication.trackFlag(20608);
            }
            shippingDestination = destination;
            showDestination(shippingDestination);
            // This is set even when destination is null, so the next tap opens the saved-address
            // list.
            hasDestination = true;
            refreshPurchaseButtons();
            return;
        case 103:
            if (resultCode != RESULT_OK) {
                return;
            }
            applySalesResult(data);
            refreshPurchaseButtons();
            return;
        case 104:
            if (resultCode != RESULT_OK) {
                return;
            }
            Coupon coupon = (Coupon) data.getSerializableExtra("coupon");
            applyCoupon(coupon);
            return;
        case 106:
            if (resultCode != RESULT_OK) {
                refreshPurchaseButtons();
                return;
            } else {
                // The payload goes through stateHandler as what 0. processMessage stores it and
                // posts the purchase.
                String payload = data.getStringExtra("payload");
                Bundle bundle = new Bundle();
                bundle.putString("payload", payload);
                stateHandler.sendWhatWithData(0, bundle);
                return;
            }
        case 107:
            // The redirect tab or web page has closed. The buttons that submitBuy disabled are
            // re-enabled only if validation passes.
            refreshPurchaseButtons();
            return;
        default:
            return;
        }
    }

    private void applyCoupon(Coupon coupon) {
        // Setting the coupon on pascalItemData keeps its id available to onSaveInstanceState and
        // to the logged event properties.
        pascalItemData.setCoupon(coupon);
        purchase.applyCouponDiscount(coupon);
        refreshAll();
    }

    @Override
    public void onClick(View view) {
        // Extra properties merged into the common log event. Only purchase taps add pay_method.
        HashMap map = new HashMap();
        String leaf = null;
        switch (view.getId()) {
        // The coupon row logs its own event and leaves leaf null, so the common log below is
        // skipped for it.
        case R.id.coupon_layout:
            JSONObject jsonObject = new JSONObject();
            JsonUtils.putOpt(jsonObject, "item_id", pascalItemData.getItemDetail().id);
            Puree.send(LogEvent.newBuilder("buy", "buy_coupon_apply_tap")
                    .setProp(jsonObject.toString())
                    .build());
            openCouponList();
            break;
        case R.id.payment_method_layout:
            leaf = "buy_check_payment_tap";
            openPaymentMethod();
            break;
        case R.id.purchase_button:
        case R.id.purchase_paypal_button:
            leaf = "buy_check_buy_tap";
            map.put("pay_method", purchase.getPaymentMethod());
            submitBuy();
            break;
        case R.id.use_sales_layout:
            leaf = "buy_check_balance_tap";
            openSalesConsume();
            break;
        case R.id.user_destination_layout:
            leaf = "buy_check_shipping_tap";
            ThisApplication.trackFlag(20600);
            openDestinationSelect();
            break;
        default:
            break;
        }
        // Each tap that set a leaf sends one "buy" event with the item properties, any map entries
        // and the item price.
        if (!Strings.isBlank(leaf)) {
            JSONObject properties = new JSONObject();
            pascalItemData.putPascalEventItem(properties);
            for (String key : (Set<String>) map.keySet()) {
                JsonUtils.putOpt(properties, key, map.get(key));
            }
            Puree.send(LogEvent.newBuilder("buy", leaf)
                    .setProp(properties.toString())
                    .price(pascalItemData.getItemDetail().price)
                    .build());
        }
    }

    private void submitBuy() {
        // The buttons are disabled before any request. The failure, result and redirect paths
        // re-enable them through refreshPurchaseButtons.
        disablePurchaseButtons();
        // The redirect method first asks the server for a start URL with API 144. Success opens it
        // in a custom tab, and the purchase itself is posted later once a payload comes back.
        if ("adyen_paypal".equals(purchase.getPaymentMethod())) {
            JSONObject jsonObject = purchase.getPurchaseParams(this);
            shippingDestination.putAddressParams(jsonObject);
            ((ItemDetailAnalyticsData) getIntent().getSerializableExtra(
                    "analytics_data")).setAnalyticsData(jsonObject);
            // Only the redirect request carries the device fingerprint as sdk_token.
            JsonUtils.putOpt(jsonObject, "sdk_token", AdyenCrypto.createDeviceFingerprint(this));
            loadingDialog.showLoading(this);
            ApiClient.get(144, jsonObject, this);
            return;
        }
        submitPurchaseRequest();
    }

    private void submitPurchaseRequest() {
        // The params are built from purchase at call time, so a payload stored by processMessage
        // is part of them.
        JSONObject jsonObject = purchase.getPurchaseParams(this);
        shippingDestination.putAddressParams(jsonObject);
        ((ItemDetailAnalyticsData) getIntent().getSerializableExtra(
                "analytics_data")).setAnalyticsData(jsonObject);
        ApiClient.post(65, jsonObject, this);
        loadingDialog.showLoading(this);
    }

    private void showDestination(Destination destination) {
        if (destination != null) {
            userDestinationView.setText(AddressFormat.formatAddress(destination));
            userDestinationView.setTypeface(Typeface.DEFAULT);
            userDestinationLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.selector_bg_normal));
            return;
        }
        // Empty text is what the validator sees as a missing destination, and the bold style with
        // the highlighted background marks the row as unselected.
        userDestinationView.setText("");
        userDestinationView.setTypeface(Typeface.DEFAULT_BOLD);
        userDestinationLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.PurchaseActivity_not_select));
    }

    private void showCappedCredit() {
        if (!Strings.isBlank(cappedCredit)) {
            ((TextView) findViewById(R.id.use_point_title)).setText(cappedCredit);
        }
    }

    private void updateCouponViews() {
        // With no coupons the row is hidden and the sales row drops its bottom-line background.
        // The coupon discount row below is handled either way.
        if (couponList == null || couponList.isEmpty()) {
            findViewById(R.id.coupon_layout).setVisibility(View.GONE);
            useSalesLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.selector_bg_normal));
        } else {
            findViewById(R.id.coupon_layout).setVisibility(View.VISIBLE);
            useSalesLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.selector_bg_normal_down_line));
            TextView couponTagTextView = (TextView) findViewById(R.id.coupon_tv);
            if (purchase.isCouponSelected()) {
                couponTagTextView.setTextColor(ContextCompat.getColor(this, R.color.theme_text_color_primary));
                couponTagTextView.setText(getString(
                        R.string.PurchaseActivity_format_use, purchase.getSelectedCoupon().name));
            } else {
                couponTagTextView.setTextColor(ContextCompat.getColor(this, R.color.text_color_place_holder));
                couponTagTextView.setText(R.string.PurchaseActivity_apply_coupons);
            }
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) findViewById(
                    R.id.coupon_layout).getLayoutParams();
            // When the sales row is hidden, the coupon row gets an 8dp top margin (16px at density
            // 2.0). When it is visible, the margin is zero.
            if (useSalesLayout.getVisibility() != View.VISIBLE) {
                layoutParams.setMargins(0, (int) (DisplayUtils.getDensity(this) * 8.0f), 0, 0);
            } else {
                layoutParams.setMargins(0, 0, 0, 0);
            }
        }
        // The discount row depends on the coupon type selected in purchase, not on couponList.
        if (purchase.isCouponTypeDiscount()) {
            couponDiscountLayout.setVisibility(View.VISIBLE);
            couponDiscountView.setText(getString(R.string.format_use,
                    priceFormatter.formatSignedAmount(purchase.getDiscountedCouponValueDeductionFromTotal())));
            return;
        }
        couponDiscountLayout.setVisibility(View.GONE);
    }

    private void refreshPurchaseButtons() {
        // The validator uses purchase and the destination text, so both must be current before
        // this runs.
        ValidationResult valid = ValidationChain.create()
                .addRule(new PurchaseValidator(purchase, userDestinationView.getText().toString()))
                .validate();
        purchaseButton.setEnabled(valid.enabled);
        purchasePaypalButton.setEnabled(valid.enabled);
    }

    private void disablePurchaseButtons() {
        purchaseButton.setEnabled(false);
        purchasePaypalButton.setEnabled(false);
    }

    private void openDestinationSelect() {
        if (hasDestination) {
            // The choice matches the extras read for request 102: the list screen returns one
            // destination, the postcode flow returns an array.
            startActivityForResult(DestinationSelectActivity.createIntent(this, "from_purchase"), 102);
        } else {
            startActivityForResult(Navigator.createDestinationPostcodeIntent(this, "from_purchase", true), 102);
        }
    }

    private void openSalesConsume() {
        int totalAmount = purchase.getTotalSales();
        // With zero or negative sales, the tap does nothing.
        if (totalAmount > 0) {
            startActivityForResult(SalesConsumeActivity.createIntent(this, totalAmount, purchase), 103);
        }
    }

    private void openCouponList() {
        startActivityForResult(
                CouponListActivity.createIntentWithCoupons(this, couponList,
                        purchase.getSelectedCoupon(), pascalItemData.getItemDetail().id, 1), 104);
    }

    private void loadPurchaseData(JSONObject jsonObject) {
        if (jsonObject != null) {
            // This step comes first so the sales, points and coupon views below read the new data.
            purchase.setPurchaseData(jsonObject);
            JSONObject offerObject = jsonObject.optJSONObject("offer");
            if (offerObject != null) {
                userOffer = UserOffer.createOffer(offerObject.optInt("offer_price", 0),
                        offerObject.optString("id"));
                purchase.setOffer(userOffer);
            }
            // A saved address from the server becomes the shipping destination and sets
            // hasDestination. Without one, showDestination(null) shows the empty, highlighted row.
            JSONObject addressObject = jsonObject.optJSONObject("user_address");
            if (addressObject != null) {
                shippingDestination = Destination.parseJson(addressObject);
                hasDestination = true;
            }
            showDestination(shippingDestination);
            cappedCredit = JsonUtils.optString(jsonObject, "capped_credit_usage");
            couponList = Coupon.parseArray(jsonObject.optJSONArray("coupons"));
            showCappedCredit();
            refreshAll();
            // The coupon display is logged only when at least one coupon is offered.
            if (couponList != null && !couponList.isEmpty()) {
                JSONObject properties = new JSONObject();
                JsonUtils.putOpt(properties, "item_id", pascalItemData.getItemDetail().id);
                Puree.send(LogEvent.newBuilder("buy", "buy_coupon_apply_display")
                        .setProp(properties.toString())
                        .build());
            }
            // Each coupon the Observable emits is applied and the voucher dialog is shown. Errors
            // go to logError.
            Coupon.findAutoApplicableCoupon(couponList)
                    .subscribe(coupon -> {
                        applyAutoCoupon((Coupon) coupon);
                    }, error -> {
                        logError((Throwable) error);
                    });
            // This runs last so validation sees the address, price and coupon state set above.
            refreshPurchaseButtons();
        }
    }

    private void applyAutoCoupon(Coupon coupon) {
        applyCoupon(coupon);
        showVoucherAppliedDialog();
    }

    private void showVoucherAppliedDialog() {
        // The dialog is skipped while the activity is finishing.
        if (!isFinishing()) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.voucher_applied_body)
                    .setPositiveButton(R.string.ok, null)
                    .setCancelable(true)
                    .create()
                    .show();
        }
    }

    private void refreshAll() {
        // Sales views come before coupon views because the coupon margin depends on the sales
        // row's visibility.
        refreshPrices();
        updateSalesViews();
        updateCouponViews();
    }

    public void logPurchaseComplete(String itemId, String itemName, int price) {
        PriceFormatter formatter = PriceFormatter.create();
        // price is converted with toDecimalAmount before it goes to each analytics call in this
        // method.
        AdjustTracker.trackItemEvent("YOUR_ADJUST_EVENT_TOKEN", formatter.toDecimalAmount(price),
                formatter.getCurrencyCode(), purchase.getItemDetail());
        ThisApplication.trackFlag(20700);
        JSONObject jsonObject = new JSONObject();
        pascalItemData.putPascalEventItem(jsonObject);
        JsonUtils.putOpt(jsonObject, "credits", Integer.valueOf(purchase.getMercariCredits()));
        JsonUtils.putOpt(jsonObject, "balance", Integer.valueOf(purchase.getConsumeSales()));
        JsonUtils.putOpt(jsonObject, "pay_method", purchase.getPaymentMethod());
        // offer_value is logged only when the purchase has an offer.
        if (purchase.hasOffer()) {
            JsonUtils.putOpt(jsonObject, "offer_value", Integer.valueOf(purchase.getOfferPrice()));
        }
        Puree.send(LogEvent.newBuilder("buy", "buy_complete")
                .setProp(jsonObject.toString())
                .price(pascalItemData.getItemDetail().price)
                .build());
        PriceFormatter appboyFormatter = PriceFormatter.create();
        // Logged as one unit of the item, keyed by the item id.
        Appboy.getInstance(this).logPurchase(String.valueOf(purchase.getItemDetail().id),
                appboyFormatter.getCurrencyCode(),
                BigDecimal.valueOf(appboyFormatter.toDecimalAmount(price)), 1);
        new FacebookEventLogger(this).logPurchase(
                PriceFormatter.create().toDecimalAmount(price), purchase.getItemDetail());
    }

    private void goToThankYou(PurchaseCompleteInvite purchaseCompleteInvite, String email, String notificationEmail) {
        startActivity(PurchaseCompleteThankYouActivity.newIntent(this,
                purchaseCompleteInvite, email, notificationEmail, purchase.getPaymentMethodName()));
        // The checkout screen is closed, so Back from the thank-you screen does not return to it.
        finish();
    }

    @Override
    public void onSuccess(ApiSuccessResponse response) {
        switch (response.getStatusCode()) {
        case 144:
            loadingDialog.dismissLoading(getSupportFragmentManager());
            JSONObject data = response.getBody().optJSONObject("data");
            if (data == null) {
                return;
            }
            // The redirect URL is read from data.adyen_initiation.url. If data is missing, only
            // the spinner is dismissed.
            openCustomTab(Uri.parse(JsonUtils.optString(data.optJSONObject("adyen_initiation"), "url")));
            return;
        case 65:
            loadingDialog.dismissLoading(getSupportFragmentManager());
            // The buttons are re-enabled before leaving, in case the thank-you screen does not
            // open.
            refreshPurchaseButtons();
            JSONObject purchaseData = response.getBody().optJSONObject("data");
            boolean isPaymentByAndroidPay = "android_pay".equals(purchase.getPaymentMethod());
            String emailTransaction = null;
            String email = null;
            PurchaseCompleteInvite hearty = null;
            if (purchaseData != null) {
                JSONObject item = purchaseData.optJSONObject("item");
                logPurchaseComplete(
                        JsonUtils.optString(item, "id"),
                        JsonUtils.optString(item, "name"),
                        JsonUtils.optInt(item, "price"));
                email = purchaseData.optString("email");
                JSONObject notiSetting = purchaseData.optJSONObject("notification_setting");
                emailTransaction = notiSetting != null ? notiSetting.optString("email_transaction") : null;
                JSONObject heartyJson = purchaseData.optJSONObject("hearty");
                if (heartyJson != null) {
                    hearty = GsonUtils.fromJson(heartyJson.toString(), PurchaseCompleteInvite.class);
                }
            }
            // The flag records whether this completed purchase was paid with "android_pay".
            CommonPrefs.putBoolean("is_last_payment_android_pay", isPaymentByAndroidPay);
            goToThankYou(hearty, email, emailTransaction);
            return;
        case 64:
            loadingDialog.dismissLoading(getSupportFragmentManager());
            // When there is no data object, loadPurchaseData does nothing and the screen keeps its
            // current views.
            loadPurchaseData(response.getBody().optJSONObject("data"));
            return;
        case 95:
            loadingDialog.dismissLoading(getSupportFragmentManager());
            // pick the default destination out of the returned list
            Observable.from(Destination.parseList(response.getBody().optJSONArray("data")))
                    .filter(destination -> {
                        return isDefaultDestination((Destination) destination);
                    })
                    .subscribe(destination -> {
                        // Each default address calls setDestination in turn, so the last one wins.
                        // With none, the current destination stays.
                        setDestination((Destination) destination);
                    });
            return;
        case 102:
            loadingDialog.dismissLoading(getSupportFragmentManager());
            JSONObject checkData = response.getBody().optJSONObject("data");
            if (checkData == null) {
                return;
            }
            // "ok" and "modified" both save the server's modified address with API 95; "modified"
            // also shows the server message as a toast. "warning" opens the edit dialog instead.
            // Any other status does nothing.
            String status = JsonUtils.optString(checkData, "status");
            switch (status) {
            case "ok":
                ApiClient.post(95, checkData.optJSONObject("modified_address"), this);
                loadingDialog.showLoading(this);
                return;
            case "modified":
                ApiClient.post(95, checkData.optJSONObject("modified_address"), this);
                String message = JsonUtils.optString(checkData, "message");
                ThisApplication.from(this).showToast(message);
                loadingDialog.showLoading(this);
                return;
            case "warning":
                // If the user saves in the dialog, a DestinationEvent SAVE posts the address with
                // API 95.
                Destination modifiedDestination = Destination.parseJson(checkData.optJSONObject("modified_address"));
                DestinationEditDialog.newInstance(modifiedDestination, true).showIfResumed(this,
                        getSupportFragmentManager(), "edit");
                return;
            default:
                return;
            }
        default:
            return;
        }
    }

    /**
     * The result is boxed because the Observable filter needs a Boolean.
     */
    private static Boolean isDefaultDestination(Destination destination) {
        return Boolean.valueOf(destination.is_default);
    }

    private void setDestination(Destination destination) {
        shippingDestination = destination;
        showDestination(shippingDestination);
        hasDestination = true;
    }

    @Override
    public void onFailure(ApiFailure failure) {
        // The spinner is dismissed for every failure before the code-specific handling.
        loadingDialog.dismissLoading(getSupportFragmentManager());
        switch (failure.getStatusCode()) {
        case 65:
            refreshPurchaseButtons();
            JSONObject jsonObject = new JSONObject();
            pascalItemData.putPascalEventItem(jsonObject);
            // Error names are joined into one "err" property for the buy_error event.
            JsonUtils.putOpt(jsonObject, "err", TrackingUtil.joinNames(failure.getErrors()));
            JsonUtils.putOpt(jsonObject, "pay_method", purchase.getPaymentMethod());
            Puree.send(LogEvent.newBuilder("buy", "buy_error")
                    .setProp(jsonObject.toString())
                    .price(pascalItemData.getItemDetail().price)
                    .build());
            return;
        case 64:
            finish();
            return;
        case 102:
            ApiError[] errors = failure.getErrors();
            for (ApiError error : errors) {
                // An edit dialog opens with candidateDestination for each matching error.
                if ("UserAddressInvalidException".equals(error.getCode())) {
                    DestinationEditDialog.newInstance(candidateDestination, false)
                            .showIfResumed(this, getSupportFragmentManager(), "edit");
                }
            }
            return;
        case 144:
            // The redirect could not start, so the buttons are re-enabled if validation passes.
            refreshPurchaseButtons();
            return;
        default:
            return;
        }
    }

    @Subscribe
    public void onRegisterDestinationEvent(DestinationEvent event) {
        switch (event.status) {
        case SAVE:
            // SAVE posts the address with API 95. Success picks the default address from the
            // returned list.
            loadingDialog.showLoading(this);
            JSONObject jsonObject = new JSONObject();
            event.destination.putAddressParams(jsonObject);
            ApiClient.post(95, jsonObject, this);
            return;
        case EDIT:
            // The register screen returns through request 102, like the other address screens.
            startActivityForResult(Navigator.createUkDestinationRegisterIntent(this,
                    event.destination, "from_purchase"), 102);
            return;
        default:
            return;
        }
    }

    @Override
    public void processMessage(Message message) {
        if (message.what == 0) {
            String payload = message.getData().getString("payload");
            // The payload is stored before submitPurchaseRequest builds its params from purchase.
            purchase.setPayload(payload);
            submitPurchaseRequest();
        }
    }

    private void openCustomTab(Uri uri) {
        CustomTabsIntent.Builder customTabsIntentWithCallback = new CustomTabsIntent.Builder();
        customTabsIntentWithCallback.setToolbarColor(ContextCompat.getColor(this, R.color.theme_primary));
        customTabsIntentWithCallback.setStartAnimations(this, R.anim.slide_in_right, R.anim.slide_out_left);
        customTabsIntentWithCallback.setExitAnimations(this, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // launchForResult is given request code 107 and a callback that opens the URI in
        // WebActivity with the code it passes. Either way, the result arrives in onActivityResult
        // as 107.
        CustomTabsLauncher.launchForResult(this, customTabsIntentWithCallback.build(), uri,
                (activity, launchUri, requestCode) -> {
                    openWebPage(activity, launchUri, requestCode);
                }, 107);
    }

    private static void openWebPage(Activity activity, Uri uri, int requestCode) {
        activity.startActivityForResult(WebActivity.createIntent(activity, uri.toString()), requestCode);
    }

    public void handleAdyenResult(Uri uri) {
        // Only "refused" counts as failure, so a missing resultCode also posts the payload. A
        // refusal re-enables the buttons through validation.
        if (!"refused".equals(uri.getQueryParameter("resultCode"))) {
            String queryParameter = uri.getQueryParameter("payload");
            Bundle bundle = new Bundle();
            bundle.putString("payload", queryParameter);
            stateHandler.sendWhatWithData(0, bundle);
            return;
        }
        refreshPurchaseButtons();
    }

    private static void logError(Throwable th) {}
}
