/*
 * Stands in for the API server's session and account endpoints: device tokens, global tokens,
 * sign-in (email or phone and password, Facebook, Google), registration (social, and email with
 * SMS confirmation), the signed-in user's SMS phone check, re-authentication, password reset.
 * Facebook and Google tokens are taken as the account's identity (no outside check here).
 */
package com.rensafen.mercari.stub.server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

final class AuthApi {

    private static final Random RANDOM = new Random();
    private static final long REAUTH_SECONDS = 600;

    private AuthApi() {
    }

    static void register(ApiServer api, Store s) {
        api.on(r -> {
            String token = Store.token();
            String uuid = r.str("uuid");
            s.sessions.put(token, uuid == null ? 0L : s.deviceUsers.getOrDefault(uuid, 0L));
            s.tokenDevices.put(token, uuid);
            return Json.obj("access_token", token, "uuid", r.str("uuid"), "expire", s.now() + 72 * 3600);
        }, "auth/create_token");

        api.on(r -> {
            String login = r.need("email");
            Store.User u = Store.newest(s.users.values(), x -> login.equalsIgnoreCase(x.email) || login.equals(x.phone));
            if (u == null || !Store.hash(r.str("password", "")).equals(u.passwordHash)) {
                throw ApiError.forbidden("LoginFailedException", "The email address or password is incorrect.");
            }
            return signIn(s, r, u);
        }, "users/login");

        api.on(r -> social(s, r, "facebook", r.need("facebook_access_token")), "users/login_facebook");
        api.on(r -> social(s, r, "google", r.need("access_token")), "users/login_google");
        api.on(r -> registerSocial(s, r, "facebook", r.need("facebook_access_token")), "users/register_facebook");
        api.on(r -> registerSocial(s, r, "google", r.need("access_token")), "users/register_google");

        api.on(r -> {
            Store.Sms m = newSms(s, 0);
            m.registration = new HashMap<>(r.params);
            checkNewAccount(s, r, m.registration.getOrDefault("register_method", "mercari"));
            return Json.obj("id", m.id);
        }, "register_sms_confirmations/start");
        api.on(r -> Json.obj("id", newSms(s, r.me().id).id), "user_sms_confirmations/start");
        api.on(r -> {
            Store.Sms m = sms(s, r);
            String phone = r.need("phone_number").replaceAll("[\\s-]", "");
            if (!phone.matches("\\+?[0-9]{10,13}")) {
                throw ApiError.invalid("Please enter a valid mobile number.");
            }
            Store.User other = Store.find(s.users.values(), u -> phone.equals(u.phone) && !u.deleted);
            if (other != null && other.id != m.userId) {
                throw ApiError.conflict("PhoneNumberDuplicateException", "This number is already used by another account.");
            }
            m.phone = phone;
            m.code = null;
            return Json.obj("id", m.id, "phone_number", phone);
        }, "register_sms_confirmations/set_phone_number", "user_sms_confirmations/set_phone_number");
        api.on(r -> {
            Store.Sms m = sms(s, r);
            if (m.phone == null) {
                throw ApiError.invalid("Please enter your mobile number first.");
            }
            if (++m.sent > 5) {
                throw ApiError.forbidden("SmsSendLimitException", "Too many codes were sent. Please try again later.");
            }
            m.code = String.format("%04d", RANDOM.nextInt(10000));
            // The code goes to Store.send, which ApiServer describes as keeping "sent" messages in
            // memory for tests to read (smsCode), rather than texting the phone as a real SMS
            // confirmation does.
            s.send(m.phone, "Your confirmation code is " + m.code);
            return Json.obj("id", m.id, "sent", m.sent);
        }, "register_sms_confirmations/sms", "user_sms_confirmations/sms",
                "register_sms_confirmations/phone", "user_sms_confirmations/phone");
        api.on(r -> {
            Store.Sms m = confirm(s, r);
            Store.User u = create(s, r, m.registration, m.registration.getOrDefault("register_method", "mercari"),
                    m.registration.get("token"));
            u.phone = m.phone;
            u.smsConfirmed = true;
            savePhoto(s, r, u);
            return signIn(s, r, u);
        }, "register_sms_confirmations/finish");
        api.on(r -> {
            Store.Sms m = confirm(s, r);
            Store.User u = r.me();
            u.phone = m.phone;
            u.smsConfirmed = true;
            savePhoto(s, r, u);
            return s.me(u);
        }, "user_sms_confirmations/finish");

        api.on(r -> {
            Store.User u = r.me();
            String method = r.str("auth_method", "password");
            boolean ok = method.equals("password") ? Store.hash(r.str("password", "")).equals(u.passwordHash)
                    : r.str("token") != null && r.str("token").equals(method.equals("facebook") ? u.facebookId : u.googleId);
            if (!ok) {
                throw ApiError.forbidden("ReAuthenticationFailedException", "The password is incorrect.");
            }
            s.reauth.put(r.token, s.now());
            return Json.obj("status", true);
        }, "auth/re_auth_start");
        api.on(r -> {
            Store.User u = r.me();
            return Json.obj("auth_methods", Json.obj("password", u.passwordHash != null,
                    "facebook", u.facebookId != null, "google", u.googleId != null));
        }, "auth/re_auth_status");

        api.on(r -> {
            Long id = s.refreshTokens.get(r.str("_global_refresh_token", r.str("global_refresh_token", "")));
            if (id == null) {
                throw ApiError.forbidden("ACLException", "Please sign in again.");
            }
            return globalTokens(s, s.users.get(id), new JsonObject());
        }, "global_token/refresh", "global_token/get");

        api.on(r -> {
            Store.User u = s.byEmail(r.need("email"));
            if (u == null) {
                throw new ApiError(404, "UserNotFoundException", "No account uses this email address.");
            }
            String password = Store.token().substring(0, 10);
            u.passwordHash = Store.hash(password);
            // The new password goes to Store.send as well, which ApiServer describes as keeping
            // "sent" mails in memory for tests to read (lastMessageTo) rather than mailing them.
            s.send(u.email, "Your password has been reset. Your new password is " + password);
            return Json.obj("email", u.email);
        }, "password_reset/start");
    }

    /** Throws ReAuthenticationRequireException unless the caller signed in or re-authenticated lately. */
    static void requireRecentAuth(Store s, Req r) {
        Long at = s.reauth.get(r.token);
        if (at == null || s.now() - at > REAUTH_SECONDS) {
            throw ApiError.forbidden("ReAuthenticationRequireException", "Please sign in again to continue.");
        }
    }

    /** Binds the calling token to the user and answers the user with global tokens. */
    static JsonObject signIn(Store s, Req r, Store.User u) {
        if (u.deleted) {
            if (!"yes".equals(r.str("revert"))) {
                throw ApiError.conflict("RevertConfirmException", "This account was closed. Do you want to restore it?");
            }
            u.deleted = false;
        }
        if (r.token == null) {
            r.token = Store.token();
        }
        s.sessions.put(r.token, u.id);
        if (s.tokenDevices.get(r.token) != null) {
            s.deviceUsers.put(s.tokenDevices.get(r.token), u.id);
        }
        s.reauth.put(r.token, s.now());
        u.lastAccess = s.now();
        u.ivCert = u.ivCert || r.str("iv_cert") != null;
        r.user = u;
        return globalTokens(s, u, s.me(u));
    }

    private static JsonObject globalTokens(Store s, Store.User u, JsonObject into) {
        String global = Store.token();
        String refresh = Store.token();
        s.globalTokens.put(global, u.id);
        s.refreshTokens.put(refresh, u.id);
        into.addProperty("global_access_token", global);
        into.addProperty("global_refresh_token", refresh);
        return into;
    }

    private static Object social(Store s, Req r, String network, String token) {
        Store.User u = Store.newest(s.users.values(), x -> token.equals(network.equals("facebook") ? x.facebookId : x.googleId));
        if (u == null) {
            String code = network.equals("facebook") ? "AuthFacebookNotFoundException" : "AuthGoogleNotFoundException";
            return Json.obj("errors", Json.arr(Json.obj("code", code, "message", "No account is linked yet.")));
        }
        if (u.deleted && "check".equals(r.str("revert"))) {
            throw ApiError.conflict("RevertConfirmException", "This account was closed. Do you want to restore it?");
        }
        return signIn(s, r, u);
    }

    private static Object registerSocial(Store s, Req r, String network, String token) {
        if (Store.find(s.users.values(), x -> !x.deleted && token.equals(network.equals("facebook") ? x.facebookId : x.googleId)) != null) {
            throw ApiError.conflict("SocialAccountDuplicateException", "This account is already registered. Please sign in.");
        }
        checkNewAccount(s, r, network);
        Store.User u = create(s, r, r.params, network, token);
        savePhoto(s, r, u);
        return signIn(s, r, u);
    }

    private static void checkNewAccount(Store s, Req r, String method) {
        String email = r.need("email");
        r.need("name");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw ApiError.invalid("Please enter a valid email address.");
        }
        if (s.byEmail(email) != null) {
            throw ApiError.conflict("EmailDuplicateException", "This email address is already registered.");
        }
        if (method.equals("mercari") && r.str("password", "").length() < 6) {
            throw ApiError.invalid("The password must have at least 6 characters.");
        }
        String iv = r.str("iv_code");
        if (iv != null && Store.find(s.users.values(), u -> iv.equalsIgnoreCase(u.ivCode)) == null) {
            throw ApiError.invalid("This invitation code is not valid.");
        }
    }

    /** A new account; an invitation code gives both users the invitation points. */
    private static Store.User create(Store s, Req r, Map<String, String> p, String method, String token) {
        Store.User u = new Store.User();
        u.id = s.next();
        u.email = p.get("email");
        u.name = p.get("name");
        u.gender = p.get("gender");
        u.passwordHash = p.get("password") == null || p.get("password").isEmpty() ? null : Store.hash(p.get("password"));
        u.facebookId = method.equals("facebook") ? token : null;
        u.googleId = method.equals("google") ? token : null;
        u.emailVerified = !method.equals("mercari");
        if (!u.emailVerified) {
            s.confirmEmail(u);
        }
        u.ivCode = "IV" + Long.toString(u.id * 7919, 36).toUpperCase();
        u.created = s.now();
        s.users.put(u.id, u);
        JsonObject cfg = s.config();
        JsonObject looks = s.server.getAsJsonObject("Coupons").getAsJsonObject("welcome");
        Store.Coupon c = new Store.Coupon();
        c.id = s.next();
        c.userId = u.id;
        c.name = Json.str(looks, "name");
        c.description = Json.str(looks, "description");
        c.appearance = Json.str(looks, "appearance");
        c.returnValue = cfg.get("WELCOME_COUPON_DISCOUNT").getAsLong();
        c.discount = Json.pounds(c.returnValue) + " off";
        c.created = u.created;
        c.expire = u.created + cfg.get("WELCOME_COUPON_DAYS").getAsLong() * 86400;
        c.isDefault = true;
        s.coupons.put(c.id, c);
        String iv = p.get("iv_code");
        Store.User inviter = iv == null || iv.isEmpty() ? null : Store.find(s.users.values(), x -> iv.equalsIgnoreCase(x.ivCode));
        if (inviter != null) {
            long points = cfg.get("IV_POINT").getAsLong();
            s.book(u.id, true, points, "Invitation bonus", "invite", 0);
            s.book(inviter.id, true, points, "Invitation bonus: " + u.name, "invite", 0);
            s.notify(inviter.id, "IVPoint", "Invitation bonus", u.name + " joined with your code. You got " + Json.pounds(points) + " in points.",
                    null, null);
        }
        u.incentiveType = inviter == null ? "coupon" : "point";
        u.incentiveCredit = inviter == null ? c.returnValue : cfg.get("IV_POINT").getAsLong();
        return u;
    }

    private static void savePhoto(Store s, Req r, Store.User u) {
        byte[] photo = r.files.get("photo");
        if (photo != null && photo.length > 0) {
            u.photoUrl = s.savePhoto(photo);
        }
    }

    private static Store.Sms newSms(Store s, long userId) {
        Store.Sms m = new Store.Sms();
        m.id = s.next();
        m.userId = userId;
        s.sms.put(m.id, m);
        return m;
    }

    private static Store.Sms sms(Store s, Req r) {
        Store.Sms m = s.sms.get(r.needNum("id"));
        if (m == null || m.confirmed) {
            throw ApiError.notFound("Confirmation");
        }
        return m;
    }

    private static Store.Sms confirm(Store s, Req r) {
        Store.Sms m = sms(s, r);
        if (m.code == null || !m.code.equals(r.str("captcha"))) {
            throw ApiError.invalid("The confirmation code is incorrect.");
        }
        m.confirmed = true;
        return m;
    }
}
