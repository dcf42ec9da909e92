/*
 * Tracks a listing's photos in two lists. uploadedUrls holds URLs already on the server; photoUrls
 * holds what the screen shows and edits. loadFromJson and addUrls fill both lists, while the
 * replace, append, remove and set methods change only photoUrls. The two write methods turn
 * photoUrls into "photo_N" entries of a JSONObject, with N being the 1-based position. saveState
 * and restoreState carry both lists through a View SavedState parcel.
 */
package com.rensafen.mercari.manager;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.rensafen.mercari.photo.FileCache;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 出品中の写真に関する各種操作を管掌
 *
 */
public class ExhibitPhotoManager {

    /**
     * 前回アップロード済みの画像URL
     */
    private ArrayList<String> uploadedUrls = new ArrayList<String>();
    /**
     * 画面表示用の画像URL
     */
    // Do not modify directly
    private ArrayList<String> photoUrls = new ArrayList<String>();

    /**
     * Array entries that are not objects are skipped, so list positions can differ from positions
     * in the JSON array.
     */
    public void loadFromJson(JSONArray photoJson) {
        int length = photoJson.length();
        for (int i = 0; i < length; i++) {
            JSONObject o = photoJson.optJSONObject(i);
            if (o == null) {
                continue;
            }
            String url = JsonUtils.optString(o, "url");
            uploadedUrls.add(url);
            photoUrls.add(url);
        }
    }

    public void addUrls(List<String> urls) {
        uploadedUrls.addAll(urls);
        photoUrls.addAll(urls);
    }

    /**
     * Keeps the list length; an index outside the list throws from ArrayList.
     */
    public void replaceAt(int position, String path) {
        photoUrls.remove(position);
        photoUrls.add(position, path);
    }

    public void appendUrls(ArrayList<String> urls) {
        photoUrls.addAll(urls);
    }

    public void removeAt(int position) {
        photoUrls.remove(position);
    }

    /**
     * Each element is cast to String, so a non-String element throws ClassCastException.
     */
    public void setUrls(List<Object> list) {
        photoUrls.clear();
        for (Object url : list) {
            photoUrls.add((String) url);
        }
    }

    /**
     * Returns the live list, so changes made by the caller change this manager's state.
     */
    public ArrayList<String> getUrls() {
        return photoUrls;
    }

    /**
     * put exhibited photos into JSONObject. This method always write as FilePart.
     *
     * @param object target object
     */
    public void writePhotos(JSONObject object) {
        int length = photoUrls.size();
        int i = 0;
        for (int count = 0; count < length; count++) {
            String photoKey = "photo_" + String.valueOf(++i);
            String url = photoUrls.get(count);

            if (Strings.isBlank(url))
                continue;

            if (!Strings.isHttpUrl(url)) {
                JsonUtils.putOpt(object, photoKey, new File(url));
            }
        }
    }

    /**
     * put exhibited photos into JSONObject. This method writes FilePart if available, otherwise writes String.
     *
     * @param object target object
     */
    public void writePhotosWithDefaults(JSONObject object) {
        // One slot per photo position, so photoUrls must hold at most 8 entries or the slot index
        // runs past the array.
        String[] map = new String[8];
        int count = 0;

        int length = photoUrls.size();
        for (int i = 0; i < length; i++) {
            String url = photoUrls.get(i);
            if (!Strings.isHttpUrl(url)) {
                map[i] = url;
            } else if (i == uploadedUrls.indexOf(url)) {
                map[i] = String.valueOf(i + 1);
            } else {
                map[i] = FileCache.getCachedPath(url);
            }
        }

        for (String value : map) {
            String photoKey = "photo_" + String.valueOf(++count);
            if (Strings.isBlank(value)) {
                continue;
            } else if (value.length() > 1) {
                JsonUtils.putOpt(object, photoKey, new File(value));
            } else {
                JsonUtils.putOpt(object, photoKey, value);
            }
        }
    }

    /**
     * The state shares the same list instances as this manager rather than copies.
     */
    public SavedState saveState(Parcelable parcelable) {
        SavedState ss = new SavedState(parcelable);
        ss.photoUrls = this.photoUrls;
        ss.uploadedUrls = this.uploadedUrls;
        return ss;
    }

    public Parcelable restoreState(Parcelable state) {
        // A state of another type is returned unchanged, and both lists are left as they are.
        if (!(state instanceof SavedState)) {
            return state;
        }

        SavedState ss = (SavedState) state;
        this.photoUrls = ss.photoUrls;
        this.uploadedUrls = ss.uploadedUrls;
        return ss.getSuperState();
    }

    public static class SavedState extends View.BaseSavedState {
        private ArrayList<String> uploadedUrls = new ArrayList<String>();
        private ArrayList<String> photoUrls = new ArrayList<String>();

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
            // Reads the lists in the same order that writeToParcel writes them: uploaded first,
            // then displayed.
            this.uploadedUrls = (ArrayList<String>) in.readSerializable();
            this.photoUrls = (ArrayList<String>) in.readSerializable();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeSerializable(uploadedUrls);
            out.writeSerializable(photoUrls);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
