/*
 * Lets the user pick a parcel size option for one transaction and report that choice to the caller
 * through the activity result. onCreate reads the transaction id and builds the repository, then
 * loads shipping classes off the main thread, validates them, and keeps only classes whose display
 * name is in the allowed carrier set. It then shows the first class's options in a two-column
 * grid. A tap on an available option goes through the adapter's subject into subscribeSelections,
 * which logs it, shows a loading dialog and sends it through fetchShippingJson, finishing with
 * RESULT_OK once a non-null reply arrives. Every Rx subscription lives in one
 * CompositeSubscription that onDestroy unsubscribes.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.UrlLinkMovementMethod;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.api.ErrorHandler;
import com.rensafen.mercari.api.Mercari;
import com.rensafen.mercari.api.cache.shipping.ShippingDataRepository;
import com.rensafen.mercari.api.cache.shipping.ShippingId;
import com.rensafen.mercari.api.cache.shipping.TransactionKey;
import com.rensafen.mercari.api.cache.shipping.local.SharedPreferencesShippingDataSource;
import com.rensafen.mercari.api.cache.shipping.remote.NetworkShippingDataSource;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.helper.GridSpacingDecoration;
import com.rensafen.mercari.helper.customtabs.FallbackOpener;
import com.rensafen.mercari.helper.customtabs.CustomTabsLauncher;
import com.rensafen.mercari.models.ApiResult;
import com.rensafen.mercari.models.shipping.ShippingClassesJson;
import com.rensafen.mercari.models.shipping.ShippingDataResponseJson;
import com.rensafen.mercari.models.shipping.ShippingOptionJson;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.PriceFormatter;
import com.rensafen.mercari.util.Strings;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import javax.inject.Inject;

import org.json.JSONObject;

import rx.Observable;
import rx.subjects.PublishSubject;
import uk.mercariapp.mercari.R;

public class ShippingMethodSelectSizeActivity extends BaseActivity {
    
    /**
     * Built in onCreate from the network and SharedPreferences data sources; used for both the
     * class list and the update call.
     */
    private ShippingDataRepository shippingMethodApi;

    private RecyclerView sizeOptionsList;
    private LoadingDialogFragment loadingDialog;
    /**
     * Read from the intent extra in onCreate and fed into both the TransactionKey and ShippingId
     * builders.
     */
    private String transactionId;
    /**
     * Holds the load, footer-click and selection subscriptions so that onDestroy can drop them all
     * at once and no callback touches a destroyed activity.
     */
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    /**
     * Page opened in a Custom Tab by openHermesFinder when the depot info view is tapped.
     */
    private static final Uri parcelShopFinderUrl = Uri.parse("https://www.myhermes.co.uk/home/parcelshop-finder.html");
    @Inject ErrorHandler errorReporter;
    
    /**
     * Stores the transaction id under transactionIdExtra, which onCreate reads back with the same
     * key.
     */
    public static Intent createIntent(Context context, String transactionId) {
        Intent intent = new Intent(context, ShippingMethodSelectSizeActivity.class);
        intent.putExtra(transactionIdExtra, transactionId);
        return intent;
    }

    /**
     * Entries are stored lowercased, and filterHermesClasses lowercases each display name before
     * the lookup, so the match ignores case; the set holds a single name.
     */
    private static final Set<String> allowedCarrierNames = new HashSet<>(
        Arrays.asList("myHermes".toLowerCase())
    );
    private static final String transactionIdExtra = ShippingMethodSelectSizeActivity.class.getSimpleName() + ".transactionid";
    private CustomTabsLauncher customTabsHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping_method_select_size);
        // Injection has to run before any load or update can fail, because both error paths use
        // errorReporter.
        ThisApplication.from(this).getAppComponent().inject(this);

        transactionId = getIntent().getStringExtra(transactionIdExtra);
        sizeOptionsList = findView(R.id.sizeOptions);
        customTabsHelper = new CustomTabsLauncher();
        loadingDialog = LoadingDialogFragment.newInstance();
        shippingMethodApi = ShippingDataRepository.getInstance(NetworkShippingDataSource.getInstance(), SharedPreferencesShippingDataSource.getInstance());
        setupRecyclerView();
        setupFooter();
        // Runs last because showShippingClasses expects the grid's layout manager from
        // setupRecyclerView and the loading dialog to exist already.
        loadShippingClasses();
    }

    private void setupFooter() {
        TextView footer = findView(R.id.footer);
        UrlLinkMovementMethod linkMovement = new UrlLinkMovementMethod();
        // Any link tapped in the footer HTML goes to onFaqLinkClicked, which ignores the tapped
        // url.
        linkMovement.setUrlClickListener((view, url) -> onFaqLinkClicked(view, url));
        footer.setText(Strings.fromHtml(getString(R.string.ShippingMethodSizeSelectActivity_footer)));
        footer.setMovementMethod(linkMovement);
        // The click subscription on the depot info view is added to the composite so that it ends
        // with the activity.
        subscriptions.add(
            com.jakewharton.rxbinding.view.RxView.clicks(findView(R.id.localHermesInfo))
                     .subscribe(v -> onHermesDepotClicked(v))
        );
    }

    /**
     * Sends a log event with an empty property object, then opens guide "238" whatever link was
     * tapped.
     */
    private void onFaqLinkClicked(TextView view, Uri url) {
        JSONObject prop = new JSONObject();
            Puree.send(LogEvent.newBuilder("sell", "sell_faq_hermes_size_price")
                .setProp(prop.toString()).build());
        gotoGuide("238");
    }

    private void onHermesDepotClicked(Void v) {
        JSONObject prop = new JSONObject();
            Puree.send(LogEvent.newBuilder("sell", "sell_input_hermes_depot")
                .setProp(prop.toString()).build());
        openHermesFinder();
    }

    private void setupRecyclerView() {
        // ネストしたスクロール不可
        sizeOptionsList.setNestedScrollingEnabled(false);
        // サイズ不定
        sizeOptionsList.setHasFixedSize(false);
        // 2列表示
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        sizeOptionsList.setLayoutManager(layoutManager);
        // Spacing
        final int spacing = getResources().getDimensionPixelSize(R.dimen.shipping_classes_item_spacing);
        // The span count 2 here must match the GridLayoutManager's column count, or the spacing is
        // computed for the wrong number of columns.
        sizeOptionsList.addItemDecoration(new GridSpacingDecoration(2, spacing, false));
    }

    private void loadShippingClasses() {
        Observable<ShippingDataResponseJson> o = shippingMethodApi.fetchShippingData(new TransactionKey.Builder(transactionId).build());
        // The fetch runs on the io scheduler and everything after observeOn, including validation,
        // filtering and the UI update, runs on the main thread.
        subscriptions.add(o
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .map(json -> {
                    // A null or empty response throws here, which ends the stream in onLoadError
                    // and closes the screen.
                    return validateResponse(json);
                })
                .map(json -> {
                    // Filtering runs after validation, so a response whose classes all have other
                    // carriers passes and leaves an empty list; getItemCount then returns 0 and
                    // the grid shows nothing.
                    return filterHermesClasses(json);
                })
                .subscribe(
                    json -> showShippingClasses(json),
                    throwable -> onLoadError(throwable)
                )
        );
    }

    /**
     * Exceptions.propagate rethrows the error unchecked so it can leave the map lambda and reach
     * the subscriber's error callback.
     */
    private ShippingDataResponseJson validateResponse(ShippingDataResponseJson json) {
        if (json == null || json.getShippingClasses() == null || json.getShippingClasses().isEmpty()) {
            throw rx.exceptions.Exceptions.propagate(
                new Mercari.Error(getString(R.string.activity_shipping_method_error_message))
            );
        }
        return json;
    }

    /**
     * Removes classes in place through the list iterator on the object built by the copy
     * constructor. String.valueOf turns a null display name into "null", which is not in the set,
     * so such classes are dropped; a name like "MYHERMES" becomes "myhermes" and is kept.
     */
    private static ShippingDataResponseJson filterHermesClasses(ShippingDataResponseJson source) {
        ShippingDataResponseJson json = new ShippingDataResponseJson(source);
        ListIterator<ShippingClassesJson> iterator = json.getShippingClasses().listIterator();
        while (iterator.hasNext()) {
            String carrierDisplayName = iterator.next().getDisplayName();
            if (!allowedCarrierNames.contains(String.valueOf(carrierDisplayName).toLowerCase())) {
                iterator.remove();
            }
        }
        return json;
    }

    /**
     * Hides the progress bar first. The notice scan covers every class even though the adapter
     * shows only the first, and the labeled break leaves both loops at the first unavailable
     * option.
     */
    private void showShippingClasses(ShippingDataResponseJson json) {
        findView(R.id.progressBar).setVisibility(View.GONE);
        // Show the notice once any option is unavailable
        classes:
        for (ShippingClassesJson shippingClasses : json.getShippingClasses()) {
            for (ShippingOptionJson shippingOption : shippingClasses.getShippingOptions()) {
                if (!shippingOption.isAvailable()) {
                    findView(R.id.step2Header_body).setVisibility(View.VISIBLE);
                    break classes;
                }
            }
        }
        sizeOptionsList.setVisibility(View.VISIBLE);
        ShippingOptionAdapter adapter = new ShippingOptionAdapter(json.getShippingClasses());
        sizeOptionsList.setAdapter(adapter);
        // Subscribing right after the adapter is attached matters because the adapter's
        // PublishSubject does not replay taps that arrive before a subscriber exists.
        subscribeSelections(adapter);
    }

    /**
     * The endpoint label passed with the error lets the handler tell a load failure from an update
     * failure; the screen then closes as cancelled.
     */
    private void onLoadError(Throwable throwable) {
        errorReporter.handleApiFailure(
                new ApiResult("shipping/get_grouped_shipping_classes", throwable),
                ShippingMethodSelectSizeActivity.this);
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Selection pipeline: the logging and dialog step runs on the main thread, flatMap runs the
     * update on io, and takeFirst passes the first non-null reply and then completes, which
     * triggers finishWithSuccess. A failed update is turned into an empty stream inside
     * updateShippingMethod, so nothing is emitted and the pipeline waits for another tap. Quick
     * repeated taps can start more than one update, and only the first non-null reply counts.
     */
    private void subscribeSelections(ShippingOptionAdapter adapter) {
        subscriptions.add(adapter.selectionObservable()
                .subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext((rx.functions.Action1<ShippingOptionJson>) option -> logSizeSelected(option))
                .observeOn(rx.schedulers.Schedulers.io())
                .flatMap((rx.functions.Func1<ShippingOptionJson, Observable<JSONObject>>) option -> updateShippingMethod(option))
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .takeFirst(json -> isNonNull(json))
                .subscribe(
                    json -> sendEventLog(json),
                    throwable -> onUpdateError(throwable),
                    () -> finishWithSuccess()
                    )
        );
    }

    /**
     * The option id is logged as a string via String.valueOf, and the loading dialog is shown
     * here, before the switch to io, because it must run on the main thread.
     */
    private void logSizeSelected(ShippingOptionJson option) {
        JSONObject prop = new JSONObject();
        JsonUtils.putOpt(prop, "size_option_id", String.valueOf(option.getId()));
            Puree.send(LogEvent.newBuilder("sell", "sell_input_hermes_item_size")
                    .setProp(prop.toString()).build());
        loadingDialog.showLoading(this);
    }

    private static void sendEventLog(JSONObject json) {
    }

    /**
     * Returns a boxed Boolean because takeFirst expects a Func1 returning Boolean.
     */
    private static Boolean isNonNull(JSONObject json) {
        return json != null;
    }

    /**
     * Reached only for errors that escape the pipeline stages, since update errors are absorbed
     * inside updateShippingMethod; the dialog is dismissed before the screen closes as cancelled.
     */
    private void onUpdateError(Throwable throwable) {
        loadingDialog.dismissLoading(getSupportFragmentManager());
        errorReporter.handleApiFailure(
                new ApiResult("transactions/update_shipping_method", throwable),
                ShippingMethodSelectSizeActivity.this);
        setResult(RESULT_CANCELED);
        finish();
    }

    private void finishWithSuccess() {
        loadingDialog.dismissLoading(getSupportFragmentManager());
        setResult(RESULT_OK);
        finish();
        // Passing 0 for both animations after finish makes the activity close with no transition.
        overridePendingTransition(0, 0);
    }

    /**
     * Builds the request id from the transaction id and the option id. Errors are reported on the
     * main thread and then replaced with an empty Observable, so the outer selection stream never
     * ends in error from this call.
     */
    private Observable<JSONObject> updateShippingMethod(ShippingOptionJson option) {
        return shippingMethodApi
                .fetchShippingJson(new ShippingId.Builder(transactionId)
                        .setTransactionId(String.valueOf(option.getId()))
                        .build())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnError((rx.functions.Action1<Throwable>) this::reportUpdateError)
                .onErrorResumeNext(Observable.empty())
                ;
    }

    /**
     * Unlike onUpdateError this keeps the activity open: the dialog is dismissed and the user can
     * pick an option again.
     */
    private void reportUpdateError(Throwable throwable) {
        loadingDialog.dismissLoading(getSupportFragmentManager());
        errorReporter.handleApiFailure(
                new ApiResult("transactions/update_shipping_method", throwable),
                ShippingMethodSelectSizeActivity.this);
    }

    /**
     * Shows only the options of the first shipping class, and taps on available options are pushed
     * into a PublishSubject that the activity subscribes to.
     */
    private static class ShippingOptionAdapter extends RecyclerView.Adapter {

        private List<ShippingClassesJson> shippingClasses;
        private final PublishSubject<ShippingOptionJson> selectionSubject = PublishSubject.create();

        public ShippingOptionAdapter(List<ShippingClassesJson> shippingClasses) {
            this.shippingClasses = shippingClasses;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemViewHolder((ShippingOptionViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public ShippingOptionViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_shippingclass_item, parent, false);
            return new ShippingOptionViewHolder(view);
        }

        public void bindItemViewHolder(ShippingOptionViewHolder holder, int position) {
            // Position indexes the first class's option list, the same list getItemCount measures.
            final ShippingOptionJson option = shippingClasses.get(0).getShippingOptions().get(position);
            holder.bind(option);
            // Unavailable options get a null listener so a recycled view cannot keep a listener
            // from an earlier available option.
            if (option.isAvailable()) {
                holder.itemView.setOnClickListener((view) -> onOptionClicked(option, view));
            } else {
                holder.itemView.setOnClickListener(null);
            }
        }

        private void onOptionClicked(ShippingOptionJson optionJson, View view) {
            selectionSubject.onNext(optionJson);
        }

        @Override
        public int getItemCount() {
            // A null or empty class list gives 0 items; otherwise the count is the size of the
            // first class's option list.
            if (shippingClasses == null || shippingClasses.isEmpty()) {
                return 0;
            }
            return shippingClasses.get(0).getShippingOptions().size();
        }

        public Observable<ShippingOptionJson> selectionObservable() {
            // asObservable hides the subject, so callers can only subscribe and cannot emit
            // selections themselves.
            return selectionSubject.asObservable();
        }
    }

    public static class ShippingOptionViewHolder extends RecyclerView.ViewHolder {

        private CardView cardView;
        private Drawable foreground;
        private TextView limitText;
        private TextView feeText;
        private TextView descriptionText;
        private ImageView iconImage;
        /**
         * Icon ids 1 to 4 map to the four size drawables; bind falls back to the default drawable
         * for any other id, for example an icon id of 7.
         */
        private static SparseIntArray iconResIdByIconId = new SparseIntArray();
        static {
            iconResIdByIconId.append(1, R.drawable.select_size_01);
            iconResIdByIconId.append(2, R.drawable.select_size_02);
            iconResIdByIconId.append(3, R.drawable.select_size_03);
            iconResIdByIconId.append(4, R.drawable.select_size_04);
        }

        public ShippingOptionViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cardview);
            // Keeps the card's original foreground so that bind can restore it when a holder that
            // last showed an unavailable option is reused.
            foreground = cardView.getForeground();
            limitText = (TextView)itemView.findViewById(R.id.limitText);
            // Gives the title text a rounded background, built for each holder from the title
            // color and radius resources.
            GradientDrawable background = new GradientDrawable();
            background.setColor(android.support.v4.content.ContextCompat.getColor(itemView.getContext(), R.color.shipping_class_title_background));
            background.setCornerRadius(itemView.getResources().getDimension(R.dimen.shipping_classes_item_title_radius));
            limitText.setBackground(background);
            
            feeText = (TextView) itemView.findViewById(R.id.fee);
            descriptionText = (TextView) itemView.findViewById(R.id.description);
            iconImage = (ImageView) itemView.findViewById(com.facebook.R.id.image);
        }

        protected void bind(ShippingOptionJson option) {
            limitText.setText(option.getName());
            feeText.setText(PriceFormatter.formatPrice(option.getFee()));
            descriptionText.setText(option.getDescription());
            iconImage.setImageResource(iconResIdByIconId.get(option.getIconId(), R.drawable.select_size_default));
            // Holders are reused, so both branches are needed: an unavailable option gets a
            // disabled card with a translucent overlay, and an available one gets its saved
            // foreground back.
            cardView.setEnabled(option.isAvailable());
            if (option.isAvailable()) {
                cardView.setForeground(foreground);
            } else {
                cardView.setForeground(new ColorDrawable(android.support.v4.content.ContextCompat.getColor(cardView.getContext(), R.color.white_transparent_38)));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binding in onStart and unbinding in onStop keeps the Custom Tabs connection matched to
        // the visible lifetime.
        customTabsHelper.bind(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        customTabsHelper.unbind(this);
    }

    @Override
    protected void onDestroy() {
        // Unsubscribes before super.onDestroy so no pending load or update callback runs after
        // teardown.
        subscriptions.unsubscribe();
        super.onDestroy();
    }
    
    private void openHermesFinder() {
        // Opens the parcel shop finder in a Custom Tab with themed toolbar and slide animations
        android.support.customtabs.CustomTabsIntent.Builder builder = new android.support.customtabs.CustomTabsIntent.Builder();
        builder.setToolbarColor(android.support.v4.content.ContextCompat.getColor(this, R.color.theme_primary));
        builder.setStartAnimations(this, R.anim.slide_in_right, R.anim.slide_out_left);
        builder.setExitAnimations(this, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        android.support.customtabs.CustomTabsIntent customTabsIntent = builder.build();
        // Sets the referrer to this app's package using the android-app scheme; launch gets a
        // FallbackOpener as its last argument.
        customTabsIntent.intent.putExtra(Intent.EXTRA_REFERRER,
                Uri.parse("android-app://" + getPackageName()));
        CustomTabsLauncher.launch(ShippingMethodSelectSizeActivity.this,
                customTabsIntent, parcelShopFinderUrl, new FallbackOpener());
    }
}
