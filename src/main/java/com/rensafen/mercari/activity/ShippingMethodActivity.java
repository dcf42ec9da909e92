/*
 * Shows the shipping-method choices for one transaction, whose id comes from the extra that
 * createIntent sets. Choosing Hermes starts a tutorial while the is_first_shipping preference is
 * true or unset, and opens size selection otherwise. A successful tutorial re-clicks the Hermes
 * option, and a successful size selection closes this screen. Choosing the private option logs,
 * shows a loading dialog and fetches shipping JSON through a repository built from network and
 * shared-preference sources. All click streams share one composite subscription, released in
 * onDestroy.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.UrlLinkMovementMethod;
import com.rensafen.mercari.api.ErrorHandler;
import com.rensafen.mercari.api.cache.shipping.ShippingDataRepository;
import com.rensafen.mercari.api.cache.shipping.local.SharedPreferencesShippingDataSource;
import com.rensafen.mercari.api.cache.shipping.remote.NetworkShippingDataSource;
import com.rensafen.mercari.api.cache.shipping.ShippingId;
import com.rensafen.mercari.data.MasterCache;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.ApiResult;
import com.rensafen.mercari.util.CommonPrefs;
import com.rensafen.mercari.util.Strings;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

import uk.mercariapp.mercari.R;

public class ShippingMethodActivity extends BaseActivity {

    /**
     * The extra key is prefixed with the class's simple name.
     */
    private static final String transactionIdExtra =  ShippingMethodActivity.class.getSimpleName() + ".transactionid";
    /**
     * Injected in onCreate; it reports failed fetches from the private-option stream.
     */
    ErrorHandler shippingMethodApi;

    private String transactionId;
    private LoadingDialogFragment loadingDialog;

    private ShippingDataRepository shippingMethodRepository;
    /**
     * Holds both click streams, so a single unsubscribe in onDestroy releases them.
     */
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    public static Intent createIntent(Context context, String transactionId) {
        Intent intent = new Intent(context, ShippingMethodActivity.class);

        intent.putExtra(transactionIdExtra, transactionId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shipping_method_new);
        // Injection must finish before any click can reach onRequestError, which uses
        // shippingMethodApi.
        ThisApplication.from(this).getAppComponent().inject(this);

        transactionId = getIntent().getStringExtra(transactionIdExtra);
        loadingDialog = LoadingDialogFragment.newInstance();
        shippingMethodRepository = ShippingDataRepository.getInstance(NetworkShippingDataSource.getInstance(),
                SharedPreferencesShippingDataSource.getInstance());

        setupViews();
    }

    private void setupViews() {

        TextView optionOneDesc = findView(R.id.optionOneHeader_desc);
        final String strong = getString(R.string.activity_shipping_method_header_1_desc);
        // The string resource is parsed as HTML so its markup is rendered.
        optionOneDesc.setText(Html.fromHtml(strong));

        View privateOption = findView(R.id.privateOption);
        View myHermesOption = findView(R.id.myHermesOption);

        TextView footer = findView(R.id.footer);

        UrlLinkMovementMethod movementMethod = new UrlLinkMovementMethod();
        // Link taps in the footer go to onFaqLinkClicked instead of a default link handler.
        movementMethod.setUrlClickListener(this::onFaqLinkClicked);
        footer.setText(Strings.fromHtml(getString(R.string.ShippingMethodActivity_footer)));
        footer.setMovementMethod(movementMethod);

        subscriptions.add(com.jakewharton.rxbinding.view.RxView.clicks(myHermesOption)
                        .subscribe(v -> onHermesOptionClicked(v))
        );

        // Logging and the dialog run on the main thread, then the fetch is subscribed on the io
        // scheduler and its result comes back on the main thread. A failed fetch dismisses the
        // dialog, is reported, then becomes an empty stream, so the click stream stays alive and
        // the user can tap again. takeFirst completes the stream on the first non-null JSON, and
        // further taps are then ignored.
        subscriptions.add(com.jakewharton.rxbinding.view.RxView.clicks(privateOption)
                        .doOnNext(ShippingMethodActivity::onSoyoOptionClicked)
                        .doOnNext((Action1<Void>) this::showLoading)
                        .observeOn(rx.schedulers.Schedulers.io())
                        .flatMap(new Func1<Void, Observable<JSONObject>>() {
                            @Override
                            public Observable<JSONObject> call(Void v) {
                                // The id joins the transaction id with the private-method id from
                                // MasterCache.
                                return shippingMethodRepository.fetchShippingJson(new ShippingId.Builder(transactionId)
                                                .setOtherShippingId(MasterCache.getSoyoMethodId())
                                                .build())
                                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                        .doOnError((Action1<Throwable>) e -> onRequestError(e))
                                        .onErrorResumeNext(Observable.empty());
                            }

                            private void onRequestError(Throwable e) {
                                loadingDialog.dismissLoading(getSupportFragmentManager());
                                // The failure is reported under the
                                // "transactions/update_shipping_method" name, with this activity
                                // as context.
                                shippingMethodApi.handleApiFailure(new ApiResult("transactions/update_shipping_method", e), ShippingMethodActivity.this);
                            }
                        })
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .takeFirst(ShippingMethodActivity::isResponseValid)
                        .subscribe(v -> onUpdateSuccess(v))
        );
    }


    private void onFaqLinkClicked(TextView textView, Uri url) {
        JSONObject logData = new JSONObject();
        LogEvent logEvent = LogEvent.newBuilder("sell", "sell_faq_parcel_method").setProperties(logData.toString()).build();
        Puree.send(logEvent);

        gotoGuide("237");
    }

    private void onHermesOptionClicked(Void aVoid) {

        if (isFirstShipping()) {
            // Request code 10 is the one onActivityResult routes to onTutorialComplete.
            startIntroShipping(10);
        } else {
            JSONObject logData = new JSONObject();
            LogEvent logEvent = LogEvent.newBuilder("sell", "sell_input_parcel_method_mercari_hermes").setProperties(logData.toString()).build();
            Puree.send(logEvent);

            // Request code 12: a RESULT_OK from size selection finishes this screen as well.
            startActivityForResult(ShippingMethodSelectSizeActivity.createIntent(ShippingMethodActivity.this, transactionId),
                    12);
        }
    }

    /**
     * Used as a doOnNext side effect, so its return value is never read.
     */
    private static Boolean onSoyoOptionClicked (Void v) {
        JSONObject logData = new JSONObject();
        LogEvent logEvent = LogEvent.newBuilder("sell", "sell_input_parcel_method_soyo").setProperties(logData.toString()).build();
        Puree.send(logEvent);
        return true;
    }

    private void showLoading(Void v) {
        loadingDialog.showLoading(this);
    }

    private static Boolean isResponseValid(JSONObject response) {
        // A null response is skipped by takeFirst, and the stream keeps waiting for a later tap.
        return response != null;
    }

    private void onUpdateSuccess(JSONObject response) {
        loadingDialog.dismissLoading(getSupportFragmentManager());

        setResult(RESULT_OK);
        finish();
    }

    private void startIntroShipping(int requestCode) {
        JSONObject logData = new JSONObject();
        LogEvent logEvent = LogEvent.newBuilder("sell", "tutorial_hermes_ship_start").setProperties(logData.toString()).build();
        Puree.send(logEvent);

        Intent intent = IntroShippingActivity.createIntent(this);
        startActivityForResult(intent, requestCode);
    }


    private void onTutorialComplete(int requestCode) {

        JSONObject logData = new JSONObject();
        LogEvent logEvent = LogEvent.newBuilder("sell", "tutorial_hermes_ship_complete").setProperties(logData.toString()).build();
        Puree.send(logEvent);

        if (requestCode == 10) {
            // Simulates a tap, which goes through the RxView click stream into
            // onHermesOptionClicked.
            findView(R.id.myHermesOption).performClick();
        }
    }


    protected boolean isFirstShipping() {
        return CommonPrefs.getBooleanOrDefault("is_first_shipping", true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than RESULT_OK are ignored entirely and not passed to the superclass.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10:
                    onTutorialComplete(requestCode);
                    break;
                case 12:
                    finish();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops both click streams and any fetch still in flight.
        subscriptions.unsubscribe();
        super.onDestroy();
    }
}
