/*
 * Lets the user report an item for a violation through the contact form that the base class
 * drives. onCreate requests the item by id, and the reply fills the item photo and title.
 * setupViews loads the violation names and type ids from a raw JSON resource into the spinner.
 * Selecting the last entry reveals a free-text field. The base class uses canSubmit,
 * getMessageBody and addExtraParams to build the report, and the reply with status 14 is logged
 * before the base handling.
 */
package com.rensafen.mercari.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.api.params.DeviceInfoHelper;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.PascalItemData;
import com.rensafen.mercari.ui.CachedImageView;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.ViewUtils;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class ItemReportActivity extends BaseContactActivity implements
        View.OnClickListener,
        AdapterView.OnItemSelectedListener,
        ApiCallback {

    private Spinner violationSpinner;
    private EditText bodyEditText;
    private TextInputLayout bodyLayout;
    /**
     * Insertion order follows the JSON resource, so spinner positions match the resource order and
     * each label maps back to its type id.
     */
    private LinkedHashMap<String, Integer> violationTypeMap;
    /**
     * True only while the last spinner entry is selected. It decides whether the free text goes
     * into the message body.
     */
    private boolean isOtherSelected;

    private String itemId;
    private PascalItemData pascalItemData;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_item);

        final Intent intent = this.getIntent();
        itemId = intent.getStringExtra("item_id");

        initSendButton();

        // Used only when the status-14 reply is logged, so it must be present for that path.
        pascalItemData = (PascalItemData) getIntent().getSerializableExtra("pascal_item_data");

    }

    /**
     * Requests item 6 with {"id": itemId}. The reply fills the image and title in onSuccess.
     */
    private void initSendButton() {
        final JSONObject parameters = new JSONObject();
        JsonUtils.putOpt(parameters, "id", itemId);
        ApiClient.get(6, parameters, this);
    }

    @Override
    protected void setupViews() {
        setTitle(R.string.report);

        violationSpinner = (Spinner) this.findView(R.id.spinner);
        bodyEditText = (EditText) this.findView(R.id.body_et);
        bodyLayout = (TextInputLayout) this.findView(R.id.body_text);

        violationTypeMap = submit();
        // Spinner labels are the map keys in resource order.
        String[] items = violationTypeMap.keySet().toArray(new String[]{});
        this.bindSpinner(violationSpinner, items);
    }

    /**
     * Entries that fail to parse are skipped after printing the stack trace. A repeated name keeps
     * its first position but takes the later type id.
     */
    private LinkedHashMap<String, Integer> submit() {
        LinkedHashMap<String, Integer> resultMap = new LinkedHashMap<>();
        JSONArray resultArray = (JSONArray) JsonUtils.readJsonResource(R.raw.contact_item_violation);
        for (int i = 0, l = resultArray.length(); i < l; i++) {
            try {
                JSONObject resultItem = (JSONObject) resultArray.get(i);
                resultMap.put(JsonUtils.optString(resultItem, "name"), JsonUtils.optInt(resultItem, "type_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultMap;
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Treats the last position as the free-text choice. With 5 entries, position 4 shows the
        // body field and positions 0 to 3 hide it.
        isOtherSelected = (parent.getCount() - 1) == position;
        ViewUtils.setViewsVisible(isOtherSelected, bodyEditText, bodyLayout);
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
    }

    @Override
    public boolean canSubmit() {
        // 違反タイプ未選択
        if (!this.contactForm.validateMatches(violationSpinner.getSelectedItem().toString(),
                this.getString(R.string.please_select),
                R.string.vdt_violation_type_not_select)) {
            return false;
        }

        return true;
    }

    @Override
    public String getMessageBody() {
        final String violationType = violationSpinner.getSelectedItem().toString();
        // The detail text is included only for the last entry. Otherwise an empty string fills
        // that part of the format.
        final String violationDetail = isOtherSelected ? bodyEditText.getText().toString() : "";
        return this.getString(R.string.format_item_report_body, violationType, violationDetail);
    }

    @Override
    public void addExtraParams(final JSONObject parameter) {
        JsonUtils.putOpt(parameter, "item_id", itemId);
        final String type = (String) violationSpinner.getSelectedItem();
        // The type id is looked up by the selected label. A label missing from the map yields
        // null.
        JsonUtils.putOpt(parameter, "type_id", violationTypeMap.get(type));

        DeviceInfoHelper.addDeviceInfo(parameter);
    }

    @Override
    public void onSuccess(final ApiSuccessResponse response) {

        int statusCode = response.getStatusCode();
        switch (statusCode) {
            case 6:
                JSONObject body = response.getBody().optJSONObject("data");
                // With no data nothing is shown. The first photo URL is used, or null when there
                // are no photos.
                if (body == null) {
                    return;
                }
                JSONArray images = body.optJSONArray("photos");
                String url = images != null ? images.optString(0) : null;

                CachedImageView itemImageView = (CachedImageView) this.findViewById(R.id.item_image);
                TextView itemTitleView = (TextView) this.findViewById(R.id.item_title);

                itemImageView.setUrlForced(url, true);
                itemTitleView.setText(JsonUtils.optString(body, "name"));
                break;
            case 14:
                // Logs the flag tap with the item price before the base class handles the reply.
                JSONObject data = new JSONObject();
                pascalItemData.putPascalEventItem(data);
                Puree.send(LogEvent.newBuilder("item", "item_flag_tap")
                        .setProp(data.toString())
                        .setValue(pascalItemData.getItemDetail().price)
                        .build());
                super.onSuccess(response);
                break;
            default:
                super.onSuccess(response);
        }



    }

    @Override
    protected int getCompleteMessageRes() {
        return R.string.item_report_message;
    }

    @Override
    protected int getCompleteDetailRes() {
        return R.string.item_report_detail;
    }

    @Override
    protected int getButtonTextRes() {
        return R.string.goto_item;
    }
}
