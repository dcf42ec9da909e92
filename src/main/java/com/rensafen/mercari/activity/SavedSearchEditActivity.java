/*
 * Edits a saved search's name, email and push flags and notification frequency, then saves them
 * through the API. onCreate builds a SearchNotificationModel from the SearchKeys extra, or from
 * the state written by onSaveInstanceState, and binds it to the layout so the views edit it in
 * place. A click checks that the name is not blank, combines the search's save parameters with the
 * model's fields and sends the request. Success finishes the screen, while failure only removes
 * the loading dialog.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.binding.AbstractSearchNotificationBinding;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.models.Frequency;
import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.models.SearchNotificationModel;
import com.rensafen.mercari.util.Strings;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

/**
 * <p>保存済み検索編集画面</p>
 */
public class SavedSearchEditActivity extends BaseActivity
        implements View.OnClickListener, ApiCallback {

    /**
     * DataBinding
     */
    private AbstractSearchNotificationBinding binding;

    /**
     * 検索条件モデル
     */
    private SearchNotificationModel searchModel;

    /**
     * ProgressDialog
     */
    private LoadingDialogFragment loadingDialog;

    /**
     * {@link SavedSearchEditActivity}のIntentを生成する
     * @param context コンテキスト
     * @param searchKeys 検索条件を表すパラメータ
     * @return {@link SavedSearchEditActivity}のIntent
     */
    public static Intent createIntent(Context context, SearchKeys searchKeys){
        Intent intent = new Intent(context, SavedSearchEditActivity.class);
        // SearchKeys travels as a Serializable extra; onCreate and onClick both read it back under
        // this key.
        intent.putExtra("search_keys", searchKeys);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding inflates the layout and provides the model and click-listener setters used
        // at the end of onCreate.
        this.binding = (AbstractSearchNotificationBinding) DataBindingUtil.setContentView(this, R.layout.activity_saved_search_edit);
        this.loadingDialog = LoadingDialogFragment.newInstance();

        SearchKeys searchKeys = (SearchKeys) this.getIntent().getSerializableExtra("search_keys");

        this.searchModel = new SearchNotificationModel();

        // A fresh start seeds the model from the extra, while a recreated activity restores the
        // user's edits, so unsaved changes survive a configuration change.
        if (savedInstanceState == null) {
            searchModel.id = searchKeys.id;
            String name = searchKeys.name;
            // A blank name falls back to the title derived from the search keys.
            if (Strings.isBlank(name)) {
                name = searchKeys.getTitle(this);
            }
            searchModel.searchName.set(name);
            // A flag is true only for the exact string "on"; any other value, or null, gives
            // false.
            searchModel.emailSendFlag.set("on".equals(searchKeys.email_send_flag));
            searchModel.pushSendFlag.set("on".equals(searchKeys.push_send_flag));
            Frequency frequency = Frequency.findFrequencyByName(searchKeys.frequency);
            searchModel.frequency.set(frequency);
        } else {
            // These keys must match the ones written in onSaveInstanceState.
            searchModel.id = savedInstanceState.getString("id");
            searchModel.searchName.set(savedInstanceState.getString("search_name"));
            searchModel.emailSendFlag.set(savedInstanceState.getBoolean("email_send_flag"));
            searchModel.pushSendFlag.set(savedInstanceState.getBoolean("push_send_flag"));
            searchModel.frequency.set((Frequency) savedInstanceState.getSerializable("frequency"));
        }

        this.binding.setNotification(searchModel);
        this.binding.setClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each model field is saved under the key that onCreate reads when the activity is
        // recreated.
        outState.putString("id", searchModel.id);
        outState.putString("search_name", searchModel.searchName.get());
        outState.putBoolean("email_send_flag", searchModel.emailSendFlag.get());
        outState.putBoolean("push_send_flag", searchModel.pushSendFlag.get());
        outState.putSerializable("frequency", searchModel.frequency.get());
    }

    @Override
    public void onClick(final View view) {
        // Every bound click lands here; a blank name is rejected with a toast, and no request is
        // sent.
        if (Strings.isBlank(searchModel.searchName.get())) {
            ThisApplication.from(this).showToast(R.string.SavedSearchEditActivity_no_input);
        } else {
            // API呼び出し
            SearchKeys searchKeys = (SearchKeys) this.getIntent().getSerializableExtra("search_keys");
            // The intent's SearchKeys supply the base save parameters, which are then passed to
            // addParams along with the model's edited values.
            JSONObject params = searchKeys.getSaveParameter();
            searchModel.addParams(params);
            this.loadingDialog.showLoading(this);
            ApiClient.request(129, params, this);
        }
    }

    @Override
    public void onSuccess(final ApiSuccessResponse response) {
        this.loadingDialog.dismissLoading(this.getSupportFragmentManager());
        this.finish();
    }

    @Override
    public void onFailure(final ApiFailure apiFailure) {
        // A failure leaves the screen open with the edits intact, so the user can try again.
        this.loadingDialog.dismissLoading(this.getSupportFragmentManager());
    }
}
