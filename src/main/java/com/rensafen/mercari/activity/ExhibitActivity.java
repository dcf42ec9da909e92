/*
 * Drives the listing form used to create a new item, edit a listed one, or continue a draft saved
 * on the server. onCreate picks the mode from the intent's ExhibitProperty: a non-blank caption
 * means edit, and a non-blank subtitle means draft. It then fills the form from a saved bundle, a
 * fetched item, a draft model, locally stored draft fields, or freshly picked photos plus the
 * previous listing's shipping choices. Each selection row keeps a displayed name, a numeric id and
 * a sub value through ExhibitBinder, and the selection screens report back through
 * onActivityResult, whose request codes mapRequestToViewId turns into row ids. Price typing feeds
 * FeeCalc to recompute the fee and profit labels, while title, description and selection changes
 * trigger suggested-price requests. Every server call goes through ApiClient with this activity as
 * the callback, and onSuccess and onFailure branch on the request id.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.content.res.AppCompatResources;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.cookpad.puree.Puree;
import com.rensafen.mercari.LastExhibit;
import com.rensafen.mercari.Navigator;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.UrlLinkMovementMethod;
import com.rensafen.mercari.abtest.ExperimentLogger;
import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiError;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.api.cache.ApiCache;
import com.rensafen.mercari.api.cache.CacheManager;
import com.rensafen.mercari.auth.Auth;
import com.rensafen.mercari.binding.ExhibitFormBinding;
import com.rensafen.mercari.brand.ExhibitBrandSelectActivity;
import com.rensafen.mercari.brand.LegacyBrandStore;
import com.rensafen.mercari.category.ExhibitCategorySelectActivity;
import com.rensafen.mercari.data.DatabaseManager;
import com.rensafen.mercari.di.module.PickerModule;
import com.rensafen.mercari.dialog.ExhibitPhotoPickOptionDialog;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.events.KeywordsEvent;
import com.rensafen.mercari.helper.ExhibitBinder;
import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.lang.BackgroundHandler;
import com.rensafen.mercari.lang.Logger;
import com.rensafen.mercari.lang.constant.GuideConstants;
import com.rensafen.mercari.lang.constant.ServerUrls;
import com.rensafen.mercari.log.ExhibitCameraEventLogger;
import com.rensafen.mercari.log.ExhibitGalleryFragmentLogger;
import com.rensafen.mercari.log.ExhibitLogger;
import com.rensafen.mercari.log.ExhibitShowPhotoDetailEventLogger;
import com.rensafen.mercari.log.FacebookEventLogger;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.log.PropertiesRegistry;
import com.rensafen.mercari.log.properties.AviaryEventProperty;
import com.rensafen.mercari.models.ExhibitDraftData;
import com.rensafen.mercari.models.ExhibitProperty;
import com.rensafen.mercari.models.ExhibitScreenModel;
import com.rensafen.mercari.models.FeeCalc;
import com.rensafen.mercari.models.ItemDetail;
import com.rensafen.mercari.models.Profit;
import com.rensafen.mercari.models.SalesFee;
import com.rensafen.mercari.models.SuggestPrice;
import com.rensafen.mercari.models.ValidationResult;
import com.rensafen.mercari.draft.PreferenceStore;
import com.rensafen.mercari.photo.CacheStorage;
import com.rensafen.mercari.photo.FileCache;
import com.rensafen.mercari.ui.TooltipDrawable;
import com.rensafen.mercari.ui.dynamicgridview.ExhibitPhotoView;
import com.rensafen.mercari.ui.hashtag.HashtagHelper;
import com.rensafen.mercari.util.AdjustTracker;
import com.rensafen.mercari.util.CommonPrefs;
import com.rensafen.mercari.util.DeviceInfo;
import com.rensafen.mercari.util.DialogUtil;
import com.rensafen.mercari.util.DisplayUtils;
import com.rensafen.mercari.util.ExhibitDraftPrefs;
import com.rensafen.mercari.util.GsonUtils;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.ThresholdConfig;
import com.rensafen.mercari.util.TrackingUtil;
import com.rensafen.mercari.util.UrlBuilder;
import com.rensafen.mercari.util.ViewUtils;
import com.rensafen.mercari.validation.ItemValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import uk.mercariapp.mercari.R;

/**
 * Serves as click listener, API callback, photo-pick dialog listener, sales-fee listener and
 * photo-grid listener at once. Every branch keyed by request id or view id in the callbacks below
 * therefore has to stay consistent with the request codes used when the matching call or activity
 * was started.
 */
public class ExhibitActivity extends PhotoHandlerActivity implements View.OnClickListener, ApiCallback, ExhibitPhotoPickOptionDialog.PhotoPickOptionListener, FeeCalc.OnSalesFeeChangeListener, ExhibitPhotoView.PhotoClickListener {
    /**
     * Key in the "DEFAULT_PREFS" shared preferences. Once markTooltipDismissed writes true under
     * it, shouldShowTooltip returns false and the price tooltip stays hidden for good.
     */
    private static final String TOOLTIP_DISMISSED_KEY = ExhibitActivity.class.getSimpleName() + ".sellprice.tooltip_DISMISSED";
    /**
     * Static, so onDevInput keeps counting across activity instances for as long as the process
     * lives. Each call takes the current value and then increments it.
     */
    private static int testCounter = 1;
    /**
     * Read by ExhibitScreenModel.createFromSavedDraft when the property is marked required, so the
     * form can come back from locally stored draft fields.
     */
    PreferenceStore draftStore;
    /**
     * Holds the tablet flag, the last tapped photo position, the shipping-confirm opt-out and the
     * once-only first-listing tracking flag.
     */
    PreferenceStore preferences;
    Auth auth;
    /**
     * Target for copies of every picked or edited photo made by FileCache, so the photo grid only
     * points at files in this cache or at http URLs.
     */
    CacheStorage photoStorage;
    /**
     * Cleared after a successful new listing together with the stored draft fields.
     */
    CacheStorage trimStorage;
    /**
     * Covers submitting a listing, submitting an edit and saving a draft. Success and error
     * handling for those requests dismiss this dialog rather than loadingDialog.
     */
    private LoadingDialogFragment progressDialog;
    private ExhibitFormBinding binding;
    /**
     * True when the intent's property has a non-blank caption, which is then used as the item id
     * for fetch, edit, status change and cancel requests.
     */
    private boolean isEdit = false;
    /**
     * True when the property has a non-blank subtitle, used as the draft id for overwrite, delete
     * and draft_id on listing.
     */
    private boolean isDraft = false;
    private boolean isDirty = false;
    /**
     * True only on non-tablets whose A/B variant is 2. When true, photo actions go to
     * MultiModePhotoPickerActivity with request 201 instead of the single-photo flows.
     */
    private boolean useMultiMode;
    /**
     * These defaults are replaced from integer resources in onCreate before any validation runs.
     */
    private int itemNameMaxLength = 40;
    private int itemNameMinLength = 6;
    /**
     * Title length minus the maximum, kept up to date by the title watcher. A positive value means
     * too many characters, for example 45 characters against a maximum of 40 gives 5.
     */
    private int titleOverCount = 0;
    private int descriptionMaxLength = 1000;
    /**
     * Same scheme as titleOverCount for the description. For example, 1003 characters against a
     * limit of 1000 leaves 3.
     */
    private int descriptionOverCount = 0;
    private PriceFormatter priceFormatter;
    private String warningMessage;
    /**
     * Set true only after the warning screen (request code 0) returns RESULT_OK. buildSubmitParams
     * then sends it as _ignore_warning so the resubmission goes through.
     */
    private Boolean ignoreWarning = false;
    private int secondaryTextColor;
    /**
     * Fee table used for sales fee and profit. It may be null or lack a range, so callers check
     * hasFeeRange first.
     */
    private FeeCalc feeCalc;
    private ExhibitBinder exhibitBinder;
    private ExhibitProperty exhibitProperty;
    /**
     * Price of the loaded item or draft, logged as before_price on edit events so the new price
     * can be compared with it.
     */
    private int beforePrice;
    /**
     * Covers the item fetch, fee-table fetch, status change, cancel and draft delete requests.
     */
    private LoadingDialogFragment loadingDialog;
    /**
     * Item status from the bound model or from a status-change request. "stop" shows the resume
     * style, and "cancel" finishes the activity when bound.
     */
    private String itemStatus;
    private HashtagHelper hashtagHelper;
    private Intent cameraIntent;
    /**
     * Category data from request 122, handed to the shipping fee selector. It is null while a
     * request is pending or after one fails.
     */
    private JSONObject shippingFeeData;

    /**
     * The property travels under "exhibit_property". onCreate reads its caption and subtitle to
     * decide between a new listing, an edit and a draft.
     */
    public static Intent createIntent(final Context context, final ExhibitProperty exhibitProperty) {
        Intent intent = new Intent(context, ExhibitActivity.class);
        intent.putExtra("exhibit_property", exhibitProperty);
        return intent;
    }

    /**
     * The draft data is read back in onCreate only when the property's subtitle is non-blank, so
     * the caller's property must carry the draft id for this extra to be used.
     */
    public static Intent createDraftIntent(final Context context, final ExhibitProperty exhibitProperty, final ExhibitDraftData exhibitDraftData) {
        Intent intent = createIntent(context, exhibitProperty);
        intent.putExtra("online_draft_data", exhibitDraftData);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Both injections must run before the first read of preferences, auth, draftStore or the
        // photo stores just below and in the rest of onCreate.
        ThisApplication.from(this).getAppComponent().plus(new PickerModule(this)).inject(this);
        ThisApplication.from(this).getAppComponent().exhibitComponent().inject(this);

        // Tablets always use the single-photo flows. Elsewhere the experiment callback sets
        // useMultiMode to true only for variant 2.
        if (this.preferences.getBooleanOrFalse("pref_is_tablet")) {
            this.useMultiMode = false;
        } else {
            com.abtest.core.AbTestEngine.run("29299_improve_flow_of_photo", new ExperimentLogger() {
                @Override
                public void run(com.abtest.core.AbTestVariant variant) {
                    super.run(variant);
                    ExhibitActivity.this.useMultiMode = variant.getVariant() == 2;
                }
            });
        }

        // The binding has to exist before the hashtag helper and every later step that touches
        // form views.
        this.binding = DataBindingUtil.setContentView(this, R.layout.activity_exhibit);
        this.hashtagHelper = HashtagHelper.create(ContextCompat.getColor(this, R.color.mercari_red), null);
        this.hashtagHelper.attach(this.binding.descriptionInput);
        // Startup flags are tracked only when showSignupDialog(false, "sell") returns false.
        // onLoginSuccess tracks the second flag again once a login completes.
        if (!ThisApplication.from(this).showSignupDialog(false, "sell")) {
            ThisApplication.trackDebugFlag(10400);
            ThisApplication.trackFlag(10500);
        }
        this.exhibitProperty = getIntent().getParcelableExtra("exhibit_property");
        this.exhibitBinder = ExhibitBinder.create(this.exhibitProperty);
        this.priceFormatter = PriceFormatter.create();
        this.loadingDialog = LoadingDialogFragment.newInstanceCancelable(false);
        // A caption marks edit mode, and the property is told it is multiple so later handlers of
        // it see the edit state.
        if (!Strings.isBlank(this.exhibitProperty.getCaption())) {
            this.isEdit = true;
            this.exhibitProperty.setMultiple(this.isEdit);
        }
        this.binding.photoView.setEditMode(this.isEdit);
        // Edit and draft are read separately, and the branch below checks edit first, so a
        // property with both a caption and a subtitle is treated as an edit.
        this.isDraft = !Strings.isBlank(this.exhibitProperty.getSubtitle());
        this.binding.setIsDraft(this.isDraft);
        this.binding.setIsEdit(Boolean.valueOf(this.isEdit));
        this.itemNameMaxLength = this.getResources().getInteger(R.integer.item_name_max_length);
        this.itemNameMinLength = this.getResources().getInteger(R.integer.item_name_min_length);
        this.descriptionMaxLength = this.getResources().getInteger(R.integer.description_max_length);
        this.secondaryTextColor = ContextCompat.getColor(this, R.color.theme_text_color_secondary);
        // Hints, section visibility, click listeners, text watchers and labels are all set up
        // before any data is bound. As a result, the setText calls made while binding go through
        // the watchers already attached.
        this.initHints();
        this.initSectionViews();
        this.setClickListeners();
        this.initTextWatchers();
        this.initLabels();
        if (this.isEdit) {
            this.setupEditLayout();
            // A recreated activity restores the form it saved once the item was bound (its status
            // is saved then); otherwise the item is fetched.
            if (bundle != null && bundle.getString("status") != null) {
                this.restoreState(bundle, false);
            }
            else {
                this.fetchItemForEdit();
            }
        }
        else {
            // The fee table and the policy text need a logged-in user. Otherwise onLoginSuccess
            // does both steps later.
            if (this.auth.isLoggedIn()) {
                this.loadFeeCalc();
                this.showTabooMessage();
            }
            // The "save" flag is written by onSaveInstanceState, so a recreated new-listing form
            // restores from the bundle and skips the draft, saved-fields and photo-prompt paths.
            if (bundle != null && bundle.getBoolean("save")) {
                this.restoreState(bundle, false);
            }
            else if (this.isDraft) {
                // Draft path: the photo list is set directly from the draft's URLs, and the model
                // is then bound without photos so they are not replaced twice.
                final ExhibitDraftData exhibitDraftData = (ExhibitDraftData)this.getIntent().getSerializableExtra("online_draft_data");
                this.binding.photoView.setStablePhotoList(exhibitDraftData.getExhibitScreenModel().photoUrls);
                this.beforePrice = exhibitDraftData.getExhibitScreenModel().price;
                this.bindScreenModel(exhibitDraftData.getExhibitScreenModel(), false);
            }
            else if (this.exhibitProperty.isRequired()) {
                // Locally saved draft path: the stored model includes its photos, so bindPhotos is
                // true. That also lets bindScreenModel call onModelBound when the payer is the
                // required placeholder.
                this.bindScreenModel(ExhibitScreenModel.createFromSavedDraft(this.draftStore), true);
            }
            else {
                // Fresh listing: photos passed in the property are copied into the cache, and the
                // shipping rows are prefilled from the previous listing when one was stored. The
                // photo source prompt is shown last.
                this.loadPhotos();
                if (LastExhibit.hasLastExhibit()) {
                    this.prefillFromLastExhibit();
                }
                else {
                    this.applyLastExhibit();
                }
                this.showPhotoPickPrompt();
            }
        }
        this.progressDialog = LoadingDialogFragment.newInstanceCancelable(false);
        if (bundle != null) {
            // Only the warning text is carried across recreation here. The form itself was
            // restored in the branches above.
            this.warningMessage = bundle.getString("warning_message");
        }
        else {
            // A fresh start drops any keywords event left sticky from an earlier form, so
            // onActivityResult cannot submit stale keywords.
            EventBus.getDefault().removeStickyEvent(KeywordsEvent.class);
        }
        this.updateFormState();
        // Both calls check the form first. The price suggestion is hidden unless title,
        // description, category and condition pass, and category info is fetched only when a
        // category is chosen.
        this.requestSuggestPrice();
        this.refreshCategoryInfo();
    }

    /**
     * Called from the price field's focus listener and from a tooltip click. Visibility is decided
     * afresh from the persisted dismissed flag on every call.
     */
    private void refreshPriceTooltip() {
        final View tooltipContainer = this.findView(R.id.priceTooltipContainer);
        // The tooltip drawable and click handler are set up only when the tooltip is not yet
        // visible.
        if (this.shouldShowTooltip() && tooltipContainer.getVisibility() != View.VISIBLE) {
            final View tooltip = this.findView(R.id.priceTooltip);
            final int padding = this.getResources().getDimensionPixelSize(R.dimen.material_padding_space);
            final int pointerSize = this.getResources().getDimensionPixelSize(R.dimen.tooltip_pointer);
            final TooltipDrawable tooltipDrawable = new TooltipDrawable(2);
            tooltipDrawable.setContentPadding(padding, padding, padding, padding);
            // The pointer is drawn twice as wide as it is tall, both sizes coming from the
            // tooltip_pointer dimension.
            tooltipDrawable.setPointerWidth(pointerSize * 2);
            tooltipDrawable.setPointerHeight(pointerSize);
            tooltip.setBackground(tooltipDrawable);
            ViewCompat.setElevation(tooltip, this.getResources().getDimension(R.dimen.tooltip_elevation));
            tooltip.setOnClickListener(view -> this.onTooltipClick(view));
        }
        tooltipContainer.setVisibility(this.shouldShowTooltip() ? View.VISIBLE : View.GONE);
    }

    /**
     * Persists the dismissal first, so the refresh that follows sees shouldShowTooltip return
     * false and hides the container.
     */
    private void onTooltipClick(final View view) {
        this.markTooltipDismissed();
        this.refreshPriceTooltip();
    }

    /**
     * Moves the hint of each input layout onto its edit text and clears the layout's own hint, so
     * the hint text shows inside the empty field instead of on the layout.
     */
    private void initHints() {
        final CharSequence titleHint = this.binding.titleInputLayout.getHint();
        this.binding.titleInputLayout.setHint(null);
        this.binding.titleInputLayout.getEditText().setHint(titleHint);
        final CharSequence descriptionHint = this.binding.descriptionInputLayout.getHint();
        this.binding.descriptionInputLayout.setHint(null);
        this.binding.descriptionInputLayout.getEditText().setHint(descriptionHint);
        final CharSequence priceHint = this.binding.priceInputLayout.getHint();
        this.binding.priceInputLayout.setHint(null);
        this.binding.priceInputLayout.getEditText().setHint(priceHint);
    }

    /**
     * ExhibitBinder decides the state of the shipping fee, payer and method rows and related
     * sections. The from-area and duration rows are always hidden here, though bindScreenModel and
     * prefill still store values in them.
     */
    private void initSectionViews() {
        this.exhibitBinder.resetViews(this.binding.shippingFeeBinding.getRoot(), this.binding.shippingPayerBinding.getRoot(), this.binding.shippingMethodBinding.getRoot(), this.binding.shippingSection, this.binding.salesFeeContainer, this.binding.deliveryGuide, this.binding.shippingNotice);
        ViewUtils.setViewsVisible(false, new View[]{this.binding.shippingFromAreaBinding.getRoot()});
        ViewUtils.setViewsVisible(false, new View[]{this.binding.shippingDurationBinding.getRoot()});
    }

    private void setClickListeners() {
        this.binding.photoView.setOnExhibitPhotoViewClickListener(this);
        this.binding.categoryBinding.getRoot().setOnClickListener(this);
        this.binding.sizeBinding.getRoot().setOnClickListener(this);
        this.binding.brandBinding.getRoot().setOnClickListener(this);
        this.binding.conditionBinding.getRoot().setOnClickListener(this);
        // Shipping rows react to taps only when the binder reports them editable, so onClick never
        // receives their ids otherwise.
        if (this.exhibitBinder.isEditable()) {
            this.binding.shippingFeeBinding.getRoot().setOnClickListener(this);
            this.binding.shippingPayerBinding.getRoot().setOnClickListener(this);
            this.binding.shippingMethodBinding.getRoot().setOnClickListener(this);
        }
        this.binding.exhibitButton.setOnClickListener(this);
        final View.OnClickListener saveDraftListener = view -> this.onCloseClick(view);
        this.binding.saveDraftButton.setOnClickListener(saveDraftListener);
        this.binding.saveDraftLink.setOnClickListener(saveDraftListener);
        this.binding.deleteButton.setOnClickListener(view -> this.onDeleteClick(view));
        this.binding.aboutSell.setOnClickListener(this);
        this.binding.deliveryGuide.setOnClickListener(this);
        this.binding.feeHelpButton.setOnClickListener(this);
        this.binding.postageInfoButton.setOnClickListener(view -> this.onPostageTipClick(view));
        this.binding.helpArticleLink.setOnClickListener(view -> this.openHelpArticle(view));
        final TextView textView = (TextView)this.findViewById(R.id.shipping_cost_link);
        // Replaces only the left compound drawable with a white-tinted tip icon and keeps the top,
        // right and bottom drawables. The tint step is skipped when the icon cannot be resolved,
        // and a null icon then leaves the left side empty.
        final Drawable[] compoundDrawables = textView.getCompoundDrawables();
        final Drawable drawable = AppCompatResources.getDrawable(textView.getContext(), R.drawable.ic_elemental_tip);
        if (drawable != null) {
            drawable.setTint(ContextCompat.getColor(textView.getContext(), R.color.mercari_background_white));
        }
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setOnClickListener(view -> this.onSellingTipsClick(view));
    }

    private void onCloseClick(final View view) {
        // Logged with location 1, while the same save reached through the close dialog logs
        // location 0, so the two entry points can be told apart.
        ExhibitLogger.logSaveLocation("sell_close_save", this.exhibitProperty, 1);
        this.saveDraft();
    }

    /**
     * Only edits log the tap before the dialog. A new listing gets a dialog whose only button is
     * the negative one, since showDeleteDialog adds a positive action only for edits and drafts.
     */
    private void onDeleteClick(final View view) {
        if (this.isEdit) {
            ExhibitLogger.logProperty("sell_edit_delete_tap", this.exhibitProperty);
        }
        this.showDeleteDialog();
    }

    private void onPostageTipClick(final View view) {
        // The third button of the dialog opens the postage help article, and the OK button just
        // closes the dialog.
        DialogUtil.showThreeButtonDialog(this, R.string.exhibit_postage_dialog_title, R.string.exhibit_postage_dialog_message, R.string.ok, null, R.string.exhibit_postage_dialog_learn_more, (dialogInterface, which) -> this.openPostageArticle(dialogInterface, which));
    }

    /**
     * The access token goes to UrlBuilder as a parameter, so the help page opens for the logged-in
     * user.
     */
    private void openPostageArticle(final DialogInterface dialogInterface, final int which) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("access_token", this.auth.getAccessToken());
        this.startActivity(WebActivity.createIntent(this, UrlBuilder.buildUrl(ServerUrls.helpCenterUrl + "article/83", params)));
    }

    private void openHelpArticle(final View view) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("access_token", this.auth.getAccessToken());
        this.startActivity(WebActivity.createIntent(this, UrlBuilder.buildUrl(ServerUrls.helpCenterUrl + "article/252", params)));
    }

    private void onSellingTipsClick(final View view) {
        ExhibitLogger.logProperty("sell_faq_selling_tips", this.exhibitProperty);
        this.gotoGuide("73");
    }

    /**
     * Puts each row's label into its "content" text view, separate from the "value" view that
     * shows the chosen name or a placeholder.
     */
    private void initLabels() {
        this.setViewText(this.binding.categoryBinding.getRoot(), R.string.category);
        this.setViewText(this.binding.sizeBinding.getRoot(), R.string.size);
        this.setViewText(this.binding.brandBinding.getRoot(), R.string.brand);
        this.setViewText(this.binding.conditionBinding.getRoot(), R.string.item_condition);
        this.setViewText(this.binding.shippingPayerBinding.getRoot(), R.string.shipping_payer);
        this.setViewText(this.binding.shippingMethodBinding.getRoot(), R.string.shipping_method);
        this.setViewText(this.binding.shippingFromAreaBinding.getRoot(), R.string.shipping_from_area);
        this.setViewText(this.binding.shippingDurationBinding.getRoot(), R.string.shipping_duration);
        this.setViewText(this.binding.shippingFeeBinding.getRoot(), R.string.shipping_fee);
    }

    /**
     * Shown only on a fresh listing. The choice comes back through onOptionOne, onOptionTwo or
     * onCancelled.
     */
    private void showPhotoPickPrompt() {
        new ExhibitPhotoPickOptionDialog().show(this.getSupportFragmentManager(), "fragment_tag_photo_pick_prompt_dialog");
        this.getFragmentManager().executePendingTransactions();
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Clearing focus makes the title and description focus listeners request a new suggested
        // price, and the price listener refresh the tooltip after 500 ms.
        if (!hasFocus) {
            this.binding.titleInput.clearFocus();
            this.binding.descriptionInput.clearFocus();
            this.binding.priceInput.clearFocus();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Undoes the disabling done by showDeleteDialog in case the activity was left while that
        // dialog was pending.
        if (this.binding.deleteButton != null) {
            this.binding.deleteButton.setEnabled(true);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The "save" flag tells onCreate to restore a new-listing form from this bundle. Photos
        // are skipped here, so the bound model carries none.
        bundle.putBoolean("save", true);
        this.saveState(bundle, true);
        bundle.putString("warning_message", this.warningMessage);
    }

    /**
     * Builds a model from keys written by saveState and binds it. With bindPhotos false the photo
     * grid is left as it is.
     */
    public void restoreState(final Bundle bundle, final boolean bindPhotos) {
        this.bindScreenModel(ExhibitScreenModel.create(bundle), bindPhotos);
    }

    /**
     * Binds a stored model to the form. When bindPhotos is true, photos are taken from the model and
     * onModelBound runs for an unset shipping payer. A stored name equal to the "required" or
     * "optional" placeholder means nothing was chosen, because saveState stores the displayed
     * text.
     */
    public void bindScreenModel(final ExhibitScreenModel exhibitScreenModel, final boolean bindPhotos) {
        final String requiredText = this.getString(R.string.exhibit_require);
        final String optionalText = this.getString(R.string.exhibit_optional);
        if (bindPhotos) {
            // A copy of the model's URL list is handed to the grid, so later changes in the grid
            // do not alter the model's list.
            this.binding.photoView.updatePhotos(new ArrayList<>(exhibitScreenModel.photoUrls));
        }
        this.binding.photoView.updateCameraTags();
        // A null title or description leaves the current input text in place, while an empty
        // string clears it.
        if (exhibitScreenModel.itemName != null) {
            this.binding.titleInput.setText(exhibitScreenModel.itemName);
        }
        if (exhibitScreenModel.description != null) {
            this.binding.descriptionInput.setText(exhibitScreenModel.description);
        }
        // A blank category name leaves the row's displayed value untouched, but the id, root and
        // parent names are always written, even when they are empty or 0.
        if (!Strings.isBlank(exhibitScreenModel.itemCategory.name)) {
            if (exhibitScreenModel.itemCategory.name.equals(requiredText)) {
                this.showEmptyValue(this.binding.categoryBinding.getRoot());
            }
            else {
                this.exhibitBinder.setValue(this.binding.categoryBinding.getRoot(), exhibitScreenModel.itemCategory.name);
            }
        }
        this.exhibitBinder.setItemId(this.binding.categoryBinding.getRoot(), Integer.valueOf(exhibitScreenModel.itemCategory.id));
        this.exhibitBinder.setRootValue(this.binding.categoryBinding.getRoot(), exhibitScreenModel.itemCategory.rootName);
        this.exhibitBinder.setParentValue(this.binding.categoryBinding.getRoot(), exhibitScreenModel.itemCategory.parentName);
        // The size row is shown only when the model has a size group. Its value falls back to the
        // required placeholder when the name is blank or already that placeholder.
        if (!Strings.isBlank(exhibitScreenModel.itemSize.groupId)) {
            this.binding.sizeBinding.getRoot().setVisibility(View.VISIBLE);
        }
        else {
            this.binding.sizeBinding.getRoot().setVisibility(View.GONE);
        }
        this.exhibitBinder.setSubValue(this.binding.sizeBinding.getRoot(), exhibitScreenModel.itemSize.groupId);
        if (!Strings.isBlank(exhibitScreenModel.itemSize.name) && !exhibitScreenModel.itemSize.name.equals(requiredText)) {
            this.exhibitBinder.setValue(this.binding.sizeBinding.getRoot(), exhibitScreenModel.itemSize.name);
        }
        else {
            this.showEmptyValue(this.binding.sizeBinding.getRoot());
        }
        this.exhibitBinder.setItemId(this.binding.sizeBinding.getRoot(), Integer.valueOf(exhibitScreenModel.itemSize.id));
        if (!Strings.isBlank(exhibitScreenModel.itemBrand.groupId)) {
            this.binding.brandBinding.getRoot().setVisibility(View.VISIBLE);
        }
        else {
            this.binding.brandBinding.getRoot().setVisibility(View.GONE);
        }
        this.exhibitBinder.setSubValue(this.binding.brandBinding.getRoot(), exhibitScreenModel.itemBrand.groupId);
        // Brand uses the optional placeholder rather than the required one, matching
        // showEmptyValue and the brand checks in buildSubmitParams and requestSuggestPrice.
        if (!Strings.isBlank(exhibitScreenModel.itemBrand.name) && !exhibitScreenModel.itemBrand.name.equals(optionalText)) {
            this.exhibitBinder.setValue(this.binding.brandBinding.getRoot(), exhibitScreenModel.itemBrand.name);
        }
        else {
            this.showEmptyValue(this.binding.brandBinding.getRoot());
        }
        this.exhibitBinder.setItemId(this.binding.brandBinding.getRoot(), Integer.valueOf(exhibitScreenModel.itemBrand.id));
        if (!Strings.isBlank(exhibitScreenModel.stateName)) {
            if (requiredText.equals(exhibitScreenModel.stateName)) {
                this.showEmptyValue(this.binding.conditionBinding.getRoot());
            }
            else {
                this.exhibitBinder.setValue(this.binding.conditionBinding.getRoot(), exhibitScreenModel.stateName);
            }
        }
        this.exhibitBinder.setItemId(this.binding.conditionBinding.getRoot(), Integer.valueOf(exhibitScreenModel.itemConditionId));
        // The payer's id and code are written only for a real name. A placeholder leaves the
        // previous id and code in the row.
        if (!Strings.isBlank(exhibitScreenModel.shippingPayer.name)) {
            if (exhibitScreenModel.shippingPayer.name.equals(requiredText)) {
                this.showEmptyValue(this.binding.shippingPayerBinding.getRoot());
                if (bindPhotos) {
                    this.onModelBound(exhibitScreenModel);
                }
            }
            else {
                this.exhibitBinder.setValue(this.binding.shippingPayerBinding.getRoot(), exhibitScreenModel.shippingPayer.name);
                this.exhibitBinder.setItemId(this.binding.shippingPayerBinding.getRoot(), Integer.valueOf(exhibitScreenModel.shippingPayer.id));
                this.exhibitBinder.setSubValue(this.binding.shippingPayerBinding.getRoot(), exhibitScreenModel.shippingPayer.code);
            }
        }
        if (!Strings.isBlank(exhibitScreenModel.shippingMethod.name)) {
            if (requiredText.equals(exhibitScreenModel.shippingMethod.name)) {
                this.showEmptyValue(this.binding.shippingMethodBinding.getRoot());
            }
            else {
                this.exhibitBinder.setValue(this.binding.shippingMethodBinding.getRoot(), exhibitScreenModel.shippingMethod.name);
            }
        }
        this.exhibitBinder.setItemId(this.binding.shippingMethodBinding.getRoot(), Integer.valueOf(exhibitScreenModel.shippingMethod.id));
        if (!Strings.isBlank(exhibitScreenModel.shippingFromArea.name)) {
            if (requiredText.equals(exhibitScreenModel.shippingFromArea.name)) {
                this.showEmptyValue(this.binding.shippingFromAreaBinding.getRoot());
            }
            else {
                this.exhibitBinder.setValue(this.binding.shippingFromAreaBinding.getRoot(), exhibitScreenModel.shippingFromArea.name);
            }
        }
        this.exhibitBinder.setItemId(this.binding.shippingFromAreaBinding.getRoot(), Integer.valueOf(exhibitScreenModel.shippingFromArea.id));
        // The duration id is written only for a real name, unlike the method and from-area rows,
        // which always take the model's id.
        if (!Strings.isBlank(exhibitScreenModel.shippingDuration.name)) {
            if (requiredText.equals(exhibitScreenModel.shippingDuration.name)) {
                this.showEmptyValue(this.binding.shippingDurationBinding.getRoot());
                this.resetShippingDuration();
            }
            else {
                this.exhibitBinder.setValue(this.binding.shippingDurationBinding.getRoot(), exhibitScreenModel.shippingDuration.name);
                this.exhibitBinder.setItemId(this.binding.shippingDurationBinding.getRoot(), Integer.valueOf(exhibitScreenModel.shippingDuration.id));
            }
        }
        final View[] set = { this.binding.shippingMethodBinding.getRoot(), this.binding.shippingFeeBinding.getRoot(), this.binding.shippingPayerBinding.getRoot(), this.binding.detailsContainer };
        // The binder fills the shipping method, fee and payer rows and the details container from
        // the same model in its own way.
        this.exhibitBinder.bindScreenModel(exhibitScreenModel, set);
        if (exhibitScreenModel.isSave) {
            // Only a model marked isSave replaces feeCalc, since that model carries the serialized
            // fee table written by saveState.
            this.feeCalc = exhibitScreenModel.exhibitFee;
        }
        // With no price text, the text is rebuilt from the numeric price. If it still does not
        // parse as an integer, price stays 0 and the price field is left alone.
        if (Strings.isBlank(exhibitScreenModel.priceValue)) {
            // For example, a model with priceValue blank and price 1500 takes its text from
            // getLabel(1500). If that text is "1500", the input shows it and price becomes 1500.
            exhibitScreenModel.priceValue = this.exhibitBinder.getLabel(exhibitScreenModel.price);
        }
        int price = 0;
        try {
            price = Integer.parseInt(exhibitScreenModel.priceValue);
        }
        catch (NumberFormatException ex) {}
        if (price > 0) {
            this.binding.priceInput.setText(exhibitScreenModel.priceValue);
        }
        // With a usable fee table, this activity subscribes to fee changes, recalculates the fee
        // for the bound category and normalized price, and refreshes the messages and profit
        // labels straight away.
        if (this.hasFeeRange()) {
            this.feeCalc.setOnSalesFeeChangeListener(this);
            this.feeCalc.updateSalesFee(this.exhibitBinder.getItemId(this.binding.categoryBinding.getRoot()), this.exhibitBinder.getOptionCount(price));
            this.onSalesFeeChanged();
        }
        this.binding.offerableSwitch.setChecked(exhibitScreenModel.offerable);
        this.itemStatus = exhibitScreenModel.status;
        // A stopped item switches the stop button to the resume style. A cancelled item cannot be
        // edited, so the activity shows a toast and finishes.
        if ("stop".equals(this.itemStatus)) {
            this.setSellButtonStyle();
        }
        else if ("cancel".equals(this.itemStatus)) {
            ThisApplication.from(this).showToast(R.string.error_not_find_items);
            this.finish();
        }
    }

    /**
     * Writes the form into the bundle under the keys that ExhibitScreenModel.create reads. Photos
     * are written only when skipPhotos is false, and onSaveInstanceState passes true.
     */
    public void saveState(final Bundle bundle, final boolean skipPhotos) {
        if (!skipPhotos) {
            final JSONArray jsonArray = new JSONArray();
            for (final String photo : this.binding.photoView.getPhotoList()) {
                jsonArray.put(photo);
            }
            bundle.putString("photo_urls", jsonArray.toString());
        }
        // Each row writes a name, an id and, where present, a sub value, so a row restored by
        // bindScreenModel gets back all three parts.
        if (this.binding.titleInput != null) {
            bundle.putString("item_name", this.binding.titleInput.getText().toString());
        }
        if (this.binding.descriptionInput != null) {
            bundle.putString("description", this.binding.descriptionInput.getText().toString());
        }
        if (this.binding.categoryBinding.getRoot() != null) {
            bundle.putString("category_name", this.exhibitBinder.getValue(this.binding.categoryBinding.getRoot()));
            bundle.putInt("category_id", this.exhibitBinder.getItemId(this.binding.categoryBinding.getRoot()));
            bundle.putString("root_category_name", this.exhibitBinder.getRootValue(this.binding.categoryBinding.getRoot()));
            bundle.putString("parent_category_name", this.exhibitBinder.getParentValue(this.binding.categoryBinding.getRoot()));
        }
        if (this.binding.sizeBinding != null) {
            bundle.putString("size_name", this.exhibitBinder.getValue(this.binding.sizeBinding.getRoot()));
            bundle.putInt("size_id", this.exhibitBinder.getItemId(this.binding.sizeBinding.getRoot()));
            bundle.putString("size_group_id", this.exhibitBinder.getSubValue(this.binding.sizeBinding.getRoot()));
        }
        if (this.binding.brandBinding.getRoot() != null) {
            bundle.putString("brand_name", this.exhibitBinder.getValue(this.binding.brandBinding.getRoot()));
            bundle.putInt("brand_id", this.exhibitBinder.getItemId(this.binding.brandBinding.getRoot()));
            bundle.putString("brand_group_id", this.exhibitBinder.getSubValue(this.binding.brandBinding.getRoot()));
        }
        if (this.binding.conditionBinding.getRoot() != null) {
            bundle.putString("state_name", this.exhibitBinder.getValue(this.binding.conditionBinding.getRoot()));
            bundle.putInt("item_condition_id", this.exhibitBinder.getItemId(this.binding.conditionBinding.getRoot()));
        }
        if (this.binding.shippingFeeBinding != null) {
            bundle.putString("shipping_fee_name", this.exhibitBinder.getValue(this.binding.shippingFeeBinding.getRoot()));
            bundle.putInt("shipping_fee_id", this.exhibitBinder.getItemId(this.binding.shippingFeeBinding.getRoot()));
            bundle.putString("shipping_fee_value", this.exhibitBinder.getSubValue(this.binding.shippingFeeBinding.getRoot()));
        }
        if (this.binding.shippingPayerBinding.getRoot() != null) {
            bundle.putString("shipping_payer_name", this.exhibitBinder.getValue(this.binding.shippingPayerBinding.getRoot()));
            bundle.putInt("shipping_payer_id", this.exhibitBinder.getItemId(this.binding.shippingPayerBinding.getRoot()));
            bundle.putString("shipping_payer_code", this.exhibitBinder.getSubValue(this.binding.shippingPayerBinding.getRoot()));
        }
        if (this.binding.shippingMethodBinding.getRoot() != null) {
            bundle.putString("shipping_method_name", this.exhibitBinder.getValue(this.binding.shippingMethodBinding.getRoot()));
            bundle.putInt("shipping_method_id", this.exhibitBinder.getItemId(this.binding.shippingMethodBinding.getRoot()));
        }
        if (this.binding.shippingFromAreaBinding.getRoot() != null) {
            bundle.putString("shipping_from_area_name", this.exhibitBinder.getValue(this.binding.shippingFromAreaBinding.getRoot()));
            bundle.putInt("shipping_from_area_id", this.exhibitBinder.getItemId(this.binding.shippingFromAreaBinding.getRoot()));
        }
        if (this.binding.shippingDurationBinding.getRoot() != null) {
            bundle.putString("shipping_duration_name", this.exhibitBinder.getValue(this.binding.shippingDurationBinding.getRoot()));
            bundle.putInt("shipping_duration_id", this.exhibitBinder.getItemId(this.binding.shippingDurationBinding.getRoot()));
        }
        if (this.binding.priceInput != null) {
            // Stores only the digits of the price text, run through indexOfCategory. For example,
            // "1,500" becomes "1500" before that call.
            bundle.putInt("price", this.exhibitBinder.indexOfCategory(this.getPriceText()));
        }
        bundle.putBoolean("offerable", this.binding.offerableSwitch.isChecked());
        if (this.feeCalc != null) {
            // The fee table is kept whole, so a restored form can compute fees without a new
            // request.
            bundle.putSerializable("exhibit_fee", this.feeCalc);
        }
        if (this.itemStatus != null) {
            // Written only once a status is known. onCreate in edit mode uses its presence to
            // choose between restoring and fetching again.
            bundle.putString("status", this.itemStatus);
        }
    }

    /**
     * In edit mode the stop button toggles the listing, and the submit button is relabelled for
     * changing an item.
     */
    private void setupEditLayout() {
        this.binding.stopButton.setOnClickListener(this);
        this.binding.exhibitButton.setText(R.string.change);
    }

    /**
     * Request 6 carries the caption as the item id and asks for detail photos. Success binds the
     * returned item, and failure dismisses the loader and finishes.
     */
    private void fetchItemForEdit() {
        final JSONObject jsonObject = new JSONObject();
        JsonUtils.putOpt(jsonObject, "id", this.exhibitProperty.getCaption());
        JsonUtils.putOpt(jsonObject, "_item_photo_format", "detail");
        this.loadingDialog.showLoading(this);
        ApiClient.get(6, jsonObject, this);
    }

    /**
     * Toggles the status: a stopped item is sent "on_sale", anything else is sent "stop". The
     * result comes back as request 16, whose success handler reads the status back from the
     * request params.
     */
    private void changeItemStatus() {
        final JSONObject jsonObject = new JSONObject();
        JsonUtils.putOpt(jsonObject, "item_id", this.exhibitProperty.getCaption());
        String status;
        String eventName;
        if ("stop".equals(this.itemStatus)) {
            status = "on_sale";
            eventName = "sell_edit_activate_tap";
        }
        else {
            status = "stop";
            eventName = "sell_edit_deactivate_tap";
        }
        final JSONObject buildExhibitParams = TrackingUtil.buildExhibitParams(this.exhibitProperty);
        Puree.send(LogEvent.newBuilder("sell", eventName).properties(buildExhibitParams.toString()).build());
        JsonUtils.putOpt(jsonObject, "status", status);
        this.loadingDialog.showLoading(this);
        ApiClient.post(16, jsonObject, this);
    }

    /**
     * Style for a listed item, where the button offers to stop it. It is applied after a
     * successful resume.
     */
    private void setStopButtonStyle() {
        this.binding.stopButton.setTextColor(this.secondaryTextColor);
        this.binding.stopButton.setBackgroundResource(R.drawable.selector_button_gray);
        this.binding.stopButton.setText(R.string.exhibit_stop_button);
        this.binding.stopButton.setWidth(this.getResources().getDimensionPixelSize(R.dimen.exhibit_button_width));
    }

    /**
     * Style for a stopped item, where the button offers to resume it. It is applied on bind and
     * after a successful stop.
     */
    private void setSellButtonStyle() {
        this.binding.stopButton.setTextColor(ContextCompat.getColor(this, R.color.text_color_white));
        this.binding.stopButton.setBackgroundResource(R.drawable.selector_button_red);
        this.binding.stopButton.setText(R.string.exhibit_sale_button);
    }

    public void showDeleteDialog() {
        // The button stays disabled until the dialog resolves. Cancel, back-dismiss, onResume and
        // a failed cancel request each enable it again.
        this.binding.deleteButton.setEnabled(false);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(true)
                .setNegativeButton(R.string.custom_no, (dialogInterface, which) -> this.onDeleteDialogCancel(dialogInterface, which))
                .setOnCancelListener(dialogInterface -> this.onDeleteDialogDismiss(dialogInterface));
        // Edit mode cancels the listing, and draft mode deletes the draft. The edit check comes
        // first, so a property that is both an edit and a draft offers only the cancel action.
        if (this.isEdit) {
            builder.setMessage(R.string.exhibit_delete_confirm).setPositiveButton(R.string.custom_yes, (dialogInterface, which) -> this.cancelItem(dialogInterface, which));
        }
        else if (this.isDraft) {
            builder.setMessage(R.string.exhibit_draft_confirm_delete).setPositiveButton(R.string.custom_yes, (dialogInterface, which) -> this.deleteDraft(dialogInterface, which));
        }
        builder.create().show();
    }

    private void onDeleteDialogCancel(final DialogInterface dialogInterface, final int which) {
        this.binding.deleteButton.setEnabled(true);
    }

    private void onDeleteDialogDismiss(final DialogInterface dialogInterface) {
        this.binding.deleteButton.setEnabled(true);
    }

    /**
     * Sends request 16 with status "cancel". On success the shared status handler shows the delete
     * toast and returns the cancel flag and item name to the caller.
     */
    private void cancelItem(final DialogInterface dialogInterface, final int which) {
        this.loadingDialog.showLoading(this);
        final JSONObject jsonObject = new JSONObject();
        JsonUtils.putOpt(jsonObject, "item_id", this.exhibitProperty.getCaption());
        JsonUtils.putOpt(jsonObject, "status", "cancel");
        ApiClient.post(16, jsonObject, this);
    }

    /**
     * Request 126 carries the draft id from the subtitle. Success dismisses and finishes, and
     * failure only dismisses the loader.
     */
    private void deleteDraft(final DialogInterface dialogInterface, final int which) {
        ExhibitLogger.logExhibitEvent("sell_close_delete", this.exhibitProperty);
        this.loadingDialog.showLoading(this);
        final JSONObject jsonObject = new JSONObject();
        JsonUtils.putOpt(jsonObject, "id", this.exhibitProperty.getSubtitle());
        ApiClient.post(126, jsonObject, this);
    }

    /**
     * Copies photos passed in the property into the cache and fills the grid with entries whose
     * ids start at 1. For example, two values give {id 1, url a} and {id 2, url b}.
     */
    private void loadPhotos() {
        final JSONArray jsonArray = new JSONArray();
        if (this.exhibitProperty.hasMultipleValues()) {
            final ArrayList<String> cachedPaths = FileCache.copyFilesToCache(this.exhibitProperty.getValues(), this.photoStorage);
            // When no file could be copied, the method returns before the camera tags are
            // refreshed.
            if (cachedPaths.isEmpty()) {
                return;
            }
            // With no scheduler given, the RxJava range runs synchronously on this thread, so the
            // array is full before its length is checked below.
            Observable.range(0, cachedPaths.size())
                    .map(index -> buildPhotoEntry(cachedPaths, index))
                    .subscribe(photoEntry -> addJsonObject(jsonArray, photoEntry));
        }
        else {
            final List<String> values = this.exhibitProperty.getValues();
            if (values != null && !values.isEmpty()) {
                // Without multiple values only the first path is used, and it is added only when
                // the copy produced a non-blank path.
                final String cachedPath = FileCache.copyFileToCache(values.get(0), this.photoStorage);
                if (!Strings.isBlank(cachedPath)) {
                    final JSONObject jsonObject = new JSONObject();
                    JsonUtils.putOpt(jsonObject, "id", Integer.valueOf(1));
                    JsonUtils.putOpt(jsonObject, "url", cachedPath);
                    jsonArray.put(jsonObject);
                }
            }
        }
        if (jsonArray.length() != 0) {
            this.binding.photoView.setStablePhotoListFromJSONArray(jsonArray);
        }
        this.binding.photoView.updateCameraTags();
    }

    private static JSONObject buildPhotoEntry(final ArrayList<String> paths, final Integer index) {
        final JSONObject jsonObject = new JSONObject();
        JsonUtils.putOpt(jsonObject, "id", Integer.valueOf(index.intValue() + 1));
        JsonUtils.putOpt(jsonObject, "url", paths.get(index.intValue()));
        return jsonObject;
    }

    private static void addJsonObject(final JSONArray jsonArray, final JSONObject jsonObject) {
        jsonArray.put(jsonObject);
    }

    @Override
    public void onCameraClick(final int lastTapPhotoId) {
        // The tapped position is stored in preferences before the picker opens, presumably for the
        // photo flow of the base activity to read back.
        this.preferences.putInt("last_picture_id", lastTapPhotoId);
        final AviaryEventProperty aviaryEventProperty = new AviaryEventProperty();
        aviaryEventProperty.photo_edit_src = this.getClass().getSimpleName();
        // Registers which screen started the editing, so photo-editing events logged later carry
        // this activity's name.
        PropertiesRegistry.register("photo_editing", aviaryEventProperty);
        this.openPhotoPicker(lastTapPhotoId);
        ExhibitLogger.logPropertyPicturePositions("sell_picture_add_tap", this.exhibitProperty, new int[]{lastTapPhotoId});
    }

    @Override
    public void onPhotoClick(final int lastTapPhotoId) {
        // In multi mode the tap opens the multi picker in edit mode with the whole photo list
        // (request 201). Otherwise the detail screen opens for that photo (request 315), and its
        // result removes or replaces the photo.
        if (this.useMultiMode) {
            this.startActivityForResult(MultiModePhotoPickerActivity.createCameraEditIntent(this, lastTapPhotoId, this.exhibitProperty.getValue(), this.binding.photoView.getPhotoList()), 201);
        }
        else {
            final ArrayList<String> photoList = this.binding.photoView.getPhotoList();
            // The detail screen is told whether more than one photo exists. The flag is true for
            // two or more photos.
            final boolean hasMultiplePhotos = photoList.size() > 1;
            final ExhibitShowPhotoDetailEventLogger logger = new ExhibitShowPhotoDetailEventLogger(this.exhibitProperty, lastTapPhotoId);
            this.startActivityForResult(ShowPhotoDetailActivity.createIntent(this, lastTapPhotoId, photoList.get(lastTapPhotoId), hasMultiplePhotos, logger), 315);
            ExhibitLogger.logPropertyPicturePositions("sell_picture_edit_tap", this.exhibitProperty, new int[]{lastTapPhotoId});
        }
    }

    @Override
    public void onOptionOne() {
        ExhibitLogger.logPropertyPicturePositions("sell_picture_menu_add", this.exhibitProperty, new int[]{0});
        this.openCamera(0);
    }

    @Override
    public void onOptionTwo() {
        if (this.useMultiMode) {
            this.startActivityForResult(MultiModePhotoPickerActivity.createIntent(this, MultiModePhotoPickerActivity.PhotoPickMode.GALLERY, this.exhibitProperty.getValue()), 201);
        }
        else {
            ExhibitLogger.logPropertyPicturePositions("sell_picture_menu_add_library", this.exhibitProperty, new int[]{0});
            this.launchGallery(new ExhibitGalleryFragmentLogger(this.exhibitProperty));
        }
    }

    @Override
    public void onCancelled() {
        ExhibitLogger.logPropertyPicturePositions("sell_picture_menu_cancel", this.exhibitProperty, new int[]{0});
    }

    /**
     * Stores a camera intent that carries a logger for the tapped position. createCameraIntent
     * hands it out once.
     */
    private void prepareCameraIntent(final int photoId) {
        this.cameraIntent = CameraActivity.createIntentWithLogger(this, new ExhibitCameraEventLogger(this.exhibitProperty, photoId));
    }

    public void openPhotoPicker(final int photoId) {
        // The camera intent is prepared only on devices with a camera. Otherwise cameraIntent
        // keeps its previous value, normally null, and createCameraIntent falls back to the base
        // implementation.
        if (this.useMultiMode) {
            this.startActivityForResult(MultiModePhotoPickerActivity.createIntentWithPhotos(this, MultiModePhotoPickerActivity.PhotoPickMode.CAMERA, this.exhibitProperty.getValue(), this.binding.photoView.getPhotoList()), 201);
        }
        else {
            if (DeviceInfo.hasCameraFeature()) {
                this.prepareCameraIntent(photoId);
            }
            this.launchPhotoPicker();
        }
    }

    private void openCamera(final int photoId) {
        if (this.useMultiMode) {
            this.startActivityForResult(MultiModePhotoPickerActivity.createIntentWithPhotos(this, MultiModePhotoPickerActivity.PhotoPickMode.CAMERA, this.exhibitProperty.getValue(), this.binding.photoView.getPhotoList()), 201);
        }
        else {
            this.prepareCameraIntent(photoId);
            this.launchCamera();
        }
    }

    @Override
    protected Intent createCameraIntent() {
        if (this.cameraIntent != null) {
            synchronized (this.cameraIntent) {
                final Intent cameraIntent = this.cameraIntent;
                this.cameraIntent = null;
                return cameraIntent;
            }
        }
        return super.createCameraIntent();
    }

    /**
     * Each selector below is started with its own request code (302 to 309 and 314).
     * mapRequestToViewId turns the code back into the row id that onActivityResult switches on.
     */
    private void openCategorySelect() {
        this.startActivityForResult(ExhibitCategorySelectActivity.createIntent(this, this.binding.titleInput.getText().toString(), this.exhibitProperty), 302);
    }

    private void openSizeSelect() {
        final Intent intent = new Intent(this, ExhibitSizeSelectActivity.class);
        intent.putExtra("size_num", this.exhibitBinder.getSubValue(this.binding.sizeBinding.getRoot()));
        this.startActivityForResult(intent, 303);
    }

    private void openBrandSelect() {
        final String subValue = this.exhibitBinder.getSubValue(this.binding.brandBinding.getRoot());
        final int itemId = this.exhibitBinder.getItemId(this.binding.categoryBinding.getRoot());
        final String title = this.binding.titleInput.getText().toString();
        Intent intent;
        // The category-aware brand screen is used only when a category id above 0 is chosen and
        // the title is non-empty. Otherwise only the brand group is passed.
        if (itemId <= 0 || title.isEmpty()) {
            intent = ExhibitBrandSelectActivity.createIntent(this, this.exhibitProperty, subValue);
        }
        else {
            intent = ExhibitBrandSelectActivity.createIntentWithCategory(this, this.exhibitProperty, subValue, itemId, title);
        }
        this.startActivityForResult(intent, 304);
    }

    private void openPayerSelect() {
        final Intent intent = new Intent(this, ExhibitBurdenSelectActivity.class);
        // The shipping fee is passed only when the fee row is required and its sub value parses as
        // an integer. For example, "700" is formatted with formatAmount and its spaces are
        // removed. A blank or non-numeric value passes no fee.
        if (this.exhibitBinder.isRequired()) {
            final String subValue = this.exhibitBinder.getSubValue(this.binding.shippingFeeBinding.getRoot());
            try {
                final int fee = Integer.parseInt(subValue);
                intent.putExtra("fee", this.priceFormatter.formatAmount(fee).replace(" ", ""));
            }
            catch (NumberFormatException ex) {}
        }
        this.startActivityForResult(intent, 306);
    }

    private void openMethodSelect() {
        final Intent intent = new Intent(this, ExhibitPaymentSelectActivity.class);
        // The payer's sub value, its code, is passed as the current selection for the method
        // screen.
        intent.putExtra("select_id", this.exhibitBinder.getSubValue(this.binding.shippingPayerBinding.getRoot()));
        this.startActivityForResult(intent, 307);
    }

    private void openConditionSelect() {
        this.startActivityForResult(ExhibitConditionSelectActivity.createIntent(this), 305);
    }

    private void openDurationSelect() {
        this.startActivityForResult(ExhibitShippingDurationSelectActivity.createIntent(this, this.exhibitProperty), 309);
    }

    private void openSelectItem(final int selectCode) {
        final Intent intent = ExhibitSelectActivity.createIntent(this, this.exhibitProperty);
        // Reuses the generic selector and tells it which list to show through the same code used
        // as the request code, 308 for the from-area row.
        intent.putExtra("select_item", selectCode);
        this.startActivityForResult(intent, selectCode);
    }

    private void openShippingFeeSelect() {
        // Passes the category data from request 122, which may still be null while that request is
        // pending or after it failed.
        Navigator.startShippingFeeSelect(this, 314, this.shippingFeeData, this.exhibitProperty);
    }

    @Override
    protected void onHomeSelected() {
        // Drafts and new listings log the same event name through different logger methods, and
        // both then go through the same back confirmation as the back key.
        if (this.isDraft) {
            ExhibitLogger.logExhibitEvent("sell_close_tap", this.exhibitProperty);
        }
        else {
            ExhibitLogger.logProperty("sell_close_tap", this.exhibitProperty);
        }
        this.onBackRequested();
    }

    @Override
    public void onClick(final View view) {
        String eventName;
        switch (view.getId()) {
            case R.id.about_sell:
                this.gotoGuide(GuideConstants.ABOUT_SELL);
                eventName = null;
                break;
            case R.id.delivery_guide:
                this.gotoGuide(GuideConstants.DELIVERY_GUIDE);
                eventName = null;
                break;
            case R.id.exhibit_button: {
                // A null result means every check passed. Edits submit straight away. New listings
                // on low-end devices first show the shipping confirmation unless the user opted
                // out, since the preference defaults to true.
                final ValidationResult validationError = this.validateInput();
                if (validationError == null) {
                    if (this.isEdit) {
                        this.submitEdit();
                        eventName = null;
                        break;
                    }
                    if (ThresholdConfig.isLowEndDevice() && this.preferences.getBoolean("pref_is_shipping_confirm", true)) {
                        this.showShippingConfirm();
                        eventName = null;
                        break;
                    }
                    this.submitListing();
                    eventName = null;
                    break;
                }
                // On a validation failure the current ids and the error title are logged, with the
                // price normalized through getOptionCount, and the error's subtitle is shown as a
                // toast.
                final JSONObject buildExhibitParams = TrackingUtil.buildExhibitParams(this.exhibitProperty);
                JsonUtils.putOpt(buildExhibitParams, "category", this.exhibitBinder.getItemId(this.binding.categoryBinding.getRoot()));
                JsonUtils.putOpt(buildExhibitParams, "condition", this.exhibitBinder.getItemId(this.binding.conditionBinding.getRoot()));
                if (this.exhibitBinder.isEditable()) {
                    JsonUtils.putOpt(buildExhibitParams, "payer", this.exhibitBinder.getItemId(this.binding.shippingPayerBinding.getRoot()));
                    JsonUtils.putOpt(buildExhibitParams, "method", this.exhibitBinder.getItemId(this.binding.shippingMethodBinding.getRoot()));
                    if (ThresholdConfig.isLegacyDevice()) {
                        // The fee class id is logged only on legacy devices and only when the
                        // shipping rows are editable.
                        JsonUtils.putOpt(buildExhibitParams, "class", this.exhibitBinder.getItemId(this.binding.shippingFeeBinding.getRoot()));
                    }
                }
                JsonUtils.putOpt(buildExhibitParams, "listing_err", validationError.title);
                if (this.isEdit) {
                    JsonUtils.putOpt(buildExhibitParams, "before_price", Integer.valueOf(this.beforePrice));
                }
                this.binding.suggestPriceView.setSuggestPriceProperty(buildExhibitParams);
                // A price that does not parse is logged as 0.
                int price = 0;
                try {
                    price = this.exhibitBinder.getOptionCount(Integer.parseInt(this.getPriceText()));
                }
                catch (NumberFormatException ex) {}
                Puree.send(LogEvent.newBuilder("sell", this.isEdit ? "sell_edit_change_client_err" : "sell_input_list_client_err").price(price).properties(buildExhibitParams.toString()).build());
                ThisApplication.from(this).showToast(validationError.subtitle);
                eventName = null;
                break;
            }
            case R.id.exhibit_fee_help:
                // The fee help guide opens only when a fee table with a current sales fee exists.
                // Otherwise the tap does nothing.
                if (this.feeCalc != null) {
                    final SalesFee salesFee = this.feeCalc.getSalesFee();
                    if (salesFee != null) {
                        Navigator.gotoHelpGuide(this, salesFee);
                    }
                }
                eventName = null;
                break;
            case R.id.item_brand:
                if (this.isEdit) {
                    eventName = "sell_edit_brand_tap";
                }
                else {
                    eventName = "sell_input_brand_tap";
                }
                this.openBrandSelect();
                break;
            case R.id.item_category:
                if (this.isEdit) {
                    eventName = "sell_edit_category_tap";
                }
                else {
                    eventName = "sell_input_category_tap";
                }
                this.openCategorySelect();
                break;
            case R.id.item_size:
                if (this.isEdit) {
                    eventName = "sell_edit_size_tap";
                }
                else {
                    eventName = "sell_input_size_tap";
                }
                this.openSizeSelect();
                break;
            case R.id.item_state:
                if (this.isEdit) {
                    eventName = "sell_edit_condition_tap";
                }
                else {
                    eventName = "sell_input_condition_tap";
                }
                this.openConditionSelect();
                break;
            case R.id.shipping_duration:
                if (this.isEdit) {
                    eventName = "sell_edit_duration_tap";
                }
                else {
                    eventName = "sell_input_duration_tap";
                }
                this.openDurationSelect();
                break;
            case R.id.shipping_fee:
                if (this.isEdit) {
                    eventName = "sell_edit_fee_tap";
                }
                else {
                    eventName = "sell_input_fee_tap";
                }
                this.openShippingFeeSelect();
                break;
            case R.id.shipping_from_area:
                if (this.isEdit) {
                    eventName = "sell_edit_area_tap";
                }
                else {
                    eventName = "sell_input_area_tap";
                }
                this.openSelectItem(308);
                break;
            case R.id.shipping_method:
                if (this.isEdit) {
                    eventName = "sell_edit_method_tap";
                }
                else {
                    eventName = "sell_input_method_tap";
                }
                this.openMethodSelect();
                break;
            case R.id.shipping_payer:
                if (this.isEdit) {
                    eventName = "sell_edit_payer_tap";
                }
                else {
                    eventName = "sell_input_payer_tap";
                }
                this.openPayerSelect();
                break;
            case R.id.stop_button:
                this.changeItemStatus();
                eventName = null;
                break;
            default:
                eventName = null;
                break;
        }
        // Only row taps set an event name, so only they are logged here. Button and guide taps
        // leave it null.
        if (!Strings.isBlank(eventName)) {
            final JSONObject buildExhibitParams = TrackingUtil.buildExhibitParams(this.exhibitProperty);
            Puree.send(LogEvent.newBuilder("sell", eventName).properties(buildExhibitParams.toString()).build());
        }
    }

    @Override
    protected void onLoginSuccess() {
        super.onLoginSuccess();
        ThisApplication.trackFlag(10500);
        // Does the logged-in-only steps that onCreate skipped for a logged-out user.
        this.loadFeeCalc();
        this.showTabooMessage();
    }

    @Override
    protected void onLoginFailed() {
        // A seller has to be logged in, so a failed login closes the form.
        this.finish();
    }

    @Override
    protected void onPickedPhotos(final ArrayList<String> photoPaths) {
        // Photos from the base picker are copied into the cache first. The grid is updated only
        // when at least one copy succeeded.
        final ArrayList<String> cachedPaths = FileCache.copyFilesToCache(photoPaths, this.photoStorage);
        if (!cachedPaths.isEmpty()) {
            this.binding.photoView.updatePhotos(cachedPaths);
        }
    }

    @Override
    protected int getRequestMaxPhotoNumber() {
        // Allows at most 8 photos in total. For example, with 3 already in the grid the picker may
        // return up to 5 more.
        return 8 - this.binding.photoView.getPhotoList().size();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Keywords posted while another screen was open are submitted and removed on every result,
        // before any request-code check, whatever the result code.
        final KeywordsEvent keywordsEvent = EventBus.getDefault().getStickyEvent(KeywordsEvent.class);
        if (keywordsEvent != null) {
            keywordsEvent.submitKeywords(ThisApplication.from(this));
            EventBus.getDefault().removeStickyEvent(KeywordsEvent.class);
        }
        // The multi picker handles its own result code, so it is dispatched before the RESULT_OK
        // check below.
        if (requestCode == 201) {
            this.onMultiPhotosResult(resultCode, intent);
            return;
        }
        // Any result other than RESULT_OK ends handling here. For request code 6 it also drops
        // the locally stored draft fields.
        if (resultCode != RESULT_OK) {
            if (requestCode == 6) {
                ExhibitDraftPrefs.clear();
            }
            return;
        }
        // Codes with no mapping, such as 0 from the warning screen and 315 from photo detail, come
        // through unchanged and match the literal cases below.
        final int viewId = this.mapRequestToViewId(requestCode);
        final JSONObject buildExhibitParams = TrackingUtil.buildExhibitParams(this.exhibitProperty);
        String eventName = null;
        Bundle extras;
        if (intent != null) {
            extras = intent.getExtras();
        }
        else {
            extras = null;
        }
        switch (viewId) {
            case 0:
                // Warning screen confirmed: the same submission is sent again, now with
                // _ignore_warning true.
                this.ignoreWarning = true;
                if (this.isEdit) {
                    this.submitEdit();
                    break;
                }
                this.submitListing();
                break;
            case 315: {
                // Missing extras give -1. Type 1 removes the photo at that position, type 2
                // replaces it, and any other type changes nothing.
                final int photoId = intent.getIntExtra("last_picture_id", -1);
                switch (intent.getIntExtra("type", -1)) {
                    case 1:
                        this.binding.photoView.removePhoto(photoId);
                        break;
                    case 2: {
                        final String imagePath = intent.getStringExtra("image_path");
                        // Remote http images are kept as URLs, while local files are copied into
                        // the photo cache first.
                        final String photoPath = !Strings.isHttpUrl(imagePath) ? FileCache.copyFileToCache(imagePath, this.photoStorage) : imagePath;
                        this.binding.photoView.replacePhoto(photoId, photoPath);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case R.id.item_brand: {
                if (extras == null) {
                    break;
                }
                eventName = this.isEdit ? "sell_edit_brand_select" : "sell_input_brand_select";
                // A missing select_id reads as 0, which clears the brand to the optional
                // placeholder, just as an explicit 0 does.
                final Integer brandId = extras.getInt("select_id");
                final View brandRow = this.binding.getRoot().findViewById(viewId);
                this.exhibitBinder.setItemId(brandRow, brandId);
                if (brandId.intValue() == 0) {
                    this.showEmptyValue(brandRow);
                }
                else {
                    final String brandName = extras.getString("select_name");
                    this.exhibitBinder.setValue(brandRow, brandName);
                }
                this.requestSuggestPrice();
                break;
            }
            case R.id.item_category: {
                if (extras == null) {
                    break;
                }
                eventName = this.isEdit ? "sell_edit_category_select" : "sell_input_category_select";
                // Root and parent names are reset first, so a result that lacks them does not keep
                // the previous category's values.
                this.exhibitBinder.setRootValue(this.binding.categoryBinding.getRoot(), "");
                this.exhibitBinder.setParentValue(this.binding.categoryBinding.getRoot(), "");
                boolean hasSizeGroup = false;
                boolean hasBrandGroup = false;
                for (final String key : extras.keySet()) {
                    if (key.equals("select_name")) {
                        this.exhibitBinder.setValue(this.binding.categoryBinding.getRoot(), extras.getString(key));
                    }
                    if (key.equals("select_id")) {
                        this.exhibitBinder.setItemId(this.binding.categoryBinding.getRoot(), Integer.valueOf(extras.getInt(key)));
                        // The price suggestion is requested as soon as select_id is seen, so it
                        // uses whatever size and brand state the row has at that moment in the
                        // loop.
                        this.requestSuggestPrice();
                    }
                    if (key.equals("root_category_name")) {
                        this.exhibitBinder.setRootValue(this.binding.categoryBinding.getRoot(), extras.getString(key));
                    }
                    if (key.equals("parent_category_name")) {
                        this.exhibitBinder.setParentValue(this.binding.categoryBinding.getRoot(), extras.getString(key));
                    }
                    if (key.equals("size_group")) {
                        hasSizeGroup = true;
                    }
                    if (key.equals("brand_gropu")) {
                        hasBrandGroup = true;
                    }
                }
                // A category with a size group shows the size row with the required placeholder.
                // Without one, the row is hidden and its group cleared, so validation and
                // submission skip size.
                if (hasSizeGroup) {
                    final String sizeGroup = extras.getString("size_group");
                    this.exhibitBinder.setSubValue(this.binding.sizeBinding.getRoot(), sizeGroup);
                    this.binding.sizeBinding.getRoot().setVisibility(View.VISIBLE);
                    this.showEmptyValue(this.binding.sizeBinding.getRoot());
                }
                else {
                    this.exhibitBinder.setSubValue(this.binding.sizeBinding.getRoot(), null);
                    this.binding.sizeBinding.getRoot().setVisibility(View.GONE);
                }
                if (hasBrandGroup) {
                    final String brandGroup = extras.getString("brand_gropu");
                    // The brand row appears only when the category's group has brands in
                    // LegacyBrandStore. Otherwise it is hidden and its group cleared.
                    if (LegacyBrandStore.hasBrands(brandGroup)) {
                        this.binding.brandBinding.getRoot().setVisibility(View.VISIBLE);
                        this.showEmptyValue(this.binding.brandBinding.getRoot());
                        this.exhibitBinder.setSubValue(this.binding.brandBinding.getRoot(), brandGroup);
                    }
                    else {
                        this.exhibitBinder.setSubValue(this.binding.brandBinding.getRoot(), null);
                        this.binding.brandBinding.getRoot().setVisibility(View.GONE);
                    }
                }
                else {
                    this.exhibitBinder.setSubValue(this.binding.brandBinding.getRoot(), null);
                    this.binding.brandBinding.getRoot().setVisibility(View.GONE);
                }
                // Stored size and brand fields belonged to the previous category, so they are
                // dropped from the local draft.
                ExhibitDraftPrefs.remove("size_group_id", "size_name", "size_id", "brand_group_id", "brand_name", "brand_id");
                if (this.hasFeeRange()) {
                    // The fee is recalculated for the new category id with the current normalized
                    // price.
                    this.feeCalc.updateSalesFee(extras.getInt("select_id"), this.getNormalizedPrice());
                }
                this.requestCategoryInfo();
                break;
            }
            case R.id.item_size:
                eventName = this.isEdit ? "sell_edit_size_select" : "sell_input_size_select";
                this.restoreSelection(viewId, extras);
                break;
            case R.id.item_state:
                eventName = this.isEdit ? "sell_edit_condition_select" : "sell_input_condition_select";
                this.restoreSelection(viewId, extras);
                this.requestSuggestPrice();
                break;
            case R.id.shipping_duration:
                eventName = this.isEdit ? "sell_edit_duration_select" : "sell_input_duration_select";
                this.restoreSelection(viewId, extras);
                break;
            case R.id.shipping_fee:
                eventName = this.isEdit ? "sell_edit_fee_select" : "sell_input_fee_select";
                // The fee result is read without a null check on extras. The selected class, and
                // the "on" and "is_from_master" flags when present, are added to the logged event.
                JsonUtils.putOpt(buildExhibitParams, "selected_class", Integer.valueOf(extras.getInt("select_id")));
                if (extras.containsKey("on")) {
                    JsonUtils.putOpt(buildExhibitParams, "on", extras.getString("on"));
                }
                if (extras.containsKey("is_from_master")) {
                    JsonUtils.putOpt(buildExhibitParams, "is_from_master", extras.getBoolean("is_from_master") ? "1" : "0");
                }
                this.exhibitBinder.handleActivityResult(viewId, resultCode, intent, this.binding.shippingPayerBinding.getRoot(), this.binding.shippingFeeBinding.getRoot(), this.binding.detailsContainer);
                // Profit is redrawn for the new shipping cost. A price that does not parse leaves
                // the labels as they were.
                try {
                    this.updateProfitLabels(Integer.parseInt(this.getPriceText()));
                }
                catch (NumberFormatException ex) {}
                this.requestSuggestPrice();
                break;
            case R.id.shipping_from_area:
                eventName = this.isEdit ? "sell_edit_area_select" : "sell_input_area_select";
                this.restoreSelection(viewId, extras);
                break;
            case R.id.shipping_method:
                eventName = this.isEdit ? "sell_edit_method_select" : "sell_input_method_select";
                this.restoreSelection(viewId, extras);
                break;
            case R.id.shipping_payer:
                if (extras == null) {
                    break;
                }
                eventName = this.isEdit ? "sell_edit_payer_select" : "sell_input_payer_select";
                this.restoreSelection(viewId, extras);
                // The payer result is stored first. The binder then adjusts the method, payer, fee
                // and details views that depend on who pays.
                this.exhibitBinder.handleActivityResult(viewId, resultCode, intent, this.binding.shippingMethodBinding.getRoot(), this.binding.shippingPayerBinding.getRoot(), this.binding.shippingFeeBinding.getRoot(), this.binding.detailsContainer);
                try {
                    this.updateProfitLabels(Integer.parseInt(this.getPriceText()));
                }
                catch (NumberFormatException ex) {}
                this.requestSuggestPrice();
                break;
            default:
                break;
        }
        if (!Strings.isBlank(eventName)) {
            Puree.send(LogEvent.newBuilder("sell", eventName).properties(buildExhibitParams.toString()).build());
        }
    }

    private void requestSuggestPrice() {
        // A suggestion needs title, description, category and condition. Without them the
        // suggestion view is hidden and no request is sent.
        if (!this.isFormValid()) {
            this.binding.suggestPriceView.hide(this.exhibitProperty, this.isEdit);
            return;
        }
        final JSONObject jsonObject = new JSONObject();
        JsonUtils.putOpt(jsonObject, "name", this.binding.titleInput.getText().toString());
        JsonUtils.putOpt(jsonObject, "description", this.binding.descriptionInput.getText().toString());
        JsonUtils.putOpt(jsonObject, "category_id", this.exhibitBinder.getItemId(this.binding.categoryBinding.getRoot()));
        JsonUtils.putOpt(jsonObject, "item_condition", this.exhibitBinder.getItemId(this.binding.conditionBinding.getRoot()));
        // Optional inputs are added only when they pass the same checks used by validation: the
        // fee class when the fee row is required and chosen, the payer when its id is non-zero,
        // and the brand when its row is shown with a real choice.
        if (this.exhibitBinder.isRequired() && ItemValidator.validateSelectionRequired(this.exhibitBinder.getValue(this.binding.shippingFeeBinding.getRoot()), R.string.shipping_fee, "fee") == null) {
            JsonUtils.putOpt(jsonObject, "shipping_class", this.exhibitBinder.getItemId(this.binding.shippingFeeBinding.getRoot()));
        }
        if (ItemValidator.validateNonZeroId(this.exhibitBinder.getItemId(this.binding.shippingPayerBinding.getRoot()), R.string.shipping_payer, "payer") == null) {
            JsonUtils.putOpt(jsonObject, "shipping_payer", this.exhibitBinder.getItemId(this.binding.shippingPayerBinding.getRoot()));
        }
        if (this.binding.brandBinding.getRoot().getVisibility() == View.VISIBLE && !this.exhibitBinder.getValue(this.binding.brandBinding.getRoot()).equals(this.getResources().getString(R.string.exhibit_optional))) {
            JsonUtils.putOpt(jsonObject, "brand_id", this.exhibitBinder.getItemId(this.binding.brandBinding.getRoot()));
        }
        // Request 118. Success shows the suggestion only when the response has a price_range with
        // both min and max, and failure hides it.
        ApiClient.post(118, jsonObject, this);
    }

    private void requestCategoryInfo() {
        // Old category data is dropped before anything else, so the fee selector never gets data
        // for a previous category while the new request is pending or when no category is chosen.
        this.shippingFeeData = null;
        if (!this.isCategoryValid()) {
            return;
        }
        final JSONObject jsonObject = new JSONObject();
        JsonUtils.putOpt(jsonObject, "category_id", this.exhibitBinder.getItemId(this.binding.categoryBinding.getRoot()));
        ApiClient.get(122, jsonObject, this);
    }

    /**
     * Copies a selector result into the row with that view id. A missing select_id reads as 0, and
     * the sub value changes only when select_code is present.
     */
    public void restoreSelection(final int viewId, final Bundle bundle) {
        if (bundle != null) {
            final String name = bundle.getString("select_name");
            final Integer value = bundle.getInt("select_id");
            final String code = bundle.getString("select_code");
            final View row = this.binding.getRoot().findViewById(viewId);
            this.exhibitBinder.setValue(row, name);
            this.exhibitBinder.setItemId(row, value);
            if (code != null) {
                this.exhibitBinder.setSubValue(row, code);
            }
        }
    }

    private void showEmptyValue(final View view) {
        final TextView valueView = (TextView) view.findViewById(R.id.value);
        // These placeholder texts are what bindScreenModel, buildSubmitParams, saveDraft and the
        // validators compare against to tell an unset row from a chosen one.
        if (view.getId() == R.id.item_brand) {
            valueView.setText(R.string.exhibit_optional);
        }
        else {
            valueView.setText(R.string.exhibit_require);
        }
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.text_size_13sp));
        valueView.setTextColor(ContextCompat.getColor(this, R.color.theme_text_color_secondary));
    }

    private void setViewText(final View row, final int textId) {
        TextView.class.cast(row.findViewById(R.id.content)).setText(textId);
    }

    private JSONObject buildSubmitParams(final int apiId) {
        final JSONObject jsonObject = new JSONObject();
        JsonUtils.putOpt(jsonObject, "name", this.binding.titleInput.getText().toString());
        final String priceText = this.getPriceText();
        final String subValue = this.exhibitBinder.getSubValue(this.binding.shippingPayerBinding.getRoot());
        final String subValue2 = this.exhibitBinder.getSubValue(this.binding.shippingFeeBinding.getRoot());
        // For request 127 (draft) the price is only the digits run through indexOfCategory, with
        // no fee. For listing and edit, ExhibitBinder.calculateProfit produces the price and sales
        // fee from the fee table, the price, the shipping fee (0 when blank) and the payer code.
        if (apiId == 127) {
            this.putIfNonNegative(jsonObject, "price", Integer.valueOf(this.exhibitBinder.indexOfCategory(priceText)));
        }
        else {
            // parseInt on the price text is reached only after validateInput passed, since
            // submitListing and submitEdit are called only after validation.
            final Profit profit = this.exhibitBinder.calculateProfit(this.feeCalc, Integer.parseInt(priceText), Strings.isBlank(subValue2) ? 0 : Integer.parseInt(subValue2), subValue);
            this.putIfNonNegative(jsonObject, "price", Integer.valueOf(profit.price));
            this.putIfNonNegative(jsonObject, "sales_fee", Integer.valueOf(profit.fee));
        }
        JsonUtils.putOpt(jsonObject, "description", this.binding.descriptionInput.getText().toString());
        this.putIfNonNegative(jsonObject, "category_id", this.exhibitBinder.getItemId(this.binding.categoryBinding.getRoot()));
        this.putIfNonNegative(jsonObject, "item_condition", this.exhibitBinder.getItemId(this.binding.conditionBinding.getRoot()));
        // Size and brand are sent only when their rows are shown and hold a real choice rather
        // than a placeholder.
        if (this.binding.sizeBinding.getRoot().getVisibility() == View.VISIBLE && !this.exhibitBinder.getValue(this.binding.sizeBinding.getRoot()).equals(this.getResources().getString(R.string.exhibit_require))) {
            this.putIfNonNegative(jsonObject, "size", this.exhibitBinder.getItemId(this.binding.sizeBinding.getRoot()));
        }
        if (this.binding.brandBinding.getRoot().getVisibility() == View.VISIBLE && !this.exhibitBinder.getValue(this.binding.brandBinding.getRoot()).equals(this.getResources().getString(R.string.exhibit_optional))) {
            this.putIfNonNegative(jsonObject, "brand_name", this.exhibitBinder.getItemId(this.binding.brandBinding.getRoot()));
        }
        if (this.exhibitBinder.isEditable()) {
            this.putIfNonNegative(jsonObject, "shipping_payer", this.exhibitBinder.getItemId(this.binding.shippingPayerBinding.getRoot()));
            this.putIfNonNegative(jsonObject, "shipping_method", this.exhibitBinder.getItemId(this.binding.shippingMethodBinding.getRoot()));
        }
        // Drafts skip the shipping fee binding and the warning override. saveDraft adds the fee
        // class itself when the fee row is set.
        if (apiId != 127) {
            this.exhibitBinder.bindJson(jsonObject, this.binding.shippingFeeBinding.getRoot());
            JsonUtils.putOpt(jsonObject, "_ignore_warning", this.ignoreWarning);
        }
        // A draft being listed sends its draft id with request 2.
        if (this.isDraft && apiId == 2 && !Strings.isBlank(this.exhibitProperty.getSubtitle())) {
            JsonUtils.putOpt(jsonObject, "draft_id", this.exhibitProperty.getSubtitle());
        }
        JsonUtils.putOpt(jsonObject, "offerable", this.binding.offerableSwitch.isChecked() ? "on" : "off");
        return jsonObject;
    }

    /**
     * Skips null and negative values, so an unset id of -1 is left out, while 0 is still sent.
     */
    private void putIfNonNegative(final JSONObject jsonObject, final String key, final Integer value) {
        if (value != null && value.intValue() >= 0) {
            JsonUtils.putOpt(jsonObject, key, value);
        }
    }

    private void submitListing() {
        // The submit button stays disabled and the progress dialog up until onSuccess or
        // handleApiErrors re-enables and dismisses them.
        this.binding.exhibitButton.setEnabled(false);
        this.progressDialog.showLoading(this);
        final JSONObject buildSubmitParams = this.buildSubmitParams(2);
        // The grid writes its photos into the request. The draft flag changes how that is done for
        // drafts being listed.
        this.binding.photoView.loadPhotoFromJson(buildSubmitParams, this.isDraft);
        JsonUtils.putOpt(buildSubmitParams, "exhibit_token", this.exhibitProperty.getValue());
        final JSONObject buildExhibitParams = TrackingUtil.buildExhibitParams(this.exhibitProperty);
        Puree.send(LogEvent.newBuilder("sell", "sell_input_list_tap").properties(buildExhibitParams.toString()).build());
        // Request 2. Success records the new listing and leaves the form, and failure goes through
        // the shared error logging and handleApiErrors.
        ApiClient.upload(2, buildSubmitParams, this);
    }

    private void submitEdit() {
        this.binding.exhibitButton.setEnabled(false);
        this.progressDialog.showLoading(this);
        final JSONObject buildSubmitParams = this.buildSubmitParams(15);
        this.binding.photoView.loadPhotoFromJson(buildSubmitParams, true);
        // The edit request identifies the item by the caption and asks for detail photos in the
        // reply, the same format used when the item was fetched.
        JsonUtils.putOpt(buildSubmitParams, "id", this.exhibitProperty.getCaption());
        final JSONObject buildExhibitParams = TrackingUtil.buildExhibitParams(this.exhibitProperty);
        Puree.send(LogEvent.newBuilder("sell", "sell_edit_change_tap").properties(buildExhibitParams.toString()).build());
        JsonUtils.putOpt(buildSubmitParams, "_item_photo_format", "detail");
        ApiClient.upload(15, buildSubmitParams, this);
    }

    private void saveDraft() {
        // A draft needs only a title. Without one, the activity shows a toast, logs the error type
        // "title" and sends nothing.
        String errorMessage = null;
        String draftErrorType;
        if (Strings.isBlank(this.binding.titleInput.getText().toString())) {
            errorMessage = this.getString(R.string.exhibit_draft_error_no_title);
            draftErrorType = "title";
        }
        else {
            draftErrorType = null;
        }
        if (errorMessage != null) {
            ThisApplication.from(this).showToast(errorMessage);
            ExhibitLogger.logDraftError("sell_close_save_server_err", this.exhibitProperty, draftErrorType);
            return;
        }
        this.progressDialog.showLoading(this);
        final JSONObject buildSubmitParams = this.buildSubmitParams(127);
        this.binding.photoView.loadPhotoFromJson(buildSubmitParams, true);
        JsonUtils.putOpt(buildSubmitParams, "exhibit_token", this.exhibitProperty.getValue());
        if (this.isDraft) {
            JsonUtils.putOpt(buildSubmitParams, "id", this.exhibitProperty.getSubtitle());
        }
        final String requiredText = this.getString(R.string.exhibit_require);
        // The fee class is sent only when the fee row shows a real choice rather than the required
        // placeholder.
        if (!this.exhibitBinder.getValue(this.binding.shippingFeeBinding.getRoot()).equals(requiredText)) {
            JsonUtils.putOpt(buildSubmitParams, "shipping_class", this.exhibitBinder.getItemId(this.binding.shippingFeeBinding.getRoot()));
        }
        // Request 127. Success returns has_saved_online_draft to the caller and finishes, and
        // failure logs the server errors and dismisses the progress dialog.
        ApiClient.upload(127, buildSubmitParams, this);
    }

    private void initTextWatchers() {
        this.binding.priceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
                if (!ExhibitActivity.this.isCustomResumed()) {
                    return;
                }
                // Keeps the cursor at the end before each change, so typing always appends digits
                // to the formatted amount.
                ExhibitActivity.this.binding.priceInput.setSelection(ExhibitActivity.this.binding.priceInput.getText().length());
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                if (!ExhibitActivity.this.isCustomResumed()) {
                    return;
                }
                int price = 0;
                try {
                    // Non-digits are stripped before parsing. Empty text resets both labels to a
                    // hyphen and returns without reformatting the field.
                    final String digits = editable.toString().replaceAll("[^0-9]", "");
                    if (Strings.isBlank(digits)) {
                        ExhibitActivity.this.binding.salesFeeText.setText(R.string.hyphen);
                        ExhibitActivity.this.binding.profitText.setText(R.string.hyphen);
                        ExhibitActivity.this.binding.profitText.setTextColor(ContextCompat.getColor(ExhibitActivity.this, R.color.text_color_normal));
                        return;
                    }
                    if (ExhibitActivity.this.hasFeeRange()) {
                        // Keep no more digits than the highest allowed price has
                        final int length = String.valueOf(ExhibitActivity.this.feeCalc.getMaxPrice()).length();
                        // For example, if the maximum price has 7 digits, typing "123456789" keeps
                        // "1234567". Without a fee table price stays 0, so the field is rewritten
                        // as the formatted 0.
                        price = Integer.parseInt(digits.length() > length ? digits.substring(0, length) : digits);
                    }
                }
                catch (NumberFormatException ex) {}
                ExhibitActivity.this.updateProfitLabels(price);
                final int normalizedPrice = ExhibitActivity.this.exhibitBinder.getOptionCount(price);
                if (ExhibitActivity.this.hasFeeRange()) {
                    ExhibitActivity.this.feeCalc.updateSalesFee(ExhibitActivity.this.exhibitBinder.getItemId(ExhibitActivity.this.binding.categoryBinding.getRoot()), normalizedPrice);
                }
                // The watcher removes itself around setTextKeepState, so rewriting the formatted
                // amount does not call afterTextChanged again in a loop.
                ExhibitActivity.this.binding.priceInput.removeTextChangedListener(this);
                final String formatted = ExhibitActivity.this.priceFormatter.formatAmount(normalizedPrice);
                ExhibitActivity.this.binding.priceInput.setTextKeepState(formatted);
                Selection.setSelection(ExhibitActivity.this.binding.priceInput.getText(), ExhibitActivity.this.binding.priceInput.getText().length());
                ExhibitActivity.this.binding.priceInput.addTextChangedListener(this);
            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
            }
        });
        this.binding.titleInput.addTextChangedListener(new TextWatcher() {
            Handler handler = new Handler();

            @Override
            public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
                if (!ExhibitActivity.this.isCustomResumed()) {
                    return;
                }
                final int length = charSequence.length();
                // Only the overflow count is stored here. validateInput later turns a positive
                // count into a title error.
                ExhibitActivity.this.titleOverCount = length - ExhibitActivity.this.itemNameMaxLength;
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                final String text = editable.toString();
                // Each edit posts its own check 3 seconds later, and none is cancelled. A check
                // requests a suggestion only if the title still equals the text it captured, so
                // only the last edit of a burst of typing triggers a request.
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final String current = ExhibitActivity.this.binding.titleInput.getText().toString();
                        if (text.equals(current)) {
                            ExhibitActivity.this.requestSuggestPrice();
                        }
                    }
                }, 3000L);
            }

            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
            }
        });
        this.binding.titleInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean hasFocus) {
                // Gaining focus logs a title tap, and losing it requests a fresh price suggestion.
                if (hasFocus) {
                    final String eventName = ExhibitActivity.this.isEdit ? "sell_edit_title_tap" : "sell_input_title_tap";
                    final JSONObject buildExhibitParams = TrackingUtil.buildExhibitParams(ExhibitActivity.this.exhibitProperty);
                    Puree.send(LogEvent.newBuilder("sell", eventName).properties(buildExhibitParams.toString()).build());
                }
                if (!hasFocus) {
                    ExhibitActivity.this.requestSuggestPrice();
                }
            }
        });
        this.binding.descriptionInput.addTextChangedListener(new TextWatcher() {
            Handler handler = new Handler();

            @Override
            public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
                if (!ExhibitActivity.this.isCustomResumed()) {
                    return;
                }
                final int length = charSequence.length();
                ExhibitActivity.this.descriptionOverCount = length - ExhibitActivity.this.descriptionMaxLength;
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                final String text = editable.toString();
                // Same 3-second check as the title, comparing the captured text with the current
                // description before requesting a suggestion.
                this.handler.postDelayed(() -> this.checkAndRefresh(text), 3000L);
            }

            private void checkAndRefresh(final String text) {
                if (text.equals(ExhibitActivity.this.binding.descriptionInput.getText().toString())) {
                    ExhibitActivity.this.requestSuggestPrice();
                }
            }

            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
            }
        });
        this.binding.descriptionInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean hasFocus) {
                if (hasFocus) {
                    final String eventName = ExhibitActivity.this.isEdit ? "sell_edit_desc_tap" : "sell_input_desc_tap";
                    final JSONObject buildExhibitParams = TrackingUtil.buildExhibitParams(ExhibitActivity.this.exhibitProperty);
                    Puree.send(LogEvent.newBuilder("sell", eventName).properties(buildExhibitParams.toString()).build());
                }
                if (!hasFocus) {
                    ExhibitActivity.this.requestSuggestPrice();
                }
            }
        });
        this.binding.priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean hasFocus) {
                if (hasFocus) {
                    final String eventName = ExhibitActivity.this.isEdit ? "sell_edit_price_tap" : "sell_input_price_tap";
                    final JSONObject buildExhibitParams = TrackingUtil.buildExhibitParams(ExhibitActivity.this.exhibitProperty);
                    // Before the price tap is logged, the suggestion view receives the same event
                    // properties for its own logging.
                    ExhibitActivity.this.binding.suggestPriceView.setSuggestPriceProperty(buildExhibitParams);
                    Puree.send(LogEvent.newBuilder("sell", eventName).properties(buildExhibitParams.toString()).build());
                }
                // Any focus change refreshes the tooltip after 500 ms, whether the field gained or
                // lost focus.
                new Handler().postDelayed(() -> this.refreshTooltip(), 500L);
            }

            private void refreshTooltip() {
                ExhibitActivity.this.refreshPriceTooltip();
            }
        });
    }

    private void updateProfitLabels(final int price) {
        final String subValue = this.exhibitBinder.getSubValue(this.binding.shippingFeeBinding.getRoot());
        final String subValue2 = this.exhibitBinder.getSubValue(this.binding.shippingPayerBinding.getRoot());
        // Labels are computed only with a usable fee table and when the binder accepts the price
        // with the shipping fee and payer codes. Otherwise both labels show a hyphen and the
        // profit colour is left as it was.
        if (this.hasFeeRange() && this.exhibitBinder.isValidFee(this.feeCalc, price, subValue, subValue2)) {
            final int shippingFee = !Strings.isBlank(subValue) ? Integer.parseInt(subValue) : 0;
            final Profit profit = this.exhibitBinder.calculateProfit(this.feeCalc, price, shippingFee, subValue2);
            final PriceFormatter formatter = PriceFormatter.create();
            this.binding.salesFeeText.setText(formatter.formatAmount(profit.fee));
            if (profit.profits >= 0) {
                this.binding.profitText.setText(formatter.formatAmount(profit.profits));
                this.binding.profitText.setTextColor(ContextCompat.getColor(this, R.color.text_color_normal));
            }
            else {
                // A loss is shown as a hyphen followed by the absolute amount in the error colour.
                // For example, a profit of -200 shows the hyphen and formatAmount(200).
                this.binding.profitText.setText(String.format("%s%s", this.getString(R.string.hyphen), formatter.formatAmount(Math.abs(profit.profits))));
                this.binding.profitText.setTextColor(ContextCompat.getColor(this, R.color.text_color_error));
            }
        }
        else {
            this.binding.salesFeeText.setText(R.string.hyphen);
            this.binding.profitText.setText(R.string.hyphen);
        }
    }

    /**
     * Reached only through onSalesFeeChanged. It shows the sales fee's message, or else the
     * table's message in brackets, or else nothing. The help button, with an 8 dp top margin,
     * appears only when a help URL exists.
     */
    private void updateFeeMessages() {
        final SalesFee salesFee = this.feeCalc.getSalesFee();
        final String message = salesFee.getMessage();
        if (!Strings.isBlank(message)) {
            this.binding.feeMessageText.setText(message);
        }
        else if (!Strings.isBlank(this.feeCalc.getMessage())) {
            this.binding.feeMessageText.setText(this.getString(R.string.format_brackets, this.feeCalc.getMessage()));
        }
        else {
            this.binding.feeMessageText.setText("");
        }
        final String extraMessage = salesFee.getExtraMessage();
        if (!Strings.isBlank(extraMessage)) {
            this.binding.feeExtraMessageText.setText(extraMessage);
            this.binding.feeExtraMessageText.setVisibility(View.VISIBLE);
        }
        else {
            this.binding.feeExtraMessageText.setText("");
            this.binding.feeExtraMessageText.setVisibility(View.GONE);
        }
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)this.binding.salesFeeContainer.getLayoutParams();
        if (salesFee.hasHelpUrl()) {
            this.binding.feeHelpButton.setVisibility(View.VISIBLE);
            layoutParams.setMargins(0, DisplayUtils.dpToPx(8), 0, 0);
        }
        else {
            this.binding.feeHelpButton.setVisibility(View.GONE);
            layoutParams.setMargins(0, 0, 0, 0);
        }
        this.binding.salesFeeContainer.setLayoutParams(layoutParams);
    }

    /**
     * Returns 0 when the price text is empty or does not parse. For example, "" gives 0 instead of
     * calling getOptionCount.
     */
    private int getNormalizedPrice() {
        try {
            return this.exhibitBinder.getOptionCount(Integer.parseInt(this.getPriceText()));
        }
        catch (NumberFormatException ex) {
            return 0;
        }
    }

    /**
     * Keeps only ASCII digits, so "1,500" gives "1500" and an empty field gives "".
     */
    public String getPriceText() {
        return this.binding.priceInput.getText().toString().replaceAll("[^0-9]", "");
    }

    private ValidationResult validateInput() {
        // Old errors are cleared first. Checks then run in order and the first failure is
        // returned, so at most one field shows an error at a time.
        this.binding.titleInputLayout.setError("");
        this.binding.descriptionInputLayout.setError("");
        this.binding.priceInputLayout.setError("");
        final ValidationResult photoError = ItemValidator.validatePhotoCount(this.binding.photoView.getPhotoList().size(), this.isEdit);
        if (photoError != null) {
            return photoError;
        }
        final ValidationResult titleError = ItemValidator.validateRequired(this.binding.titleInput.getText().toString(), R.string.vdt_item_name_no_input, "title");
        if (titleError != null) {
            this.binding.titleInputLayout.setError(titleError.subtitle);
            return titleError;
        }
        final ValidationResult titleLengthError = ItemValidator.validateLength(this.binding.titleInput.getText().toString(), this.itemNameMinLength, this.itemNameMaxLength, this.getString(R.string.vdt_item_name_count_word, Integer.valueOf(this.itemNameMinLength), Integer.valueOf(this.itemNameMaxLength)), "title_over");
        if (titleLengthError != null) {
            this.binding.titleInputLayout.setError(titleLengthError.subtitle);
            return titleLengthError;
        }
        final ValidationResult titleOverError = ItemValidator.validateMinimum(this.titleOverCount, R.string.vdt_item_name_over_word, "title_over");
        if (titleOverError != null) {
            this.binding.titleInputLayout.setError(titleOverError.subtitle);
            return titleOverError;
        }
        // A description is required only for new listings and drafts. The length limit still
        // applies to edits.
        if (!this.isEdit) {
            final ValidationResult descriptionError = ItemValidator.validateRequired(this.binding.descriptionInput.getText().toString().trim(), R.string.vdt_item_description_no_input, "description");
            if (descriptionError != null) {
                this.binding.descriptionInputLayout.setError(descriptionError.subtitle);
                return descriptionError;
            }
        }
        final ValidationResult descriptionOverError = ItemValidator.validateMinimum(this.descriptionOverCount, R.string.vdt_description_over_word, "description_over");
        if (descriptionOverError != null) {
            this.binding.descriptionInputLayout.setError(descriptionOverError.subtitle);
            return descriptionOverError;
        }
        final ValidationResult categoryError = ItemValidator.validateSelectionRequired(this.exhibitBinder.getValue(this.binding.categoryBinding.getRoot()), R.string.category, "category");
        if (categoryError != null) {
            return categoryError;
        }
        // Size is checked only when the size row is shown. The fee, payer and method checks depend
        // on the binder's isRequired, isEnabled and isSelected flags.
        if (this.binding.sizeBinding.getRoot().getVisibility() == View.VISIBLE) {
            final ValidationResult sizeError = ItemValidator.validateSelectionRequired(this.exhibitBinder.getValue(this.binding.sizeBinding.getRoot()), R.string.size, "size");
            if (sizeError != null) {
                return sizeError;
            }
        }
        final ValidationResult conditionError = ItemValidator.validateSelectionRequired(this.exhibitBinder.getValue(this.binding.conditionBinding.getRoot()), R.string.item_condition, "condition");
        if (conditionError != null) {
            return conditionError;
        }
        if (this.exhibitBinder.isRequired()) {
            final ValidationResult feeError = ItemValidator.validateSelectionRequired(this.exhibitBinder.getValue(this.binding.shippingFeeBinding.getRoot()), R.string.shipping_fee, "fee");
            if (feeError != null) {
                return feeError;
            }
        }
        if (this.exhibitBinder.isEnabled()) {
            final ValidationResult payerError = ItemValidator.validateBlank(this.exhibitBinder.getSubValue(this.binding.shippingPayerBinding.getRoot()), R.string.shipping_payer, "payer");
            if (payerError != null) {
                return payerError;
            }
        }
        if (this.exhibitBinder.isSelected()) {
            final ValidationResult methodError = ItemValidator.validateSelectionRequired(this.exhibitBinder.getValue(this.binding.shippingMethodBinding.getRoot()), R.string.shipping_method, "method");
            if (methodError != null) {
                return methodError;
            }
        }
        // Names can be set while ids are still 0, for example from prefill or a result without
        // select_id, so non-zero ids are checked separately after the names.
        final ValidationResult categoryIdError = ItemValidator.validateNonZeroId(this.exhibitBinder.getItemId(this.binding.categoryBinding.getRoot()), R.string.category, "category");
        if (categoryIdError != null) {
            return categoryIdError;
        }
        final ValidationResult conditionIdError = ItemValidator.validateNonZeroId(this.exhibitBinder.getItemId(this.binding.conditionBinding.getRoot()), R.string.item_condition, "condition");
        if (conditionIdError != null) {
            return conditionIdError;
        }
        if (this.exhibitBinder.isEnabled()) {
            final ValidationResult payerIdError = ItemValidator.validateNonZeroId(this.exhibitBinder.getItemId(this.binding.shippingPayerBinding.getRoot()), R.string.shipping_payer, "payer");
            if (payerIdError != null) {
                return payerIdError;
            }
        }
        if (this.exhibitBinder.isSelected()) {
            final ValidationResult methodIdError = ItemValidator.validateNonZeroId(this.exhibitBinder.getItemId(this.binding.shippingMethodBinding.getRoot()), R.string.shipping_method, "method");
            if (methodIdError != null) {
                return methodIdError;
            }
        }
        final String priceText = this.getPriceText();
        // The price is parsed only after validatePrice returns null for its text.
        final ValidationResult priceError = ItemValidator.validatePrice(priceText);
        if (priceError != null) {
            this.binding.priceInputLayout.setError(priceError.subtitle);
            return priceError;
        }
        final int price = Integer.parseInt(priceText);
        final String subValue = this.exhibitBinder.getSubValue(this.binding.shippingFeeBinding.getRoot());
        final String subValue2 = this.exhibitBinder.getSubValue(this.binding.shippingPayerBinding.getRoot());
        // The binder checks the price against the fee table with the shipping fee and payer codes.
        // Its result is returned either way, so null here means the whole form is valid.
        final ValidationResult profitError = this.exhibitBinder.calculateFee(this.feeCalc, price, subValue, subValue2);
        if (profitError != null) {
            this.binding.priceInputLayout.setError(profitError.subtitle);
            return profitError;
        }
        return profitError;
    }

    private void onBackRequested() {
        // Edits only ask for confirmation and finish. New listings and drafts get the save-draft
        // dialog.
        if (this.isEdit) {
            DialogUtil.showYesNoDialog(this, this.getResources().getString(R.string.back_alert_exhibit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int which) {
                    ExhibitActivity.this.finish();
                }
            });
        }
        else {
            this.showDraftDialog();
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The back key shows the same confirmation as the home button. false is returned for
        // every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.onBackRequested();
        }
        return false;
    }

    public void showDraftDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        String positiveLabel;
        String neutralLabel;
        // Drafts are offered overwrite or delete wording, and new listings are offered save or
        // don't-save wording. In both cases the positive button saves through saveDraft.
        if (this.isDraft) {
            builder.setMessage(this.getString(R.string.exhibit_draft_confirm_to_overwrite));
            positiveLabel = this.getString(R.string.exhibit_draft_confirm_option_overwrite);
            neutralLabel = this.getString(R.string.exhibit_draft_confirm_option_delete);
        }
        else {
            builder.setMessage(this.getString(R.string.exhibit_draft_confirm_to_save));
            positiveLabel = this.getString(R.string.ExhibitActivity_draft_yes);
            neutralLabel = this.getString(R.string.ExhibitActivity_draft_no);
        }
        builder.setPositiveButton(positiveLabel, (dialogInterface, which) -> this.onSaveDraft(dialogInterface, which))
                .setNeutralButton(neutralLabel, (dialogInterface, which) -> this.onDiscardDraft(dialogInterface, which))
                .setNegativeButton(R.string.cancel, (dialogInterface, which) -> this.onCancelDraft(dialogInterface, which))
                .setOnCancelListener(dialogInterface -> this.onDraftDismiss(dialogInterface));
        builder.create().show();
    }

    private void onSaveDraft(final DialogInterface dialogInterface, final int which) {
        ExhibitLogger.logSaveLocation("sell_close_save", this.exhibitProperty, 0);
        this.saveDraft();
    }

    /**
     * The neutral button logs not_save and finishes without a server call for both drafts and new
     * listings.
     */
    private void onDiscardDraft(final DialogInterface dialogInterface, final int which) {
        ExhibitLogger.logExhibitEvent("sell_close_not_save", this.exhibitProperty);
        this.finish();
    }

    /**
     * The negative button and a back-dismiss log the same cancel event and keep the form open.
     */
    private void onCancelDraft(final DialogInterface dialogInterface, final int which) {
        ExhibitLogger.logExhibitEvent("sell_close_cancel", this.exhibitProperty);
    }

    private void onDraftDismiss(final DialogInterface dialogInterface) {
        ExhibitLogger.logExhibitEvent("sell_close_cancel", this.exhibitProperty);
    }

    public void showTabooMessage() {
        final TextView textView = this.binding.tabooMessageText;
        // The policy text is rendered from HTML, and its links go through onTabooLinkClick instead
        // of the default handling.
        textView.setText(Strings.fromHtml(this.getString(R.string.exhibit_taboo_message)));
        final UrlLinkMovementMethod movementMethod = new UrlLinkMovementMethod();
        movementMethod.setUrlClickListener((view, uri) -> this.onTabooLinkClick(view, uri));
        textView.setMovementMethod(movementMethod);
        textView.setVisibility(View.VISIBLE);
    }

    private void onTabooLinkClick(final TextView textView, final Uri uri) {
        // The two terms paths open the fixed terms URL in the web view. Any other link is prefixed
        // and opened as a guide.
        if (!uri.toString().equals("/company/tos.html") && !uri.toString().equals("/company/terms-and-conditions.html")) {
            BaseActivity.gotoGuide(this, Strings.prependPrefix(uri.toString()));
        }
        else {
            this.startActivity(WebActivity.createIntent(this, GuideConstants.TERMS_URL));
        }
    }

    /**
     * Prefills only the shipping rows (method, payer, from-area, duration) from the previous
     * listing. The item fields stay empty.
     */
    public void prefillFromLastExhibit() {
        final LastExhibit lastExhibit = LastExhibit.loadLastExhibit();
        this.exhibitBinder.bindItemViews(lastExhibit, new View[]{this.binding.shippingMethodBinding.getRoot()});
        this.exhibitBinder.bindItem(lastExhibit, this.binding.shippingPayerBinding.getRoot());
        this.exhibitBinder.setItemId(this.binding.shippingFromAreaBinding.getRoot(), lastExhibit.getShippingFromArea());
        this.exhibitBinder.setValue(this.binding.shippingFromAreaBinding.getRoot(), lastExhibit.getShippingFromAreaName());
        this.exhibitBinder.setItemId(this.binding.shippingDurationBinding.getRoot(), lastExhibit.getShippingDuration());
        this.exhibitBinder.setValue(this.binding.shippingDurationBinding.getRoot(), lastExhibit.getShippingDurationName());
    }

    /**
     * Called after a successful listing or edit, so the next new listing starts with these
     * shipping choices. The fee row's validity is stored with the payer state.
     */
    public void saveLastExhibit() {
        final LastExhibit lastExhibit = new LastExhibit();
        this.exhibitBinder.bindItemSecondary(lastExhibit, this.binding.shippingMethodBinding.getRoot());
        this.exhibitBinder.bindItemState(lastExhibit, this.exhibitBinder.isViewValid(this.binding.shippingFeeBinding.getRoot()), this.binding.shippingPayerBinding.getRoot());
        lastExhibit.setShippingFromArea(this.exhibitBinder.getItemId(this.binding.shippingFromAreaBinding.getRoot()));
        lastExhibit.setShippingFromAreaName(this.exhibitBinder.getValue(this.binding.shippingFromAreaBinding.getRoot()));
        lastExhibit.setShippingDuration(this.exhibitBinder.getItemId(this.binding.shippingDurationBinding.getRoot()));
        lastExhibit.setShippingDurationName(this.exhibitBinder.getValue(this.binding.shippingDurationBinding.getRoot()));
        LastExhibit.saveLastExhibit(lastExhibit);
    }

    private void applyLastExhibit() {
        this.resetLastExhibitDefaults();
        this.resetShippingDuration();
    }

    @Override
    public void onDevInput() {
        // The key listener only logs key codes and returns false, so keys still reach the title
        // input.
        this.binding.titleInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View view, final int keyCode, final KeyEvent keyEvent) {
                Logger.debug("Debug", String.valueOf(keyCode));
                return false;
            }
        });
        // Fills every required field with fixed sample values so a listing can be sent without
        // going through the selectors. Each title gets the next counter value, such as "TEST 1"
        // and then "TEST 2".
        this.binding.titleInput.setText("TEST " + testCounter++);
        this.binding.descriptionInput.setText("test");
        this.binding.priceInput.setText("1000");
        this.exhibitBinder.setValue(this.binding.categoryBinding.getRoot(), "\u5168\u5dfb\u30bb\u30c3\u30c8");
        this.exhibitBinder.setItemId(this.binding.categoryBinding.getRoot(), Integer.valueOf(662));
        this.exhibitBinder.setRootValue(this.binding.categoryBinding.getRoot(), "\u30a8\u30f3\u30bf\u30e1\u30fb\u30db\u30d3\u30fc");
        this.exhibitBinder.setParentValue(this.binding.categoryBinding.getRoot(), "\u6f2b\u753b");
        this.exhibitBinder.setValue(this.binding.conditionBinding.getRoot(), "\u65b0\u54c1\u3001\u672a\u4f7f\u7528");
        this.exhibitBinder.setItemId(this.binding.conditionBinding.getRoot(), Integer.valueOf(1));
        this.exhibitBinder.setValue(this.binding.shippingPayerBinding.getRoot(), "\u7740\u6255\u3044(\u8cfc\u5165\u8005\u8ca0\u62c5)");
        this.exhibitBinder.setItemId(this.binding.shippingPayerBinding.getRoot(), Integer.valueOf(1));
        this.exhibitBinder.setSubValue(this.binding.shippingPayerBinding.getRoot(), "buyer");
        this.exhibitBinder.setValue(this.binding.shippingMethodBinding.getRoot(), "\u3086\u3046\u30d1\u30c3\u30af");
        this.exhibitBinder.setItemId(this.binding.shippingMethodBinding.getRoot(), Integer.valueOf(4));
        this.exhibitBinder.setValue(this.binding.shippingFromAreaBinding.getRoot(), "\u6771\u4eac");
        this.exhibitBinder.setItemId(this.binding.shippingFromAreaBinding.getRoot(), Integer.valueOf(13));
        this.exhibitBinder.setValue(this.binding.shippingDurationBinding.getRoot(), "2~3\u65e5\u3067\u767a\u9001");
        this.exhibitBinder.setItemId(this.binding.shippingDurationBinding.getRoot(), Integer.valueOf(2));
    }

    private void showBadConnectionError() {
        // The submit button stays disabled after this dialog. It is shown when the fee table could
        // not be fetched or came back without a usable range.
        this.binding.exhibitButton.setEnabled(false);
        new AlertDialog.Builder(this).setMessage(R.string.can_not_exhibit_for_bad_communication_environment)
                .setPositiveButton(R.string.ok, null).create().show();
    }

    private void loadFeeCalc() {
        // Uses the table from FeeCalc.getInstance(this) when it has a range. Otherwise request 71
        // fetches one, and the loader stays up until that request answers.
        this.feeCalc = FeeCalc.getInstance(this);
        if (this.hasFeeRange()) {
            this.feeCalc.updateSalesFee(this.exhibitBinder.getItemId(this.binding.categoryBinding.getRoot()), this.getNormalizedPrice());
        }
        else {
            this.fetchFeeCalc();
        }
    }

    private void loadFeeCalcFrom(final JSONObject jsonObject) {
        // Rebuilds the table from a server JSON object, either from request 71 or from the
        // sales_fee part of a fetched item, and recalculates for the current category and price.
        this.feeCalc = FeeCalc.getInstance(this, jsonObject);
        if (this.hasFeeRange()) {
            this.feeCalc.updateSalesFee(this.exhibitBinder.getItemId(this.binding.categoryBinding.getRoot()), this.getNormalizedPrice());
        }
    }

    private boolean hasFeeRange() {
        // Guards every fee calculation. A null table or one without a range turns the fee and
        // profit paths off, and the labels show hyphens.
        return this.feeCalc != null && this.feeCalc.hasRangeFeeCalc();
    }

    @Override
    public void onSalesFeeChanged() {
        this.updateFeeMessages();
        int price = 0;
        try {
            price = Integer.parseInt(this.getPriceText());
        }
        catch (NumberFormatException ex) {}
        this.updateProfitLabels(price);
    }

    @Override
    public void onSuccess(final ApiSuccessResponse response) {
        // The status code is used as the request id. Each id matches the number passed to
        // ApiClient when the request was sent.
        final int requestId = response.getStatusCode();
        if (requestId != 2) {
            if (requestId != 6) {
                if (requestId == 71) {
                    this.loadingDialog.dismissLoading(this.getSupportFragmentManager());
                    this.loadFeeCalcFrom(response.getBody().optJSONObject("data"));
                    this.updateFormState();
                    // A successful response that still yields no usable range is handled like a
                    // failed fetch.
                    if (!this.hasFeeRange()) {
                        this.showBadConnectionError();
                    }
                    return;
                }
                if (requestId == 118) {
                    final JSONObject data = response.getBody().optJSONObject("data");
                    final JSONObject priceRange = data.optJSONObject("price_range");
                    if (priceRange != null && priceRange.has("min") && priceRange.has("max")) {
                        final SuggestPrice suggestPrice = GsonUtils.fromJson(data.toString(), SuggestPrice.class);
                        this.binding.suggestPriceView.show(suggestPrice, this.exhibitProperty, this.isEdit);
                        return;
                    }
                    this.binding.suggestPriceView.hide(this.exhibitProperty, this.isEdit);
                    return;
                }
                if (requestId == 122) {
                    this.shippingFeeData = response.getBody().optJSONObject("data");
                    return;
                }
                // Request 16 leaves this switch and reaches the shared status handling further
                // down. Requests 126 and 127 dismiss the progress dialog and finish, 127 first
                // returning has_saved_online_draft. Any other id is ignored.
                switch (requestId) {
                    case 15: {
                        final JSONObject data = response.getBody().optJSONObject("data");
                        if (data != null) {
                            final ItemDetail itemDetail = ItemDetail.parseItemDetail(data);
                            final JSONObject buildExhibitParams = TrackingUtil.buildExhibitParams(this.exhibitProperty);
                            JsonUtils.putOpt(buildExhibitParams, "item_id", itemDetail.id);
                            JsonUtils.putOpt(buildExhibitParams, "category", Integer.valueOf(itemDetail.categoryId));
                            JsonUtils.putOpt(buildExhibitParams, "condition", Integer.valueOf(itemDetail.conditionId));
                            if (this.exhibitBinder.isEditable()) {
                                JsonUtils.putOpt(buildExhibitParams, "payer", Integer.valueOf(itemDetail.shippingPayerId));
                                JsonUtils.putOpt(buildExhibitParams, "class", Integer.valueOf(itemDetail.shippingClassId));
                                JsonUtils.putOpt(buildExhibitParams, "method", Integer.valueOf(itemDetail.shippingMethodId));
                            }
                            JsonUtils.putOpt(buildExhibitParams, "before_price", Integer.valueOf(this.beforePrice));
                            this.binding.suggestPriceView.setSuggestPriceProperty(buildExhibitParams);
                            Puree.send(LogEvent.newBuilder("sell", "sell_edit_change_complete").price(itemDetail.price).properties(buildExhibitParams.toString()).build());
                        }
                        // The item id is copied into a final local before the background task uses
                        // it.
                        final String itemId = this.exhibitProperty.getCaption();
                        // Merge the updated item into the locally stored copy
                        BackgroundHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only keys already in the stored copy are overwritten from the
                                // response. For example, stored {name, price} and a response with
                                // name, price and photos keeps only name and price, updated. The
                                // root category id is added from item_category, and is empty when
                                // that object is missing.
                                final JSONObject stored = DatabaseManager.findJson(itemId);
                                if (stored != null) {
                                    final JSONObject updated = response.getBody().optJSONObject("data");
                                    if (updated != null) {
                                        final Iterator<String> keys = stored.keys();
                                        while (keys.hasNext()) {
                                            final String key = keys.next();
                                            final Object value = updated.opt(key);
                                            if (value != null) {
                                                JsonUtils.putOpt(stored, key, value);
                                            }
                                        }
                                        final JSONObject itemCategory = updated.optJSONObject("item_category");
                                        String rootCategoryId = "";
                                        if (itemCategory != null) {
                                            rootCategoryId = JsonUtils.optString(itemCategory, "root_category_id");
                                            JsonUtils.putOpt(stored, "root_category_id", rootCategoryId);
                                        }
                                        DatabaseManager.saveJson(stored, rootCategoryId, itemId, "data_id");
                                    }
                                }
                            }
                        });
                        this.saveLastExhibit();
                        this.progressDialog.dismissLoading(this.getSupportFragmentManager());
                        this.binding.exhibitButton.setEnabled(true);
                        ThisApplication.from(this).showToast(R.string.item_detail_changed);
                        // clear_timeline false tells the caller a plain edit happened, unlike the
                        // status changes below, which send true.
                        this.setResult(RESULT_OK, new Intent().putExtra("clear_timeline", false));
                        this.finish();
                        return;
                    }
                    case 16:
                        break;
                    default:
                        switch (requestId) {
                            case 126:
                                break;
                            case 127: {
                                this.isDirty = false;
                                final Intent intent = new Intent();
                                intent.putExtra("has_saved_online_draft", true);
                                this.setResult(RESULT_OK, intent);
                                break;
                            }
                            default:
                                return;
                        }
                        this.progressDialog.dismissLoading(this.getSupportFragmentManager());
                        this.finish();
                        return;
                }
            }
            else {
                this.loadingDialog.dismissLoading(this.getSupportFragmentManager());
                final JSONObject data = response.getBody().optJSONObject("data");
                if (data != null) {
                    // The fetched item supplies the photos, the original price for logging, and
                    // its own fee table. The form state is updated before binding, and the
                    // suggestion and category requests follow with the bound values.
                    final ExhibitScreenModel screenModel = ExhibitScreenModel.createFromItemsGetResponse(data);
                    this.binding.photoView.setStablePhotoListFromJSONArray(data.optJSONArray("photos"));
                    this.beforePrice = screenModel.price;
                    this.loadFeeCalcFrom(data.optJSONObject("sales_fee"));
                    this.updateFormState();
                    this.bindScreenModel(screenModel, false);
                    this.requestSuggestPrice();
                    this.requestCategoryInfo();
                    return;
                }
            }
            this.loadingDialog.dismissLoading(this.getSupportFragmentManager());
            // The status is read from the parameters of the request that succeeded, not from the
            // response, so it is the status that was asked for.
            this.itemStatus = JsonUtils.optString(response.getRequestParams(), "status");
            final Intent intent = new Intent();
            intent.putExtra("clear_timeline", true);
            int messageId;
            // A cancel returns the cancel flag and item name to the caller. A stop switches the
            // button to resume, and a resume switches it back to stop. Every status change then
            // finishes with clear_timeline true.
            if ("cancel".equals(this.itemStatus)) {
                messageId = R.string.exhibit_delete;
                this.binding.deleteButton.setEnabled(true);
                intent.putExtra("cancel", true);
                if (this.binding.titleInput != null) {
                    intent.putExtra("item_name", this.binding.titleInput.getText().toString());
                }
            }
            else if ("stop".equals(this.itemStatus)) {
                messageId = R.string.exhibit_stop;
                this.setSellButtonStyle();
            }
            else {
                messageId = R.string.exhibit_resume;
                this.setStopButtonStyle();
            }
            if (messageId > 0) {
                ThisApplication.from(this).showToast(messageId);
            }
            this.setResult(RESULT_OK, intent);
            this.finish();
        }
        else {
            this.progressDialog.dismissLoading(this.getSupportFragmentManager());
            final JSONObject data = response.getBody().optJSONObject("data");
            if (data != null) {
                // Missing objects in the response default their ids to 0 and the brand id to null,
                // so the tracking below still runs with partial data.
                final String itemId = data.optString("id");
                final String itemName = data.optString("name");
                final int price = JsonUtils.optInt(data, "price");
                final JSONObject itemCategory = data.optJSONObject("item_category");
                final int rootCategoryId = JsonUtils.optInt(itemCategory, "root_category_id");
                final int categoryId = JsonUtils.optInt(itemCategory, "id");
                final JSONObject itemCondition = data.optJSONObject("item_condition");
                final int conditionId = itemCondition != null ? JsonUtils.optInt(itemCondition, "id") : 0;
                final JSONObject shippingPayer = data.optJSONObject("shipping_payer");
                final int shippingPayerId = shippingPayer != null ? JsonUtils.optInt(shippingPayer, "id") : 0;
                final JSONObject shippingClass = data.optJSONObject("shipping_class");
                final int shippingClassId = shippingClass != null ? JsonUtils.optInt(shippingClass, "id") : 0;
                final JSONObject shippingMethod = data.optJSONObject("shipping_method");
                final int shippingMethodId = shippingMethod != null ? JsonUtils.optInt(shippingMethod, "id") : 0;
                final JSONObject itemBrand = data.optJSONObject("item_brand");
                final String brandId = itemBrand != null ? JsonUtils.optString(itemBrand, "id") : null;
                final JSONObject shippingDuration = data.optJSONObject("shipping_duration");
                final int shippingDurationId = shippingDuration != null ? JsonUtils.optInt(shippingDuration, "id") : 0;
                // The first-listing event is sent once per install, as tracked by the preference
                // flag set right after.
                if (!this.preferences.getBoolean("is_send_adjust_first_listing", false)) {
                    Adjust.trackEvent(new AdjustEvent("ADJUST_FIRST_LISTING_EVENT_TOKEN"));
                    this.preferences.putBoolean("is_send_adjust_first_listing", true);
                }
                final PriceFormatter formatter = PriceFormatter.create();
                // The price goes to the tracker as a decimal amount with the formatter's currency
                // code, together with the item, category and brand ids.
                AdjustTracker.trackProductEvent("ADJUST_LISTING_EVENT_TOKEN", formatter.toDecimalAmount(price), formatter.getCurrencyCode(), itemId, String.valueOf(categoryId), brandId);
                ThisApplication.trackFlag(10700);
                final ItemDetail itemDetail = new ItemDetail();
                itemDetail.price = price;
                itemDetail.rootCategoryId = rootCategoryId;
                itemDetail.conditionId = conditionId;
                itemDetail.shippingPayerId = shippingPayerId;
                itemDetail.shippingClassId = shippingClassId;
                itemDetail.shippingDurationId = shippingDurationId;
                final JSONObject buildExhibitParams = TrackingUtil.buildExhibitParams(this.exhibitProperty);
                JsonUtils.putOpt(buildExhibitParams, "item_id", itemId);
                JsonUtils.putOpt(buildExhibitParams, "category", Integer.valueOf(categoryId));
                JsonUtils.putOpt(buildExhibitParams, "condition", Integer.valueOf(itemDetail.conditionId));
                if (this.exhibitBinder.isEditable()) {
                    JsonUtils.putOpt(buildExhibitParams, "payer", Integer.valueOf(itemDetail.shippingPayerId));
                    JsonUtils.putOpt(buildExhibitParams, "class", Integer.valueOf(itemDetail.shippingClassId));
                    JsonUtils.putOpt(buildExhibitParams, "method", Integer.valueOf(shippingMethodId));
                }
                final String source = this.exhibitProperty.getName();
                if (!Strings.isBlank(source)) {
                    JsonUtils.putOpt(buildExhibitParams, "source", source);
                }
                this.binding.suggestPriceView.setSuggestPriceProperty(buildExhibitParams);
                Puree.send(LogEvent.newBuilder("sell", "sell_input_list_complete").price(price).properties(buildExhibitParams.toString()).build());
                new FacebookEventLogger(this).logCompletedListing();
                this.binding.exhibitButton.setEnabled(true);
                this.isDirty = false;
                // A completed listing drops the local draft fields and trimmed files and stores
                // the shipping choices for next time.
                ExhibitDraftPrefs.clear();
                this.trimStorage.clear();
                this.saveLastExhibit();
                final ApiCache apiCache = CacheManager.getInstance().getCache(268);
                if (apiCache != null) {
                    apiCache.deleteBySubId(null);
                }
                CommonPrefs.putBoolean("is_exhibit_complete", true);
                // When the property is enabled, the new item's id, name and price go back to the
                // caller as the result. Otherwise the top screen is started with the same extras.
                if (this.exhibitProperty.isEnabled()) {
                    final Intent intent = new Intent();
                    intent.putExtra("exhibit_property", this.exhibitProperty);
                    intent.putExtra("id", itemId);
                    intent.putExtra("name", itemName);
                    intent.putExtra("price", price);
                    this.setResult(RESULT_OK, intent);
                }
                else {
                    final Intent intent = TopActivity.createExhibitPropertyIntent(this, this.exhibitProperty);
                    intent.putExtra("id", itemId);
                    intent.putExtra("name", itemName);
                    intent.putExtra("price", price);
                    this.startActivity(intent);
                }
                this.finish();
            }
        }
    }

    @Override
    public void onFailure(final ApiFailure apiFailure) {
        final int requestId = apiFailure.getStatusCode();
        // Requests 2 and 15 fall through to the shared logging and handleApiErrors. The other ids
        // are handled one by one and return early.
        if (requestId != 2) {
            if (requestId == 6) {
                this.loadingDialog.dismissLoading(this.getSupportFragmentManager());
                this.finish();
                return;
            }
            if (requestId == 71) {
                this.loadingDialog.dismissLoading(this.getSupportFragmentManager());
                this.showBadConnectionError();
                return;
            }
            if (requestId == 118) {
                this.binding.suggestPriceView.hide(this.exhibitProperty, this.isEdit);
                return;
            }
            if (requestId == 122) {
                this.shippingFeeData = null;
                return;
            }
            switch (requestId) {
                case 15:
                    break;
                case 16:
                    this.loadingDialog.dismissLoading(this.getSupportFragmentManager());
                    // The cancel and stop/resume requests share id 16, so the status sent decides
                    // whether the delete button or the stop button is enabled again.
                    if ("cancel".equals(JsonUtils.optString(apiFailure.getRequestParams(), "status"))) {
                        this.binding.deleteButton.setEnabled(true);
                        return;
                    }
                    this.binding.stopButton.setEnabled(true);
                    return;
                case 126:
                    this.loadingDialog.dismissLoading(this.getSupportFragmentManager());
                    return;
                case 127:
                    this.progressDialog.dismissLoading(this.getSupportFragmentManager());
                    ExhibitLogger.logDraftError("sell_close_save_server_err", this.exhibitProperty, TrackingUtil.joinNames(apiFailure.getErrors()));
                    return;
                default:
                    return;
            }
        }
        final JSONObject buildExhibitParams = TrackingUtil.buildExhibitParams(this.exhibitProperty);
        JsonUtils.putOpt(buildExhibitParams, "category", this.exhibitBinder.getItemId(this.binding.categoryBinding.getRoot()));
        JsonUtils.putOpt(buildExhibitParams, "condition", this.exhibitBinder.getItemId(this.binding.conditionBinding.getRoot()));
        JsonUtils.putOpt(buildExhibitParams, "payer", this.exhibitBinder.getItemId(this.binding.shippingPayerBinding.getRoot()));
        JsonUtils.putOpt(buildExhibitParams, "method", this.exhibitBinder.getItemId(this.binding.shippingMethodBinding.getRoot()));
        JsonUtils.putOpt(buildExhibitParams, "duration", this.exhibitBinder.getItemId(this.binding.shippingDurationBinding.getRoot()));
        // The fee class id is logged only on legacy or low-end devices.
        if (ThresholdConfig.isLegacyDevice() || ThresholdConfig.isLowEndDevice()) {
            JsonUtils.putOpt(buildExhibitParams, "class", this.exhibitBinder.getItemId(this.binding.shippingFeeBinding.getRoot()));
        }
        JsonUtils.putOpt(buildExhibitParams, "listing_err", TrackingUtil.joinNames(apiFailure.getErrors()));
        this.binding.suggestPriceView.setSuggestPriceProperty(buildExhibitParams);
        String eventName;
        // An edit failure logs its own event name plus before_price, and a listing failure logs
        // the list event.
        if (requestId == 15) {
            eventName = "sell_edit_change_server_err";
            JsonUtils.putOpt(buildExhibitParams, "before_price", Integer.valueOf(this.beforePrice));
        }
        else {
            eventName = "sell_input_list_server_err";
        }
        final int price = this.exhibitBinder.getOptionCount(Integer.parseInt(this.getPriceText()));
        Puree.send(LogEvent.newBuilder("sell", eventName).price(price).properties(buildExhibitParams.toString()).build());
        this.handleApiErrors(apiFailure);
    }

    private void handleApiErrors(final ApiFailure apiFailure) {
        final int requestId = apiFailure.getStatusCode();
        // Before the errors are handled, the progress dialog is dismissed and submission
        // re-enabled, so the user can retry after any error.
        this.progressDialog.dismissLoading(this.getSupportFragmentManager());
        this.binding.exhibitButton.setEnabled(true);
        // Each error in the response is handled in order, so one failure can open more than one
        // screen. A duplicate counts only for a new listing, request 2.
        for (final ApiError apiError : apiFailure.getErrors()) {
            final String code = apiError.getCode();
            if ("ExhibitDuplicateException".equals(code) && requestId == 2) {
                this.showErrorDialog(apiError.getMessage(), true);
                // The duplicate dialog returns to the top screen, and the stored draft fields are
                // cleared so they do not refill a new form.
                ExhibitDraftPrefs.clear();
            }
            else if ("ItemCreationWarningException".equals(code)) {
                // The warning text is kept for recreation, and the warning screen returns through
                // request code 0, which resubmits with the warning ignored.
                this.warningMessage = apiError.getMessage();
                this.openWarningScreen(this.warningMessage);
            }
            else if ("ItemCreationBanException".equals(code)) {
                this.openBanScreen(apiError.getMessage());
            }
        }
    }

    public void showErrorDialog(final String message, final boolean returnToTop) {
        // Pending fragment transactions, such as the progress dialog's dismissal, are run before
        // the dialog is shown.
        this.getSupportFragmentManager().executePendingTransactions();
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // With returnToTop, the dialog cannot be dismissed by back, and OK returns to the top
        // screen. Otherwise OK just closes it.
        if (returnToTop) {
            builder.setPositiveButton(R.string.ok, (dialogInterface, which) -> this.onErrorDialogOk(dialogInterface, which));
            builder.setCancelable(false);
        }
        else {
            builder.setPositiveButton(R.string.ok, null);
            builder.setCancelable(true);
        }
        if (!Strings.isBlank(message)) {
            builder.setMessage(message);
        }
        builder.show();
    }

    private void onErrorDialogOk(final DialogInterface dialogInterface, final int which) {
        ThisApplication.from(this).returnToTop(false);
    }

    private void openWarningScreen(final String message) {
        final Intent intent = new Intent(this, ExhibitWarningActivity.class);
        intent.putExtra("edit_flag", this.isEdit);
        intent.putExtra("message", message);
        // Request code 0 has no mapping in mapRequestToViewId, so its RESULT_OK reaches case 0 in
        // onActivityResult.
        this.startActivityForResult(intent, 0);
    }

    private void openBanScreen(final String message) {
        final Intent intent = new Intent(this, ExhibitBanActivity.class);
        intent.putExtra("message", message);
        this.startActivity(intent);
    }

    private void fetchFeeCalc() {
        this.loadingDialog.showLoading(this);
        // Request 71 takes no parameters. Its success rebuilds the fee table, and failure shows
        // the bad-connection dialog.
        ApiClient.get(71, null, this);
    }

    public void refreshCategoryInfo() {
        this.requestCategoryInfo();
    }

    private boolean isFormValid() {
        // A lighter check than validateInput, used only to decide whether to ask for a suggestion.
        // Unlike validateInput, it does not trim the description first.
        if (ItemValidator.validateRequired(this.binding.titleInput.getText().toString(), R.string.vdt_item_name_no_input, "title") != null) {
            return false;
        }
        if (ItemValidator.validateRequired(this.binding.descriptionInput.getText().toString(), R.string.vdt_item_description_no_input, "description") != null) {
            return false;
        }
        if (ItemValidator.validateSelectionRequired(this.exhibitBinder.getValue(this.binding.categoryBinding.getRoot()), R.string.category, "category") != null) {
            return false;
        }
        return ItemValidator.validateSelectionRequired(this.exhibitBinder.getValue(this.binding.conditionBinding.getRoot()), R.string.item_condition, "condition") == null;
    }

    private boolean isCategoryValid() {
        return ItemValidator.validateSelectionRequired(this.exhibitBinder.getValue(this.binding.categoryBinding.getRoot()), R.string.category, "category") == null;
    }

    private void onMultiPhotosResult(final int resultCode, final Intent intent) {
        if (resultCode != RESULT_OK) {
            return;
        }
        // The picker's returned list replaces the grid's photos entirely, and the camera tags are
        // then refreshed for the new order.
        final ArrayList<String> photos = intent.getStringArrayListExtra("result_key_photos");
        this.binding.photoView.setPhotoList(photos);
        this.binding.photoView.updateCameraTags();
    }

    private void showShippingConfirm() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialogView = View.inflate(this, R.layout.dialog_shipping_confirm, null);
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.ExhibitShippingConfirmDialog_ok, (dialogInterface, which) -> this.onShippingConfirmed(dialogInterface, which));
        builder.setNegativeButton(R.string.ExhibitShippingConfirmDialog_cancel, null);
        ((CheckBox)dialogView.findViewById(com.facebook.R.id.checkbox)).setOnCheckedChangeListener((compoundButton, isChecked) -> this.onShippingConfirmChanged(compoundButton, isChecked));
        builder.show();
    }

    private void onShippingConfirmed(final DialogInterface dialogInterface, final int which) {
        this.submitListing();
    }

    private void onShippingConfirmChanged(final CompoundButton compoundButton, final boolean isChecked) {
        this.preferences.putBoolean("pref_is_shipping_confirm", !isChecked);
    }

    private boolean shouldShowTooltip() {
        // Once the dismissed flag is set, the tooltip never shows again.
        return !this.getSharedPreferences("DEFAULT_PREFS", MODE_PRIVATE).getBoolean(TOOLTIP_DISMISSED_KEY, false);
    }

    private void markTooltipDismissed() {
        // commit writes synchronously, so the refresh that follows in onTooltipClick already reads
        // the dismissed flag.
        this.getSharedPreferences("DEFAULT_PREFS", MODE_PRIVATE).edit().putBoolean(TOOLTIP_DISMISSED_KEY, true).commit();
    }

    @Override
    protected void onDestroy() {
        // Drops any keywords event still sticky so it cannot be picked up by a later form.
        EventBus.getDefault().removeStickyEvent(KeywordsEvent.class);
        super.onDestroy();
    }

    private void resetLastExhibitDefaults() {
    }

    private void resetShippingDuration() {
    }

    private void updateFormState() {
    }

    private void onModelBound(final ExhibitScreenModel exhibitScreenModel) {
    }

    // Maps a request code to the id of the row it edits; other codes are returned unchanged.
    private int mapRequestToViewId(int requestCode) {
        // For example, 302 gives R.id.item_category and 314 gives R.id.shipping_fee. Codes 0, 201
        // and 315 are returned as they are.
        if (requestCode != 314) {
            switch (requestCode) {
                case 302:
                    requestCode = R.id.item_category;
                    break;
                case 303:
                    requestCode = R.id.item_size;
                    break;
                case 304:
                    requestCode = R.id.item_brand;
                    break;
                case 305:
                    requestCode = R.id.item_state;
                    break;
                case 306:
                    requestCode = R.id.shipping_payer;
                    break;
                case 307:
                    requestCode = R.id.shipping_method;
                    break;
                case 308:
                    requestCode = R.id.shipping_from_area;
                    break;
                case 309:
                    requestCode = R.id.shipping_duration;
                    break;
                default:
                    break;
            }
        }
        else {
            requestCode = R.id.shipping_fee;
        }
        return requestCode;
    }

    @Override
    protected boolean canRequestMultiplePhoto() {
        // Lets the base picker return several photos at once, which arrive in onPickedPhotos.
        return true;
    }

    @Override
    protected void onPickedPhoto(final String photoPath) {
    }
}
