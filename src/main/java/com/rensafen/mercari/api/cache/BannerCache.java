/*
 * Caches banner data as JSON files under banners in the app files directory, optionally in a
 * subdirectory. storeBanners writes each banner's resources to its own file. It then merges the
 * positions from relative_position_meta with the supported banners named in banner_meta and writes
 * the result as the meta file. parseFixedPositions, buildBannerList and mergePositions form that
 * pipeline, and getDirectory is shared by every read and write.
 */
package com.rensafen.mercari.api.cache;

import com.rensafen.mercari.util.CacheDirs;
import com.rensafen.mercari.util.CollectionUtils;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.StorageUtil;
import com.rensafen.mercari.util.Strings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * バナー情報のキャッシュ
 */
@Deprecated
public class BannerCache {
    private String subdir;
    /**
     * コンストラクタ
     */
    public BannerCache() {

    }

    public BannerCache(String subdir) {
        this.subdir = subdir;
    }

    /**
     * バナー情報をキャッシュに保存する
     */
    public boolean storeBanners(JSONObject json) {
        // Expects json to carry banners, relative_position_meta and banner_meta, which are used
        // without null checks. banMap records each banner's type by id for buildBannerList.
        JSONArray banners = json.optJSONArray("banners");
        int len = banners.length();
        HashMap<String, String> banMap = new HashMap<String, String>();
        int count = 0;
        for (int i = 0; i < len; i++) {
            JSONObject banner = banners.optJSONObject(i);
            String id = banner.optString("id");
            banMap.put(id, banner.optString("type"));
            JSONArray resources = banner.optJSONArray("resources");
            if (saveResources(id, resources)) {
                count++;
            }
        }

        // True only when every banner's resources were written.
        boolean status = len == count;
        JSONObject relativePositionMeta = json.optJSONObject("relative_position_meta");
        ArrayList<Integer> posList = parseFixedPositions(relativePositionMeta);

        JSONObject bannerMeta = json.optJSONObject("banner_meta");
        ArrayList<JSONObject> bannerList = buildBannerList(bannerMeta, banMap);

        JSONArray mergedList = mergePositions(posList, bannerList);

        // When there is neither a loop position nor a loop banner, an entry with relative -1 is
        // appended after the merged positions.
        if(relativePositionMeta.optInt("loop") <= 0 && Strings.isBlank(bannerMeta.optString("loop"))){
            JSONObject p1 = new JSONObject();
            JsonUtils.putOpt(p1, "relative", -1);
            mergedList.put(p1);
        }
        if (!saveMeta(mergedList)) {
            status = false;
        }
        return status;

    }

    /**
     * Collects the fixed positions plus the loop position and keeps only positive values, so fixed
     * [3,0,7] with loop 10 gives [3,7,10]. When the fixed array exists, the loop is put into the
     * input object's own array, so the input grows too.
     */
    public ArrayList<Integer> parseFixedPositions(JSONObject relativePositionMeta) {
        JSONArray posList = relativePositionMeta.optJSONArray("fixed");
        if (posList == null) {
            posList = new JSONArray();
        }
        int loop = relativePositionMeta.optInt("loop");
        if (loop > 0) {
            posList.put(loop);
        }

        ArrayList<Integer> list = new ArrayList<Integer>();
        for (int i = 0, m = posList.length(); i < m; i++) {
            int p = posList.optInt(i);
            if (p <= 0) {
                continue;
            }
            list.add(p);
        }

        return list;
    }

    /**
     * Turns banner_meta's fixed ids plus the loop id into {id, type} objects, dropping ids whose
     * type in banMap is missing or unsupported. When a fixed array exists, the loop id is appended
     * to that array inside the input.
     */
    public ArrayList<JSONObject> buildBannerList(JSONObject bannerMeta, HashMap<String, String> banMap) {
        JSONArray fixedBannerList = bannerMeta.optJSONArray("fixed");
        if(fixedBannerList == null){
            fixedBannerList = new JSONArray();
        }
        String loopBannerId = bannerMeta.optString("loop");
        if (!Strings.isBlank(loopBannerId)) {
            fixedBannerList.put(loopBannerId);
        }

        int len = fixedBannerList.length();
        ArrayList<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < len; i++) {
            String bannerId = fixedBannerList.optString(i);
            String meta = banMap.get(bannerId);
            if (!isSupportedType(meta)) {
                continue;
            }
            JSONObject json = new JSONObject();
            JsonUtils.putOpt(json, "id", bannerId);
            JsonUtils.putOpt(json, "type", meta);

            list.add(json);
        }

        return list;
    }


    /**
     * ベナー掲載位置リストと、バナーリストをマージする
     */
    public JSONArray mergePositions(ArrayList<Integer> posList, ArrayList<JSONObject> bannerList) {
        if (CollectionUtils.isEmpty(posList)
                || CollectionUtils.isEmpty(bannerList)) {
            // どちらかが空
            return new JSONArray();
        }
        // Pairs banners with positions by index up to the longer list, repeating the last item of
        // the shorter one. Banners [A] with positions [3,7,10] give A at 3 plus copies of A at 7
        // and 10. Banners [A,B,C] with positions [5] put all three at 5. Banners within range are
        // the list's own objects, which gain the relative field.
        final int posLen = posList.size();
        final int banLen = bannerList.size();
        int len = Math.max(posLen, banLen);

        JSONArray dest = new JSONArray();
        for (int i = 0; i < len; i++) {
            JSONObject banner;
            try {
                banner = bannerList.get(i);
            } catch (IndexOutOfBoundsException e) {
                // A copy, so each extra entry keeps its own relative value instead of overwriting
                // the shared last banner.
                banner = JsonUtils.copyJson(bannerList.get(banLen - 1));
            }

            try {
                JsonUtils.putOpt(banner, "relative", posList.get(i));
            } catch (IndexOutOfBoundsException e) {
                JsonUtils.putOpt(banner, "relative", posList.get(posLen - 1));
            }

            dest.put(banner);
        }

        return dest;
    }

    public boolean isSupportedType(String type) {
        if (Strings.isBlank(type)) {
            return false;
        }
        switch (type) {
            case "keyword":
            case "related_keyword":
            case "image":
                return true;
            default:
                return false;
        }
    }


    /**
     * リソースをキャッシュに保存する
     */
    public boolean saveResources(String bannerId, JSONArray resources) {
        // Writes resources to banner_<id>; returns false when the directory can't be made or the
        // write throws IOException.
        try {
            File dir = getDirectory();
            if (dir != null) {
                String name = String.format("banner_%s", bannerId);
                StorageUtil.writeJsonArray(dir, name, resources);
                return true;
            }
        } catch (IOException e) {
        }

        return false;
    }

    /**
     * キャッシュからリソースを読み込む
     */
    public JSONArray loadResources(String bannerId) {
        return readFile(String.format("banner_%s", bannerId));
    }

    /**
     * Cleared by every saveMeta call, whether the write succeeded or not.
     */
    private JSONArray meta;

    /**
     * バナーメタ情報をキャッシュに保存する
     */
    public boolean saveMeta(JSONArray metaList) {
        boolean status = false;
        try {
            File dir = getDirectory();
            if (dir != null) {
                StorageUtil.writeJsonArray(dir, "meta", metaList);
                status = true;
            }
        } catch (IOException e) {
        }

        meta = null;
        return status;
    }

    private JSONArray readFile(String filename) {
        File dir = getDirectory();
        if (dir != null) {
            return StorageUtil.readJsonArray(dir, filename);
        }
        return null;
    }

    /**
     * Resolves banners, or banners/subdir when subdir is not blank, creating it if needed. It
     * returns null when creation fails, which callers turn into a failed save or a null read.
     */
    private File getDirectory() {
        File dir = new File(CacheDirs.getFilesDir(), "banners");
        if (!Strings.isBlank(subdir)) {
            dir = new File(dir, subdir);
        }
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }
        return dir;
    }

}
