/*
 * Backs a saved-search notification form through data binding. The listener fields copy UI changes
 * into the observable fields, and addParams or getPascalProperties read them back as JSON. The
 * flags start false, while the name and frequency start empty. addParams writes "on"/"off" into
 * the caller's object and returns it, while getPascalProperties builds a separate JSON string with
 * 1/0 flags and no id or name.
 */
package com.rensafen.mercari.models;

import android.databinding.ObservableField;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.rensafen.mercari.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class SearchNotificationModel implements Serializable {

    public ObservableField<String> searchName;
    public ObservableField<Boolean> emailSendFlag;
    public ObservableField<Boolean> pushSendFlag;
    public ObservableField<Frequency> frequency ;

    public String id;

    public SearchNotificationModel() {
        searchName = new ObservableField<>();
        emailSendFlag = new ObservableField<>(false);
        pushSendFlag = new ObservableField<>(false);
        frequency = new ObservableField<>();
    }

    /**
     * Bound to a checkable view; each change overwrites the stored flag.
     */
    public CompoundButton.OnCheckedChangeListener emailFlagChange = (buttonView, isChecked) -> {
        emailSendFlag.set(isChecked);
    };

    public CompoundButton.OnCheckedChangeListener pushFlagChange = (buttonView, isChecked) -> {
        pushSendFlag.set(isChecked);

    };


    public RadioGroup.OnCheckedChangeListener frequencyChange = (group, checkedId) -> {
        // Stores whatever Frequency.findFrequencyByResId returns for the checked view ID.
        frequency.set(Frequency.findFrequencyByResId(checkedId));
    };


    public TextWatcher searchNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String temp_str = s.toString();
            // Setting the value only on a real change keeps observers from being notified when the
            // text is the same.
            if (temp_str != null && !temp_str.equals(searchName.get())) {
                searchName.set(s.toString());
            }
        }
    };

    public JSONObject addParams(final JSONObject json) {
        JsonUtils.putOpt(json, "id", id);
        JsonUtils.putOpt(json, "name", searchName.get());

        Boolean enableEmail = emailSendFlag.get();
        // A null flag is left out rather than sent as "off".
        if (enableEmail != null) {
            JsonUtils.putOpt(json, "email_send_flag", (enableEmail ? "on" : "off"));
        }

        Boolean enablePush = pushSendFlag.get();
        if (enablePush != null) {
            JsonUtils.putOpt(json, "push_send_flag", (enablePush ? "on" : "off"));
        }

        Frequency f = frequency.get();
        if(f != null){
            // The enum constant's name is sent as the value.
            JsonUtils.putOpt(json,"frequency",f.name());
        }

        return json;
    }

    public String getPascalProperties(){
        JSONObject json = new JSONObject();
        Boolean enableEmail = emailSendFlag.get();
        if (enableEmail != null){
            // These are the same flags as in addParams but written as 1 or 0, e.g. email on and
            // push off give {"email_send_flag":1,"push_send_flag":0}.
            JsonUtils.putOpt(json, "email_send_flag", enableEmail ? 1 : 0);
        }
        Boolean enablePush  = pushSendFlag.get();
        if (enablePush != null){
            JsonUtils.putOpt(json, "push_send_flag", enablePush ? 1 : 0);
        }

        Frequency f = frequency.get();
        if(f != null){
            JsonUtils.putOpt(json,"frequency",f.name());
        }

        return json.toString();
    }
}
