/*
 * Keeps server-supplied master data, named JSON objects or arrays, as one file per name in a
 * "masters" folder under the app files directory, with weakly held in-memory copies, and mirrors
 * four of them into SQLite tables. refreshMasters asks the API for changes since the stored
 * "last_requested" timestamp. The response comes either inline or through a file path, and
 * saveMasters writes each entry to its file and rebuilds the matching table. When the folder is
 * missing, the stored schema version differs or readJsonFile throws a RuntimeException, the folder
 * is wiped and reseeded from the bundled assets JSON. Readers such as getMasterObject, the Config
 * getters and the category and brand lookups all go through getMaster, and most methods are
 * synchronized on the class.
 */
package com.rensafen.mercari.data;

import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.support.v4.app.FragmentManager;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.activity.BaseActivity;
import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.api.cache.TabCache;
import com.rensafen.mercari.dialog.FetchLoadingDialogFragment;
import com.rensafen.mercari.helper.DateFormatter;
import com.rensafen.mercari.lang.BackgroundHandler;
import com.rensafen.mercari.lang.Logger;
import com.rensafen.mercari.models.LookupItem;
import com.rensafen.mercari.models.master.MasterConfig;
import com.rensafen.mercari.util.CacheDirs;
import com.rensafen.mercari.util.CommonPrefs;
import com.rensafen.mercari.util.DeviceInfo;
import com.rensafen.mercari.util.FileIo;
import com.rensafen.mercari.util.GsonUtils;
import com.rensafen.mercari.util.JsonMapper;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.MasterPrefs;
import com.rensafen.mercari.util.Strings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MasterCache {

    /**
     * Compared with "masters_version" in CommonPrefs by refreshMasters. A mismatch wipes the
     * stored masters and reseeds them from assets, so raising this number makes every install
     * discard its files once.
     */
    private static final int MASTERS_VERSION = 43;

    /**
     * Maps a master name to its parsed JSON. Values are weak, so the garbage collector may drop a
     * large master, and getMaster then parses the file again. The map is created lazily on the
     * first getMaster call.
     */
    private static HashMap<String, WeakReference<Object>> memoryCache;

    static void saveResponse(JSONObject json) {
        saveMasters(json);
    }

    /**
     * Returns the parsed master for a name: a live cached referent wins, and otherwise
     * readMasterFile is called and its result cached. A null read is not cached, so the next call
     * tries the file again. Callers use getMasterObject or getMasterArray to enforce the JSON
     * type.
     */
    public synchronized static Object getMaster(String type) {
        if (memoryCache == null) {
            memoryCache = new HashMap<>();
        }
        WeakReference<Object> weakReference = memoryCache.get(type);
        Object result = null;
        if (weakReference != null) {
            // The referent may already have been collected; a null here falls through to a file
            // read.
            result = weakReference.get();
            if (result != null) {
                return result;
            }
        }
        result = readMasterFile(type);
        if (result != null) {
            memoryCache.put(type, new WeakReference<Object>(result));
        }
        return result;
    }

    /**
     * Drops only the in-memory references; files and SQLite tables are untouched.
     */
    public synchronized static void clearMemoryCache() {
        if (memoryCache != null) {
            memoryCache.clear();
        }
    }

    /**
     * Reads IV_POINT from Config. Example: "12" gives 12, a blank or absent value gives -1, and
     * "x" throws a RuntimeException instead of returning a default.
     */
    public synchronized static int getIvPoint() {
        JSONObject config = MasterCache.getMasterObject("Config");
        String point = JsonUtils.optString(config, "IV_POINT");
        if (Strings.isBlank(point)) return -1;
        try {
            return Integer.parseInt(point);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("parse error");
        }
    }

    /**
     * Throws when the master is missing or is an array, so callers never receive null from here.
     */
    public synchronized static JSONObject getMasterObject(String type) {
        Object o = getMaster(type);
        if (!(o instanceof JSONObject)) throw new RuntimeException("can't get JSONObject for master " + type);
        return (JSONObject) o;
    }

    public synchronized static JSONArray getMasterArray(String type) {
        Object o = getMaster(type);
        if (!(o instanceof JSONArray)) throw new RuntimeException("can't get JSONArray for master " + type);
        return (JSONArray) o;
    }


    /**
     * The version check runs first so that a stale store is wiped and reseeded before any
     * incremental request. With forceRefresh the work runs on BackgroundHandler behind a loading
     * dialog; otherwise it runs on the calling thread. Either way the tab cache refresh and the
     * dismiss broadcast follow the request.
     */
    public synchronized static void refreshMasters(boolean forceRefresh) {
        if (CommonPrefs.getInt("masters_version") != MASTERS_VERSION) {
            clearMasters();
            CommonPrefs.edit().putInt("masters_version", MASTERS_VERSION).commit();
        }
        if (forceRefresh) {
            final FetchLoadingDialogFragment dialog = FetchLoadingDialogFragment.newInstance();
            // Requires the current activity to be a BaseActivity; any other type makes this cast
            // throw.
            final FragmentManager fm = ((BaseActivity) ThisApplication.getInstance().getCurrentActivity())
                    .getSupportFragmentManager();
            dialog.showLoading(fm);
            BackgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        requestMasters();
                        TabCache.refreshIfMissing(false);
                        ThisApplication.getInstance().sendBroadcastAsync("broadcast_dialog_dismiss");
                    } finally {
                        ThisApplication.getInstance().postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.hideLoading(fm);
                            }
                        });
                    }
                }
            });
        } else {
            requestMasters();
            TabCache.refreshIfMissing(false);
            ThisApplication.getInstance().sendBroadcastAsync("broadcast_dialog_dismiss");
        }
    }

    // Masters are due once the last request is older than the latest 15:00 JST.
    public synchronized static boolean isRefreshDue() {
        // The stored value is in seconds, taken from meta.requested, and is converted here to
        // milliseconds. A value of 0 means no request time is recorded.
        long millis = MasterPrefs.getLong("last_requested") * 1000L;
        if (millis == 0) return true;

        Calendar then = Calendar.getInstance();
        then.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        then.setTimeInMillis(millis);

        Calendar now = Calendar.getInstance();
        now.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        // Before 15:00 the most recent cutoff is yesterday's. Example: at 10:00 JST on day D the
        // cutoff is D-1 15:00, so a request made at D-1 16:00 is not due. At 15:30 on D the cutoff
        // becomes D 15:00 and the same request is due.
        if (now.get(Calendar.HOUR_OF_DAY) < 15) {
            now.add(Calendar.DAY_OF_MONTH, -1);
        }
        now.set(Calendar.HOUR_OF_DAY, 15);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);

        return now.after(then);
    }

    /**
     * Calling getMasterFolder first seeds a missing folder from assets, and that seed sets
     * last_requested, so "since" reflects the seeded data. A successful body either names a
     * file_path to load from disk or carries the masters inline. Failures are only logged, and
     * last_requested stays unchanged, so the next call asks for the same range.
     */
    private synchronized static void requestMasters() {
        getMasterFolder();
        long lastRequestedValue = MasterPrefs.getLong("last_requested");
        JSONObject json = new JSONObject();
        JsonUtils.putOpt(json, "since", Long.valueOf(lastRequestedValue));
        // Paired with the dismiss broadcast that refreshMasters sends after this method returns.
        ThisApplication.getInstance().sendBroadcastAsync("broadcast_dialog_show");
        ApiClient.get(25, json, new ApiCallback() {
            @Override
            public void onSuccess(ApiSuccessResponse response) {
                JSONObject data = response.getBody();
                Logger.debug("Debug", " ======= saveMasterFromRemote");
                String filePath = data.optString("file_path");
                if (!Strings.isBlank(filePath)) {
                    loadMasterFile(filePath);
                } else {
                    Logger.debug("Debug", " ======= saveMasterFromData");
                    saveResponse(data);
                }
            }

            @Override
            public void onFailure(ApiFailure failure) {
                Logger.errorLog("Debug", " ======= loadMasterFromRemote Error");
            }
        }, false);

    }

    /**
     * Parses a JSON envelope from a file on disk, saves it and then deletes the file. If opening
     * or parsing fails, the error is only logged and the file is kept.
     */
    private synchronized static void loadMasterFile(String filePath) {
        InputStream inputStream = null;
        try {
            File file = new File(filePath);
            inputStream = new FileInputStream(file);
            saveMasters(JsonUtils.readJsonObject(inputStream));
            // saveMasters catches per-master failures itself, so the file is removed even when
            // some masters were not saved.
            file.delete();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Logger.debug("Debug", "file load error");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    // Ignore.
                }
            }
        }
    }

    /**
     * Once this is removed, later reads no longer see the old request time, so the next request
     * does not continue from it.
     */
    private synchronized static void clearLastRequested() {
        MasterPrefs.remove("last_requested");
    }


    /**
     * Records meta.requested first, which requires a "meta" object in the envelope. It then writes
     * each entry under "data" to a file named by its key, and for four names rebuilds the matching
     * table. On the first entry that fails, last_requested is cleared and the loop stops. Entries
     * already written stay on disk.
     */
    private synchronized static void saveMasters(JSONObject json) {
        MasterPrefs.setLong("last_requested", json.optJSONObject("meta").optLong("requested", 0L));
        JSONObject data = json.optJSONObject("data");
        // An envelope whose "data" is absent or an empty object still updates last_requested.
        if (data == null)
            return;

        JSONArray masters = data.names();
        if (masters == null)
            return;

        File folder = getMasterFolder();
        if (Logger.isLoggable("Debug")) {
            Logger.debug("Debug", " ===  save master data ===  ");
            Logger.verbose("Dialog__", "length : " + String.valueOf(masters.length()));
        }
        for (int i = 0, N = masters.length(); i < N; i++) {

            String name = masters.optString(i);
            if (Logger.isLoggable("Debug")) {
                Logger.debug("Debug", "save master name = " + name);
            }
            try {
                Object opt = data.opt(name);
                // The file is written before the table, so a table failure still leaves the new
                // file. The casts assume each of these masters has the JSON shape its saver
                // expects; a mismatch is caught below as an Exception.
                writeMasterFile(name, opt, folder);
                if ("ItemBrandGroups".equals(name)) {
                    saveItemBrandGroups((JSONObject) opt);
                } else if ("ItemBrands".equals(name)) {
                    saveItemBrands((JSONArray) opt);
                } else if ("Categories".equals(name)) {
                    saveCategories((JSONArray) opt);
                } else if ("HelpCenterFaqs".equals(name)) {
                    saveHelpCenterFaqs((JSONArray) opt);
                }
            } catch (OutOfMemoryError e) {
                // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to
                // clear last_requested and stop the loop.
                Logger.error("Cache", "OutOfMemoryError can't save master " + name + " to file ", e);
                clearLastRequested();
                break;
            } catch (Exception e) {
                Logger.error("Cache", "can't save master " + name + " to file ", e);
                clearLastRequested();
                break;
            }
        }

    }

    /**
     * Replaces item_brand_groups with one row per brand, taking group key, brand initial, id, name
     * and sub_name; the second column is bound as NULL. Example: {"5": [{"brand_initial": "A",
     * "brands": [{"id": "1", "name": "Ab"}]}]} inserts ("5", NULL, "A", "1", "Ab", ""), because
     * optString gives "" for the missing sub_name.
     */
    private synchronized static void saveItemBrandGroups(JSONObject obj) {
        SQLiteDatabase db = DatabaseManager.getWritableDatabase();
        db.execSQL("delete from item_brand_groups");
        SQLiteStatement stmt = db.compileStatement("insert into item_brand_groups values(?, NULL, ?, ?, ?, ?);");
        JSONArray keys = obj.names();
        // Unlike saveCategories and saveHelpCenterFaqs, the delete above is issued before
        // beginTransaction. The inserts share one transaction, and both endTransaction and the
        // statement close run in finally.
        DatabaseManager.beginTransaction();
        try {
            for (int k = 0, KL = keys.length(); k < KL; k++) {
                String key = keys.optString(k);
                JSONArray array = obj.optJSONArray(key);
                for (int i = 0, N = array.length(); i < N; i++) {
                    JSONObject o = array.optJSONObject(i);
                    String initial = o.optString("brand_initial");
                    JSONArray brands = o.optJSONArray("brands");
                    for (int j = 0, NJ = brands.length(); j < NJ; j++) {
                        stmt.bindString(1, key);
                        stmt.bindString(2, initial);
                        JSONObject brand = brands.optJSONObject(j);
                        stmt.bindString(3, brand.optString("id"));
                        stmt.bindString(4, brand.optString("name"));
                        stmt.bindString(5, brand.optString("sub_name"));
                        stmt.execute();
                    }
                }
            }
            DatabaseManager.setTransactionSuccessful();
        } finally {
            DatabaseManager.endTransaction();
            stmt.close();
        }
    }

    /**
     * Replaces item_brands with one row per brand across all initial groups. The id column is
     * bound as NULL, and brand_initial comes from the enclosing group. Each group must carry a
     * "brands" array.
     */
    private synchronized static void saveItemBrands(JSONArray array) {
        SQLiteDatabase db = DatabaseManager.getWritableDatabase();
        db.execSQL("delete from item_brands");
        SQLiteStatement stmt = db.compileStatement("insert into item_brands(id,brand_id,name,sub_name,brand_initial) values(NULL,?, ?, ?, ?);");
        DatabaseManager.beginTransaction();
        try {
            for (int i = 0, N = array.length(); i < N; i++) {
                JSONObject obj = array.optJSONObject(i);
                String initial = obj.optString("brand_initial");
                JSONArray brands = obj.optJSONArray("brands");
                for (int j = 0, NJ = brands.length(); j < NJ; j++) {
                    JSONObject brand = brands.optJSONObject(j);
                    stmt.bindString(1, brand.optString("id"));
                    stmt.bindString(2, brand.optString("name"));
                    stmt.bindString(3, brand.optString("sub_name"));
                    stmt.bindString(4, initial);
                    stmt.execute();
                }
            }
            DatabaseManager.setTransactionSuccessful();
        } finally {
            DatabaseManager.endTransaction();
            stmt.close();
        }
    }

    /**
     * Flattens a category tree of up to three levels into item_categories and inserts only nodes
     * without "child". A node with children is replaced by them. Example: root A > B > {C, D} plus
     * a childless root E inserts C, D and E. Nodes below the third level are never visited.
     */
    private synchronized static void saveCategories(JSONArray array) {
        SQLiteDatabase db = DatabaseManager.getWritableDatabase();
        SQLiteStatement stmt = db.compileStatement("insert into item_categories(category_id,name,parent_category_id,parent_category_name,root_category_id,root_category_name,size_group_id,brand_group_id,display_order) values(?, ?, ?, ?, ?, ?, ?, ?, ?);");
        DatabaseManager.beginTransaction();
        db.execSQL("delete from item_categories");
        try {
            for (int i = 0, N = array.length(); i < N; i++) {
                JSONObject parent = array.optJSONObject(i);
                JSONArray children1 = parent.optJSONArray("child");
                if (children1 == null) {
                    bindCategory(stmt, parent);
                    continue;
                }
                for (int j = 0, NJ = children1.length(); j < NJ; j++) {
                    JSONObject child1 = children1.optJSONObject(j);
                    JSONArray children2 = child1.optJSONArray("child");
                    if (children2 == null) {
                        bindCategory(stmt, child1);
                        continue;
                    }
                    for (int k = 0, NK = children2.length(); k < NK; k++) {
                        JSONObject child2 = children2.optJSONObject(k);
                        bindCategory(stmt, child2);
                    }
                }
            }
            DatabaseManager.setTransactionSuccessful();
        } finally {
            DatabaseManager.endTransaction();
            stmt.close();
        }
    }

    /**
     * Binds every column as text, numeric ids and display_order included. A missing key binds the
     * "" that optString returns, not NULL.
     */
    private static void bindCategory(SQLiteStatement stmt, JSONObject category) {
        stmt.bindString(1, category.optString("id"));
        stmt.bindString(2, category.optString("name"));
        stmt.bindString(3, category.optString("parent_category_id"));
        stmt.bindString(4, category.optString("parent_category_name"));
        stmt.bindString(5, category.optString("root_category_id"));
        stmt.bindString(6, category.optString("root_category_name"));
        stmt.bindString(7, category.optString("size_group_id"));
        stmt.bindString(8, category.optString("brand_group_id"));
        stmt.bindString(9, category.optString("display_order"));
        stmt.execute();
    }

    /**
     * Replaces helpcenter_faqs with one row per entry and stores the "contents" array as its JSON
     * text. An entry without that array gets NULL in that column, not an empty string.
     */
    private synchronized static void saveHelpCenterFaqs(JSONArray array) {
        SQLiteDatabase db = DatabaseManager.getWritableDatabase();
        SQLiteStatement stmt = db.compileStatement("INSERT INTO helpcenter_faqs(id,name,icon_url,contents) values(?,?,?,?);");
        DatabaseManager.beginTransaction();
        db.execSQL("delete from helpcenter_faqs");
        try {
            for (int i = 0, N = array.length(); i < N; i++) {
                JSONObject obj = array.optJSONObject(i);
                stmt.bindString(1, obj.optString("id"));
                stmt.bindString(2, obj.optString("name"));
                stmt.bindString(3, obj.optString("icon_url"));
                JSONArray contentsArray = obj.optJSONArray("contents");
                if (contentsArray != null) {
                    stmt.bindString(4, contentsArray.toString());
                } else {
                    stmt.bindNull(4);
                }
                stmt.execute();
            }
            DatabaseManager.setTransactionSuccessful();
        } finally {
            DatabaseManager.endTransaction();
            stmt.close();
        }
    }

    /**
     * Seeds the store from data/masters.json in the app assets through the same saveMasters path,
     * so last_requested afterwards comes from that file's meta. It needs a current activity for
     * its resources. Any failure is logged and not rethrown.
     */
    private synchronized static void loadMastersFromAssets() {
        AssetManager assetManager = ThisApplication.getInstance().getCurrentActivity().getResources().getAssets();
        Logger.debug("Debug", " ======= initMasterFromLocalFile");

        InputStream inputStream = null;
        try {
            inputStream = assetManager.open("data/masters.json");
            saveMasters(JsonUtils.readJsonObject(inputStream));
        } catch (Exception e) {
            Logger.wtfWithThrowable("Database", "can't create master from local file.", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    // Ignore.
                }
            }
        }

    }

    /**
     * Forgets last_requested, deletes and recreates the masters folder, then reseeds from assets,
     * which sets last_requested again from the bundled meta. Tables are rebuilt only for those of
     * the four names that the bundled file contains.
     */
    public synchronized static void clearMasters() {
        if (Logger.isLoggable("Debug")) {
            Logger.debug("Debug", "======  clear masters");
        }
        clearLastRequested();

        File folder = new File(CacheDirs.getFilesDir(), "masters");
        if (folder.exists()) {
            deleteRecursively(folder);
        }
        // Recreating the folder before seeding keeps getMasterFolder, which saveMasters calls,
        // from finding it missing and starting a second, nested seed.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        loadMastersFromAssets();
    }

    /**
     * Depth-first: children are removed before their directory, because File.delete fails on a
     * non-empty directory.
     */
    private synchronized static void deleteRecursively(File file) {
        if (!file.exists())
            return;
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteRecursively(child);
            }
            file.delete();
        } else if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * Creates the folder before seeding, so the getMasterFolder call inside saveMasters finds it
     * and does not recurse. The folder is seeded only when it was missing.
     */
    private synchronized static File getMasterFolder() {
        File folder = new File(CacheDirs.getFilesDir(), "masters");
        if (Logger.isLoggable("Debug")) {
            Logger.debug("Debug", "master folder  " + folder.getAbsolutePath() + " exists:" + folder.exists());
        }
        if (!folder.exists()) {
            folder.mkdirs();
            loadMastersFromAssets();
        }
        return folder;
    }

    /**
     * A RuntimeException from readJsonFile triggers a full clearMasters reseed and one retry. On
     * that retry an IOException gives null and a RuntimeException propagates to the caller. An
     * IOException on the first read returns null without any reset.
     */
    private synchronized static Object readMasterFile(String name) {
        File folder = getMasterFolder();
        File file = new File(folder, name);
        try {
            return JsonUtils.readJsonFile(file);
        } catch (RuntimeException e) {
            clearMasters();
            try {
                return JsonUtils.readJsonFile(file);
            } catch (IOException e2) {
                return null;
            }
        } catch (IOException e) {
            Logger.debug("Cache", "can't create master data " + name);
            return null;
        }
    }

    /**
     * Writes the master's JSON text as the whole file, replacing any earlier content. The name
     * comes from the response payload, so it is resolved canonically and rejected if the file
     * would land outside the folder, e.g. "../prefs". getBytes uses the platform default charset,
     * which is UTF-8 on Android.
     */
    private synchronized static void writeMasterFile(String name, Object obj, File folder) throws IOException {
        File file = new File(folder, name);
        if (!isInsideFolder(folder, file)) {
            throw new IOException("invalid master name " + name);
        }
        FileOutputStream outputStream = new FileOutputStream(file);
        try {
            InputStream inputStream = new ByteArrayInputStream(obj.toString().getBytes());
            FileIo.copyStream(inputStream, outputStream);
        } finally {
            outputStream.close();
        }
    }

    /**
     * The appended separator keeps a sibling with the same prefix out. With folder /f/masters,
     * /f/masters2/x fails and /f/masters/x passes. The folder itself also fails, since its
     * canonical path lacks the trailing separator.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Shows the dialog only when the installed version code is below ANDROID_VERSION and at most
     * once per 24 hours. shouldShowUpdateDialog records the time before the message is checked, so
     * a blank ANDROID_UPDATE_MESSAGE still uses up that day's window.
     */
    public synchronized static void notifyIfUpdateNeeded() {
        Logger.debug("Debug", "=== checkAppVersion");

        if (!MasterCache.isUpdateAvailable()) {
            return;
        }
        if (MasterCache.shouldShowUpdateDialog()) {
            JSONObject config = MasterCache.getMasterObject("Config");
            String message = JsonUtils.optString(config, "ANDROID_UPDATE_MESSAGE");
            if (!Strings.isBlank(message)) {
                ThisApplication.getInstance().showUpdateDialog(message);
            }
        }
    }

    /**
     * Returns the Config value as text, without parsing or validation.
     */
    public synchronized static String getSoyoMethodId() {
        Logger.debug("Debug", "=== getSoyoMethodId");
        JSONObject config = MasterCache.getMasterObject("Config");
        return JsonUtils.optString(config, "SOYO_SHIPPING_METHOD_ID");
    }

    /**
     * A blank ANDROID_VERSION makes getLatestVersion return 0, so no update is reported. A
     * non-numeric value throws.
     */
    public synchronized static boolean isUpdateAvailable() {
        int currentVersion = DeviceInfo.getVersionCode();
        int latestVersion = MasterCache.getLatestVersion();
        if (Logger.isLoggable("Debug")) {
            Logger.debug("Debug", "currentVersion:" + currentVersion + " latestVersion:" + latestVersion);
        }
        return currentVersion < latestVersion;
    }

    /**
     * Returns true at most once per 24 hours and stores the current time when it does, so each
     * true result changes state. Example: last shown at T, a call at T+23h returns false, and a
     * call at T+25h returns true and moves the stamp to T+25h. The int product 86,400,000 fits
     * without overflow.
     */
    public synchronized static boolean shouldShowUpdateDialog() {
        long TIME_ONE_DAY = 24 * 60 * 60 * 1000;
        long now = DateFormatter.now();
        long lastChecked = CommonPrefs.getLong("last_show_update_dialog");
        if (Logger.isLoggable("Debug")) {
            Logger.debug("Debug", "time:" + now + " lastChecked:" + lastChecked);
        }
        if (now > lastChecked + TIME_ONE_DAY) {
            CommonPrefs.putLong("last_show_update_dialog", now);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Blank yields 0; a non-numeric value throws RuntimeException after printing the parse error.
     */
    public synchronized static int getLatestVersion() {
        JSONObject config = MasterCache.getMasterObject("Config");
        String version = JsonUtils.optString(config, "ANDROID_VERSION");
        if (Strings.isBlank(version)) return 0;
        try {
            return Integer.parseInt(version);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("parse error");
        }
    }

    /**
     * Returns the first ShippingPayers entry whose code is "seller", mapped to a LookupItem, or
     * null if there is none. Entries that are not JSON objects are skipped after their stack trace
     * is printed.
     */
    public synchronized static LookupItem getSellerShippingPayer() {
        JSONArray masterArray = MasterCache.getMasterArray("ShippingPayers");
        for (int i = 0, N = masterArray.length(); i < N; i++) {
            try {
                JSONObject json = masterArray.getJSONObject(i);
                if ("seller".equals(JsonUtils.optString(json, "code"))) {
                    return (LookupItem) JsonMapper.fromJson(json, LookupItem.class);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Converts Config by serializing it to text and parsing that with Gson, so the result is a new
     * MasterConfig object.
     */
    public synchronized static MasterConfig getConfig() {
        JSONObject config = MasterCache.getMasterObject("Config");
        if (config == null) return null;
        return GsonUtils.fromJson(config.toString(), MasterConfig.class);
    }

    /**
     * Linear search on numeric id; returns null when nothing matches. optInt reads a missing id as
     * 0, so groupId 0 matches such an entry.
     */
    public static JSONObject getItemSizeGroup(int groupId) {
        JSONArray sizeGroups = getMasterArray("ItemSizeGroups");
        for (int i = 0, N = sizeGroups.length(); i < N; i++) {
            JSONObject group = sizeGroups.optJSONObject(i);
            if (groupId == group.optInt("id")) {
                return group;
            }
        }
        return null;
    }

    /**
     * Collects distinct size group ids in first-seen order. A top category contributes
     * Integer.MIN_VALUE, a middle category the ids of its direct children, and any other category
     * its own size_group_id. Non-integer or unknown ids are ignored. Example: a leaf with group 3
     * plus a middle category whose children have 3 and 5 give [3, 5].
     */
    public static List<Integer> getSizeGroupIds(String... categoryIds) {
        JSONArray categories = getMasterArray("Categories");
        List<JSONObject> categoryList = new ArrayList<>();
        for (String categoryId : categoryIds) {
            try {
                JSONObject category = findCategory(categories, Integer.parseInt(categoryId));
                if (category != null) {
                    if (isTopCategory(category)) {
                        // Writes the marker into the category object held by the array from
                        // getMasterArray, not into a separate object.
                        JsonUtils.putOpt(category, "size_group_id", Integer.valueOf(Integer.MIN_VALUE));
                        categoryList.add(category);
                    } else if (isMiddleCategory(category)) {
                        List<JSONObject> children = JsonUtils.toJsonObjectList(category.optJSONArray("child"));
                        categoryList.addAll(children);
                    } else {
                        categoryList.add(category);
                    }
                }
            } catch (NumberFormatException e) {
                // Ignore.
            }
        }
        List<Integer> sizeGroupIds = new ArrayList<>();
        for (int i = 0, N = categoryList.size(); i < N; i++) {
            JSONObject category = categoryList.get(i);
            int sizeGroupId = category.optInt("size_group_id");
            // Boxed Integers are compared with equals, so repeated ids collapse to their first
            // position.
            if (!sizeGroupIds.contains(sizeGroupId)) {
                sizeGroupIds.add(sizeGroupId);
            }
        }
        return sizeGroupIds;
    }

    /**
     * Depth-first search that checks a node's children before the node itself and matches on
     * numeric id. Returns the first match, or null.
     */
    private static JSONObject findCategory(JSONArray categories, int categoryId) {
        for (int i = 0, N = categories.length(); i < N; i++) {
            JSONObject category = categories.optJSONObject(i);
            if (category.has("child")) {
                JSONObject result = findCategory(category.optJSONArray("child"), categoryId);
                if (result != null) {
                    return result;
                }
            }
            if (category.optInt("id") == categoryId) {
                return category;
            }
        }
        return null;
    }

    /**
     * Returns the top-level entry whose subtree contains the target, or whose own id matches it.
     * Example: for A(1) > B(2) > C(3), target 3 returns A, not B.
     */
    public static JSONObject findRootCategory(JSONArray parent1Array, int targetParent2Id) {
        for (int i = 0, N = parent1Array.length(); i < N; i++) {
            JSONObject parent1 = parent1Array.optJSONObject(i);
            if (parent1.has("child")) {
                JSONObject targetParent2 = findCategory(parent1.optJSONArray("child"), targetParent2Id);
                if (targetParent2 != null) {
                    return parent1;
                }
            }
            if (parent1.optInt("id") == targetParent2Id) {
                return parent1;
            }
        }
        return null;
    }

    /**
     * Classifies by which id keys are present, not by their values.
     */
    private static boolean isTopCategory(JSONObject category) {
        return !category.has("root_category_id")
                && !category.has("parent_category_id");
    }

    /**
     * A root id without a parent id marks the second level. getSizeGroupIds treats anything with a
     * parent id as a leaf.
     */
    private static boolean isMiddleCategory(JSONObject category) {
        return  category.has("root_category_id")
                && !category.has("parent_category_id");
    }

    /**
     * The id is compared as text against each node's "id", so "12" matches id 12 but " 12" does
     * not.
     */
    public static String getCategoryName(String subCategoryId) {
        JSONArray categories = getMasterArray("Categories");
        return JsonUtils.optString(findCategoryById(categories, subCategoryId), "name");
    }

    /**
     * Pre-order, unlike findCategory: a node is checked before its children, so the shallower
     * match in a branch wins.
     */
    private static JSONObject findCategoryById(JSONArray categories, String id) {
        for (int i = 0, N = categories.length(); i < N; i++) {
            JSONObject category = categories.optJSONObject(i);
            if (id.equals(category.optString("id"))) {
                return category;
            }
            if (category.has("child")) {
                JSONObject foundObject = findCategoryById(category.optJSONArray("child"), id);
                if (foundObject != null) {
                    return foundObject;
                }
            }
        }

        return null;
    }

    /**
     * Scans each initial group's brands and returns the name of the first numeric id match, or
     * null. It reads the ItemBrands master through getMasterArray, not the item_brands table.
     */
    public static String getBrandName(int brandId) {
        JSONArray array = getMasterArray("ItemBrands");
        for (int i = 0, N = array.length(); i < N; i++) {
            JSONObject obj = array.optJSONObject(i);
            JSONArray brands = obj.optJSONArray("brands");
            for (int j = 0, NJ = brands.length(); j < NJ; j++) {
                JSONObject brand = brands.optJSONObject(j);
                if (brandId == brand.optInt("id")) {
                    return brand.optString("name");
                }
            }
        }
        return null;
    }

}
