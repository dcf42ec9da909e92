/*
 * Maps Android layout resource ids and root-view tags to the data binding classes that wrap
 * inflated views. A static SparseIntArray turns each of the 78 R.layout ids into a dense internal
 * id from 1 to 78. getDataBinder splits that range between two switch methods, ids 1 to 50 and 51
 * to 78, and each case checks that the root view's tag names the expected layout before it
 * constructs the binding. getLayoutId runs the reverse lookup, from a tag string to an R.layout
 * id, through a HashMap built on first use, and collectDependencies reports one other mapper. Both
 * tables are filled once during class initialization and only read afterwards, so the methods need
 * no call order.
 */
package com.rensafen.mercari;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.rensafen.mercari.binding.ItemDetailBindingImpl;
import com.rensafen.mercari.binding.SignInButtonBindingImpl;
import com.rensafen.mercari.binding.SignInSubmitButtonBindingImpl;
import com.rensafen.mercari.binding.CustomerSanctionsCheckBindingImpl;
import com.rensafen.mercari.binding.SearchNotificationSettingBindingImpl;
import com.rensafen.mercari.binding.ItemPhotoBindingImpl;
import com.rensafen.mercari.binding.PhotoPickBindingImpl;
import com.rensafen.mercari.binding.PromptOptionBindingImpl;
import com.rensafen.mercari.binding.FollowerListBindingImpl;
import com.rensafen.mercari.binding.FollowingListBindingImpl;
import com.rensafen.mercari.binding.PagerContentBindingImpl;
import com.rensafen.mercari.binding.ItemDetailBinding2;
import com.rensafen.mercari.binding.CameraBinding;
import com.rensafen.mercari.binding.NotificationsBinding;
import com.rensafen.mercari.binding.PagerContentBaseBindingImpl;
import com.rensafen.mercari.binding.SignInBindingImpl;
import com.rensafen.mercari.binding.ItemPickPhotoBinding;
import com.rensafen.mercari.binding.ProfileHeaderBinding;
import com.rensafen.mercari.binding.IncBuyerGuaranteeVariantBBinding;
import com.rensafen.mercari.binding.IncBuyerGuaranteeVariantMercariBinding;
import com.rensafen.mercari.binding.LayoutItemDetailCategoryBinding;
import com.rensafen.mercari.binding.LayoutItemDetailItemBinding;
import com.rensafen.mercari.binding.PartsExhibitItemBinding;
import com.rensafen.mercari.binding.RowChatMeBinding;
import com.rensafen.mercari.binding.RowChatMeDateBinding;
import com.rensafen.mercari.binding.RowChatMeOfferAcceptedBinding;
import com.rensafen.mercari.binding.RowChatMeOfferDeclinedWithArrowBinding;
import com.rensafen.mercari.binding.RowChatMeOfferExpiredBinding;
import com.rensafen.mercari.binding.RowChatMeOfferWithArrowBinding;
import com.rensafen.mercari.binding.MessageLinearBinding;
import com.rensafen.mercari.binding.MessageRelativeBinding;
import com.rensafen.mercari.binding.DateBinding;
import com.rensafen.mercari.binding.StatusAcceptedBinding;
import com.rensafen.mercari.binding.SellerBinding;
import com.rensafen.mercari.binding.ExpiredTextBinding;
import com.rensafen.mercari.binding.OfferActionsBinding;
import com.rensafen.mercari.binding.ProfileBinding;
import com.rensafen.mercari.binding.NameBinding;
import com.rensafen.mercari.binding.CouponBinding;
import com.rensafen.mercari.binding.ItemConditionBindingImpl;
import com.rensafen.mercari.binding.ItemShippingDurationBindingImpl;
import com.rensafen.mercari.binding.ExhibitPaidByBindingImpl;
import com.rensafen.mercari.binding.ItemImageFrameBindingImpl;
import com.rensafen.mercari.binding.ItemImagesBindingImpl;
import com.rensafen.mercari.binding.CategoryItemBindingImpl;
import com.rensafen.mercari.binding.SectionRowsBindingImpl;
import com.rensafen.mercari.binding.UserFollowBindingImpl;
import com.rensafen.mercari.binding.UserBannerBinding;
import com.rensafen.mercari.binding.ItemCellBinding;
import com.rensafen.mercari.binding.ThumbnailBinding;
import com.rensafen.mercari.binding.ItemBinding;
import com.rensafen.mercari.binding.DraftCountBinding;
import com.rensafen.mercari.binding.NotificationBinding;
import com.rensafen.mercari.binding.TextBinding;
import com.rensafen.mercari.binding.KeywordPopupBinding;
import com.rensafen.mercari.binding.SearchTitleBinding;
import com.rensafen.mercari.binding.KeywordDetailPopupBinding;
import com.rensafen.mercari.binding.SearchItemBinding;
import com.rensafen.mercari.binding.SearchRowBinding;
import com.rensafen.mercari.binding.ThumbnailBindingBaseImpl;
import com.rensafen.mercari.binding.UserChatBinding;
import com.rensafen.mercari.binding.PhotoSlotsBinding;
import com.rensafen.mercari.binding.RelatedItemsBinding;
import com.rensafen.mercari.binding.SavedItemsBinding;
import com.rensafen.mercari.binding.SuggestCategoriesBinding;
import com.rensafen.mercari.binding.SuggestLineBinding;
import com.rensafen.mercari.binding.AddressFormBinding;
import com.rensafen.mercari.binding.ExhibitFormBindingImpl;
import com.rensafen.mercari.binding.ShippingDurationBinding;
import com.rensafen.mercari.binding.KycVerificationBindingImpl;
import com.rensafen.mercari.binding.PhotoEditBindingImpl;
import com.rensafen.mercari.binding.InviteBindingImpl;
import com.rensafen.mercari.binding.SearchNotificationBinding;
import com.rensafen.mercari.binding.AuthCodeBinding;
import com.rensafen.mercari.binding.ImageTrimmingBinding;
import com.rensafen.mercari.binding.BankAccountBinding;
import com.rensafen.mercari.binding.TimelineBannerBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Extends DataBinderMapper with this app's table of layouts and bindings. The lookup methods
 * answer from the static tables, and they return null or 0 for layouts they do not own, so an
 * unknown layout shows up as a miss rather than an exception. A known layout whose root tag is
 * missing or wrong does throw.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Keys are R.layout resource ids and values are the internal ids 1 to 78 used by the switch
   * statements below. The value 0 is never stored, because SparseIntArray.get returns 0 for a
   * missing key and getDataBinder reads 0 as "not one of ours". The capacity of 78 equals the
   * number of puts, so the array never has to grow inside the static block.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(78);

  static {
    // In this table the internal ids follow the alphabetical order of the layout names and run
    // from 1 with no gaps. A new id must also get a case in whichever group method (internalId -
    // 1) / 50 selects for it, or getDataBinder falls through to null for that layout.
    layoutIds.put(uk.mercariapp.mercari.R.layout.actionbar_icon_notifications, 1);
    layoutIds.put(uk.mercariapp.mercari.R.layout.activity_chat, 2);
    layoutIds.put(uk.mercariapp.mercari.R.layout.activity_destination_register, 3);
    layoutIds.put(uk.mercariapp.mercari.R.layout.activity_exhibit, 4);
    layoutIds.put(uk.mercariapp.mercari.R.layout.activity_exhibit_shipping_duration_select, 5);
    layoutIds.put(uk.mercariapp.mercari.R.layout.activity_kyc_verification, 6);
    layoutIds.put(uk.mercariapp.mercari.R.layout.activity_multimode_photo_picker, 7);
    layoutIds.put(uk.mercariapp.mercari.R.layout.activity_register_complete_invite, 8);
    layoutIds.put(uk.mercariapp.mercari.R.layout.activity_saved_search_edit, 9);
    layoutIds.put(uk.mercariapp.mercari.R.layout.activity_sms_auth_confirm, 10);
    layoutIds.put(uk.mercariapp.mercari.R.layout.activity_triming, 11);
    layoutIds.put(uk.mercariapp.mercari.R.layout.activity_uk_bank_account, 12);
    layoutIds.put(uk.mercariapp.mercari.R.layout.banner_view, 13);
    layoutIds.put(uk.mercariapp.mercari.R.layout.button_facebook_login, 14);
    layoutIds.put(uk.mercariapp.mercari.R.layout.button_google_login, 15);
    layoutIds.put(uk.mercariapp.mercari.R.layout.dialog_sanction_check, 16);
    layoutIds.put(uk.mercariapp.mercari.R.layout.dialog_saved_search_edit, 17);
    layoutIds.put(uk.mercariapp.mercari.R.layout.exhibit_online_draft_list_item, 18);
    layoutIds.put(uk.mercariapp.mercari.R.layout.exhibit_photopick_option_dialog, 19);
    layoutIds.put(uk.mercariapp.mercari.R.layout.exhibit_prompt_first_photo_select, 20);
    layoutIds.put(uk.mercariapp.mercari.R.layout.fragment_follower, 21);
    layoutIds.put(uk.mercariapp.mercari.R.layout.fragment_following, 22);
    layoutIds.put(uk.mercariapp.mercari.R.layout.fragment_intro_exhibit, 23);
    layoutIds.put(uk.mercariapp.mercari.R.layout.fragment_item_detail_v2_b, 24);
    layoutIds.put(uk.mercariapp.mercari.R.layout.fragment_multimode_photo_picker_camera_tab, 25);
    layoutIds.put(uk.mercariapp.mercari.R.layout.fragment_notifications, 26);
    layoutIds.put(uk.mercariapp.mercari.R.layout.fragment_pager_content, 27);
    layoutIds.put(uk.mercariapp.mercari.R.layout.fragment_sign_in, 28);
    layoutIds.put(uk.mercariapp.mercari.R.layout.grid_item, 29);
    layoutIds.put(uk.mercariapp.mercari.R.layout.header_profile, 30);
    layoutIds.put(uk.mercariapp.mercari.R.layout.inc_buyer_guarantee_variant_b, 31);
    layoutIds.put(uk.mercariapp.mercari.R.layout.inc_buyer_guarantee_variant_mercari, 32);
    layoutIds.put(uk.mercariapp.mercari.R.layout.layout_item_detail_category, 33);
    layoutIds.put(uk.mercariapp.mercari.R.layout.layout_item_detail_item, 34);
    layoutIds.put(uk.mercariapp.mercari.R.layout.parts_exhibit_item, 35);
    layoutIds.put(uk.mercariapp.mercari.R.layout.row_chat_me, 36);
    layoutIds.put(uk.mercariapp.mercari.R.layout.row_chat_me_date, 37);
    layoutIds.put(uk.mercariapp.mercari.R.layout.row_chat_me_offer_accepted, 38);
    layoutIds.put(uk.mercariapp.mercari.R.layout.row_chat_me_offer_declined_with_arrow, 39);
    layoutIds.put(uk.mercariapp.mercari.R.layout.row_chat_me_offer_expired, 40);
    layoutIds.put(uk.mercariapp.mercari.R.layout.row_chat_me_offer_with_arrow, 41);
    layoutIds.put(uk.mercariapp.mercari.R.layout.row_chat_me_with_arrow, 42);
    layoutIds.put(uk.mercariapp.mercari.R.layout.row_chat_other, 43);
    layoutIds.put(uk.mercariapp.mercari.R.layout.row_chat_other_date, 44);
    layoutIds.put(uk.mercariapp.mercari.R.layout.row_chat_other_offer_accepted, 45);
    layoutIds.put(uk.mercariapp.mercari.R.layout.row_chat_other_offer_declined_with_arrow, 46);
    layoutIds.put(uk.mercariapp.mercari.R.layout.row_chat_other_offer_expired, 47);
    layoutIds.put(uk.mercariapp.mercari.R.layout.row_chat_other_offer_with_arrow, 48);
    layoutIds.put(uk.mercariapp.mercari.R.layout.row_chat_other_seller_info, 49);
    layoutIds.put(uk.mercariapp.mercari.R.layout.row_chat_other_with_arrow, 50);
    // Boundary between the two groups: row_coupon is 51 and (51 - 1) / 50 = 1, so
    // createSecondGroupBinding serves it. The entry just above it is 50, and (50 - 1) / 50 = 0
    // keeps that one in createFirstGroupBinding.
    layoutIds.put(uk.mercariapp.mercari.R.layout.row_coupon, 51);
    layoutIds.put(uk.mercariapp.mercari.R.layout.row_exhibit_condition_item, 52);
    layoutIds.put(uk.mercariapp.mercari.R.layout.row_exhibit_shipping_duration_item, 53);
    layoutIds.put(uk.mercariapp.mercari.R.layout.row_exhibit_shipping_payer_item, 54);
    layoutIds.put(uk.mercariapp.mercari.R.layout.row_explore, 55);
    layoutIds.put(uk.mercariapp.mercari.R.layout.row_explore_box_big, 56);
    layoutIds.put(uk.mercariapp.mercari.R.layout.row_explore_category, 57);
    layoutIds.put(uk.mercariapp.mercari.R.layout.row_explore_search_cell, 58);
    layoutIds.put(uk.mercariapp.mercari.R.layout.row_follower, 59);
    layoutIds.put(uk.mercariapp.mercari.R.layout.row_good_seller_carousel, 60);
    layoutIds.put(uk.mercariapp.mercari.R.layout.row_grid_item_with_user, 61);
    layoutIds.put(uk.mercariapp.mercari.R.layout.row_item_carousel, 62);
    layoutIds.put(uk.mercariapp.mercari.R.layout.row_item_in_carousel, 63);
    layoutIds.put(uk.mercariapp.mercari.R.layout.row_mylisting_drafts, 64);
    layoutIds.put(uk.mercariapp.mercari.R.layout.row_notification_item, 65);
    layoutIds.put(uk.mercariapp.mercari.R.layout.row_search_header, 66);
    layoutIds.put(uk.mercariapp.mercari.R.layout.row_search_history, 67);
    layoutIds.put(uk.mercariapp.mercari.R.layout.row_search_more_less, 68);
    layoutIds.put(uk.mercariapp.mercari.R.layout.row_search_saved, 69);
    layoutIds.put(uk.mercariapp.mercari.R.layout.row_search_suggestion, 70);
    layoutIds.put(uk.mercariapp.mercari.R.layout.row_search_trend, 71);
    layoutIds.put(uk.mercariapp.mercari.R.layout.row_view_all_in_carousel, 72);
    layoutIds.put(uk.mercariapp.mercari.R.layout.user_chat_fragment, 73);
    layoutIds.put(uk.mercariapp.mercari.R.layout.view_multimode_photo_picker_slots, 74);
    layoutIds.put(uk.mercariapp.mercari.R.layout.view_related_item_variant_b, 75);
    // Id 76 is the only layout that also has a case in the View[] overload of getDataBinder,
    // because its binding class is built from an array of root views.
    layoutIds.put(uk.mercariapp.mercari.R.layout.view_saved_and_viewed_tab, 76);
    layoutIds.put(uk.mercariapp.mercari.R.layout.view_suggest_category, 77);
    // 78 is the highest id; (78 - 1) / 50 = 77 / 50 = 1, which keeps it in the second group.
    layoutIds.put(uk.mercariapp.mercari.R.layout.view_suggest_listing_option, 78);
  }

  /**
   * Builds the binding for internal ids 1 to 50. Each case compares the root tag with the one
   * string "layout/<name>_0" for its layout. On a match it constructs the binding class named in
   * that case, passing the component and the view. A tag that is present but different throws
   * IllegalArgumentException with the received tag in the message, so a view inflated from one
   * layout cannot be bound as another. An id with no case here falls through to null.
   */
  private final ViewDataBinding createFirstGroupBinding(DataBindingComponent component, View view, int internalId,
      Object tag) {
    // Every case ends in either return or throw, so no case can fall through into the next.
    // getDataBinder only calls this method with ids whose (id - 1) / 50 is 0.
    switch(internalId) {
      case  1:{
        // String.equals is called on the literal with the Object tag. A tag of any type other than
        // String is never equal, so it reaches the throw below rather than causing a
        // ClassCastException.
        if ("layout/actionbar_icon_notifications_0".equals(tag)) {
          return new com.rensafen.mercari.binding.NotificationCountBinding(component, view);
        }
        // String concatenation calls the tag's toString for the message. The tag is non-null here
        // because getDataBinder rejects a null tag before dispatching.
        throw new IllegalArgumentException("The tag for actionbar_icon_notifications is invalid. Received: " + tag);
      }
      case  2:{
        if ("layout/activity_chat_0".equals(tag)) {
          return new ItemDetailBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_chat is invalid. Received: " + tag);
      }
      case  3:{
        if ("layout/activity_destination_register_0".equals(tag)) {
          return new AddressFormBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_destination_register is invalid. Received: " + tag);
      }
      case  4:{
        if ("layout/activity_exhibit_0".equals(tag)) {
          return new ExhibitFormBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_exhibit is invalid. Received: " + tag);
      }
      case  5:{
        if ("layout/activity_exhibit_shipping_duration_select_0".equals(tag)) {
          return new ShippingDurationBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_exhibit_shipping_duration_select is invalid. Received: " + tag);
      }
      case  6:{
        if ("layout/activity_kyc_verification_0".equals(tag)) {
          return new KycVerificationBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_kyc_verification is invalid. Received: " + tag);
      }
      case  7:{
        if ("layout/activity_multimode_photo_picker_0".equals(tag)) {
          return new PhotoEditBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_multimode_photo_picker is invalid. Received: " + tag);
      }
      case  8:{
        if ("layout/activity_register_complete_invite_0".equals(tag)) {
          return new InviteBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_register_complete_invite is invalid. Received: " + tag);
      }
      case  9:{
        if ("layout/activity_saved_search_edit_0".equals(tag)) {
          return new SearchNotificationBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_saved_search_edit is invalid. Received: " + tag);
      }
      // Example: a view tagged "layout/activity_sms_auth_confirm_0" and reached with internal id
      // 10 gets an AuthCodeBinding. The same view reached with id 9 fails the case-9 comparison
      // and throws, naming activity_saved_search_edit in the message.
      case  10:{
        if ("layout/activity_sms_auth_confirm_0".equals(tag)) {
          return new AuthCodeBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_sms_auth_confirm is invalid. Received: " + tag);
      }
      case  11:{
        if ("layout/activity_triming_0".equals(tag)) {
          return new ImageTrimmingBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_triming is invalid. Received: " + tag);
      }
      case  12:{
        if ("layout/activity_uk_bank_account_0".equals(tag)) {
          return new BankAccountBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_uk_bank_account is invalid. Received: " + tag);
      }
      case  13:{
        if ("layout/banner_view_0".equals(tag)) {
          return new TimelineBannerBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for banner_view is invalid. Received: " + tag);
      }
      case  14:{
        if ("layout/button_facebook_login_0".equals(tag)) {
          return new SignInButtonBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for button_facebook_login is invalid. Received: " + tag);
      }
      case  15:{
        if ("layout/button_google_login_0".equals(tag)) {
          return new SignInSubmitButtonBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for button_google_login is invalid. Received: " + tag);
      }
      case  16:{
        if ("layout/dialog_sanction_check_0".equals(tag)) {
          return new CustomerSanctionsCheckBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_sanction_check is invalid. Received: " + tag);
      }
      case  17:{
        if ("layout/dialog_saved_search_edit_0".equals(tag)) {
          return new SearchNotificationSettingBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_saved_search_edit is invalid. Received: " + tag);
      }
      case  18:{
        if ("layout/exhibit_online_draft_list_item_0".equals(tag)) {
          return new ItemPhotoBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for exhibit_online_draft_list_item is invalid. Received: " + tag);
      }
      case  19:{
        if ("layout/exhibit_photopick_option_dialog_0".equals(tag)) {
          return new PhotoPickBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for exhibit_photopick_option_dialog is invalid. Received: " + tag);
      }
      case  20:{
        if ("layout/exhibit_prompt_first_photo_select_0".equals(tag)) {
          return new PromptOptionBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for exhibit_prompt_first_photo_select is invalid. Received: " + tag);
      }
      case  21:{
        if ("layout/fragment_follower_0".equals(tag)) {
          return new FollowerListBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_follower is invalid. Received: " + tag);
      }
      case  22:{
        if ("layout/fragment_following_0".equals(tag)) {
          return new FollowingListBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_following is invalid. Received: " + tag);
      }
      case  23:{
        if ("layout/fragment_intro_exhibit_0".equals(tag)) {
          return new PagerContentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_intro_exhibit is invalid. Received: " + tag);
      }
      case  24:{
        if ("layout/fragment_item_detail_v2_b_0".equals(tag)) {
          return new ItemDetailBinding2(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_item_detail_v2_b is invalid. Received: " + tag);
      }
      case  25:{
        if ("layout/fragment_multimode_photo_picker_camera_tab_0".equals(tag)) {
          return new CameraBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_multimode_photo_picker_camera_tab is invalid. Received: " + tag);
      }
      case  26:{
        if ("layout/fragment_notifications_0".equals(tag)) {
          return new NotificationsBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_notifications is invalid. Received: " + tag);
      }
      case  27:{
        if ("layout/fragment_pager_content_0".equals(tag)) {
          return new PagerContentBaseBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_pager_content is invalid. Received: " + tag);
      }
      case  28:{
        if ("layout/fragment_sign_in_0".equals(tag)) {
          return new SignInBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_sign_in is invalid. Received: " + tag);
      }
      case  29:{
        if ("layout/grid_item_0".equals(tag)) {
          return new ItemPickPhotoBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for grid_item is invalid. Received: " + tag);
      }
      case  30:{
        if ("layout/header_profile_0".equals(tag)) {
          return new ProfileHeaderBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for header_profile is invalid. Received: " + tag);
      }
      case  31:{
        if ("layout/inc_buyer_guarantee_variant_b_0".equals(tag)) {
          return new IncBuyerGuaranteeVariantBBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for inc_buyer_guarantee_variant_b is invalid. Received: " + tag);
      }
      case  32:{
        if ("layout/inc_buyer_guarantee_variant_mercari_0".equals(tag)) {
          return new IncBuyerGuaranteeVariantMercariBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for inc_buyer_guarantee_variant_mercari is invalid. Received: " + tag);
      }
      case  33:{
        if ("layout/layout_item_detail_category_0".equals(tag)) {
          return new LayoutItemDetailCategoryBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_item_detail_category is invalid. Received: " + tag);
      }
      case  34:{
        if ("layout/layout_item_detail_item_0".equals(tag)) {
          return new LayoutItemDetailItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_item_detail_item is invalid. Received: " + tag);
      }
      case  35:{
        if ("layout/parts_exhibit_item_0".equals(tag)) {
          return new PartsExhibitItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for parts_exhibit_item is invalid. Received: " + tag);
      }
      case  36:{
        if ("layout/row_chat_me_0".equals(tag)) {
          return new RowChatMeBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for row_chat_me is invalid. Received: " + tag);
      }
      case  37:{
        if ("layout/row_chat_me_date_0".equals(tag)) {
          return new RowChatMeDateBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for row_chat_me_date is invalid. Received: " + tag);
      }
      case  38:{
        if ("layout/row_chat_me_offer_accepted_0".equals(tag)) {
          return new RowChatMeOfferAcceptedBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for row_chat_me_offer_accepted is invalid. Received: " + tag);
      }
      case  39:{
        if ("layout/row_chat_me_offer_declined_with_arrow_0".equals(tag)) {
          return new RowChatMeOfferDeclinedWithArrowBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for row_chat_me_offer_declined_with_arrow is invalid. Received: " + tag);
      }
      case  40:{
        if ("layout/row_chat_me_offer_expired_0".equals(tag)) {
          return new RowChatMeOfferExpiredBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for row_chat_me_offer_expired is invalid. Received: " + tag);
      }
      case  41:{
        if ("layout/row_chat_me_offer_with_arrow_0".equals(tag)) {
          return new RowChatMeOfferWithArrowBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for row_chat_me_offer_with_arrow is invalid. Received: " + tag);
      }
      case  42:{
        if ("layout/row_chat_me_with_arrow_0".equals(tag)) {
          return new MessageLinearBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for row_chat_me_with_arrow is invalid. Received: " + tag);
      }
      case  43:{
        if ("layout/row_chat_other_0".equals(tag)) {
          return new MessageRelativeBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for row_chat_other is invalid. Received: " + tag);
      }
      case  44:{
        if ("layout/row_chat_other_date_0".equals(tag)) {
          return new DateBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for row_chat_other_date is invalid. Received: " + tag);
      }
      case  45:{
        if ("layout/row_chat_other_offer_accepted_0".equals(tag)) {
          return new StatusAcceptedBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for row_chat_other_offer_accepted is invalid. Received: " + tag);
      }
      case  46:{
        if ("layout/row_chat_other_offer_declined_with_arrow_0".equals(tag)) {
          return new SellerBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for row_chat_other_offer_declined_with_arrow is invalid. Received: " + tag);
      }
      case  47:{
        if ("layout/row_chat_other_offer_expired_0".equals(tag)) {
          return new ExpiredTextBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for row_chat_other_offer_expired is invalid. Received: " + tag);
      }
      case  48:{
        if ("layout/row_chat_other_offer_with_arrow_0".equals(tag)) {
          return new OfferActionsBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for row_chat_other_offer_with_arrow is invalid. Received: " + tag);
      }
      case  49:{
        if ("layout/row_chat_other_seller_info_0".equals(tag)) {
          return new ProfileBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for row_chat_other_seller_info is invalid. Received: " + tag);
      }
      case  50:{
        if ("layout/row_chat_other_with_arrow_0".equals(tag)) {
          return new NameBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for row_chat_other_with_arrow is invalid. Received: " + tag);
      }
    }
    // Only reached for an id that has no case in 1 to 50, which getDataBinder does not pass here.
    // The null then travels back to the caller like the result for an unknown layout.
    return null;
  }

  /**
   * Same check-then-construct pattern for internal ids 51 to 78. getDataBinder sends an id here
   * when (internalId - 1) / 50 equals 1, which for the ids in the table covers exactly 51 through
   * 78.
   */
  private final ViewDataBinding createSecondGroupBinding(DataBindingComponent component, View view, int internalId,
      Object tag) {
    switch(internalId) {
      // First case of this group. row_coupon is stored as 51 in layoutIds, so this label and that
      // table entry must change together.
      case  51:{
        if ("layout/row_coupon_0".equals(tag)) {
          return new CouponBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for row_coupon is invalid. Received: " + tag);
      }
      case  52:{
        if ("layout/row_exhibit_condition_item_0".equals(tag)) {
          return new ItemConditionBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for row_exhibit_condition_item is invalid. Received: " + tag);
      }
      case  53:{
        if ("layout/row_exhibit_shipping_duration_item_0".equals(tag)) {
          return new ItemShippingDurationBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for row_exhibit_shipping_duration_item is invalid. Received: " + tag);
      }
      case  54:{
        if ("layout/row_exhibit_shipping_payer_item_0".equals(tag)) {
          return new ExhibitPaidByBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for row_exhibit_shipping_payer_item is invalid. Received: " + tag);
      }
      case  55:{
        if ("layout/row_explore_0".equals(tag)) {
          return new ItemImageFrameBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for row_explore is invalid. Received: " + tag);
      }
      case  56:{
        if ("layout/row_explore_box_big_0".equals(tag)) {
          return new ItemImagesBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for row_explore_box_big is invalid. Received: " + tag);
      }
      case  57:{
        if ("layout/row_explore_category_0".equals(tag)) {
          return new CategoryItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for row_explore_category is invalid. Received: " + tag);
      }
      case  58:{
        if ("layout/row_explore_search_cell_0".equals(tag)) {
          return new SectionRowsBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for row_explore_search_cell is invalid. Received: " + tag);
      }
      case  59:{
        if ("layout/row_follower_0".equals(tag)) {
          return new UserFollowBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for row_follower is invalid. Received: " + tag);
      }
      case  60:{
        if ("layout/row_good_seller_carousel_0".equals(tag)) {
          return new UserBannerBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for row_good_seller_carousel is invalid. Received: " + tag);
      }
      case  61:{
        if ("layout/row_grid_item_with_user_0".equals(tag)) {
          return new ItemCellBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for row_grid_item_with_user is invalid. Received: " + tag);
      }
      case  62:{
        if ("layout/row_item_carousel_0".equals(tag)) {
          return new ThumbnailBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for row_item_carousel is invalid. Received: " + tag);
      }
      case  63:{
        if ("layout/row_item_in_carousel_0".equals(tag)) {
          return new ItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for row_item_in_carousel is invalid. Received: " + tag);
      }
      case  64:{
        if ("layout/row_mylisting_drafts_0".equals(tag)) {
          return new DraftCountBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for row_mylisting_drafts is invalid. Received: " + tag);
      }
      case  65:{
        if ("layout/row_notification_item_0".equals(tag)) {
          return new NotificationBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for row_notification_item is invalid. Received: " + tag);
      }
      case  66:{
        if ("layout/row_search_header_0".equals(tag)) {
          return new TextBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for row_search_header is invalid. Received: " + tag);
      }
      case  67:{
        if ("layout/row_search_history_0".equals(tag)) {
          return new KeywordPopupBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for row_search_history is invalid. Received: " + tag);
      }
      case  68:{
        if ("layout/row_search_more_less_0".equals(tag)) {
          return new SearchTitleBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for row_search_more_less is invalid. Received: " + tag);
      }
      case  69:{
        if ("layout/row_search_saved_0".equals(tag)) {
          return new KeywordDetailPopupBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for row_search_saved is invalid. Received: " + tag);
      }
      case  70:{
        if ("layout/row_search_suggestion_0".equals(tag)) {
          return new SearchItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for row_search_suggestion is invalid. Received: " + tag);
      }
      case  71:{
        if ("layout/row_search_trend_0".equals(tag)) {
          return new SearchRowBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for row_search_trend is invalid. Received: " + tag);
      }
      case  72:{
        if ("layout/row_view_all_in_carousel_0".equals(tag)) {
          return new ThumbnailBindingBaseImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for row_view_all_in_carousel is invalid. Received: " + tag);
      }
      case  73:{
        if ("layout/user_chat_fragment_0".equals(tag)) {
          return new UserChatBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for user_chat_fragment is invalid. Received: " + tag);
      }
      case  74:{
        if ("layout/view_multimode_photo_picker_slots_0".equals(tag)) {
          return new PhotoSlotsBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for view_multimode_photo_picker_slots is invalid. Received: " + tag);
      }
      case  75:{
        if ("layout/view_related_item_variant_b_0".equals(tag)) {
          return new RelatedItemsBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for view_related_item_variant_b is invalid. Received: " + tag);
      }
      // Unlike every other case in both group methods, this binding's constructor takes an array
      // of root views. The single view is therefore wrapped in a one-element array. The View[]
      // overload of getDataBinder builds the same class from the caller's own array.
      case  76:{
        if ("layout/view_saved_and_viewed_tab_0".equals(tag)) {
          return new SavedItemsBinding(component, new View[]{view});
        }
        throw new IllegalArgumentException("The tag for view_saved_and_viewed_tab is invalid. Received: " + tag);
      }
      case  77:{
        if ("layout/view_suggest_category_0".equals(tag)) {
          return new SuggestCategoriesBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for view_suggest_category is invalid. Received: " + tag);
      }
      case  78:{
        if ("layout/view_suggest_listing_option_0".equals(tag)) {
          return new SuggestLineBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for view_suggest_listing_option is invalid. Received: " + tag);
      }
    }
    // Null for any id without a case in 51 to 78, the same fallback as the first group.
    return null;
  }

  /**
   * Entry point for a layout inflated as one root view. It maps layoutId to an internal id,
   * requires the root view to carry a tag, and dispatches to the group method that holds that id.
   * A layoutId that is not in layoutIds yields null without reading the tag, which tells the
   * caller this mapper does not own the layout.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for an absent key, which is why no real entry uses 0 and why
    // the test below is > 0.
    int internalId = layoutIds.get(layoutId);
    if(internalId > 0) {
        // The tag is read only after the layout is recognized, so views from layouts this mapper
        // does not own are never inspected.
        Object tag = view.getTag();
        // For a recognized layout, a missing tag is an error rather than a miss, so this throws
        // RuntimeException instead of returning null.
        if(tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        // Integer division splits the dense ids into blocks of 50: ids 1 to 50 give 0 and ids 51
        // to 100 give 1. Example: internal id 73 gives (73 - 1) / 50 = 72 / 50 = 1, so
        // createSecondGroupBinding handles it. With 78 ids no other quotient arises; if one did,
        // the switch would end without a match and the method would return null.
        switch((internalId - 1) / 50) {
            case 0: {
                return createFirstGroupBinding(component, view, internalId, tag);
            }
            case 1: {
                return createSecondGroupBinding(component, view, internalId, tag);
            }
        }
    }
    // Reached when layoutId is not in layoutIds, or when the group switch has no matching case.
    return null;
  }

  /**
   * Entry point for layouts whose binding spans several root views. Only internal id 76 has a
   * case. Any other known layout falls out of the switch and returns null, and so does an unknown
   * one.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, which guarantees that views[0] below
    // exists.
    if(views == null || views.length == 0) {
        return null;
    }
    int internalId = layoutIds.get(layoutId);
    if(internalId > 0) {
        // Only the first view's tag decides the match. The remaining views in the array are handed
        // to the binding as they are.
        Object tag = views[0].getTag();
        // As in the single-view path, a recognized layout whose first root has no tag throws
        // rather than returning null.
        if(tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        // Switches on the raw internal id rather than on the group, since this overload has a
        // single case.
        switch(internalId) {
        case  76: {
          if ("layout/view_saved_and_viewed_tab_0".equals(tag)) {
            // Passes the caller's array reference straight to the constructor. The single-view
            // path instead builds a new one-element array for the same class.
            return new SavedItemsBinding(component, views);
          }
          throw new IllegalArgumentException("The tag for view_saved_and_viewed_tab is invalid. Received: " + tag);
        }
        }
    }
    // Null for an unknown layout, or for a known layout other than id 76.
    return null;
  }

  /**
   * Reverse lookup from a root tag such as "layout/row_coupon_0" to its R.layout id. A null or
   * unknown tag gives 0, the same "no layout" value that layoutIds uses.
   */
  @Override
  public int getLayoutId(String tag) {
    // Returning here for a null tag also avoids touching LayoutIdLookup, so a null tag never
    // triggers the build of its map. HashMap.get(null) would have led to 0 as well.
    if (tag == null) {
      return 0;
    }
    // The first access to LayoutIdLookup.layoutIdsByTag initializes that nested class and fills
    // its map. Later calls reuse the same map.
    Integer tmpVal = LayoutIdLookup.layoutIdsByTag.get(tag);
    // The null check comes before unboxing the Integer, so a missing key returns 0 instead of
    // throwing NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns a new one-element list on each call. It holds a fresh instance of the base adapters
   * library's DataBinderMapperImpl, the single mapper this one declares as its dependency.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 1 matches the single add below.
    ArrayList<DataBinderMapper> dependencies = new ArrayList<DataBinderMapper>(1);
    dependencies.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return dependencies;
  }

  /**
   * Holder class: Java initializes a nested class on its first active use. The tag map is
   * therefore built only when getLayoutId first reaches it, not when DataBinderMapperImpl itself
   * loads.
   */
  private static class LayoutIdLookup {
    /**
     * HashMap rounds the requested capacity of 78 up to a 128-slot table, which with the default
     * 0.75 load factor has a resize threshold of 96. The 78 entries therefore fit without
     * rehashing. The keys are the same tag strings that the group methods compare against.
     */
    static final HashMap<String, Integer> layoutIdsByTag = new HashMap<String, Integer>(78);
    static {
      // Each key has the form "layout/" + name + "_0" and each value is the matching R.layout
      // constant, giving the reverse direction of the tag checks in the group methods. A layout
      // added to layoutIds without an entry here makes getLayoutId return 0 for its tag.
      layoutIdsByTag.put("layout/actionbar_icon_notifications_0", uk.mercariapp.mercari.R.layout.actionbar_icon_notifications);
      layoutIdsByTag.put("layout/activity_chat_0", uk.mercariapp.mercari.R.layout.activity_chat);
      layoutIdsByTag.put("layout/activity_destination_register_0", uk.mercariapp.mercari.R.layout.activity_destination_register);
      layoutIdsByTag.put("layout/activity_exhibit_0", uk.mercariapp.mercari.R.layout.activity_exhibit);
      layoutIdsByTag.put("layout/activity_exhibit_shipping_duration_select_0", uk.mercariapp.mercari.R.layout.activity_exhibit_shipping_duration_select);
      layoutIdsByTag.put("layout/activity_kyc_verification_0", uk.mercariapp.mercari.R.layout.activity_kyc_verification);
      layoutIdsByTag.put("layout/activity_multimode_photo_picker_0", uk.mercariapp.mercari.R.layout.activity_multimode_photo_picker);
      layoutIdsByTag.put("layout/activity_register_complete_invite_0", uk.mercariapp.mercari.R.layout.activity_register_complete_invite);
      layoutIdsByTag.put("layout/activity_saved_search_edit_0", uk.mercariapp.mercari.R.layout.activity_saved_search_edit);
      layoutIdsByTag.put("layout/activity_sms_auth_confirm_0", uk.mercariapp.mercari.R.layout.activity_sms_auth_confirm);
      layoutIdsByTag.put("layout/activity_triming_0", uk.mercariapp.mercari.R.layout.activity_triming);
      layoutIdsByTag.put("layout/activity_uk_bank_account_0", uk.mercariapp.mercari.R.layout.activity_uk_bank_account);
      layoutIdsByTag.put("layout/banner_view_0", uk.mercariapp.mercari.R.layout.banner_view);
      layoutIdsByTag.put("layout/button_facebook_login_0", uk.mercariapp.mercari.R.layout.button_facebook_login);
      layoutIdsByTag.put("layout/button_google_login_0", uk.mercariapp.mercari.R.layout.button_google_login);
      layoutIdsByTag.put("layout/dialog_sanction_check_0", uk.mercariapp.mercari.R.layout.dialog_sanction_check);
      layoutIdsByTag.put("layout/dialog_saved_search_edit_0", uk.mercariapp.mercari.R.layout.dialog_saved_search_edit);
      layoutIdsByTag.put("layout/exhibit_online_draft_list_item_0", uk.mercariapp.mercari.R.layout.exhibit_online_draft_list_item);
      layoutIdsByTag.put("layout/exhibit_photopick_option_dialog_0", uk.mercariapp.mercari.R.layout.exhibit_photopick_option_dialog);
      layoutIdsByTag.put("layout/exhibit_prompt_first_photo_select_0", uk.mercariapp.mercari.R.layout.exhibit_prompt_first_photo_select);
      layoutIdsByTag.put("layout/fragment_follower_0", uk.mercariapp.mercari.R.layout.fragment_follower);
      layoutIdsByTag.put("layout/fragment_following_0", uk.mercariapp.mercari.R.layout.fragment_following);
      layoutIdsByTag.put("layout/fragment_intro_exhibit_0", uk.mercariapp.mercari.R.layout.fragment_intro_exhibit);
      layoutIdsByTag.put("layout/fragment_item_detail_v2_b_0", uk.mercariapp.mercari.R.layout.fragment_item_detail_v2_b);
      layoutIdsByTag.put("layout/fragment_multimode_photo_picker_camera_tab_0", uk.mercariapp.mercari.R.layout.fragment_multimode_photo_picker_camera_tab);
      layoutIdsByTag.put("layout/fragment_notifications_0", uk.mercariapp.mercari.R.layout.fragment_notifications);
      layoutIdsByTag.put("layout/fragment_pager_content_0", uk.mercariapp.mercari.R.layout.fragment_pager_content);
      layoutIdsByTag.put("layout/fragment_sign_in_0", uk.mercariapp.mercari.R.layout.fragment_sign_in);
      layoutIdsByTag.put("layout/grid_item_0", uk.mercariapp.mercari.R.layout.grid_item);
      layoutIdsByTag.put("layout/header_profile_0", uk.mercariapp.mercari.R.layout.header_profile);
      layoutIdsByTag.put("layout/inc_buyer_guarantee_variant_b_0", uk.mercariapp.mercari.R.layout.inc_buyer_guarantee_variant_b);
      layoutIdsByTag.put("layout/inc_buyer_guarantee_variant_mercari_0", uk.mercariapp.mercari.R.layout.inc_buyer_guarantee_variant_mercari);
      layoutIdsByTag.put("layout/layout_item_detail_category_0", uk.mercariapp.mercari.R.layout.layout_item_detail_category);
      layoutIdsByTag.put("layout/layout_item_detail_item_0", uk.mercariapp.mercari.R.layout.layout_item_detail_item);
      layoutIdsByTag.put("layout/parts_exhibit_item_0", uk.mercariapp.mercari.R.layout.parts_exhibit_item);
      layoutIdsByTag.put("layout/row_chat_me_0", uk.mercariapp.mercari.R.layout.row_chat_me);
      layoutIdsByTag.put("layout/row_chat_me_date_0", uk.mercariapp.mercari.R.layout.row_chat_me_date);
      layoutIdsByTag.put("layout/row_chat_me_offer_accepted_0", uk.mercariapp.mercari.R.layout.row_chat_me_offer_accepted);
      layoutIdsByTag.put("layout/row_chat_me_offer_declined_with_arrow_0", uk.mercariapp.mercari.R.layout.row_chat_me_offer_declined_with_arrow);
      layoutIdsByTag.put("layout/row_chat_me_offer_expired_0", uk.mercariapp.mercari.R.layout.row_chat_me_offer_expired);
      layoutIdsByTag.put("layout/row_chat_me_offer_with_arrow_0", uk.mercariapp.mercari.R.layout.row_chat_me_offer_with_arrow);
      layoutIdsByTag.put("layout/row_chat_me_with_arrow_0", uk.mercariapp.mercari.R.layout.row_chat_me_with_arrow);
      layoutIdsByTag.put("layout/row_chat_other_0", uk.mercariapp.mercari.R.layout.row_chat_other);
      layoutIdsByTag.put("layout/row_chat_other_date_0", uk.mercariapp.mercari.R.layout.row_chat_other_date);
      layoutIdsByTag.put("layout/row_chat_other_offer_accepted_0", uk.mercariapp.mercari.R.layout.row_chat_other_offer_accepted);
      layoutIdsByTag.put("layout/row_chat_other_offer_declined_with_arrow_0", uk.mercariapp.mercari.R.layout.row_chat_other_offer_declined_with_arrow);
      layoutIdsByTag.put("layout/row_chat_other_offer_expired_0", uk.mercariapp.mercari.R.layout.row_chat_other_offer_expired);
      layoutIdsByTag.put("layout/row_chat_other_offer_with_arrow_0", uk.mercariapp.mercari.R.layout.row_chat_other_offer_with_arrow);
      layoutIdsByTag.put("layout/row_chat_other_seller_info_0", uk.mercariapp.mercari.R.layout.row_chat_other_seller_info);
      layoutIdsByTag.put("layout/row_chat_other_with_arrow_0", uk.mercariapp.mercari.R.layout.row_chat_other_with_arrow);
      layoutIdsByTag.put("layout/row_coupon_0", uk.mercariapp.mercari.R.layout.row_coupon);
      layoutIdsByTag.put("layout/row_exhibit_condition_item_0", uk.mercariapp.mercari.R.layout.row_exhibit_condition_item);
      layoutIdsByTag.put("layout/row_exhibit_shipping_duration_item_0", uk.mercariapp.mercari.R.layout.row_exhibit_shipping_duration_item);
      layoutIdsByTag.put("layout/row_exhibit_shipping_payer_item_0", uk.mercariapp.mercari.R.layout.row_exhibit_shipping_payer_item);
      layoutIdsByTag.put("layout/row_explore_0", uk.mercariapp.mercari.R.layout.row_explore);
      layoutIdsByTag.put("layout/row_explore_box_big_0", uk.mercariapp.mercari.R.layout.row_explore_box_big);
      layoutIdsByTag.put("layout/row_explore_category_0", uk.mercariapp.mercari.R.layout.row_explore_category);
      layoutIdsByTag.put("layout/row_explore_search_cell_0", uk.mercariapp.mercari.R.layout.row_explore_search_cell);
      layoutIdsByTag.put("layout/row_follower_0", uk.mercariapp.mercari.R.layout.row_follower);
      layoutIdsByTag.put("layout/row_good_seller_carousel_0", uk.mercariapp.mercari.R.layout.row_good_seller_carousel);
      layoutIdsByTag.put("layout/row_grid_item_with_user_0", uk.mercariapp.mercari.R.layout.row_grid_item_with_user);
      layoutIdsByTag.put("layout/row_item_carousel_0", uk.mercariapp.mercari.R.layout.row_item_carousel);
      layoutIdsByTag.put("layout/row_item_in_carousel_0", uk.mercariapp.mercari.R.layout.row_item_in_carousel);
      layoutIdsByTag.put("layout/row_mylisting_drafts_0", uk.mercariapp.mercari.R.layout.row_mylisting_drafts);
      layoutIdsByTag.put("layout/row_notification_item_0", uk.mercariapp.mercari.R.layout.row_notification_item);
      layoutIdsByTag.put("layout/row_search_header_0", uk.mercariapp.mercari.R.layout.row_search_header);
      layoutIdsByTag.put("layout/row_search_history_0", uk.mercariapp.mercari.R.layout.row_search_history);
      layoutIdsByTag.put("layout/row_search_more_less_0", uk.mercariapp.mercari.R.layout.row_search_more_less);
      layoutIdsByTag.put("layout/row_search_saved_0", uk.mercariapp.mercari.R.layout.row_search_saved);
      layoutIdsByTag.put("layout/row_search_suggestion_0", uk.mercariapp.mercari.R.layout.row_search_suggestion);
      layoutIdsByTag.put("layout/row_search_trend_0", uk.mercariapp.mercari.R.layout.row_search_trend);
      layoutIdsByTag.put("layout/row_view_all_in_carousel_0", uk.mercariapp.mercari.R.layout.row_view_all_in_carousel);
      layoutIdsByTag.put("layout/user_chat_fragment_0", uk.mercariapp.mercari.R.layout.user_chat_fragment);
      layoutIdsByTag.put("layout/view_multimode_photo_picker_slots_0", uk.mercariapp.mercari.R.layout.view_multimode_photo_picker_slots);
      layoutIdsByTag.put("layout/view_related_item_variant_b_0", uk.mercariapp.mercari.R.layout.view_related_item_variant_b);
      layoutIdsByTag.put("layout/view_saved_and_viewed_tab_0", uk.mercariapp.mercari.R.layout.view_saved_and_viewed_tab);
      layoutIdsByTag.put("layout/view_suggest_category_0", uk.mercariapp.mercari.R.layout.view_suggest_category);
      // With this entry the map holds 78 tags, one for each entry of layoutIds and in the same
      // order.
      layoutIdsByTag.put("layout/view_suggest_listing_option_0", uk.mercariapp.mercari.R.layout.view_suggest_listing_option);
    }
  }
}
