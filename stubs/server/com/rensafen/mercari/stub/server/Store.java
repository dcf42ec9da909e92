/*
 * Stands in for the API server's database: every record the server keeps (users, sessions,
 * items, likes, offers, transactions, messages, notifications, addresses, cards, balances...),
 * in memory, plus the master data loaded at start from masters.json beside this class, and the
 * JSON shapes of the shared objects (user, item row, item detail, offer) computed from them.
 */
package com.rensafen.mercari.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

public final class Store {

    final String baseUrl;
    final long started = now();
    final JsonObject masters;
    final JsonObject server;
    final Map<Long, JsonObject> categories = new HashMap<>();
    private long seq = 1000;
    private long clockOffset;

    /** The payment provider's key pair: the app encrypts card data with its public half. */
    final java.security.KeyPair cardKeys = CardData.newKeys();
    final Map<String, Long> sessions = new HashMap<>();
    final Map<String, String> tokenDevices = new HashMap<>();
    final Map<String, Long> deviceUsers = new HashMap<>();
    final Map<String, Long> globalTokens = new HashMap<>();
    final Map<String, Long> refreshTokens = new HashMap<>();
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<Long, Item> items = new LinkedHashMap<>();
    final List<Mark> likes = new ArrayList<>();
    final List<Mark> views = new ArrayList<>();
    final List<Mark> follows = new ArrayList<>();
    final Set<String> blocks = new HashSet<>();
    final Map<Long, Offer> offers = new LinkedHashMap<>();
    final Map<Long, Txn> txns = new LinkedHashMap<>();
    final List<Msg> messages = new ArrayList<>();
    final Map<String, Long> readUpTo = new HashMap<>();
    final List<Notice> notices = new ArrayList<>();
    final List<Review> reviews = new ArrayList<>();
    final Map<Long, Address> addresses = new LinkedHashMap<>();
    final Map<Long, Bill> bills = new LinkedHashMap<>();
    final List<Entry> ledger = new ArrayList<>();
    final Map<Long, Coupon> coupons = new LinkedHashMap<>();
    final Map<Long, JsonObject> drafts = new LinkedHashMap<>();
    final Map<Long, JsonObject> savedSearches = new LinkedHashMap<>();
    final Map<Long, JsonObject> instantOffers = new LinkedHashMap<>();
    final Map<Long, Sms> sms = new HashMap<>();
    final Map<String, byte[]> photos = new HashMap<>();
    final List<JsonObject> telemetry = new ArrayList<>();
    final Set<String> exhibitTokens = new HashSet<>();
    final Map<String, Long> reauth = new HashMap<>();
    final Map<String, Long> paypal = new HashMap<>();
    final Map<String, Integer> searched = new HashMap<>();
    final Map<Long, String> nowTokens = new HashMap<>();
    final Map<String, Long> emailTokens = new HashMap<>();
    private final List<String[]> outbox = new ArrayList<>();

    Store(String baseUrl) {
        this.baseUrl = baseUrl;
        try (InputStreamReader in = new InputStreamReader(
                Store.class.getResourceAsStream("masters.json"), StandardCharsets.UTF_8)) {
            JsonObject all = new JsonParser().parse(in).getAsJsonObject();
            masters = all.getAsJsonObject("masters");
            server = all.getAsJsonObject("server");
        } catch (Exception e) {
            throw new IllegalStateException("masters.json is missing beside " + Store.class.getName(), e);
        }
        indexCategories(masters.getAsJsonArray("Categories"), null, null);
    }

    private void indexCategories(JsonArray level, JsonObject root, JsonObject parent) {
        for (JsonElement e : level) {
            JsonObject c = e.getAsJsonObject();
            if (root != null) {
                c.add("root_category_id", root.get("id"));
                c.add("root_category_name", root.get("name"));
            }
            if (parent != null && parent != root) {
                c.add("parent_category_id", parent.get("id"));
                c.add("parent_category_name", parent.get("name"));
            }
            categories.put(c.get("id").getAsLong(), c);
            if (c.has("child")) {
                indexCategories(c.getAsJsonArray("child"), root == null ? c : root, c);
            }
        }
    }

    /** The server's clock in Unix seconds; tests may move it on (advanceClock). */
    long now() {
        return System.currentTimeMillis() / 1000 + clockOffset;
    }

    LocalDate today() {
        return Instant.ofEpochSecond(now()).atZone(ZoneOffset.UTC).toLocalDate();
    }

    /** Moves the server's clock on, for tests of expiry and payout dates. */
    public void advanceClock(long seconds) {
        synchronized (this) {
            clockOffset += seconds;
        }
    }

    /** Sets the variant the experiments endpoints give for a name (2 = block, for the switches). */
    public void setExperiment(String name, int variant) {
        synchronized (this) {
            JsonArray experiments = server.getAsJsonArray("Experiments");
            for (JsonElement e : experiments) {
                if (name.equals(Json.str(e.getAsJsonObject(), "name"))) {
                    e.getAsJsonObject().addProperty("variant", variant);
                    return;
                }
            }
            experiments.add(Json.obj("name", name, "variant", variant));
        }
    }

    /** Sets a value of the Config master (master/get_config), e.g. a newer terms version TOS_VER. */
    public void setConfig(String name, long value) {
        synchronized (this) {
            config().addProperty(name, value);
        }
    }

    /** The records of one kind the app sent for the server's own use (contact, feedback...), oldest first (for tests). */
    public List<String> kept(String kind) {
        synchronized (this) {
            List<String> rows = new ArrayList<>();
            for (JsonObject row : telemetry) {
                if (kind.equals(Json.str(row, "kind"))) {
                    rows.add(row.toString());
                }
            }
            return rows;
        }
    }

    /** Ids and pager ids come from one rising sequence, so newer rows always have larger ones. */
    long next() {
        return ++seq;
    }

    static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** "Sends" a mail or SMS: it is printed and kept, for lastMessageTo. */
    void send(String to, String text) {
        System.out.println("To " + to + ": " + text);
        outbox.add(new String[] {to, text});
    }

    /** The last mail or SMS text sent to this address or phone number (for tests), or null. */
    public String lastMessageTo(String to) {
        synchronized (this) {
            for (int n = outbox.size() - 1; n >= 0; n--) {
                if (outbox.get(n)[0].equalsIgnoreCase(to)) {
                    return outbox.get(n)[1];
                }
            }
            return null;
        }
    }

    /** Mails the user a link that confirms the address (users/confirm_email). */
    void confirmEmail(User u) {
        String token = token();
        emailTokens.put(token, u.id);
        send(u.email, "Please confirm your email address: " + baseUrl + "/users/confirm_email?token=" + token);
    }

    /** The SMS code last "sent" to this phone number (for tests). */
    public String smsCode(String phoneNumber) {
        synchronized (this) {
            Sms last = null;
            for (Sms s : sms.values()) {
                if (phoneNumber.replaceAll("[\\s-]", "").equals(s.phone) && s.code != null && (last == null || s.id > last.id)) {
                    last = s;
                }
            }
            return last == null ? null : last.code;
        }
    }

    // ---- master data -------------------------------------------------------------------

    JsonObject config() {
        return masters.getAsJsonObject("Config");
    }

    /** A master record by id from an array master, or from the arrays of an object master. */
    JsonObject master(String name, long id) {
        JsonElement m = masters.has(name) ? masters.get(name) : server.get(name);
        List<JsonElement> rows = new ArrayList<>();
        if (m.isJsonArray()) {
            m.getAsJsonArray().forEach(rows::add);
        } else {
            for (Map.Entry<String, JsonElement> e : m.getAsJsonObject().entrySet()) {
                e.getValue().getAsJsonArray().forEach(rows::add);
            }
        }
        for (JsonElement e : rows) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("brands")) {
                for (JsonElement b : o.getAsJsonArray("brands")) {
                    if (b.getAsJsonObject().get("id").getAsLong() == id) {
                        return b.getAsJsonObject();
                    }
                }
            } else if (o.has("id") && o.get("id").getAsLong() == id) {
                return o;
            }
        }
        return null;
    }

    JsonObject requireMaster(String name, long id, String what) {
        JsonObject o = master(name, id);
        if (o == null) {
            throw ApiError.invalid("Please choose a valid " + what + ".");
        }
        return o;
    }

    // ---- photos ------------------------------------------------------------------------

    String savePhoto(byte[] bytes) {
        String name = next() + ".jpg";
        photos.put(name, bytes);
        return baseUrl + "/photos/" + name;
    }

    byte[] photo(String name) {
        synchronized (this) {
            return photos.get(name);
        }
    }

    // ---- records -----------------------------------------------------------------------

    static final class User {
        long id;
        String email;
        String passwordHash;
        String name;
        String introduction = "";
        String photoUrl;
        String gender;
        String phone;
        boolean smsConfirmed;
        boolean emailVerified;
        String facebookId;
        String googleId;
        String ivCode;
        long created;
        long lastAccess;
        boolean deleted;
        String kycStatus;
        JsonObject kyc;
        boolean dobVerified;
        JsonObject bank;
        boolean ivCert;
        String incentiveType;
        long incentiveCredit;
        final Set<Long> themeIds = new HashSet<>();
        final Map<String, String> settings = new HashMap<>();
        final Map<String, String> privacy = new HashMap<>();
        final List<Card> cards = new ArrayList<>();
    }

    /** A user-to-thing mark with a pager id: a like, a viewed item, a follow (thing = user). */
    static final class Mark {
        final long userId;
        final long thingId;
        final long pager;

        Mark(long userId, long thingId, long pager) {
            this.userId = userId;
            this.thingId = thingId;
            this.pager = pager;
        }
    }

    static final class Item {
        long id;
        long sellerId;
        long buyerId;
        String name;
        String description;
        long price;
        long categoryId;
        long conditionId;
        long sizeId;
        long brandId;
        long shippingPayerId;
        long shippingMethodId;
        long shippingClassId;
        long shippingDurationId;
        long shippingFromAreaId;
        boolean offerable;
        String status = "on_sale";
        List<String> photos = new ArrayList<>();
        long created;
        long updated;
        long pager;
    }

    static final class Offer {
        long id;
        long itemId;
        long offererId;
        long hostId;
        long guestId;
        long originalPrice;
        long offerPrice;
        String status = "OFFER_PENDING";
        long created;
        long updated;
        long expire;
        long lastUpdatedBy;
    }

    static final class Txn {
        long id;
        long itemId;
        long buyerId;
        long sellerId;
        long price;
        long shippingFee;
        long paymentAmount;
        String paidMethod;
        String status = "wait_shipping";
        long shippingClassId;
        long shippingMethodId;
        Address address;
        long created;
        long pager;
    }

    static final class Msg {
        long id;
        long itemId;
        long guestId;
        long userId;
        String message;
        String type = "message";
        long offerId;
        long created;
    }

    static final class Notice {
        long userId;
        String title;
        String message;
        String photoUrl;
        String kind;
        JsonObject args;
        JsonObject intent;
        long created;
        long pager;
    }

    static final class Review {
        long toUserId;
        long fromUserId;
        long itemId;
        String fame;
        String message;
        String subject;
        long created;
        long pager;
    }

    static final class Sms {
        long id;
        long userId;
        Map<String, String> registration;
        String phone;
        String code;
        int sent;
        boolean confirmed;
    }

    /** A sales or points ledger row; the balance is the sum of a user's unexpired rows. */
    static final class Entry {
        long userId;
        boolean points;
        long amount;
        String title;
        String type;
        long itemId;
        long created;
        long expireAt;
        long pager;
    }

    static final class Address {
        long id;
        transient long userId;
        String zipCode1;
        String zipCode2;
        String familyName;
        String firstName;
        String familyNameKana;
        String firstNameKana;
        String prefecture;
        String city;
        String address1;
        String address2;
        String telephone;
        boolean isDefault;
        boolean isLastTouched;
        boolean isTrading;
        transient String usage;
    }

    static final class Card {
        String method = "card";
        String cardSequenceNo;
        String cardName;
        String cardNo;
        String cardExpire;
        long fee;
        boolean isDefault;
    }

    static final class Bill {
        long id;
        transient long userId;
        String pagerId;
        long created;
        long updated;
        long transferDate;
        long receiveDate;
        long amountClaimed;
        long amountPaid;
        long paymentFee;
        long paid;
        String accountNumber;
        // as the app's bill list reads them: wait, done, self_cancel
        String status = "wait";
        String useTicket;
        String kind;
        String branchId;
        JsonObject bank;
        String familyName;
        String firstName;
        String message;
        boolean cancellable = true;
    }

    static final class Coupon {
        long id;
        transient long userId;
        transient boolean used;
        String name;
        String description;
        String appearance;
        long expire;
        @SerializedName("default")
        boolean isDefault;
        // as the coupon card shows it; returnValue is the amount in pence
        String discount;
        String returnType = "discount";
        long returnValue;
        long created;
    }

    // ---- queries -----------------------------------------------------------------------

    User user(long id) {
        User u = users.get(id);
        if (u == null || u.deleted) {
            throw new ApiError(404, "UserNotFoundException", "This user does not exist.");
        }
        return u;
    }

    Item item(long id) {
        Item i = items.get(id);
        if (i == null || i.status.equals("cancel")) {
            throw ApiError.notFound("Item");
        }
        return i;
    }

    User byEmail(String email) {
        for (User u : users.values()) {
            if (!u.deleted && email.equalsIgnoreCase(u.email)) {
                return u;
            }
        }
        return null;
    }

    boolean blocked(long a, long b) {
        return blocks.contains(a + ">" + b) || blocks.contains(b + ">" + a);
    }

    boolean liked(User me, long itemId) {
        return me != null && find(likes, m -> m.userId == me.id && m.thingId == itemId) != null;
    }

    boolean following(User me, long userId) {
        return me != null && find(follows, m -> m.userId == me.id && m.thingId == userId) != null;
    }

    int likeCount(long itemId) {
        return count(likes, m -> m.thingId == itemId);
    }

    static <T> T find(Iterable<T> rows, Predicate<T> p) {
        for (T t : rows) {
            if (p.test(t)) {
                return t;
            }
        }
        return null;
    }

    static <T> int count(Iterable<T> rows, Predicate<T> p) {
        int n = 0;
        for (T t : rows) {
            n += p.test(t) ? 1 : 0;
        }
        return n;
    }

    /** The last added row that matches, or null. */
    static <T> T newest(Iterable<T> rows, Predicate<T> p) {
        T last = null;
        for (T t : rows) {
            last = p.test(t) ? t : last;
        }
        return last;
    }

    static <T> List<T> newestFirst(Iterable<T> rows, Predicate<T> p) {
        List<T> out = new ArrayList<>();
        for (T t : rows) {
            if (p.test(t)) {
                out.add(t);
            }
        }
        Collections.reverse(out);
        return out;
    }

    long balance(long userId, boolean points) {
        long sum = 0;
        for (long[] credit : credits(userId, points)) {
            sum += credit[0];
        }
        return sum;
    }

    /** What is left of each unexpired credit ({amount, expires}); spending uses the oldest live credit. */
    List<long[]> credits(long userId, boolean points) {
        List<long[]> open = new ArrayList<>();
        for (Entry e : ledger) {
            if (e.userId != userId || e.points != points) {
                continue;
            }
            if (e.amount > 0) {
                open.add(new long[] {e.amount, e.expireAt});
            }
            long spend = -e.amount;
            for (long[] credit : open) {
                long used = credit[1] > e.created ? Math.min(credit[0], Math.max(0, spend)) : 0;
                credit[0] -= used;
                spend -= used;
            }
        }
        open.removeIf(credit -> credit[0] <= 0 || credit[1] <= now());
        return open;
    }

    Entry book(long userId, boolean points, long amount, String title, String type, long itemId) {
        Entry e = new Entry();
        e.userId = userId;
        e.points = points;
        e.amount = amount;
        e.title = title;
        e.type = type;
        e.itemId = itemId;
        e.created = now();
        e.pager = next();
        long days = config().get(points ? "POINT_EXPIRE_DAYS" : "SALES_EXPIRE_DAYS").getAsLong();
        e.expireAt = amount > 0 ? e.created + days * 86400 : 0;
        ledger.add(e);
        return e;
    }

    /**
     * A notification of one of the kinds the app routes (LikeAdd, Shipped, IVPoint, ...); its args
     * name the item, and its intent, if any, names the screen to open (ItemDetailActivity,
     * PrivateChatActivity).
     */
    void notify(long userId, String kind, String title, String message, Item item, JsonObject intent) {
        Notice n = new Notice();
        n.userId = userId;
        n.kind = kind;
        n.title = title;
        n.message = message;
        n.photoUrl = item == null || item.photos.isEmpty() ? null : item.photos.get(0);
        n.args = item == null ? new JsonObject() : Json.obj("item_id", item.id, "item_name", item.name);
        n.intent = intent;
        n.created = now();
        n.pager = next();
        notices.add(n);
    }

    static String hash(String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- shapes ------------------------------------------------------------------------

    /** A user's reviews summed up: counts by fame, score (good less bad), stars (5, 3, 1 a review). */
    static final class Rating {
        final JsonObject counts;
        final int score;
        final int count;
        final double stars;

        Rating(int good, int normal, int bad) {
            counts = Json.obj("good", good, "normal", normal, "bad", bad);
            score = good - bad;
            count = good + normal + bad;
            stars = count == 0 ? 0 : (good * 5.0 + normal * 3.0 + bad) / count;
        }
    }

    Rating rating(long userId) {
        return new Rating(count(reviews, r -> r.toUserId == userId && r.fame.equals("good")),
                count(reviews, r -> r.toUserId == userId && r.fame.equals("normal")),
                count(reviews, r -> r.toUserId == userId && r.fame.equals("bad")));
    }

    /** The user as the seller/partner summary inside items, chats and lists. */
    JsonObject userSummary(User u, User viewer) {
        Rating r = rating(u.id);
        return Json.obj("id", u.id, "name", u.name, "status", u.deleted ? "deleted" : "active",
                "photo_url", u.photoUrl, "photo_thumbnail_url", u.photoUrl,
                "register_sms_confirmation", u.smsConfirmed ? "yes" : "no",
                "email_verified", u.emailVerified, "facebook_verified", u.facebookId != null,
                "ratings", r.counts, "score", r.score, "star_rating_score", r.stars, "num_ratings", r.count,
                "num_sell_items", count(items.values(), i -> i.sellerId == u.id && !i.status.equals("cancel")),
                "is_official", false, "number_fb_friends", 0, "last_access", u.lastAccess,
                "is_following", following(viewer, u.id),
                "is_followable", viewer != null && viewer.id != u.id);
    }

    /** The signed-in user as login, registration and profile answers give it. */
    JsonObject me(User u) {
        JsonObject o = userSummary(u, u);
        o.addProperty("email", u.email);
        o.addProperty("introduction", u.introduction);
        o.addProperty("has_user_address", find(addresses.values(), a -> a.userId == u.id) != null);
        o.addProperty("has_custom_profile_image", u.photoUrl != null);
        o.addProperty("iv_code", u.ivCode);
        o.add("attributes", Json.obj("gender", u.gender));
        o.addProperty("follower_count", count(follows, m -> m.thingId == u.id));
        o.addProperty("following_count", count(follows, m -> m.userId == u.id));
        o.addProperty("kyc_verification", "verified".equals(u.kycStatus) ? "verified" : "unverified");
        o.addProperty("created", u.created);
        o.addProperty("incentive_type", u.incentiveType);
        o.addProperty("incentive_credit", u.incentiveCredit);
        return o;
    }

    JsonObject shippingClass(long id) {
        return id == 0 ? null : master("ShippingClasses", id);
    }

    /** An item as list rows give it (items/get_items, store, search, likes, feed). */
    JsonObject itemRow(Item i, User viewer) {
        User seller = users.get(i.sellerId);
        JsonObject payer = master("ShippingPayers", i.shippingPayerId);
        JsonObject cls = shippingClass(i.shippingClassId);
        Txn t = newest(txns.values(), x -> x.itemId == i.id);
        return Json.obj("id", i.id, "item_id", i.id, "pager_id", String.valueOf(i.pager), "name", i.name,
                "status", i.status, "price", i.price, "num_likes", likeCount(i.id), "liked", liked(viewer, i.id),
                "thumbnails", i.photos.isEmpty() ? Json.arr() : Json.arr(i.photos.get(0)), "photos", i.photos,
                "thumbnail_url", i.photos.isEmpty() ? null : i.photos.get(0),
                "photo_thumbnail_url", i.photos.isEmpty() ? Json.arr() : Json.arr(i.photos.get(0)),
                "seller", seller == null ? null : userSummary(seller, viewer), "seller_id", i.sellerId,
                "buyer", i.buyerId == 0 ? null : Json.obj("id", i.buyerId),
                "transaction_evidence", t == null ? null : Json.obj("id", t.id, "status", t.status),
                "item_size", Json.idName(master("ItemSizes", i.sizeId)),
                "item_brand", Json.idName(master("ItemBrands", i.brandId)),
                "item_condition", Json.idName(master("ItemConditions", i.conditionId)),
                "shipping_payer", payer, "shipping_class", cls, "is_offerable", i.offerable,
                "buyer_shipping_fee", payer != null && "buyer".equals(Json.str(payer, "code")) && cls != null ? cls.get("fee") : null,
                "created", i.created, "updated", i.updated);
    }

    /** An item as items/get gives it. */
    JsonObject itemDetail(Item i, User viewer) {
        JsonObject o = itemRow(i, viewer);
        JsonObject c = categories.get(i.categoryId);
        o.addProperty("description", i.description);
        o.addProperty("checksum", checksum(i));
        o.addProperty("offerable", i.offerable ? "on" : "off");
        o.add("item_category", c == null ? null : Json.obj("id", c.get("id"), "name", c.get("name"),
                "root_category_id", c.get("root_category_id"), "root_category_name", c.get("root_category_name"),
                "parent_category_id", c.get("parent_category_id"), "parent_category_name", c.get("parent_category_name"),
                "size_group_id", c.get("size_group_id"), "brand_group_id", c.get("brand_group_id")));
        o.add("shipping_method", Json.idName(master("ShippingMethods", i.shippingMethodId)));
        o.add("shipping_duration", Json.idName(master("ShippingDurations", i.shippingDurationId)));
        o.add("shipping_from_area", Json.idName(master("ShippingFromAreas", i.shippingFromAreaId)));
        boolean mine = viewer != null && viewer.id == i.sellerId;
        o.add("private_chat", Json.obj("available", viewer != null && !blocked(viewer.id, i.sellerId),
                "item_id", i.id, "guest_id", mine ? 0 : viewer == null ? 0 : viewer.id));
        Offer offer = viewer == null ? null
                : newest(offers.values(), x -> x.itemId == i.id && (x.guestId == viewer.id || x.hostId == viewer.id));
        if (offer != null) {
            o.add("offer", offerJson(offer));
        }
        if (i.buyerId != 0 && viewer != null && (viewer.id == i.buyerId || mine)) {
            o.add("buyer", Json.obj("id", i.buyerId, "link", Json.obj("title", "Transaction",
                    "url", baseUrl + "/transaction/" + i.id)));
        }
        return o;
    }

    static String checksum(Item i) {
        return hash(i.id + ":" + i.updated + ":" + i.price + ":" + i.status).substring(0, 16);
    }

    static JsonObject itemIntent(Item i) {
        return Json.obj("activity", "ItemDetailActivity", "extra", Json.obj("id", i.id));
    }

    static JsonObject chatIntent(long itemId, long guestId) {
        return Json.obj("activity", "PrivateChatActivity", "extra", Json.obj("item_id", itemId, "guest_id", guestId));
    }

    JsonObject offerJson(Offer f) {
        if (f.status.equals("OFFER_PENDING") && f.expire < now()) {
            f.status = "OFFER_EXPIRED";
        }
        return Json.obj("id", f.id, "status", f.status, "expire", f.expire, "created", f.created, "updated", f.updated,
                "offerer_id", f.offererId, "guest_id", f.guestId, "host_id", f.hostId, "item_id", f.itemId,
                "original_price", f.originalPrice, "offer_price", f.offerPrice, "price", f.offerPrice,
                "last_updated_by", f.lastUpdatedBy);
    }
}
