/*
 * Backs an identity-verification form through data-binding observable fields that the UI reads and
 * writes. getApiParams turns their current values into the request JSON.
 */
package com.rensafen.mercari.models;

import android.databinding.ObservableField;

import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.util.DateFormats;
import com.rensafen.mercari.util.DateOfBirthObservableField;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;

import java.io.Serializable;

import org.json.JSONObject;

public class KycVerificationModel implements Serializable {
    public final ObservableField<String> firstName = new ObservableField<>();
    public final ObservableField<String> familyName = new ObservableField<>();
    public final ObservableField<String> streetName = new ObservableField<>();
    public final ObservableField<String> buildingName = new ObservableField<>();
    public final ObservableField<String> city = new ObservableField<>();
    public final ObservableField<String> postCode = new ObservableField<>();
    public final DateOfBirthObservableField dateOfBirth = new DateOfBirthObservableField();
    /**
     * Starts false and is not final, so the whole field can be replaced as well as updated.
     */
    public ObservableField<Boolean> isVerified = new ObservableField<>(false);

    /**
     * Builds a new object on each call from the fields' current values. The birthday is formatted
     * by DateFormats.formatYmd from the date held in dateOfBirth.
     */
    public JSONObject getApiParams() {
        final JSONObject jsonObject = new JSONObject();
        JsonUtils.putOpt(jsonObject, "birthday", DateFormats.formatYmd(dateOfBirth.getDate()));
        JsonUtils.putOpt(jsonObject, "first_name", firstName.get());
        JsonUtils.putOpt(jsonObject, "family_name", familyName.get());
        JsonUtils.putOpt(jsonObject, "address1", streetName.get());
        final String buildingName = this.buildingName.get();
        // The second address line is sent only when the building name is not blank.
        if (!Strings.isBlank(buildingName)) JsonUtils.putOpt(jsonObject, "address2", buildingName);
        JsonUtils.putOpt(jsonObject, "city", city.get());
        // The postcode is split into two parts sent as zip_code1 and zip_code2, so splitPostalCode
        // must return at least two elements.
        final String[] zipCodes = PriceFormatter.create().splitPostalCode(postCode.get());
        JsonUtils.putOpt(jsonObject, "zip_code1", zipCodes[0]);
        JsonUtils.putOpt(jsonObject, "zip_code2", zipCodes[1]);
        return jsonObject;
    }
}
