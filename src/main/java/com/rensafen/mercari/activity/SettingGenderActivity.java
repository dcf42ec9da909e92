package com.rensafen.mercari.activity;

import android.os.Bundle;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.ui.SelectGenderView;
import com.rensafen.mercari.util.JsonUtils;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

/**
 * The user's gender from the settings: read with personal_attributes/get (110), saved with
 * personal_attributes/update_gender (111).
 */
public class SettingGenderActivity extends BaseActivity implements ApiCallback {

    private SelectGenderView genderView;
    private LoadingDialogFragment loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_gender);

        loadingDialog = LoadingDialogFragment.newInstanceCancelable(false);
        genderView = (SelectGenderView) findViewById(R.id.gender_view);
        findViewById(R.id.save_button).setOnClickListener(v -> saveGender());

        if (savedInstanceState != null) {
            genderView.setGender(savedInstanceState.getString("gender"));
        } else {
            loadingDialog.showLoading(this);
            ApiClient.get(110, null, this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("gender", genderView.getSelectedGender());
    }

    private void saveGender() {
        loadingDialog.showLoading(this);
        JSONObject params = new JSONObject();
        JsonUtils.putOpt(params, "gender", genderView.getSelectedGender());
        ApiClient.post(111, params, this);
    }

    @Override
    public void onSuccess(ApiSuccessResponse response) {
        loadingDialog.dismissLoading(getSupportFragmentManager());
        JSONObject data = response.getBody().optJSONObject("data");
        switch (response.getStatusCode()) {
            case 110:
                if (data != null) {
                    genderView.setGender(JsonUtils.optString(data, "gender"));
                }
                break;
            case 111:
                ThisApplication.from(this).showToast(R.string.SettingGenderActivity_saved);
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(ApiFailure failure) {
        loadingDialog.dismissLoading(getSupportFragmentManager());
    }
}
