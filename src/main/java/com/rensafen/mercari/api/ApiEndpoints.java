/*
 * Maps integer endpoint ids to a request path, an optional extra parameter name and a paged flag,
 * held in a lazily built singleton. Building the singleton also adds ApiResponseHandler as an
 * ApiClient listener and registers caches with CacheManager, so the first getInstance call sets up
 * response handling as a side effect. Callers look up an entry with getPath, getExtra or isPaged,
 * using the same id that caches are keyed by. Ids such as 258, 259 and 260 appear both in the
 * table and in the cache registrations.
 */
package com.rensafen.mercari.api;

import android.util.SparseArray;

import com.rensafen.mercari.api.cache.CacheManager;
import com.rensafen.mercari.api.cache.HistoryCache;
import com.rensafen.mercari.api.cache.ItemCache;
import com.rensafen.mercari.api.cache.ItemIdCache;
import com.rensafen.mercari.api.cache.PagedApiCache;
import com.rensafen.mercari.api.cache.SellerCache;
import com.rensafen.mercari.api.cache.TransactionCache;

public class ApiEndpoints {
    
    /**
     * Keyed by endpoint id. It is filled once in the constructor and only read afterwards, so
     * lookups take no lock. SparseArray keys are plain ints, so the negative id -1 is stored like
     * any other.
     */
    private SparseArray<EndpointInfo> endpoints = null;
    /**
     * Created by the first getInstance call and never reset, so the table and the registrations
     * made in the constructor last as long as the class does.
     */
    private static ApiEndpoints instance;
    
    /**
     * Synchronized so that two threads racing on the first call cannot each build a table and
     * register the listener and caches twice.
     */
    public synchronized static ApiEndpoints getInstance() {
        if (instance == null) {
            instance = new ApiEndpoints();
        }
        return instance;
    }
    
    /**
     * An id that is not in the table gets null from SparseArray.get, and the field access then
     * throws NullPointerException; getExtra and isPaged behave the same way. Example: getPath(6)
     * returns "/items/get".
     */
    public String getPath(int api_type) {
        return endpoints.get(api_type).path;
    }
    
    /**
     * Returns the extra name stored for the id, or null for every entry built with the
     * one-argument constructor. It matches the string given to that id's cache below: 258 gives
     * "status" here and in PagedApiCache(258, "status").
     */
    public String getExtra(int api_type) {
        return endpoints.get(api_type).extra;
    }
    
    /**
     * True for every entry built with the one-argument constructor, because that constructor
     * defaults the flag to true. Only 261, 267 and 272 pass false explicitly.
     */
    public boolean isPaged(int api_type) {
        return endpoints.get(api_type).paged;
    }
    
    private ApiEndpoints() {
        // A later put with an existing key would replace the earlier entry. Several ids share a
        // path, such as 9 and 83 for /users/get_profile and 103 and 137 for /payment_methods/add.
        endpoints = new SparseArray<EndpointInfo>();
        
        endpoints.put(1, new EndpointInfo("/auth/create_token"));
        endpoints.put(2, new EndpointInfo("/sellers/sell"));
        endpoints.put(3, new EndpointInfo("/users/register"));
        endpoints.put(6, new EndpointInfo("/items/get"));
        endpoints.put(7, new EndpointInfo("/likes/add"));
        endpoints.put(8, new EndpointInfo("/likes/del"));
        endpoints.put(9, new EndpointInfo("/users/get_profile"));
        endpoints.put(5, new EndpointInfo("/users/register_facebook"));
        endpoints.put(10, new EndpointInfo("/users/update_profile"));
        endpoints.put(14, new EndpointInfo("/contact/support"));
        endpoints.put(15, new EndpointInfo("/items/edit"));
        endpoints.put(16, new EndpointInfo("/items/update_status"));
        endpoints.put(13, new EndpointInfo("/news/get"));
        endpoints.put(259, new EndpointInfo("/likes/history"));
        // /items/get_items appears under 260 with extra "seller_id", under 258 with "status" and
        // under 50 with none. So the id, not the path, decides which extra, paged flag and cache
        // apply.
        endpoints.put(260, new EndpointInfo("/items/get_items", "seller_id", true));
        endpoints.put(12, new EndpointInfo("/users/update_identity"));
        endpoints.put(18, new EndpointInfo("/users_address/get"));
        endpoints.put(24, new EndpointInfo("/payment/create"));
        endpoints.put(25, new EndpointInfo("/master/get_all"));
        endpoints.put(26, new EndpointInfo("/users/login"));
        endpoints.put(268, new EndpointInfo("/store/get_items", "store_tab_id", true));
        endpoints.put(258, new EndpointInfo("/items/get_items", "status", true));
        endpoints.put(265, new EndpointInfo("/transaction_evidences/gets", "status", true));
        endpoints.put(266, new EndpointInfo("/reviews/history", "fame", true));
        // Same path, extra and flag as 266, but it stays a separate key and gets its own
        // ItemIdCache below.
        endpoints.put(274, new EndpointInfo("/reviews/history", "fame", true));
        // Explicitly not paged, so isPaged(261) is false even though a PagedApiCache is registered
        // for 261 below.
        endpoints.put(261, new EndpointInfo("/news/gets", null, false));
        endpoints.put(75, new EndpointInfo("/master/get_item_brands"));
        endpoints.put(23, new EndpointInfo("/remote_notification_tokens/register"));
        endpoints.put(27, new EndpointInfo("/tracking_data/add"));
        endpoints.put(28, new EndpointInfo("/point/add"));
        endpoints.put(30, new EndpointInfo("/point/consume"));
        endpoints.put(29, new EndpointInfo("/point/status"));
        endpoints.put(31, new EndpointInfo("/payment/paypal_success"));
        endpoints.put(33, new EndpointInfo("/users/login_facebook"));
        endpoints.put(267, new EndpointInfo("/point/history", null, false));
        endpoints.put(34, new EndpointInfo("/sales/get_current_sales"));
        endpoints.put(99, new EndpointInfo("/error_reports/put"));
        endpoints.put(38, new EndpointInfo("/users/login_google"));
        endpoints.put(35, new EndpointInfo("/bank_accounts/save"));
        endpoints.put(36, new EndpointInfo("/bank_accounts/get"));
        endpoints.put(40, new EndpointInfo("/bills/request"));
        endpoints.put(37, new EndpointInfo("/sales/exchange_points"));
        endpoints.put(270, new EndpointInfo("/bills/history", null, true));
        endpoints.put(41, new EndpointInfo("/store/simple_search"));
        endpoints.put(42, new EndpointInfo("/store/behind"));
        endpoints.put(271, new EndpointInfo("/search_index/search", null, true));
        endpoints.put(129, new EndpointInfo("/search_condition/save"));
        endpoints.put(48, new EndpointInfo("/password_reset/start"));
        endpoints.put(47, new EndpointInfo("/users/update_identity_with_email_confirmation"));
        endpoints.put(272, new EndpointInfo("/sales/histories", null, false));
        endpoints.put(49, new EndpointInfo("/remote_notification_tokens/create_endpoint"));
        endpoints.put(50, new EndpointInfo("/items/get_items"));
        endpoints.put(51, new EndpointInfo("/transaction_evidences/gets"));
        endpoints.put(52, new EndpointInfo("/bills/history"));
        endpoints.put(53, new EndpointInfo("/register_sms_confirmations/start"));
        endpoints.put(54, new EndpointInfo("/register_sms_confirmations/set_phone_number"));
        endpoints.put(55, new EndpointInfo("/register_sms_confirmations/sms"));
        endpoints.put(56, new EndpointInfo("/register_sms_confirmations/phone"));
        endpoints.put(57, new EndpointInfo("/register_sms_confirmations/finish"));
        endpoints.put(58, new EndpointInfo("/user_sms_confirmations/start"));
        endpoints.put(59, new EndpointInfo("/user_sms_confirmations/set_phone_number"));
        endpoints.put(60, new EndpointInfo("/user_sms_confirmations/sms"));
        endpoints.put(61, new EndpointInfo("/user_sms_confirmations/phone"));
        endpoints.put(62, new EndpointInfo("/user_sms_confirmations/finish"));
        endpoints.put(63, new EndpointInfo("/users_address/lookup_address"));
        endpoints.put(64, new EndpointInfo("/transactions/get_init"));
        endpoints.put(65, new EndpointInfo("/transactions/buy"));
        endpoints.put(66, new EndpointInfo("/bills/self_cancel"));
        endpoints.put(68, new EndpointInfo("/debug/response"));
        endpoints.put(69, new EndpointInfo("/master/get_config"));
        endpoints.put(70, new EndpointInfo("/users/check_leavable"));
        endpoints.put(71, new EndpointInfo("/sales_fee/get"));
        endpoints.put(-1, new EndpointInfo("/debug/get_api_version"));
        endpoints.put(72, new EndpointInfo("/payment_methods/gets"));
        endpoints.put(76, new EndpointInfo("/point/expire_schedule"));
        endpoints.put(77, new EndpointInfo("/sales/expire_schedule"));
        endpoints.put(79, new EndpointInfo("/search_index/terms"));
        endpoints.put(39, new EndpointInfo("/users/register_google"));
        endpoints.put(80, new EndpointInfo("/users/block_user"));
        endpoints.put(81, new EndpointInfo("/users/unblock_user"));
        endpoints.put(82, new EndpointInfo("/users/is_block_user"));
        endpoints.put(83, new EndpointInfo("/users/get_profile"));
        endpoints.put(87, new EndpointInfo("/transactions/get_bt_token"));
        endpoints.put(89, new EndpointInfo("/android_iv_cert_selections/add"));
        endpoints.put(90, new EndpointInfo("/transactions/carrier_init"));
        endpoints.put(91, new EndpointInfo("/google_now/check_token"));
        endpoints.put(92, new EndpointInfo("/google_now/create_token"));
        endpoints.put(93, new EndpointInfo("/google_now/revoke_token"));
        endpoints.put(999, new EndpointInfo("/pascal"));
        endpoints.put(100, new EndpointInfo("/payment_methods/set_default"));
        endpoints.put(101, new EndpointInfo("/payment_methods/delete"));
        endpoints.put(95, new EndpointInfo("/deliver_addresses/add"));
        endpoints.put(96, new EndpointInfo("/deliver_addresses/drop"));
        endpoints.put(97, new EndpointInfo("/deliver_addresses/get_list"));
        endpoints.put(98, new EndpointInfo("/deliver_addresses/set_default"));
        endpoints.put(102, new EndpointInfo("/deliver_addresses/verify"));
        endpoints.put(103, new EndpointInfo("/payment_methods/add"));
        endpoints.put(104, new EndpointInfo("/bank_accounts/delete"));
        endpoints.put(107, new EndpointInfo("/items/related_items"));
        endpoints.put(110, new EndpointInfo("/personal_attributes/get"));
        endpoints.put(111, new EndpointInfo("/personal_attributes/update_gender"));
        endpoints.put(276, new EndpointInfo("/browse_item_history/history", null, true));
        endpoints.put(115, new EndpointInfo("/sell_suggestion/categories"));
        endpoints.put(120, new EndpointInfo("/return_transactions/gets_eligible"));
        endpoints.put(121, new EndpointInfo("/return_transactions/create"));
        endpoints.put(119, new EndpointInfo("/global_token/get"));
        endpoints.put(118, new EndpointInfo("/sell_suggestion/price"));
        endpoints.put(122, new EndpointInfo("/sell_suggestion/shipping_classes"));
        endpoints.put(123, new EndpointInfo("/sell_suggestion/brands"));
        endpoints.put(128, new EndpointInfo("/coupons/own_coupons"));
        endpoints.put(124, new EndpointInfo("/draft_items/get"));
        endpoints.put(125, new EndpointInfo("/draft_items/gets"));
        endpoints.put(126, new EndpointInfo("/draft_items/delete"));
        endpoints.put(127, new EndpointInfo("/draft_items/save"));
        endpoints.put(130, new EndpointInfo("/items/bulk_deactivate"));
        endpoints.put(131, new EndpointInfo("/kyc/get"));
        endpoints.put(132, new EndpointInfo("/kyc/verify"));
        endpoints.put(141, new EndpointInfo("/kyc/verify_dob"));
        endpoints.put(133, new EndpointInfo("/return_transactions/get_reasons"));
        endpoints.put(135, new EndpointInfo("/auth/re_auth_status"));
        endpoints.put(136, new EndpointInfo("/auth/re_auth_start"));
        endpoints.put(137, new EndpointInfo("/payment_methods/add"));
        endpoints.put(138, new EndpointInfo("/bank_accounts/save"));
        endpoints.put(139, new EndpointInfo("/address/lookup_addresses"));
        endpoints.put(140, new EndpointInfo("/address/lookup_address_info"));
        endpoints.put(144, new EndpointInfo("/transactions/adyen_init"));
        endpoints.put(146, new EndpointInfo("/debug/clear_gdpr_consents"));
        endpoints.put(147, new EndpointInfo("/banners/get_home_page_banner"));

        // Added inside the constructor, which runs only once for the static instance, so this
        // handler is added a single time.
        ApiClient.addListener(new ApiResponseHandler());
        // Each cache is registered under an endpoint id. ApiResponseHandler later asks
        // CacheManager for the cache matching a response's id, so a response whose id has no cache
        // skips cache processing entirely.
        CacheManager.register(new TransactionCache(268));
        // The string argument repeats the extra name used in the table for the same id. Caches
        // such as 259 and 261 pass no extra.
        CacheManager.register(new PagedApiCache(258, "status"));
        CacheManager.register(new ItemCache(265, "status"));
        CacheManager.register(new ItemIdCache(266, "fame"));
        CacheManager.register(new ItemIdCache(274, "fame"));
        CacheManager.register(new PagedApiCache(259));
        CacheManager.register(new SellerCache(260));
        CacheManager.register(new PagedApiCache(261));
        CacheManager.register(new PagedApiCache(267));
        CacheManager.register(new PagedApiCache(270));
        CacheManager.register(new PagedApiCache(271));
        CacheManager.register(new PagedApiCache(272));
        CacheManager.register(new HistoryCache(276));
        CacheManager.register(new PagedApiCache(262));
        CacheManager.register(new PagedApiCache(263));
    }
    
    /**
     * Fields are private with no setters, so an entry does not change after construction; the
     * outer class reads the fields directly.
     */
    static class EndpointInfo {
        private String path;
        private String extra;
        private boolean paged;
        
        /**
         * Defaults to no extra and paged set to true, which is why most ids report isPaged as
         * true.
         */
        public EndpointInfo(String path) {
            this(path, null, true);
        }

        public EndpointInfo(String path, String extra, boolean paged) {
            this.path = path;
            this.extra = extra;
            this.paged = paged;
        }
    }
}
