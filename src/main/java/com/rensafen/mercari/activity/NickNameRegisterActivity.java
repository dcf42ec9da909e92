/*
 * Base screen for finishing sign-up with nickname, email, gender and profile photo; subclasses
 * supply the prefilled photo URL, the onRegister hook and the submit step. onCreate injects
 * dependencies, binds views, fills them from intent extras, starts loading the remote photo and
 * then calls onRegister. The photo path is set from three places: the remote image once loaded, a
 * picked photo, or the view's bitmap saved on demand. getPhotoPath picks among them when a
 * subclass submits. Subclasses send data through sendRequest with this activity as the
 * StateListener, whose onShow and onHide toggle the loading dialog.
 */
package com.rensafen.mercari.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.abtest.core.AbTestManager;
import com.abtest.core.AbTestVariant;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.UrlLinkMovementMethod;
import com.rensafen.mercari.di.module.PickerModule;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.abtest.ExperimentLogger;
import com.rensafen.mercari.helper.AutoFillHelper;
import com.rensafen.mercari.lang.ErrorReporter;
import com.rensafen.mercari.lang.constant.GuideConstants;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.log.PropertiesRegistry;
import com.rensafen.mercari.log.properties.AviaryEventProperty;
import com.rensafen.mercari.log.properties.LogProperty;
import com.rensafen.mercari.log.properties.RegisterProperty;
import com.rensafen.mercari.photo.CacheStorage;
import com.rensafen.mercari.photo.FileCache;
import com.rensafen.mercari.ui.CachedImageView;
import com.rensafen.mercari.ui.EditTextWithAutoFillCallback;
import com.rensafen.mercari.ui.SelectGenderView;
import com.rensafen.mercari.util.BitmapUtils;
import com.rensafen.mercari.util.DialogUtil;
import com.rensafen.mercari.util.DisplayUtils;
import com.rensafen.mercari.util.StateListener;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.ViewUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.inject.Inject;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public abstract class NickNameRegisterActivity extends PhotoHandlerActivity implements View.OnClickListener,
        StateListener {

    protected EditTextWithAutoFillCallback nickNameView;
    protected EditTextWithAutoFillCallback emailView;
    protected EditText invitationIdView;
    protected Button registerButton;
    protected CachedImageView photoView;
    protected LoadingDialogFragment loadingDialog;
    /**
     * Cached file path of the remote profile image after it is cropped and saved; it is also kept
     * across recreation.
     */
    protected String photoPath;
    @Inject
    CacheStorage photoStorage;
    /**
     * Path chosen in the photo picker; getPhotoPath prefers it over photoPath.
     */
    private String pickedPhotoPath;
    /**
     * String resource set by validateInput for the toast shown when validation fails.
     */
    private int errorMessageId;
    protected SelectGenderView genderView;
    private View genderTitleView;
    /**
     * Starts as an empty subscription so onDestroy can unsubscribe even if a subclass never
     * assigns one.
     */
    protected rx.Subscription subscription = rx.subscriptions.Subscriptions.empty();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection runs before any view code so photoStorage is set by the time a photo is saved.
        ThisApplication.from(this)
                .getAppComponent()
                .plus(new PickerModule(this))
                .inject(this);

        setContentView(R.layout.activity_nick_name_register);

        loadingDialog = LoadingDialogFragment.newInstanceCancelable(false);

        // The views must be bound before fillFromExtras and loadProfileImage write to them.
        bindViews();
        fillFromExtras();
        loadProfileImage();
        // Subclass hook, called after the views are filled from extras.
        onRegister();

        if (savedInstanceState != null) {
            // Restored after loadProfileImage has only registered its listener, so a later load
            // can still overwrite this path.
            photoPath = savedInstanceState.getString("photo_paths");
        }

        ViewUtils.setViewsVisible(
                true,
                new View[]{
                        genderTitleView,
                        genderView
                }
        );

        AbTestManager.runTest("muk-4479-android-registration-tweaks",
                new ExperimentLogger() {

                    @Override
                    public void run(AbTestVariant abTestVariant) {
                        super.run(abTestVariant);
                        // In every variation except index 2, the keyboard is kept open and the
                        // cursor is moved to the end of the prefilled email.
                        if (abTestVariant.getVariationIndex() != 2) {
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                            Editable editable = emailView.getText();
                            if (editable != null) {
                                emailView.setSelection(editable.length());
                            }
                        }
                    }
                });

        // 자동 완성
        getLifecycle().addObserver(new AutoFillHelper(this, new AutoFillHelper.AutoFillHelperCallback() {

            @Override
            public void autoFillInputShown(View v) {
                // Only the nickname and email fields produce an event; any other view leaves
                // builder null and nothing is sent.
                int id = v.getId();
                LogEvent.Builder builder = null;
                switch (id) {
                    case R.id.nick_name:
                        builder = LogEvent.newBuilder("reg", "reg_username_hint_display");
                        break;
                    case R.id.email:
                        builder = LogEvent.newBuilder("reg", "reg_email_hint_display");
                        break;
                }
                if (builder != null) {
                    // The registered "reg" properties, when present, are attached as JSON to the
                    // event.
                    RegisterProperty property = (RegisterProperty) PropertiesRegistry.get("reg");
                    if (property != null) {
                        builder.setProp(LogProperty.toJsonString(property));
                    }
                    Puree.send(builder.buildAndTrack());
                }
            }

            @Override
            public void autoFillInputSelected(View v) {
                // Same mapping as above, but for the select events instead of the display events.
                int id = v.getId();
                LogEvent.Builder builder = null;
                switch (id) {
                    case R.id.nick_name:
                        builder = LogEvent.newBuilder("reg", "reg_username_hint_select");
                        break;
                    case R.id.email:
                        builder = LogEvent.newBuilder("reg", "reg_email_hint_select");
                        break;
                }
                if (builder != null) {
                    RegisterProperty property = (RegisterProperty) PropertiesRegistry.get("reg");
                    if (property != null) {
                        builder.setProp(LogProperty.toJsonString(property));
                    }
                    Puree.send(builder.buildAndTrack());
                }
            }
        }, emailView, nickNameView));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending work a subclass stored in subscription once the screen is gone.
        subscription.unsubscribe();
    }

    private void bindViews() {
        nickNameView = findView(R.id.nick_name);
        emailView = findView(R.id.email);
        invitationIdView = findView(R.id.invitation_id_et);
        registerButton = findView(R.id.register_button);
        genderTitleView = findView(R.id.gender_title);
        genderView = findView(R.id.gender_view);

        photoView = findView(R.id.user_image);
        // Shows the placeholder image until a remote or picked photo replaces it.
        photoView.setScaleType(ImageView.ScaleType.FIT_XY);
        photoView.setImageResource(R.drawable.prof_noimage);
        photoView.setOnClickListener(this);

        registerButton.setOnClickListener(this);

        UrlLinkMovementMethod movementMethod = new UrlLinkMovementMethod();
        // Link clicks in the agreement text open the agreement page in WebActivity, whatever URI
        // was tapped.
        movementMethod.setUrlClickListener(this::onAgreementLinkClick);
        TextView textView = findView(R.id.agree_tv);
        CharSequence text = Strings.fromHtml(getString(R.string.start_rule_agreement));
        textView.setText(text);
        textView.setMovementMethod(movementMethod);

        int circleFillColor = getResources().getColor(R.color.white_background);
        // The mask bitmap is 80dp square, built with the white background color.
        int halfImageSizePx = DisplayUtils.dpToPx(80f);
        Bitmap circle = BitmapUtils.createCircleMaskBitmap(halfImageSizePx, halfImageSizePx, circleFillColor);
        ImageView circleImage = findView(R.id.circle);

        //noinspection ConstantConditions
        circleImage.setImageBitmap(circle);
    }

    private void onAgreementLinkClick(TextView textView, Uri uri) {
        startActivity(WebActivity.createIntent(this, GuideConstants.AGREEMENT_URL));
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stored with putSerializable and read back with getString under the same "photo_paths"
        // key in onCreate.
        savedInstanceState.putSerializable("photo_paths", photoPath);
        savedInstanceState.putString("gender", genderView.getSelectedGender());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate, so the saved gender overrides the one set from the intent
        // extras.
        super.onRestoreInstanceState(savedInstanceState);
        String gender = savedInstanceState.getString("gender");
        genderView.setGender(gender);
    }

    private void loadProfileImage() {
        String photoUrl = getPhotoUrl();

        // With no URL from the subclass, the placeholder stays and photoPath stays null until a
        // photo is picked.
        if (photoUrl != null) {
            photoView.setUrl(photoUrl);
            photoView.setOnShowListener(bitmap -> onPhotoLoaded(bitmap));
        }
    }

    private void onPhotoLoaded(Bitmap bitmap) {
        // A failed load leaves the placeholder and photoPath unchanged.
        if (bitmap == null) {
            return;
        }

        Bitmap square = BitmapUtils.cropToSquare(bitmap);
        photoView.setImageBitmap(square);
        try {
            // Saved under the "register_photo" name in photoStorage; on IOException photoPath
            // keeps its earlier value.
            File file = FileCache.saveBitmap(square, photoStorage, "register_photo");
            photoPath = file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void startPhotoEdit() {
        // Records the simple name of the concrete class as the photo edit source before the picker
        // opens.
        AviaryEventProperty property = new AviaryEventProperty();
        property.photo_edit_src = getClass().getSimpleName();
        PropertiesRegistry.register("photo_editing", property);
        launchPhotoPicker();
    }

    @Override
    protected boolean canRequestMultiplePhoto() {
        // canRequestMultiplePhoto returns false; onPickedPhotos below is empty, so multi-photo
        // results are ignored.
        return false;
    }

    @Override
    protected boolean ensureSquarePhoto() {
        return true;
    }

    @Override
    protected int getRequestMaxPhotoNumber() {
        return 0;
    }

    @Override
    protected void onPickedPhotos(ArrayList<String> selectPhotoPaths) {
    }

    @Override
    protected void onPickedPhoto(String path) {
        // Stored so getPhotoPath prefers it; the view shows a copy scaled to exhibit_photo_size.
        pickedPhotoPath = path;
        Bitmap bitmap = loadBitmap(pickedPhotoPath);
        photoView.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.register_button) {
            // validateInput sets errorMessageId on failure, and the toast below reads it.
            if (validateInput()) {
                submitRegistration();
            } else {
                ThisApplication.getInstance().showToast(errorMessageId);
            }
        } else if (id == R.id.user_image) {
            startPhotoEdit();
        }
    }

    public abstract void onRegister();

    private Bitmap loadBitmap(String photoPath) {
        Resources resources = getResources();
        // The same pixel size is used for width and height as the scaling target.
        int targetSize = resources.getDimensionPixelSize(R.dimen.exhibit_photo_size);
        return BitmapUtils.decodeFileScaled(this, photoPath, targetSize, targetSize);
    }

    private void fillFromExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            final String nickName = bundle.getString("nick_name");
            final String email = bundle.getString("email");
            // A missing extra gives null, which is passed on to setText and setGender.
            nickNameView.setText(nickName, TextView.BufferType.NORMAL);
            emailView.setText(email, TextView.BufferType.NORMAL);

            String gender = bundle.getString("gender");
            genderView.setGender(gender);
        }
    }

    private boolean validateInput() {
        String email = emailView.getText().toString();
        // Email is checked first, so if both fields are blank only the email message is shown.
        if (Strings.isBlank(email)) {
            errorMessageId = R.string.vdt_email_no_input;
            return false;
        }

        String nickName = nickNameView.getText().toString();
        if (Strings.isBlank(nickName)) {
            errorMessageId = R.string.vdt_nickname_no_input;
            return false;
        }

        return true;
    }

    private void onBackConfirmed(DialogInterface dialog, int which) {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens a yes/no dialog, and only a yes finishes the screen; every key returns false
        // and super is not called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DialogUtil.showYesNoDialog(this,
                    getResources().getString(R.string.back_alert_exhibit),
                    (dialog, which) -> onBackConfirmed(dialog, which));
        }
        return false;
    }

    protected String getPhotoPath() {
        // Returned unchanged when saving the view's bitmap throws an IOException.
        String path = new String();
        // Precedence: the picked photo, then the saved remote photo, then the bitmap the view is
        // showing.
        if (pickedPhotoPath != null) {
            path = pickedPhotoPath;
        } else if (photoPath != null) {
            path = photoPath;
        } else {
            Bitmap bitmap = photoView.getBitmap();
            // With no bitmap, the report names the activity plus any Facebook or Google photo URL
            // from the extras, and null is returned instead of a path.
            if (bitmap == null) {
                // 만일, 비트맵이 대체값이라면 비정상적인 것..
                String error = "Activity: " + getClass().getSimpleName() + "\n";

                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    if (!Strings.isBlank(bundle.getString("facebook_id"))) {
                        error += "facebook url: " + bundle.getString("facebook_photo_url");
                    }

                    String googleProfileUrl = bundle.getString("image_url");
                    if (!Strings.isBlank(googleProfileUrl)) {
                        error += "google url: " + googleProfileUrl;
                    }
                }
                ErrorReporter.reportError(error);
                return null;
            }
            try {
                // Cropped and saved under the same "register_photo" name as the remote photo, so
                // it writes to the same cache name.
                Bitmap croppedBitmap = BitmapUtils.cropToSquare(bitmap);
                File file = FileCache.saveBitmap(croppedBitmap, photoStorage, "register_photo");
                path = file.getPath();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    abstract String getPhotoUrl();

    abstract void submitRegistration();

    /**
     * The auth component gets the params, this activity as its StateListener, and the callback.
     */
    protected void sendRequest(JSONObject params, rx.functions.Action0 callback) {
        getThisApplication().getAuth().storeRegisteredUser(params, this, callback);
    }

    protected void trackAdjustEvent(JSONObject response, String tkUrl) {
        // Both arguments are ignored; a fixed event token is tracked on every call.
        Adjust.trackEvent(new AdjustEvent("ADJUST_EVENT_TOKEN"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 16 returns RESULT_OK to this screen's caller and closes it; other codes
        // only go to the superclass.
        if (requestCode == 16) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onShow() {
        loadingDialog.showLoading(this);
    }

    @Override
    public void onHide() {
        loadingDialog.dismissLoading(getSupportFragmentManager());
    }

}
