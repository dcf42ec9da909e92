/*
 * Gathers the state of an item listing screen (photos, name, description, condition, price, fee
 * calculator, category, size, brand and shipping choices) into one Serializable object. Instances
 * come from three sources: a flat Bundle, either given directly or copied from a saved draft
 * store; an item get response JSON; or a draft response JSON. Both JSON paths share
 * parseCommonFieldsOnItemResponse and then differ only in whether they fill status or photo URLs.
 * The nested holder classes default to empty strings and id -1, so a missing JSON section yields a
 * placeholder object rather than null. shippingFee is the exception and may be null.
 */
package com.rensafen.mercari.models;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.brand.LegacyBrandStore;
import com.rensafen.mercari.draft.PreferenceStore;
import com.rensafen.mercari.lang.Logger;
import com.rensafen.mercari.util.GsonUtils;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

/**
 * This model is used to store exhibit item status
 */
public class ExhibitScreenModel implements Serializable {

  private static final long serialVersionUID = -971014466082560148L;

  public List<String> photoUrls;
  public String itemName;
  public String description;
  public int itemConditionId;
  public int price;
  public FeeCalc exhibitFee;
  public String stateName;
  public String status;
  public ShippingPayer shippingPayer;
  public ShippingMethod shippingMethod;
  public ShippingFromArea shippingFromArea;
  public ShippingDuration shippingDuration;
  public ShippingFee shippingFee;
  public String priceValue;
  public boolean isSave;
  public boolean offerable;
  public ItemCategory itemCategory;
  public ItemSize itemSize;
  public ItemBrand itemBrand;
  public String shippingCarrierDisplayName;

  /**
   * Only Integer, String and Boolean entries are copied into the Bundle, and entries of any other
   * stored type are dropped. The draft keys must match the keys that create() looks up.
   */
  public static ExhibitScreenModel createFromSavedDraft(PreferenceStore preferenceStore) {
    Bundle bundle = new Bundle();

    Map<String, ?> allEntries = preferenceStore.getAll();
    for (String key : allEntries.keySet()) {
      Object value = allEntries.get(key);
      if (value instanceof Integer) {
        bundle.putInt(key, (Integer) value);
      } else if (value instanceof String) {
        bundle.putString(key, (String) value);
      } else if (value instanceof Boolean) {
        bundle.putBoolean(key, (Boolean) value);
      }
    }
    return create(bundle);
  }

  /**
   * Bundle getters return 0, null or false for absent keys. A missing category_id therefore gives
   * id 0 rather than the class default -1, and a missing string overwrites the "" default with
   * null.
   */
  public static ExhibitScreenModel create(Bundle bundle) {
    ItemCategory category = new ItemCategory();
    category.id = bundle.getInt("category_id");
    category.name = bundle.getString("category_name");
    category.rootName = bundle.getString("root_category_name");
    category.parentName = bundle.getString("parent_category_name");

    ItemSize itemSize = new ItemSize();
    itemSize.groupId = bundle.getString("size_group_id");
    itemSize.name = bundle.getString("size_name");
    itemSize.id = bundle.getInt("size_id");

    ItemBrand itemBrand = new ItemBrand();
    itemBrand.groupId = bundle.getString("brand_group_id");
    itemBrand.name = bundle.getString("brand_name");
    itemBrand.id = bundle.getInt("brand_id");

    ShippingPayer payer = new ShippingPayer();
    payer.name = bundle.getString("shipping_payer_name");
    payer.id = bundle.getInt("shipping_payer_id");
    payer.code = bundle.getString("shipping_payer_code");

    ShippingMethod method = new ShippingMethod();
    method.name = bundle.getString("shipping_method_name");
    method.id = bundle.getInt("shipping_method_id");

    ShippingFromArea area = new ShippingFromArea();
    area.name = bundle.getString("shipping_from_area_name");
    area.id = bundle.getInt("shipping_from_area_id");

    ShippingDuration duration = new ShippingDuration();
    duration.name = bundle.getString("shipping_duration_name");
    duration.id = bundle.getInt("shipping_duration_id");

    ShippingFee fee;
    String feeName = bundle.getString("shipping_fee_name");
    // When the stored fee name equals the localized exhibit_require string, shippingFee is left
    // null. Otherwise a ShippingFee is built, even when feeName is null, because null never equals
    // that string.
    if (!ThisApplication.getInstance().getString(R.string.exhibit_require).equals(feeName)) {
      fee = new ShippingFee();
      fee.name = bundle.getString("shipping_fee_name");
      fee.id = bundle.getInt("shipping_fee_id");
      fee.value = bundle.getString("shipping_fee_value");
    } else {
      fee = null;
    }

    ExhibitScreenModel model = new ExhibitScreenModel();
    model.photoUrls = parsePhotoUrls(bundle);
    model.itemName = bundle.getString("item_name");
    model.description = bundle.getString("description");
    model.stateName = bundle.getString("state_name");
    model.itemConditionId = bundle.getInt("item_condition_id");
    model.isSave = bundle.getBoolean("save", false);
    // getSerializable gives null for an absent key. FeeCalc's listener is transient, so a fee
    // calculator restored this way has no listener until one is set.
    model.exhibitFee = (FeeCalc) bundle.getSerializable("exhibit_fee");
    model.priceValue = bundle.getString("price_value");
    model.status = bundle.getString("status");
    model.shippingCarrierDisplayName = bundle.getString("select_display_name");

    model.itemCategory = category;
    model.itemSize = itemSize;
    model.itemBrand = itemBrand;
    model.shippingPayer = payer;
    model.shippingMethod = method;
    model.shippingFromArea = area;
    model.shippingDuration = duration;
    model.shippingFee = fee;
    model.offerable = bundle.getBoolean("offerable");

    // price is read only when the key exists; otherwise it keeps the int default 0.
    if (bundle.containsKey("price")) {
      try {
        model.price = bundle.getInt("price");
      } catch (NumberFormatException ignored) {
        model.price = 0;
      }
    }
    if (bundle.containsKey("price_value")) {
      model.priceValue = bundle.getString("price_value");
    }
    return model;
  }

  /**
   * Parses photo_urls as a JSON string array, defaulting to "[]", and replaces a null result with
   * an empty list. When the list is empty, it collects the non-blank paths under the four photo
   * keys in fixed order, starting with the required photo. Example: photo_urls is absent,
   * require_photo_path is "a.jpg" and add_photo2_path is "b.jpg", which gives ["a.jpg", "b.jpg"].
   */
  private static List<String> parsePhotoUrls(Bundle bundle) {
    final String jsonStr = bundle.getString("photo_urls", "[]");
    List<String> list = GsonUtils.fromJson(jsonStr, new TypeToken<List<String>>() {
    }.getType());
    if (list == null) {
      list = new ArrayList<>();
    }
    if (list.isEmpty()) {
      // 写真URLリストが空の場合は各写真のファイルパスを確認
      for (String s : new String[]{
          "require_photo_path",
          "add_photo1_path",
          "add_photo2_path",
          "add_photo3_path"}) {
        String path = bundle.getString(s);
        if (!Strings.isBlank(path)) {
          list.add(path);
        }
      }
    }
    return list;
  }

  /**
   * Fills status on top of the common fields, but does not parse photos, so photoUrls stays null
   * on this path.
   */
  public static ExhibitScreenModel createFromItemsGetResponse(JSONObject response) {
    final ExhibitScreenModel model = parseCommonFieldsOnItemResponse(response);
    model.status = JsonUtils.optString(response, "status");
    return model;
  }

  /**
   * Fills photoUrls from the photos array on top of the common fields, leaving status null.
   */
  public static ExhibitScreenModel createFromDraftResponse(JSONObject response) {
    final ExhibitScreenModel model = parseCommonFieldsOnItemResponse(response);
    model.photoUrls = parsePhotos(response);
    return model;
  }

  /**
   * optString yields "" for a missing name or description, and optInt yields 0 for a missing
   * price. offerable is true when the key is absent, and any value other than "on" makes it false.
   * shippingFee and the carrier name are set only when a shipping_class object is present.
   */
  private static ExhibitScreenModel parseCommonFieldsOnItemResponse(JSONObject response) {
    final ExhibitScreenModel model = new ExhibitScreenModel();
    model.itemName = response.optString("name");
    model.description = response.optString("description");
    model.price = response.optInt("price");
    parseItemCondition(model, response);
    model.shippingPayer = parseShippingPayer(response);
    model.shippingMethod = parseShippingMethod(response);
    model.shippingFromArea = parseShippingFromArea(response);
    model.shippingDuration = parseShippingDuration(response);
    model.itemSize = parseItemSize(response);
    model.itemBrand = parseItemBrand(response);
    model.itemCategory = parseItemCategory(response);
    parseShippingClass(model, response);
    model.offerable = "on".equals(response.optString("offerable", "on"));
    return model;
  }

  /**
   * When item_condition is absent, itemConditionId stays 0 and stateName stays null.
   */
  private static void parseItemCondition(ExhibitScreenModel model, JSONObject response) {
    final JSONObject object = response.optJSONObject("item_condition");
    if (object != null) {
      model.itemConditionId = object.optInt("id");
      model.stateName = object.optString("name");
    }
  }

  /**
   * Round-trips the photos array through its string form, and a missing array becomes "[]", which
   * gives an empty list. Each element must be an object with a string url. The first element that
   * fails raises JSONException, which is logged, and the URLs gathered before it are kept.
   * Example: with three photos where the second lacks url, only the first URL is returned.
   */
  private static List<String> parsePhotos(final JSONObject response) {
    final List<String> list = new ArrayList<>();
    try {
      final JSONArray photosArray = response.optJSONArray("photos");
      final String jsonString = photosArray != null ? photosArray.toString() : "[]";
      final JSONArray photos = new JSONArray(jsonString);
      final int photosSize = photos.length();
      for (int i = 0; i < photosSize; i++) {
        list.add(photos.getJSONObject(i).getString("url"));
      }
    } catch (JSONException e) {
      Logger.warn("ExhibitScreenModel", "Failed to parse photos : " + e.getMessage());
    }
    return list;
  }

  /**
   * A missing shipping_payer section yields a payer with the class defaults ("" and -1), not null.
   * The method, area and duration parsers below follow the same pattern.
   */
  private static ShippingPayer parseShippingPayer(final JSONObject response) {
    final JSONObject object = response.optJSONObject("shipping_payer");
    final ShippingPayer payer = new ShippingPayer();

    if (object != null) {
      payer.id = object.optInt("id");
      payer.name = object.optString("name");
      payer.code = object.optString("code");
    }

    return payer;
  }

  private static ShippingMethod parseShippingMethod(final JSONObject response) {
    final JSONObject object = response.optJSONObject("shipping_method");
    final ShippingMethod method = new ShippingMethod();

    if (object != null) {
      method.id = object.optInt("id");
      method.name = object.optString("name");
    }

    return method;
  }

  private static ShippingFromArea parseShippingFromArea(final JSONObject response) {
    final JSONObject object = response.optJSONObject("shipping_from_area");
    final ShippingFromArea area = new ShippingFromArea();

    if (object != null) {
      area.id = object.optInt("id");
      area.name = object.optString("name");
    }

    return area;
  }

  private static ShippingDuration parseShippingDuration(final JSONObject response) {
    final JSONObject object = response.optJSONObject("shipping_duration");
    final ShippingDuration duration = new ShippingDuration();

    if (object != null) {
      duration.id = object.optInt("id");
      duration.name = object.optString("name");
    }

    return duration;
  }

  /**
   * Size fields are filled only when the category carries a non-blank size_group_id. An item_size
   * object in the response is ignored when its category has no size group.
   */
  private static ItemSize parseItemSize(final JSONObject response) {
    final JSONObject itemCategory = response.optJSONObject("item_category");
    final ItemSize size = new ItemSize();

    if (itemCategory != null) {
      String groupId = itemCategory.optString("size_group_id");
      if (!Strings.isBlank(groupId)) {
        size.groupId = groupId;
        final JSONObject object = response.optJSONObject("item_size");
        if (object != null) {
          size.id = object.optInt("id");
          size.name = object.optString("name");
        }
      }
    }

    return size;
  }

  /**
   * Besides a non-blank brand_group_id, LegacyBrandStore.hasBrands must return true for it.
   * Otherwise the brand keeps its defaults even when item_brand is present.
   */
  private static ItemBrand parseItemBrand(final JSONObject response) {
    final JSONObject itemCategory = response.optJSONObject("item_category");
    final ItemBrand brand = new ItemBrand();

    if (itemCategory != null) {
      String groupId = itemCategory.optString("brand_group_id");
      if (!Strings.isBlank(groupId) && LegacyBrandStore.hasBrands(groupId)) {
        brand.groupId = groupId;
        final JSONObject object = response.optJSONObject("item_brand");
        if (object != null) {
          brand.id = object.optInt("id");
          brand.name = object.optString("name");
        }
      }
    }

    return brand;
  }

  /**
   * Without an item_category object, the category keeps id -1 and empty names.
   */
  private static ItemCategory parseItemCategory(final JSONObject response) {
    ItemCategory category = new ItemCategory();
    final JSONObject object = response.optJSONObject("item_category");
    if (object != null) {
      category.rootName = object.optString("root_category_name");
      category.parentName = object.optString("parent_category_name");
      category.name = object.optString("name");
      category.id = object.optInt("id");
    }
    return category;
  }

  private static void parseShippingClass(final ExhibitScreenModel model, final JSONObject response) {
    // shipping_classに応じた送料情報
    final JSONObject object = response.optJSONObject("shipping_class");
    if (object != null) {
      Integer shcldId = object.optInt("id");
      String shclName = null;
      String carrierDisplayName = "";
      // An id of 0, which is also what optInt returns for a missing id, leaves shclName null and
      // the carrier display name "".
      if (shcldId != 0) {
        shclName = object.optString("name");
        carrierDisplayName = object.optString("carrier_display_name");
      }
      ShippingFee shipping = new ShippingFee();
      shipping.id = shcldId;
      // The fee is stored as text, for example a fee of 700 becomes "700"; a missing fee becomes
      // "0".
      shipping.value = String.valueOf(object.optInt("fee"));

      // shclName is null only when the id was 0, so the fee keeps its default name "".
      if (shclName != null) {
        shipping.name = shclName;
      }

      model.shippingFee = shipping;
      model.shippingCarrierDisplayName = carrierDisplayName;
    }
  }

  /**
   * The holder classes start with "" strings and id -1, which survive whenever the JSON parsers
   * find no matching section. The Bundle path overwrites these defaults with 0 or null for missing
   * keys.
   */
  public static class ItemCategory implements Serializable {

    private static final long serialVersionUID = -1260899640541205630L;

    public int id = -1;
    public String name = "";
    public String rootName = "";
    public String parentName = "";
  }

  public static class ItemSize implements Serializable {

    private static final long serialVersionUID = -7286507122753427223L;

    public String groupId = "";
    public String name = "";
    public int id = -1;
  }

  public static class ItemBrand implements Serializable {

    private static final long serialVersionUID = 1512643445187708673L;

    public String groupId = "";
    public String name = "";
    public int id = -1;
  }

  public static class ShippingPayer implements Serializable {

    private static final long serialVersionUID = 8287383663531104646L;

    public String name = "";
    public int id = -1;
    public String code = "";
  }

  public static class ShippingMethod implements Serializable {

    private static final long serialVersionUID = -7890478273674936896L;

    public String name = "";
    public int id = -1;
  }

  public static class ShippingFromArea implements Serializable {

    private static final long serialVersionUID = -179987227912331256L;

    public String name = "";
    public int id = -1;
  }

  public static class ShippingDuration implements Serializable {

    private static final long serialVersionUID = -1227100486373501336L;

    public String name = "";
    public int id = -1;
  }

  /**
   * value holds the shipping fee amount as a string rather than a number.
   */
  public static class ShippingFee implements Serializable {

    private static final long serialVersionUID = -1260771982592016474L;

    public String name = "";
    public int id = -1;
    public String value = "";
  }
}
