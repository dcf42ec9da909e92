/*
 * Turns the listing form state in ExhibitScreenModel into the JSON body for an exhibit. The body
 * holds the text fields, the price and the ids of the category, condition, size, brand and
 * shipping choices. It also holds photo data written by ExhibitPhotoManager and a signed exhibit
 * token.
 */
package com.rensafen.mercari.api.params;

import com.rensafen.mercari.helper.ExhibitBinder;
import com.rensafen.mercari.manager.ExhibitPhotoManager;
import com.rensafen.mercari.models.ExhibitScreenModel;
import com.rensafen.mercari.sizefilter.RequestSigner;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.TokenStore;

import org.json.JSONObject;

public class ExhibitJsonBuilder {

  public static JSONObject buildExhibitJson(ExhibitScreenModel exhibitScreenModel) {
    JSONObject jsonObject = new JSONObject();
    JsonUtils.putOpt(jsonObject, "name", exhibitScreenModel.itemName);
    JsonUtils.putOpt(jsonObject, "description", exhibitScreenModel.description);
    // When priceValue is blank, the numeric price field is used. Otherwise the price is the result
    // of indexOfCategory for priceValue on a fresh ExhibitBinder, and a negative result leaves the
    // key out.
    if (Strings.isBlank(exhibitScreenModel.priceValue)) {
      putOptionalInt(jsonObject, "price", Integer.valueOf(exhibitScreenModel.price));
    } else {
      putOptionalInt(jsonObject, "price", Integer.valueOf(ExhibitBinder.createEmpty().indexOfCategory(exhibitScreenModel.priceValue)));
    }
    // Only shippingFee is null-checked. itemCategory, itemSize, itemBrand, shippingPayer and
    // shippingMethod must be non-null, or this throws NullPointerException.
    putOptionalInt(jsonObject, "category_id", Integer.valueOf(exhibitScreenModel.itemCategory.id));
    putOptionalInt(jsonObject, "item_condition", Integer.valueOf(exhibitScreenModel.itemConditionId));
    putOptionalInt(jsonObject, "size", Integer.valueOf(exhibitScreenModel.itemSize.id));
    putOptionalInt(jsonObject, "brand_name", Integer.valueOf(exhibitScreenModel.itemBrand.id));
    ExhibitPhotoManager exhibitPhotoManager = new ExhibitPhotoManager();
    // The URLs must be added before writePhotos, which writes the photo data into the same
    // jsonObject.
    exhibitPhotoManager.addUrls(exhibitScreenModel.photoUrls);
    exhibitPhotoManager.writePhotos(jsonObject);
    putOptionalInt(jsonObject, "shipping_payer", Integer.valueOf(exhibitScreenModel.shippingPayer.id));
    putOptionalInt(jsonObject, "shipping_method", Integer.valueOf(exhibitScreenModel.shippingMethod.id));
    if (exhibitScreenModel.shippingFee != null) {
      putOptionalInt(jsonObject, "shipping_class", Integer.valueOf(exhibitScreenModel.shippingFee.id));
    }
    // The token is RequestSigner.signRequest applied to the UUID from TokenStore.getOrCreateUuid.
    JsonUtils.putOpt(jsonObject, "exhibit_token", RequestSigner.signRequest(TokenStore.getOrCreateUuid()));
    return jsonObject;
  }

  // Negative values mean "not set" and are left out.
  private static void putOptionalInt(JSONObject jsonObject, String str, Integer num) {
    // Each call site boxes an int, so num is never null there. For example, -1 leaves the key out
    // while 0 is written.
    if (num != null && num.intValue() >= 0) {
      JsonUtils.putOpt(jsonObject, str, num);
    }
  }
}
