/*
 * Reads JSON from files, streams and raw resources, and offers null-tolerant accessors,
 * conversions between JSON and collections or ContentValues, and recursive URL encoding of string
 * values. All readers funnel into readJson, which loads the whole stream as text and returns the
 * first parsed value. The typed readers then reject the wrong kind of value. The opt and put
 * helpers treat a null JSONObject as empty, returning the default or doing nothing.
 */
package com.rensafen.mercari.util;

import android.content.ContentValues;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.lang.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * JSONに関するユーティリティクラスです。<br>
 * 主にJsonObjectからnon-null, non-emptyプロパティを取得するメソッドや入出力に関するメソッドを提供します。
 */
public abstract class JsonUtils {
  /**
   * JSONファイルを読み込み, Jsonとして解析したオブジェクトを返す
   *
   * @param file 読み込みファイル
   * @return Json形式
   * @throws IOException
   * @see JSONTokener#nextValue()
   */
  @NonNull
  public static Object readJsonFile(File file) throws IOException {
    // The stream is opened before the try, so a missing file throws the IOException directly, and
    // the finally block closes the stream on success and on failure.
    final FileInputStream in = new FileInputStream(file);
    try {
      return readJson(in);
    } catch (Exception e) {
      Logger.wtfWithThrowable("Common", "can't read " + file.getAbsolutePath() + " to json.", e);
      throw new RuntimeException(e);
    } finally {
      in.close();
    }
  }

  public static Object readJson(InputStream in) throws IOException, JSONException {
    final String jsonString = FileIo.readToString(in);
    // nextValue returns the first value of any JSON kind (object, array, string, number, boolean
    // or JSONObject.NULL), and empty input throws JSONException.
    return new JSONTokener(jsonString).nextValue();
  }

  /**
   * {@link InputStream}からJsonとして解析してオブジェクトを返す
   * @param in {@link InputStream}
   * @return Json形式のファイルをオブジェクトして読み込んだ{@link JSONObject}, 不正な場合は{@link JSONException}を投げる
   */
  public static JSONObject readJsonObject(InputStream in) throws IOException, JSONException {
    final Object object = readJson(in);
    if (!(object instanceof JSONObject)) {
      // The message shows the stream object's toString, not its contents.
      Logger.wtf("Common", "can't parse " + in + " to json object");
      throw new JSONException("can't parse " + in + " to json object");
    }
    return (JSONObject) object;
  }

  public static Object readJsonResource(int id) {
    // A missing resource id fails here, before the try; any failure while reading is wrapped in a
    // RuntimeException.
    final InputStream in = ThisApplication.getInstance().getResources().openRawResource(id);
    try {
      return readJson(in);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public static JSONArray readJsonArrayResource(int id) {
    final Object json = readJsonResource(id);
    // A top-level object or scalar is rejected with a message-less RuntimeException after logging.
    if (!(json instanceof JSONArray)) {
      Logger.wtf("Common", "can't parse " + id + " to json object");
      throw new RuntimeException();
    }
    return (JSONArray) json;
  }

  /**
   * 指定されたキーの値の文字列表現を返します。<br>
   * 値が存在しないか、nullの場合、あるいはpのがnullの場合はnullを返します。
   *
   * @param p プロパティ集合
   * @param key プロパティのキー
   * @return プロパティの文字列表現
   * @see #optStringOrDefault(JSONObject, String, String)
   */
  public static String optString(JSONObject p, String key) {
    return optStringOrDefault(p, key, null);
  }

  /**
   * 指定されたキーの値の文字列表現を返します。<br>
   * 値が存在しないか、nullの場合、あるいはpのがnullの場合はdefaultを返します。
   *
   * @param p プロパティ集合
   * @param key プロパティのキー
   * @param defaultValue 値が存在しない場合の既定値
   * @return プロパティの文字列表現
   */
  public static String optStringOrDefault(JSONObject p, String key,
                                          String defaultValue) {
    if (p == null) {
      return defaultValue;
    }
    Object value = p.opt(key);
    // opt gives null for a missing key and JSONObject.NULL for an explicit null; both yield the
    // default, and any other value becomes text, e.g. the number 12 gives "12" and a nested object
    // gives its JSON.
    if (value == null || JSONObject.NULL.equals(value)) {
      return defaultValue;
    }
    return value.toString();
  }

  public static int optInt(JSONObject p, String key) {
    return optIntOrDefault(p, key, 0);
  }

  public static int optIntOrDefault(JSONObject p, String key,
                                    int defaultValue) {
    if (p == null) {
      return defaultValue;
    }
    // optInt converts numbers and numeric strings, e.g. 3.9 gives 3 and "7" gives 7; anything else
    // gives the default.
    return p.optInt(key, defaultValue);
  }

  /**
   * 指定されたキーの値の boolean 表現を返します。<br>
   * 値が存在しないか、変換できない場合は false を返します。
   *
   * @param p プロパティ
   * @param key プロパティ名
   * @return プロパティの boolean 表現
   * @see #optBooleanOrDefault(JSONObject, String, boolean)
   */
  public static boolean optBoolean(JSONObject p, String key) {
    return optBooleanOrDefault(p, key, false);
  }

  /**
   * 指定されたキーの値の boolean 表現を返します。<br>
   * 値が存在しないか、変換できない場合は default を返します。
   *
   * @param p プロパティ
   * @param key プロパティ名
   * @param defaultValue 既定値
   * @return プロパティの boolean 表現
   */
  public static boolean optBooleanOrDefault(JSONObject p, String key,
                                            boolean defaultValue) {
    if (p == null) {
      return defaultValue;
    }
    // optBoolean accepts Boolean values and the strings "true" or "false" in any case; anything
    // else gives the default.
    return p.optBoolean(key, defaultValue);
  }

  public static double optDouble(JSONObject p, String key) {
    // NaN as the default means a missing value must be tested with Double.isNaN, because NaN never
    // equals itself.
    return optDoubleOrDefault(p, key, Double.NaN);
  }

  public static double optDoubleOrDefault(JSONObject p, String key, double defaultValue) {
    if (p == null) {
      return defaultValue;
    }
    return p.optDouble(key, defaultValue);
  }

  /**
   * 指定されたキーの値を設定します。<br>
   * JSONExceptionはRuntimeExceptionとして投げ直します。
   * pがnullの場合、何も行いません。
   *
   * @param p プロパティ
   * @param key プロパティのキー
   * @param value 値
   * @see JSONObject#put(String, Object)
   */
  public static void putOpt(JSONObject p, String key, Object value) {
    if (p == null) {
      return;
    }
    try {
      // JSONObject.put with a null value removes the key, unlike putNullable; a non-finite double
      // throws JSONException, which is rethrown without its cause.
      p.put(key, value);
    } catch (JSONException e) {
      throw new RuntimeException();
    }
  }

  /**
   * 指定されたキーの値を設定します。<br>
   * なお、valueがnullの場合JSONObject#NULLが代入されます。<br>
   * pがnullの場合、何も行いません。
   *
   * @param p プロパティ
   * @param key プロパティのキー
   * @param value 値
   */
  public static void putNullable(JSONObject p, String key, Object value) {
    if (p == null) {
      return;
    }
    try {
      // Storing JSONObject.NULL keeps the key present so it serializes as null.
      p.put(key, value == null ? JSONObject.NULL : value);
    } catch (JSONException e) {
      throw new RuntimeException();
    }
  }

  /**
   * Linear search returning the position of the first equal key, or -1 when absent.
   */
  private static int indexOfKey(String key, String[] keys) {
    int i = 0;
    for (String s : keys) {
      if (key.equals(s)) {
        return i;
      }
      i++;
    }
    return -1;
  }

  @Nullable
  public static String contentValuesToJson(@Nullable final ContentValues contentValues, String... excludedKeys) {
    // Null excludedKeys, or no varargs at all, excludes nothing; a JSONException on any entry
    // makes the whole result null.
    if (contentValues == null) {
      return null;
    }
    final JSONObject jsonObject = new JSONObject();
    try {
      for (final Map.Entry<String, Object> entry : contentValues.valueSet()) {
        if (excludedKeys != null && indexOfKey(entry.getKey(), excludedKeys) >= 0) {
          continue;
        }
        jsonObject.put(entry.getKey(), entry.getValue());
      }
    } catch (JSONException e) {
      return null;
    }
    return jsonObject.toString();
  }

  @Nullable
  public static String arrayToJson(@Nullable final Object[] array) {
    if (array == null) {
      return null;
    }
    // Arrays.asList wraps the array as a list so the collection path serializes it.
    return collectionToJson(Arrays.asList(array));
  }

  @Nullable
  public static String collectionToJson(@Nullable final Collection<?> collection) {
    if (collection == null) {
      return null;
    }
    return new JSONArray(collection).toString();
  }

  public static JSONObject copyJson(JSONObject json) {
    if (json == null) {
      return new JSONObject();
    }
    // The names array is sized from length() and filled from keys(), since the copying constructor
    // takes the names to copy.
    final int keysCount = json.length();
    if (keysCount < 1) {
      return new JSONObject();
    }
    final String[] keys = new String[keysCount];
    int keyIndex = 0;
    for (final Iterator<String> iterator = json.keys(); iterator.hasNext(); keyIndex++) {
      final String key = iterator.next();
      keys[keyIndex] = key;
    }
    try {
      // A JSONException from the constructor falls through to an empty object, like null or empty
      // input.
      return new JSONObject(json, keys);
    } catch (JSONException ignore) {
    }
    return new JSONObject();
  }

  /**
   * Rewrites the given object in place and returns that same instance; nested objects are
   * rewritten in place, nested arrays are replaced by new arrays.
   */
  public static JSONObject encodeStrings(JSONObject json, @NonNull String encoding) {
    if (json == null) {
      return null;
    }
    for (final Iterator<String> iterator = json.keys(); iterator.hasNext(); ) {
      final String key = iterator.next();
      final Object value = encodeValue(json.opt(key), encoding);
      putOpt(json, key, value);
    }
    return json;
  }

  /**
   * Dispatches on type: objects and arrays recurse, strings are URL-encoded (e.g. "a b&c" becomes
   * "a+b%26c" in UTF-8), and numbers, booleans and JSONObject.NULL are returned unchanged.
   */
  public static Object encodeValue(@Nullable Object value, @NonNull String encoding) {
    if (value == null) {
      return null;
    }
    if (value instanceof JSONObject) {
      // 再帰
      value = encodeStrings((JSONObject) value, encoding);
    } else if (value instanceof JSONArray) {
      // 再帰
      value = encodeArray((JSONArray) value, encoding);
    } else if (value instanceof String) {
      try {
        value = URLEncoder.encode((String) value, encoding);
      } catch (UnsupportedEncodingException e) {
        // An unknown encoding name is logged and the value becomes null.
        Logger.error("Common", e.getMessage(), e);
        value = null;
      }
    }
    return value;
  }

  public static JSONArray encodeArray(@Nullable JSONArray array, @NonNull String encoding) {
    if (array == null) {
      return null;
    }
    // Unlike encodeStrings, a new array is built and the input array is left as is.
    final JSONArray result = new JSONArray();
    for (int i = 0, end = array.length(); i < end; ++i) {
      final Object value = encodeValue(array.opt(i), encoding);
      result.put(value);
    }
    return result;
  }

  /**
   * JSONArrayをList<JSONObject>に変換する
   *
   * @param jsonArray JSONArray
   * @return Jsonから変換されたlist
   * @see #toList(JSONArray)
   */
  @NonNull
  public static List<JSONObject> toJsonObjectList(@Nullable final JSONArray jsonArray) {
    // The cast is unchecked, so a non-object element only fails with ClassCastException when the
    // caller reads it as a JSONObject.
    return toList(jsonArray);
  }

  @NonNull
  public static <T> List<T> toList(@Nullable final JSONArray jsonArray) {
    // Null and empty arrays both give a new mutable list.
    if (isEmptyArray(jsonArray)) {
      return new ArrayList<T>();
    }
    final int length = jsonArray.length();
    final List<T> list = new ArrayList<T>(length);
    for (int i = 0; i < length; i++) {
      @SuppressWarnings("unchecked")
      final T t = (T) jsonArray.opt(i);
      // Java nulls are dropped, but JSONObject.NULL entries are kept because they are not null.
      if (t != null) {
        list.add(t);
      }
    }
    return list;
  }

  /**
   * {@link JSONArray}をList<T>に変換します。
   *
   * @param tClass 変換先のクラス
   */
  public static <T> List<T> toTypedList(final JSONArray jsonArray, final Class<T> tClass) {
    // Unlike toList, a null array throws here, and any element that is not a JSONObject fails the
    // cast.
    final int length = jsonArray.length();
    final List<T> list = new ArrayList<T>(length);
    for (int i = 0; i < length; i++) {
      final T t = JsonMapper.toObject((JSONObject) jsonArray.opt(i), tClass);
      // Elements for which JsonMapper.toObject returns null are left out, so the list can be
      // shorter than the array.
      if (t != null) {
        list.add(t);
      }
    }
    return list;
  }

  public static JSONArray removeAt(int position, @NonNull final JSONArray jsonArray) {
    final List<Object> list = toList(jsonArray);
    // position is an int, so the index overload of remove is chosen; an out-of-range position
    // throws IndexOutOfBoundsException and the input array is untouched.
    list.remove(position);
    JSONArray result = new JSONArray();
    for (int i = 0, size = list.size(); i < size; ++i) {
      result.put(list.get(i));
    }
    return result;
  }

  /**
   * 2つのJSONの内容が同じ内容かのチェックします。<br>
   *
   * @implNote keyの配置順が異なる場合もtrueとします。 次の条件で同一のJSONとします。
   * ・参照同一(nullを含む)
   * ・key数同一
   * ・逆引き（全てのkeyが逆引き可能）
   */
  public static boolean isSameJson(@Nullable JSONObject l, @Nullable JSONObject r) {
    if (l == r) {
      return true;
    }
    if (l == null || r == null) {
      return false;
    }
    // Equal sizes plus every key of l present in r means both have the same key set, so a single
    // pass over l suffices.
    if (l.length() != r.length()) {
      return false;
    }
    for (Iterator<String> iterator = l.keys(); iterator.hasNext(); ) {
      final String key = iterator.next();
      if (r.has(key) == false) {
        return false;
      }
      final Object fromObjectValue = l.opt(key);
      final Object toObjectValue = r.opt(key);
      // Values are compared with equals, so numbers of different boxed types, e.g. Integer 1 and
      // Double 1.0, count as different.
      final boolean isSameValue = (fromObjectValue == null) ? toObjectValue == null :
              fromObjectValue.equals(toObjectValue);
      if (isSameValue == false) {
        return false;
      }
    }
    return true;
  }

  public static boolean isEmptyArray(@Nullable final JSONArray jsonArray) {
    // Null is treated as empty, so callers can skip a separate null check.
    if (jsonArray == null || jsonArray.length() == 0) {
      return true;
    }
    return false;
  }

  @NonNull
  public static HashMap<String, String> toStringMap(JSONObject jsonObject) {
    final HashMap<String, String> map = new HashMap<String, String>();
    // A null jsonObject throws here; every value is turned into text by optString.
    for (final Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
      final String key = iterator.next();
      map.put(key, jsonObject.optString(key));
    }
    return map;
  }

  @NonNull
  public static JSONArray concatArrays(@NonNull final JSONArray... arrays) {
    final JSONArray result = new JSONArray();
    for (final JSONArray array : arrays) {
      // Null arrays among the arguments are skipped; elements are appended in argument order.
      if (array == null) {
        continue;
      }
      for (int i = 0, end = array.length(); i < end; ++i) {
        result.put(array.opt(i));
      }
    }
    return result;
  }
}
