/*
 * Shows a warning about the listing's content. It returns RESULT_OK only when the exhibit button
 * is pressed; the back button closes without setting a result. The edit_flag extra switches that
 * button's label, and the optional message extra fills the reason text.
 */
package com.rensafen.mercari.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.rensafen.mercari.ui.ExhibitWarningView;
import com.rensafen.mercari.util.Strings;

import uk.mercariapp.mercari.R;

/**
 * 出品内容の警告画面
 */
public class ExhibitWarningActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibit_warning);
        setupViews();
    }

    /**
     * UIの設定
     */
    private void setupViews() {
        findViewById(R.id.back_button).setOnClickListener(this);

        Button btnExhibit = (Button) findViewById(R.id.exhibit_button);
        btnExhibit.setOnClickListener(this);
        boolean editFlg = getIntent().getBooleanExtra("edit_flag", false);
        if (editFlg) {
            btnExhibit.setText(R.string.exhibit_confirm_back_botton);
        }
        else {
            btnExhibit.setText(R.string.exhibit_confirm_exhibit_botton);
        }

        ExhibitWarningView warningView = findView(R.id.warning_view);
        warningView.setInfo(R.string.exhibit_include_gray_ward);

        String reasons = getIntent().getStringExtra("message");
        // When the message extra is blank, the reason text is left as the layout has it.
        if (!Strings.isBlank(reasons)) {
            warningView.setReasonMessage(reasons);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_button: {
            // No result is set, so the caller receives RESULT_CANCELED.
            finish();
        } break;
        case R.id.exhibit_button: {
            setResult(RESULT_OK);
            finish();
        } break;
        }
    }
}
