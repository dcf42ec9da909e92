/*
 * Shows one level of a contact-category tree built from the "contact_data" JSON passed in the
 * intent. The category code chooses the layout: a trouble code shows its guide rows, or user-type
 * rows when it has none; a resign code relabels the contact text and shows guide rows; any other
 * code shows guide rows. Rows open nested instances of this activity or guide pages, and the
 * contact text opens ContactActivity, for resign only after points and sales are loaded through
 * SalesCountLoader. Every child starts with request code 101, and an OK result from one makes this
 * screen finish with OK too, collapsing the whole chain.
 */
package com.rensafen.mercari.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensafen.mercari.api.ApiError;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.sizefilter.SalesCountLoader;
import com.rensafen.mercari.ui.DebouncedClickListener;
import com.rensafen.mercari.util.ContactCategory;
import com.rensafen.mercari.util.DialogUtil;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class ContactAboutActivity extends BaseActivity implements View.OnClickListener, SalesCountLoader.SalesCountListener {
    /**
     * Parsed from the intent in onCreate; null when the extra is not valid JSON.
     */
    private JSONObject contactData;
    /**
     * When non-null, replaces contactData as the source of extras for trouble codes in
     * openContactActivity.
     */
    private JSONObject alternateContactData;
    private String contactCode;
    private View contentLayout;
    private LinearLayout troubleLayout, guideLayout;
    private TextView contactTextView;

    /**
     * Filled by onCountsLoaded and sent to ContactActivity only for the resign code.
     */
    private int currentSales = 0, currentPoints = 0;

    /**
     * Created only in showResignRequestMode; requestResign and both count callbacks use it.
     */
    private LoadingDialogFragment loadingDialog;

    /**
     * Created at the end of onCreate with this activity as its listener, so its results arrive in
     * onCountsLoaded or onCountsFailed.
     */
    private SalesCountLoader resignRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_about);

        bindViews();
        bindContactClick();

        contactData = parseContactData();
        setTitle(JsonUtils.optString(contactData, "type"));
        contactCode = JsonUtils.optString(contactData, "code");
        // Trouble codes without a guide array fall back to the user-type rows.
        if (ContactCategory.isArisenTrouble(contactCode)) {
            JSONArray guideArray = contactData.optJSONArray("guide");
            if (guideArray != null) {
                showGuideItems(guideArray);
            } else {
                showUserTypeRows();
            }
        } else if (ContactCategory.isWantResign(contactCode)) {
            showResignRequestMode();
        } else {
            showGuideItems(contactData.optJSONArray("guide"));
        }

        resignRequest = new SalesCountLoader();
        resignRequest.setListener(this);
    }

    private void showUserTypeRows() {
        contentLayout.setVisibility(View.GONE);

        // Two index-matched arrays: display labels and the matching keys into contactData; the
        // loop is sized by the label array.
        String[] users = getResources().getStringArray(R.array.user);
        String[] userTypes = getResources().getStringArray(R.array.user_type);
        int size = users.length;

        for (int i = 0; i < size; i++) {
            troubleLayout.addView(createUserTypeRow(users[i], userTypes[i], i == size - 1));
        }
    }

    private void showResignRequestMode() {
        // Not cancelable, so the user waits until the counts load or fail.
        loadingDialog = LoadingDialogFragment.newInstanceCancelable(false);

        TextView contactTitle = (TextView) findViewById(R.id.contact_title_tv);
        contactTitle.setText(R.string.do_resign_request_caps);
        contactTextView.setText(R.string.do_resign_request);

        showGuideItems(contactData.optJSONArray("guide"));
    }

    private View createUserTypeRow(final String userStr, final String userTypeStr, boolean footer) {
        TextView row = (TextView) getLayoutInflater().inflate(R.layout.row_contact, null);
        row.setText(userStr);

        row.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, ContactAboutActivity.class);
                intent.putExtra("code", contactCode);
                intent.putExtra("type", userTypeStr);
                // The child gets the sub-object of contactData stored under this row's user-type
                // key as its own contact_data, with the same code.
                intent.putExtra("contact_data", contactData.optJSONObject(userTypeStr).toString());

                startActivityForResult(intent, 101);
            }
        });
        return row;
    }

    /**
     * Returns null when the JSON cannot be parsed instead of throwing.
     */
    private JSONObject parseContactData() {
        JSONObject contact = null;
        try {
            String contactDataString = getIntent().getStringExtra("contact_data");
            contact = new JSONObject(contactDataString);
        } catch (JSONException e) {
        }
        return contact;
    }

    private void bindViews() {
        contentLayout = findViewById(R.id.content_layout);
        troubleLayout = (LinearLayout) findViewById(R.id.trouble_layout);
        guideLayout = (LinearLayout) findViewById(R.id.guide_layout);
        contactTextView = (TextView) findViewById(R.id.contact_tv);
    }

    private void bindContactClick() {
        contactTextView.setOnClickListener(new DebouncedClickListener(this));
    }

    private void showGuideItems(JSONArray guideArray) {
        // A null array adds nothing and leaves the trouble layout visible; otherwise the trouble
        // layout is hidden and one row is added per entry.
        if (guideArray != null) {
            troubleLayout.setVisibility(View.GONE);
            int count = guideArray.length();
            for (int i = 0; i < count; i++) {
                // Each entry is cast to JSONObject, so the guide array must hold objects.
                JSONObject guideJson = (JSONObject) guideArray.opt(i);
                guideLayout.addView(createGuideRow(guideJson, i == count - 1));
            }
        }
    }

    private View createGuideRow(JSONObject guideJson, boolean footer) {
        String name = JsonUtils.optString(guideJson, "name");
        // The url is passed through Strings.prependPrefix before it is stored for the click.
        final String url = Strings.prependPrefix(JsonUtils.optString(guideJson, "url"));
        final String code = JsonUtils.optString(guideJson, "code");

        TextView row = (TextView) View.inflate(this, R.layout.row_contact, null);
        row.setText(name);

        row.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // An entry with a code opens a nested contact level; one without falls back to its
                // guide url.
                if (code != null) {
                    openNestedContact(code);
                } else {
                    gotoGuide(url);
                }
            }
        });
        return row;
    }

    //
    // Click methods
    //
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.contact_tv) {
            // Non-resign codes open ContactActivity at once; the resign code first loads points
            // and sales.
            if (!ContactCategory.isWantResign(contactCode)) {
                openContactActivity();
            } else {
                requestResign();
            }
        }
    }

    private void showErrorDialog(String errorMessage) {
        // Skips the dialog while the activity is finishing so it is not shown on a closing screen.
        if (!isFinishing()) {
            DialogUtil.showThreeButtonDialog(this, null, errorMessage, getString(R.string.ok), null, null, null);
        }
    }

    private void requestResign() {
        // Resign needs a signed-in user id; otherwise only a toast is shown and no counts are
        // requested.
        if(!Strings.isBlank(getThisApplication().getAuth().getMeId())){
            loadingDialog.showLoading(this);
            resignRequest.loadCounts();
        }else{
            getThisApplication().showToast(R.string.login_before_resign_request);
        }
    }

    private void openNestedContact(String code) {
        // A code with no matching contact makes the click do nothing.
        JSONObject contact = ContactCategory.findContactByCode(code);
        if (contact != null) {
            Intent intent = new Intent(this, ContactAboutActivity.class);
            intent.putExtra("contact_data", contact.toString());
            putButtonName(intent);
            startActivityForResult(intent, 101);
        }
    }

    private void openContactActivity() {
        Intent intent = new Intent(this, ContactActivity.class);
        // Points and sales are attached only for resign, after onCountsLoaded has filled them.
        if(ContactCategory.isWantResign(contactCode)) {
            intent.putExtra("current_points", currentPoints);
            intent.putExtra("current_sales", currentSales);
        }
        JSONObject data = contactData;
        if (ContactCategory.isArisenTrouble(contactCode) && alternateContactData != null) {
            data = alternateContactData;
        }
        putContactExtras(intent, data);
        putButtonName(intent);
        startActivityForResult(intent, 101);
    }

    private void putContactExtras(Intent intent, JSONObject contactData) {
        // Returns without adding extras if either argument is null.
        if(contactData == null || intent == null) return;

        String type = JsonUtils.optString(contactData, "type");
        String code = JsonUtils.optString(contactData, "code");
        int typeId = JsonUtils.optInt(contactData, "type_id");

        intent.putExtra("type", type);
        intent.putExtra("type_id", typeId);
        intent.putExtra("code", code);
    }

    private void putButtonName(Intent intent) {
        // The caller's button_name is forwarded to each child when it is not blank, so it travels
        // down the whole chain.
        String buttonName = getIntent().getStringExtra("button_name");
        if (!Strings.isBlank(buttonName)) {
            intent.putExtra("button_name", buttonName);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK from a child finishes this screen; a cancel or other result keeps it open for
        // another choice.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onCountsLoaded(int points, int sales) {
        // The counts are stored before openContactActivity, which reads them into the intent.
        loadingDialog.dismissLoading(getSupportFragmentManager());

        currentSales = sales;
        currentPoints = points;
        openContactActivity();
    }

    @Override
    public void onCountsFailed(ApiFailure failure)  {
        loadingDialog.dismissLoading(getSupportFragmentManager());
        // Only errors with the SelfLeaveValidationException code show a dialog, one per such
        // error; other failures only dismiss the loading dialog.
        for (ApiError apiError : failure.getErrors()) {
            String errorMsg = apiError.getMessage();
            if ("SelfLeaveValidationException".equals(apiError.getCode())) {
                showErrorDialog(errorMsg);
            }
        }
    }
}
