/*
 * Lets the user edit a nickname, a self-introduction and a profile photo, then upload them to the
 * server. On creation it first fills the fields from locally stored preferences. It then requests
 * the server profile behind a loading dialog and overwrites the fields when it arrives. Tapping
 * the photo goes through the inherited picker, which returns one square image whose path is kept
 * and previewed. The result button validates the input and uploads it; on success the values are
 * written back to preferences and the screen finishes or goes home.
 */
package com.rensafen.mercari.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.api.Mercari;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.draft.PreferenceStore;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.log.PropertiesRegistry;
import com.rensafen.mercari.log.properties.AviaryEventProperty;
import com.rensafen.mercari.ui.RoundedImageView;
import com.rensafen.mercari.util.BitmapUtils;
import com.rensafen.mercari.util.InputValidator;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

/**
 * プロフィール設定画面
 * <p/>
 */

public class SettingProfileActivity extends PhotoHandlerActivity implements View.OnClickListener, ApiCallback {

    PreferenceStore preferences;

    private EditText nickNameInput;
    private EditText introductionInput;
    private RoundedImageView userImage;
    private LoadingDialogFragment loadingDialog;
    /**
     * Path of the photo returned by onPickedPhoto; it stays null until a photo is picked, and then
     * submitProfile sends no photo field.
     */
    private String photoPath;
    /**
     * Read from the "edit_flag" extra with a default of false; when true, a successful save
     * reports RESULT_OK to the caller.
     */
    private Boolean editFlag;
    /**
     * Set by validateInput for the first rule that fails, and shown as a toast by onClick.
     */
    private String errorMessage = "";
    /**
     * How far the introduction is over 1000 characters, updated on every edit; zero or negative
     * means it is within the limit.
     */
    private int introductionExcess = 0;
    /**
     * Kept so onDestroy can unsubscribe, which stops the profile callbacks from touching the views
     * and dialog of a destroyed activity.
     */
    private rx.Subscription profileSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must run before populateFromPreferences, which reads the injected preferences
        // field.
        ThisApplication.from(this).getAppComponent().inject(this);

        setContentView(R.layout.activity_setting_profile);
        loadingDialog = LoadingDialogFragment.newInstance();
        bindViews();
        setClickListeners();
        setupTextWatchers();
        // Cached values are shown at once; fetchProfile later replaces them with the server's
        // values.
        populateFromPreferences();
        fetchProfile();

        editFlag = getIntent().getBooleanExtra("edit_flag", false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The padding is read from resources again because its value can differ per configuration.
        int padding = getResources().getDimensionPixelSize(R.dimen.tablet_side_padding);
        findViewById(R.id.scroll).setPadding(padding, 0, padding, 0);
    }

    @Override
    protected void onDestroy() {
        if (profileSubscription != null) {
            profileSubscription.unsubscribe();
        }
        super.onDestroy();
    }


    private void setupTextWatchers() {

        nickNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 1000文字制限
        introductionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = introductionInput.length();
                // For example, 1003 characters gives 3 and 980 gives -20; validateInput rejects
                // only values above zero.
                introductionExcess = length - 1000;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void bindViews() {
        nickNameInput = (EditText) findViewById(R.id.nick_name);
        introductionInput = (EditText) findViewById(R.id.introduction);
        userImage = (RoundedImageView) findViewById(R.id.user_image);
    }

    private void setClickListeners() {
        userImage.setOnClickListener(this);
        findViewById(R.id.result_button).setOnClickListener(this);
        findViewById(R.id.user_image_edit).setOnClickListener(this);
    }

    private void populateFromPreferences() {
        String name = preferences.getString("pref_nickname");
        String introduction = preferences.getString("pref_introduction");
        nickNameInput.setText(name);
        introductionInput.setText(introduction);
    }

    private void fetchProfile() {
        loadingDialog.showLoading(this);
        // Results are moved to the main thread because both callbacks touch views and the loading
        // dialog.
        profileSubscription = new Mercari.GetProfile()
                .toObservable()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onProfileLoaded, this::onProfileError);
    }

    private void onProfileLoaded(JSONObject profile) {
        loadingDialog.dismissLoading(getSupportFragmentManager());

        // 画像読み込み & 設定
        String photoUrl = profile.optString("photo_url");
        // Only a non-blank URL is cached in preferences and loaded; otherwise the placeholder
        // image is shown.
        if (!Strings.isBlank(photoUrl)) {
            preferences.putString("pref_photo_url", photoUrl);
            userImage.setUrl(photoUrl);
        } else {
            userImage.setImageResource(R.drawable.prof_noimage);
        }
        // ニックネームを設定
        String name = JsonUtils.optString(profile, "name");
        nickNameInput.setText(name);
        // 自己紹介を設定
        String introduction = JsonUtils.optString(profile, "introduction");
        introductionInput.setText(introduction);
    }

    private void onProfileError(Throwable err) {
        loadingDialog.dismissLoading(getSupportFragmentManager());

    }

    /**
     * Decodes the picked file scaled to the square exhibit photo size, for preview only; the
     * upload uses the file at the original path.
     */
    private Bitmap decodeScaledPhoto(String path) {
        int size = getResources().getDimensionPixelSize(R.dimen.exhibit_photo_size);
        return BitmapUtils.decodeFileScaled(this, path, size, size);
    }

    @Override
    protected void onHomeSelected() {
        // Launched from outside as the task root, going back would leave the task empty, so it
        // opens home in a new task instead.
        if (this.shouldReturnHome()) {
            gotoHomeAndNewTask();
        } else {
            super.onHomeSelected();
        }
    }


    @Override
    public void onBackPressed() {
        if (this.shouldReturnHome()) {
            gotoHomeAndNewTask();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_image:
            // Both the image and its edit icon start photo editing.
            case R.id.user_image_edit:

                startPhotoEditing();
                break;
            case R.id.result_button:
                if (validateInput()) {
                    submitProfile();
                } else {
                    ThisApplication.from(this).showToast(errorMessage);
                }
                break;
        }
    }

    private void startPhotoEditing() {
        AviaryEventProperty properties = new AviaryEventProperty();
        // The class name is registered as the edit source under "photo_editing" before the picker
        // opens.
        properties.photo_edit_src = getClass().getSimpleName();

        PropertiesRegistry.register("photo_editing", properties);
        launchPhotoPicker();
    }

    @Override
    protected void onPickedPhotos(ArrayList<String> paths) {
    }

    @Override
    protected boolean canRequestMultiplePhoto() {
        return false;
    }

    @Override
    protected boolean ensureSquarePhoto() {
        // A square photo is requested so it fits the rounded profile image.
        return true;
    }

    @Override
    protected void onPickedPhoto(String path) {
        // The path is kept for submitProfile; the bitmap below is only the preview.
        photoPath = path;
        userImage.setImageBitmap(decodeScaledPhoto(this.photoPath));
    }


    @Override
    protected int getRequestMaxPhotoNumber() {
        return 0;
    }

    private boolean validateInput() {
        // The nickname is checked first, so when both rules fail only the nickname message is
        // shown.
        if (!InputValidator.isFieldNotEmpty(nickNameInput)) {
            errorMessage = getString(R.string.vdt_nickname_no_input);
            return false;
        } else if (introductionExcess > 0) {
            // The excess count is formatted into the message, e.g. 3 for a 1003-character
            // introduction.
            errorMessage = getString(R.string.vdt_introduction_over_word, introductionExcess);
            return false;
        }
        return true;
    }

    private void submitProfile() {
        loadingDialog.showLoading(this);
        JSONObject json = new JSONObject();

        String introduction = introductionInput.getText().toString();

        JsonUtils.putOpt(json, "introduction", introduction);
        JsonUtils.putOpt(json, "name", nickNameInput.getText().toString());
        // The fixed "_user_format" value "profile" is sent with every upload.
        JsonUtils.putOpt(json, "_user_format", "profile");

        if (!Strings.isBlank(photoPath)) {
            // A File object, not its contents, is put into the JSON under "photo".
            attachFile(json, "photo", photoPath);
        }
        // The status codes that onSuccess and onFailure switch on include the same 10 passed here.
        ApiClient.upload(10, json, this);
    }

    private void attachFile(JSONObject json, String key, String path) {
        JsonUtils.putOpt(json, key, new File(path));
    }

    private boolean shouldReturnHome() {
        // Is true only when the screen was launched externally and has no activity below it in the
        // task.
        return isExternalLaunch() && isTaskRoot();
    }

    @Override
    public void onSuccess(ApiSuccessResponse response) {
        int statusCode = response.getStatusCode();
        switch (statusCode) {
            // Only code 10 is handled; any other success code falls through without action.
            case 10:

                Puree.send(LogEvent.newBuilder("profile", "profile_update").build());

                // user情報をprefにセットする
                preferences.putString("pref_nickname", nickNameInput.getText().toString());
                preferences.putString("pref_introduction", introductionInput.getText().toString());

                // The nickname is trimmed for the Appboy user's first name, while the preferences
                // above store it untrimmed.
                com.appboy.Appboy.getInstance(this).getCurrentUser().setFirstName(nickNameInput.getText().toString().trim());

                loadingDialog.dismissLoading(getSupportFragmentManager());
                ThisApplication.from(this).showToast(R.string.nickname_and_introduction_changed);
                if (editFlag) {
                    setResult(Activity.RESULT_OK);
                }
                if (shouldReturnHome()) {
                    gotoHomeAndNewTask();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onFailure(ApiFailure response) {
        int statusCode = response.getStatusCode();
        switch (statusCode) {
            // Codes 9 and 10 dismiss the loading dialog; any other failure code does nothing here.
            case 9:
            case 10:
                loadingDialog.dismissLoading(getSupportFragmentManager());
                break;
        }
    }

}
