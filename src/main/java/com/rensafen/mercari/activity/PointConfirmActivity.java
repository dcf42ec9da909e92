/*
 * Shows the user's current point balance fetched from the API and links to the point history,
 * expiry schedule, invite page and guides. onCreate creates the loading dialog, shows it while
 * wiring the clicks, and then sends the request; onSuccess and onFailure both dismiss it. When the
 * screen was launched externally, back and home open a fresh home task instead of just closing it.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.lang.constant.GuideConstants;
import com.rensafen.mercari.util.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class PointConfirmActivity extends BaseActivity implements View.OnClickListener, ApiCallback {
    private PriceFormatter pointHelper;
    private TextView currentTotalView;
    private LoadingDialogFragment loadingDialog;

    public static Intent newIntent(Context context) {
        return new Intent(context, PointConfirmActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_confirm);

        pointHelper = PriceFormatter.create();
        // The dialog must exist before setClickListeners runs, because that method shows it.
        loadingDialog = LoadingDialogFragment.newInstance();
        bindViews();
        setClickListeners();
        requestPointTotal();
    }

    private void bindViews() {
        currentTotalView = (TextView) findViewById(R.id.current_total_tv);
    }

    private void setClickListeners() {
        // Shown here and dismissed in onSuccess or onFailure once the request started by
        // requestPointTotal completes.
        loadingDialog.showLoading(this);
        findViewById(R.id.point_history_tv).setOnClickListener(this);
        findViewById(R.id.point_expire_tv).setOnClickListener(this);
        findViewById(R.id.guide_tv).setOnClickListener(this);
        View bannerView = findViewById(R.id.iv_banner);
        bannerView.setVisibility(View.VISIBLE);
        bannerView.setOnClickListener(this);

        View giftView = findViewById(R.id.gift_code_tv);
        giftView.setOnClickListener(this);
        // The gift code row and its header are hidden even though a click listener is attached to
        // the row.
        ViewUtils.setViewsVisible(false, giftView, findViewById(R.id.gift_code_header), findViewById(R.id.gift_code_header_line));
    }

    private void requestPointTotal() {
        // This activity is passed as the ApiCallback, so the response arrives in onSuccess or
        // onFailure below.
        ApiClient.get(29, null, this);
    }

    @Override
    public void onSuccess(ApiSuccessResponse response) {
        loadingDialog.dismissLoading(getSupportFragmentManager());
        try {
            // A missing "data" object or a missing or non-integer "current_total" throws
            // JSONException, which is ignored, so the balance label keeps its layout text.
            JSONObject dataObject = response.getBody().getJSONObject("data");

            if (dataObject != null) {
                int currentTotal = dataObject.getInt("current_total");
                // The balance is shown in signed amount format.
                currentTotalView.setText(pointHelper.formatSignedAmount(currentTotal));
            }
        } catch (JSONException e) {
            //noop
        }
    }

    @Override
    public void onFailure(ApiFailure failure) {
        loadingDialog.dismissLoading(getSupportFragmentManager());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.point_history_tv:
                gotoActivity(PointHistoryActivity.class);
                break;
            case R.id.point_expire_tv:
                gotoActivity(PointExpireScheduleActivity.class);
                break;
            case R.id.iv_banner:
                startActivity(InviteWebActivity.createIntent(this,"credits"));
                break;
            case R.id.guide_tv:
                gotoGuide(GuideConstants.POINT_GUIDE);
                break;
            case R.id.gift_code_tv:
                gotoGuide(GuideConstants.GIFT_CODE_GUIDE);
                break;

        }
    }

    @Override
    protected void onHomeSelected() {
        // An externally launched screen has no app screen beneath it, so home opens a new home
        // task instead of the default behaviour.
        if (isExternalLaunch()) {
            gotoHomeAndNewTask();
        } else {
            super.onHomeSelected();
        }
    }

    @Override
    public void onBackPressed() {
        if (isExternalLaunch()) {
            gotoHomeAndNewTask();
        } else {
            super.onBackPressed();
        }
    }
}
