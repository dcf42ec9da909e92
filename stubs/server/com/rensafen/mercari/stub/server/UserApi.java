/*
 * Stands in for the API server's user endpoints: profiles, profile and identity changes,
 * follow and block, closing the account, KYC and date-of-birth checks, Facebook linking, and the
 * settings kept per user: notification switches, privacy consents, favourite themes, gender and
 * delivery addresses with the UK postcode lookup (postcodes from masters.json).
 */
package com.rensafen.mercari.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class UserApi {

    private static final String POSTCODE = "([A-Z]{1,2}[0-9][0-9A-Z]?)\\s*([0-9][A-Z]{2})";
    private static final String[] SETTINGS = {"push_like", "push_chat_new_arrivals", "push_transaction", "push_news",
        "push_liked_price_drop", "push_search_new_items", "push_follow", "email_news", "email_transaction",
        "email_liked_price_drop", "email_recommendation", "email_search_new_items", "email_follow"};

    private UserApi() {
    }

    static void register(ApiServer api, Store s) {
        api.on(r -> {
            Store.User u = r.str("user_id") == null ? r.me() : s.user(r.num("user_id", 0));
            return r.user != null && r.user.id == u.id ? s.me(u) : profile(s, u, r.user);
        }, "users/get_profile");
        api.on(r -> {
            Store.User me = r.me();
            String name = r.str("name", me.name).trim();
            if (name.isEmpty() || name.length() > 20) {
                throw ApiError.invalid("The nickname must have 1 to 20 characters.");
            }
            me.name = name;
            me.introduction = r.str("introduction", me.introduction);
            byte[] photo = r.files.get("photo");
            if (photo != null && photo.length > 0) {
                me.photoUrl = s.savePhoto(photo);
            }
            return s.me(me);
        }, "users/update_profile");
        api.on(r -> {
            Store.User me = r.me();
            if (me.passwordHash != null && !Store.hash(r.str("current_password", "")).equals(me.passwordHash)) {
                throw ApiError.forbidden("LoginFailedException", "The current password is incorrect.");
            }
            String email = r.str("email");
            if (email != null && !email.equalsIgnoreCase(me.email)) {
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    throw ApiError.invalid("Please enter a valid email address.");
                }
                if (s.byEmail(email) != null) {
                    throw ApiError.conflict("EmailDuplicateException", "This email address is already registered.");
                }
                me.email = email;
                me.emailVerified = false;
                s.confirmEmail(me);
            }
            String password = r.str("password");
            if (password != null) {
                if (password.length() < 6) {
                    throw ApiError.invalid("The password must have at least 6 characters.");
                }
                me.passwordHash = Store.hash(password);
            }
            return s.me(me);
        }, "users/update_identity_with_email_confirmation", "users/update_identity");

        api.on(r -> {
            Long id = s.emailTokens.remove(r.need("token"));
            if (id == null) {
                throw ApiError.notFound("Confirmation");
            }
            s.user(id).emailVerified = true;
            return Json.obj("email_verified", true);
        }, "users/confirm_email");
        api.on(r -> {
            Store.User me = r.me();
            Store.User u = s.user(r.needNum("user_id"));
            if (u.id == me.id || s.blocked(me.id, u.id)) {
                throw ApiError.forbidden("FollowNotAllowedException", "You can't follow this user.");
            }
            if (!s.following(me, u.id)) {
                s.follows.add(new Store.Mark(me.id, u.id, s.next()));
                s.notify(u.id, "Follow", "New follower", me.name + " started following you.", null, null);
            }
            return profile(s, u, me);
        }, "users/follow");
        api.on(r -> {
            Store.User me = r.me();
            long id = r.needNum("user_id");
            s.follows.removeIf(m -> m.userId == me.id && m.thingId == id);
            return profile(s, s.user(id), me);
        }, "users/unfollow");
        api.on(r -> friends(s, r, true), "users/following_list");
        api.on(r -> friends(s, r, false), "users/follower_list");

        api.on(r -> {
            Store.User me = r.me();
            long id = r.needNum("user_id");
            if (id == me.id) {
                throw ApiError.invalid("You can't block yourself.");
            }
            s.user(id);
            s.blocks.add(me.id + ">" + id);
            s.follows.removeIf(m -> (m.userId == me.id && m.thingId == id) || (m.userId == id && m.thingId == me.id));
            return Json.obj("is_block_user", true);
        }, "users/block_user");
        api.on(r -> {
            Store.User me = r.me();
            s.blocks.remove(me.id + ">" + r.needNum("user_id"));
            return Json.obj("is_block_user", false);
        }, "users/unblock_user");
        api.on(r -> Json.obj("is_block_user", s.blocks.contains(r.me().id + ">" + r.needNum("user_id"))), "users/is_block_user");
        api.on(r -> {
            checkLeavable(s, r.me());
            return Json.obj("leavable", true);
        }, "users/check_leavable");

        api.on(r -> Json.obj("identity", r.me().kyc == null ? Json.obj("result", "not_verified") : r.me().kyc), "kyc/get");
        api.on(r -> {
            Store.User me = r.me();
            LocalDate birthday = birthday(r);
            String zip = (r.need("zip_code1") + " " + r.str("zip_code2", "")).trim().toUpperCase(Locale.UK);
            r.need("first_name");
            r.need("family_name");
            r.need("address1");
            r.need("city");
            boolean ok = Period.between(birthday, s.today()).getYears() >= 18 && zip.matches(POSTCODE);
            me.kycStatus = ok ? "verified" : "not_verified";
            me.kyc = Json.obj("result", me.kycStatus, "birthday", r.str("birthday"), "first_name", r.str("first_name"),
                    "family_name", r.str("family_name"), "zip_code1", r.str("zip_code1"), "zip_code2", r.str("zip_code2"),
                    "city", r.str("city"), "address1", r.str("address1"), "address2", r.str("address2"));
            me.dobVerified |= ok;
            return Json.obj("verify_status", me.kycStatus);
        }, "kyc/verify");
        api.on(r -> {
            Store.User me = r.me();
            r.need("first_name");
            r.need("family_name");
            if (Period.between(birthday(r), s.today()).getYears() < 18) {
                throw ApiError.forbidden("KycDobFailedException", "You must be 18 or over to use this service.");
            }
            me.dobVerified = true;
            return Json.obj("verify_status", "verified");
        }, "kyc/verify_dob");
        api.on(r -> {
            Store.User me = r.me();
            // The token itself is stored and matched as the user's Facebook identity, and Facebook
            // is never asked whether it is valid. A real Facebook access token is issued per login
            // and expires, so one Facebook account can present different tokens. Here a new token
            // links again, and the same token can never be linked to two users.
            String token = r.need("facebook_access_token");
            Store.User other = Store.find(s.users.values(), u -> token.equals(u.facebookId));
            if (other != null && other.id != me.id) {
                throw ApiError.conflict("FacebookAlreadyConnectedException", "This Facebook account is linked to another user.");
            }
            me.facebookId = token;
            return s.me(me);
        }, "facebook/connect");
        api.on(r -> Json.obj("gender", r.me().gender), "personal_attributes/get");
        api.on(r -> {
            r.me().gender = r.need("gender");
            return Json.obj("gender", r.me().gender);
        }, "personal_attributes/update_gender");

        api.on(r -> {
            Store.User me = r.me();
            boolean required = false;
            for (JsonElement e : s.server.getAsJsonArray("PrivacyReviews")) {
                required |= !me.privacy.containsKey(Json.str(e.getAsJsonObject(), "review_id"));
            }
            JsonArray out = new JsonArray();
            for (String k : SETTINGS) {
                out.add(Json.obj("key", k, "value", me.settings.getOrDefault(k, "on"), "privacy_review_required", required));
            }
            return Json.obj("notification_settings", out, "privacy_review_required", required);
        }, "notification_setting/gets");
        api.on(r -> {
            Store.User me = r.me();
            for (String k : SETTINGS) {
                String v = r.str(k);
                if (v != null && !v.matches("on|off")) {
                    throw ApiError.invalid("A setting is either on or off.");
                }
                if (v != null) {
                    me.settings.put(k, v);
                }
            }
            return Json.obj("status", true);
        }, "notification_setting/update");
        api.on(r -> {
            Store.User me = r.me();
            return Json.obj("reviews", Json.map(list(s.server.getAsJsonArray("PrivacyReviews")), e -> {
                JsonObject o = e.getAsJsonObject().deepCopy();
                o.addProperty("status", me.privacy.getOrDefault(Json.str(o, "review_id"), "not_determined"));
                return o;
            }));
        }, "privacy_review/gets");
        api.on(r -> {
            Store.User me = r.me();
            JsonObject review = null;
            for (JsonElement e : s.server.getAsJsonArray("PrivacyReviews")) {
                if (Json.str(e.getAsJsonObject(), "review_id").equals(r.need("review_id"))) {
                    review = e.getAsJsonObject();
                }
            }
            String status = r.need("status");
            if (review == null || !status.matches("accepted|declined")) {
                throw ApiError.invalid("Please accept or decline this setting.");
            }
            me.privacy.put(r.need("review_id"), status);
            return Json.obj("review_id", review.get("review_id"), "status", status);
        }, "privacy_review/save");

        api.on(r -> {
            Store.User me = r.user;
            return Json.obj("themes", Json.map(list(s.server.getAsJsonArray("Themes")), e -> {
                JsonObject o = e.getAsJsonObject().deepCopy();
                o.addProperty("preference", me != null && me.themeIds.contains(o.get("id").getAsLong()));
                return o;
            }));
        }, "themes/get_themes_list");
        api.on(r -> themes(s, r, true), "themes/add_preference");
        api.on(r -> themes(s, r, false), "themes/remove_preference");

        api.on(r -> {
            Store.User me = r.me();
            Store.Address a = r.str("id") == null ? new Store.Address() : own(s, r, me);
            fillAddress(r, a);
            if (a.id == 0) {
                a.id = s.next();
                a.userId = me.id;
                a.isDefault = Store.find(s.addresses.values(), x -> x.userId == me.id && "delivery".equals(x.usage)) == null;
            }
            a.usage = "billing".equals(r.str("for")) ? "billing" : "delivery";
            s.addresses.put(a.id, a);
            for (Store.Address x : s.addresses.values()) {
                x.isLastTouched = x == a;
            }
            return addresses(s, me);
        }, "deliver_addresses/add");
        api.on(r -> {
            Store.Address a = new Store.Address();
            String before = r.str("zip_code1", "") + " " + r.str("zip_code2", "") + "|" + r.str("city", "");
            fillAddress(r, a);
            a.id = r.num("id", 0);
            boolean changed = !before.equals(a.zipCode1 + " " + a.zipCode2 + "|" + a.city);
            return Json.obj("status", changed ? "modified" : "ok", "modified_address", a,
                    "message", changed ? "We corrected the format of your address." : null);
        }, "deliver_addresses/verify");
        api.on(r -> addresses(s, r.me()), "deliver_addresses/get_list", "users_address/get");
        api.on(r -> {
            Store.User me = r.me();
            Store.Address a = own(s, r, me);
            if (Store.find(s.txns.values(), t -> t.address == a && t.status.matches("wait_.*")) != null) {
                throw ApiError.conflict("UserAddressInUseException", "This address is used by a transaction in progress.");
            }
            s.addresses.remove(a.id);
            Store.Address next = Store.find(s.addresses.values(), x -> x.userId == me.id);
            if (a.isDefault && next != null) {
                next.isDefault = true;
            }
            return addresses(s, me);
        }, "deliver_addresses/drop");
        api.on(r -> {
            Store.User me = r.me();
            Store.Address a = own(s, r, me);
            for (Store.Address x : s.addresses.values()) {
                if (x.userId == me.id) {
                    x.isDefault = x == a;
                }
            }
            return addresses(s, me);
        }, "deliver_addresses/set_default");
        api.on(r -> {
            String postcode = (r.need("zip_code1") + " " + r.str("zip_code2", "")).trim().toUpperCase(Locale.UK);
            JsonArray hits = s.server.getAsJsonObject("Postcodes").getAsJsonArray(postcode);
            if (hits == null) {
                throw new ApiError(404, "AddressLookupNotFoundException", "No address was found for this postcode.");
            }
            JsonObject first = hits.get(0).getAsJsonObject();
            return Json.obj("stateName", "uk", "city", first.get("city"), "street", first.get("address1"));
        }, "users_address/lookup_address");
        api.on(r -> {
            String q = r.need("q").trim().toUpperCase(Locale.UK).replaceAll("\\s+", " ");
            JsonArray hits = q.matches(POSTCODE) ? s.server.getAsJsonObject("Postcodes").getAsJsonArray(
                    q.replaceAll(POSTCODE, "$1 $2")) : null;
            if (hits == null) {
                throw new ApiError(400, "Mercari\\RoyalMailAddressNow\\InvalidApiResponseException",
                        "No address was found for this postcode.");
            }
            JsonArray out = new JsonArray();
            for (int n = 0; n < hits.size(); n++) {
                JsonObject h = hits.get(n).getAsJsonObject();
                out.add(Json.obj("id", q.replaceAll(POSTCODE, "$1 $2") + "|" + n,
                        "text", Json.str(h, "address1") + ", " + Json.str(h, "city") + ", " + q.replaceAll(POSTCODE, "$1 $2")));
            }
            return Json.obj("lookup_addresses", out);
        }, "address/lookup_addresses");
        api.on(r -> {
            String[] id = r.need("id").split("\\|");
            JsonArray hits = s.server.getAsJsonObject("Postcodes").getAsJsonArray(id[0]);
            int n = id.length > 1 && id[1].matches("\\d+") ? Integer.parseInt(id[1]) : -1;
            if (hits == null || n < 0 || n >= hits.size()) {
                throw ApiError.notFound("Address");
            }
            JsonObject h = hits.get(n).getAsJsonObject();
            String[] zip = id[0].split(" ");
            return Json.obj("zip_code1", zip[0], "zip_code2", zip[1], "city", h.get("city"), "address1", h.get("address1"),
                    "prefecture", "uk");
        }, "address/lookup_address_info");
    }

    private static JsonObject profile(Store s, Store.User u, Store.User viewer) {
        JsonObject o = s.userSummary(u, viewer);
        o.addProperty("introduction", u.introduction);
        o.addProperty("follower_count", Store.count(s.follows, m -> m.thingId == u.id));
        o.addProperty("following_count", Store.count(s.follows, m -> m.userId == u.id));
        o.addProperty("is_blocked", viewer != null && s.blocks.contains(viewer.id + ">" + u.id));
        return o;
    }

    private static JsonObject friends(Store s, Req r, boolean following) {
        long user = r.str("user_id") == null ? r.me().id : r.num("user_id", 0);
        s.user(user);
        List<Store.Mark> rows = Store.newestFirst(s.follows, m -> following ? m.userId == user : m.thingId == user);
        return Json.obj("friends", r.pagerPage(rows, m -> m.pager, m -> {
            Store.User f = s.users.get(following ? m.thingId : m.userId);
            return Json.obj("pager_id", String.valueOf(m.pager), "friend_id", f.id, "id", f.id, "name", f.name,
                    "photo_thumbnail_url", f.photoUrl, "is_following", s.following(r.user, f.id),
                    "is_followable", r.user != null && r.user.id != f.id);
        }));
    }

    /** Closes the account (asked through the contact form): its listings end and it is signed out. */
    static void resign(Store s, Req r, Store.User me) {
        checkLeavable(s, me);
        for (Store.Item i : s.items.values()) {
            if (i.sellerId == me.id && (i.status.equals("on_sale") || i.status.equals("stop"))) {
                i.status = "cancel";
            }
        }
        me.deleted = true;
        s.sessions.values().removeIf(id -> id == me.id);
        s.deviceUsers.values().removeIf(id -> id == me.id);
        s.globalTokens.values().removeIf(id -> id == me.id);
        r.meta.addProperty("need_force_logout", true);
    }

    private static void checkLeavable(Store s, Store.User me) {
        if (Store.find(s.txns.values(), t -> (t.buyerId == me.id || t.sellerId == me.id)
                && !t.status.matches("done|cancel")) != null) {
            throw ApiError.conflict("SelfLeaveValidationException",
                    "Please finish your transactions in progress before closing your account.");
        }
    }

    /** The birthday field as yyyyMMdd (or yyyy-MM-dd). */
    private static LocalDate birthday(Req r) {
        try {
            return LocalDate.parse(r.need("birthday").replace("-", "").replace("/", ""), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            throw ApiError.invalid("Please enter your date of birth.");
        }
    }

    private static JsonObject themes(Store s, Req r, boolean add) {
        Store.User me = r.me();
        for (String id : ItemApi.split(r.need("theme_ids"))) {
            long theme = s.requireMaster("Themes", Long.parseLong(id), "theme").get("id").getAsLong();
            if (add) {
                me.themeIds.add(theme);
            } else {
                me.themeIds.remove(theme);
            }
        }
        return Json.obj("theme_ids", Json.map(me.themeIds, t -> t));
    }

    private static List<JsonElement> list(JsonArray a) {
        List<JsonElement> out = new ArrayList<>();
        a.forEach(out::add);
        return out;
    }

    private static Store.Address own(Store s, Req r, Store.User me) {
        Store.Address a = s.addresses.get(r.needNum("id"));
        if (a == null || a.userId != me.id) {
            throw new ApiError(404, "UserAddressNotFoundException", "This address was not found.");
        }
        return a;
    }

    private static JsonArray addresses(Store s, Store.User me) {
        for (Store.Address a : s.addresses.values()) {
            a.isTrading = Store.find(s.txns.values(), t -> t.address == a && t.status.matches("wait_.*")) != null;
        }
        return Json.map(Store.newestFirst(s.addresses.values(), a -> a.userId == me.id), a -> a);
    }

    /** Checks and normalises a UK address form into the record. */
    static void fillAddress(Req r, Store.Address a) {
        String postcode = (r.str("zip_code1", "") + " " + r.str("zip_code2", "")).trim().toUpperCase(Locale.UK)
                .replaceAll("\\s+", " ");
        if (!postcode.matches(POSTCODE) || r.str("family_name") == null || r.str("first_name") == null
                || r.str("address1") == null || r.str("city") == null) {
            throw new ApiError(400, "UserAddressInvalidException", "Please enter a full UK address with a valid postcode.");
        }
        a.zipCode1 = postcode.replaceAll(POSTCODE, "$1");
        a.zipCode2 = postcode.replaceAll(POSTCODE, "$2");
        a.familyName = r.str("family_name").trim();
        a.firstName = r.str("first_name").trim();
        a.familyNameKana = r.str("family_name_kana", a.familyName);
        a.firstNameKana = r.str("first_name_kana", a.firstName);
        a.prefecture = r.str("prefecture", "uk");
        a.city = capitalise(r.str("city").trim());
        a.address1 = r.str("address1").trim();
        a.address2 = r.str("address2", "");
        a.telephone = r.str("telephone", "");
    }

    private static String capitalise(String s) {
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /** The delivery address of a purchase: one of the buyer's by id, the one in the form, or the default. */
    static Store.Address addressFor(Store s, Req r, Store.User me) {
        Store.Address a = s.addresses.get(r.num("id", 0));
        if (a != null && a.userId == me.id) {
            return a;
        }
        if (r.str("zip_code1") != null) {
            a = new Store.Address();
            fillAddress(r, a);
            a.id = s.next();
            a.userId = me.id;
            a.usage = "delivery";
            s.addresses.put(a.id, a);
            return a;
        }
        a = Store.find(s.addresses.values(), x -> x.userId == me.id && x.isDefault);
        if (a == null) {
            throw new ApiError(404, "UserAddressNotFoundException", "Please add a delivery address.");
        }
        return a;
    }
}
