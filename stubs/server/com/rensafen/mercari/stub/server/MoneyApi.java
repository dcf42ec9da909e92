/*
 * Stands in for the API server's money endpoints: payment cards (the card data comes encrypted
 * for the payment provider, whose part CardData plays; the last four digits, brand and expiry are
 * kept), the payout bank account, the sales
 * balance with its history and expiry, withdrawal requests, points and coupons. Balances are
 * sums over the ledger that purchases, sales, invitations and withdrawals write.
 */
package com.rensafen.mercari.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

final class MoneyApi {

    private MoneyApi() {
    }

    static void register(ApiServer api, Store s) {
        api.on(r -> Json.obj("payments", methods(r.me())), "payment_methods/gets");
        api.on(r -> {
            Store.User me = r.me();
            AuthApi.requireRecentAuth(s, r);
            if (me.cards.size() >= 5) {
                throw ApiError.conflict("CreditCardRegistrationLimitOverflowException", "You can register up to 5 cards.");
            }
            String zip = r.need("payment_card_zip_code").trim().toUpperCase();
            if (!zip.matches("[A-Z]{1,2}[0-9][0-9A-Z]?\\s*[0-9][A-Z]{2}")) {
                throw ApiError.invalid("Please enter the card's billing postcode.");
            }
            com.google.gson.JsonObject card = CardData.decrypt(s.cardKeys, r.str("encrypted_card_data"));
            if (card == null || !card.has("number") || !card.has("expiryYear") || !card.has("expiryMonth")) {
                throw ApiError.invalid("Your card details couldn't be read. Please check them and try again.");
            }
            String number = card.get("number").getAsString().replaceAll("\\D", "");
            if (!CardData.luhn(number)) {
                throw ApiError.invalid("The card number isn't valid.");
            }
            int year = card.get("expiryYear").getAsInt();
            int month = card.get("expiryMonth").getAsInt();
            if (month < 1 || month > 12) {
                throw ApiError.invalid("Your card details couldn't be read. Please check them and try again.");
            }
            if (year * 12 + month < s.today().getYear() * 12 + s.today().getMonthValue()) {
                throw ApiError.invalid("This card has expired.");
            }
            String sequenceNo = Store.hash(number).substring(0, 12);
            if (Store.find(me.cards, c -> c.cardSequenceNo.equals(sequenceNo)) != null) {
                throw ApiError.conflict("GMOPaymentAPIError", "This card is already registered.");
            }
            Store.Card c = new Store.Card();
            c.cardSequenceNo = sequenceNo;
            c.cardName = CardData.brand(number);
            c.cardNo = "************" + number.substring(number.length() - 4);
            // YYMM, as the app splits it.
            c.cardExpire = String.format("%02d%02d", year % 100, month);
            c.fee = s.config().get("CARD_FEE").getAsLong();
            c.isDefault = me.cards.isEmpty();
            me.cards.add(c);
            return Json.obj("payments", methods(me), "message", "Your card has been added.");
        }, "payment_methods/add");
        api.on(r -> {
            Store.User me = r.me();
            Store.Card card = card(r, me);
            for (Store.Card c : me.cards) {
                c.isDefault = c == card;
            }
            return Json.obj("payments", methods(me));
        }, "payment_methods/set_default");
        api.on(r -> {
            Store.User me = r.me();
            Store.Card card = card(r, me);
            me.cards.remove(card);
            if (card.isDefault && !me.cards.isEmpty()) {
                me.cards.get(0).isDefault = true;
            }
            return Json.obj("payments", methods(me));
        }, "payment_methods/delete");

        api.on(r -> bank(s, r.me()), "bank_accounts/get");
        api.on(r -> {
            Store.User me = r.me();
            AuthApi.requireRecentAuth(s, r);
            String sort = r.need("branch_id").replaceAll("[\\s-]", "");
            String account = r.need("account_number").replaceAll("\\s", "");
            String name = s.server.getAsJsonObject("Banks").has(sort.length() < 2 ? "" : sort.substring(0, 2))
                    ? s.server.getAsJsonObject("Banks").get(sort.substring(0, 2)).getAsString() : null;
            if (!sort.matches("[0-9]{6}") || !account.matches("[0-9]{8}") || name == null) {
                throw ApiError.invalid("Please check the sort code and account number.");
            }
            me.bank = Json.obj("bank", Json.obj("code", sort.substring(0, 2), "name", name),
                    "bank_account", Json.obj("branch_id", sort, "account_number", account,
                            "family_name", r.need("family_name"), "first_name", r.str("first_name", ""),
                            "bank_id", sort.substring(0, 2), "kind", "1", "kind_name", "Current account"));
            return bank(s, me);
        }, "bank_accounts/save");
        api.on(r -> {
            Store.User me = r.me();
            bank(s, me);
            me.bank = null;
            return Json.obj("status", true);
        }, "bank_accounts/delete");

        api.on(r -> Json.obj("current_sales", s.balance(r.me().id, false), "current_total", s.balance(r.me().id, false),
                "num_ticket", 0, "payment_fee", s.config().get("WITHDRAW_FEE")), "sales/get_current_sales");
        api.on(r -> {
            Store.User me = r.me();
            return r.pagerPage(Store.newestFirst(s.ledger, e -> e.userId == me.id && !e.points), e -> e.pager, e -> {
                Store.Item i = s.items.get(e.itemId);
                return Json.obj("id", e.pager, "pager_id", String.valueOf(e.pager), "title", e.title, "amount", e.amount,
                        "type", e.type, "datetime", e.created, "memo", Json.obj("item_id", e.itemId == 0 ? null : e.itemId),
                        "photo_url", i == null || i.photos.isEmpty() ? null : i.photos.get(0));
            });
        }, "sales/histories");
        api.on(r -> Json.map(s.credits(r.me().id, false), c -> Json.obj("amount", c[0], "expire_at", c[1])),
                "sales/expire_schedule");
        api.on(r -> {
            Store.User me = r.me();
            long amount = r.needNum("amount");
            if (amount <= 0 || amount > s.balance(me.id, false)) {
                throw ApiError.invalid("You don't have enough sales balance.");
            }
            s.book(me.id, false, -amount, "Exchanged for points", "exchange", 0);
            s.book(me.id, true, amount, "Exchanged from sales", "exchange", 0);
            return Json.obj("current_sales", s.balance(me.id, false), "current_total", s.balance(me.id, true));
        }, "sales/exchange_points");

        api.on(r -> {
            Store.User me = r.me();
            JsonObject bank = bank(s, me);
            long amount = r.num("amount_claimed", r.num("withdraw_request_price", 0));
            // The app shows no fee from WITHDRAW_FREE_FROM up (ThresholdConfig.sizeLimit).
            long fee = amount >= s.config().get("WITHDRAW_FREE_FROM").getAsLong() ? 0 : s.config().get("WITHDRAW_FEE").getAsLong();
            if (amount <= fee || amount < s.config().get("WITHDRAW_MIN").getAsLong()) {
                throw ApiError.invalid("The amount must be at least " + Json.pounds(s.config().get("WITHDRAW_MIN").getAsLong()) + ".");
            }
            if (amount > s.balance(me.id, false)) {
                throw ApiError.invalid("You can't withdraw more than your sales balance.");
            }
            if (!me.dobVerified) {
                throw ApiError.forbidden("KycDobRequiredException", "Please confirm your name and date of birth first.");
            }
            if (amount > s.config().get("KYC_WITHDRAW_LIMIT").getAsLong() && !"verified".equals(me.kycStatus)) {
                throw ApiError.forbidden("KycRequiredException", "Please verify your identity before withdrawing this amount.");
            }
            Store.Bill b = new Store.Bill();
            b.id = s.next();
            b.userId = me.id;
            b.pagerId = String.valueOf(b.id);
            b.created = s.now();
            b.updated = b.created;
            b.amountClaimed = amount;
            b.paymentFee = fee;
            b.amountPaid = amount - fee;
            b.useTicket = r.flag("use_ticket") ? "yes" : "no";
            JsonObject account = bank.getAsJsonObject("bank_account");
            b.accountNumber = Json.str(account, "account_number");
            b.branchId = Json.str(account, "branch_id");
            b.kind = Json.str(account, "kind");
            b.familyName = Json.str(account, "family_name");
            b.firstName = Json.str(account, "first_name");
            b.bank = bank.getAsJsonObject("bank");
            b.transferDate = s.now() + 3 * 86400;
            String date = s.today().plusDays(3).format(DateTimeFormatter.ISO_LOCAL_DATE);
            b.message = Json.pounds(b.amountPaid) + " will be paid into your account by " + date + ".";
            s.bills.put(b.id, b);
            s.book(me.id, false, -amount, "Withdrawal", "withdrawal", 0);
            s.notify(me.id, "BillPending", "Withdrawal requested", b.message, null, null);
            return Json.obj("transfer", Json.obj("date", date, "message", b.message), "bill", b);
        }, "bills/request");
        api.on(r -> {
            Store.User me = r.me();
            for (Store.Bill b : s.bills.values()) {
                if (b.userId == me.id && b.status.equals("wait") && b.transferDate <= s.now()) {
                    b.status = "done";
                    b.paid = s.now();
                    b.cancellable = false;
                    b.receiveDate = b.paid;
                    b.updated = s.now();
                    s.notify(me.id, "BillDone", "Withdrawal paid", Json.pounds(b.amountPaid) + " was paid into your account.", null, null);
                }
            }
            return r.pagerPage(Store.newestFirst(s.bills.values(), b -> b.userId == me.id), b -> b.id, b -> b);
        }, "bills/history");
        api.on(r -> {
            Store.User me = r.me();
            Store.Bill b = s.bills.get(r.needNum("bill_id"));
            if (b == null || b.userId != me.id) {
                throw ApiError.notFound("Withdrawal");
            }
            if (!b.cancellable || !b.status.equals("wait")) {
                throw ApiError.conflict("BillRequestNotCancelable", "This withdrawal can no longer be cancelled.");
            }
            b.status = "self_cancel";
            b.cancellable = false;
            b.updated = s.now();
            s.book(me.id, false, b.amountClaimed, "Withdrawal cancelled", "refund", 0);
            return Json.obj("message", "Your withdrawal request was cancelled.", "bill", b);
        }, "bills/self_cancel");

        api.on(r -> Json.obj("current_total", s.balance(r.me().id, true)), "point/status");
        api.on(r -> Json.map(s.credits(r.me().id, true), c -> Json.obj("amount", c[0], "expire_at", c[1])),
                "point/expire_schedule");
        api.on(r -> {
            Store.User me = r.me();
            return r.pagerPage(Store.newestFirst(s.ledger, e -> e.userId == me.id && e.points), e -> e.pager,
                    e -> Json.obj("pager_id", String.valueOf(e.pager), "message", e.title, "amount", e.amount,
                            "type", e.type, "created", e.created, "expire_at", e.expireAt));
        }, "point/history");
        api.on(r -> Json.obj("coupons", Json.map(validCoupons(s, r.me()), c -> c)), "coupons/own_coupons");
    }

    /** The user's cards as payment methods, then the methods that need no registration. */
    static JsonArray methods(Store.User me) {
        JsonArray out = Json.map(me.cards, c -> c);
        out.add(Json.obj("method", "adyen_paypal", "fee", 0, "is_default", me.cards.isEmpty()));
        for (int n = 0; n < out.size(); n++) {
            // The app's PaymentMethod model reads the default as priority 1.
            out.get(n).getAsJsonObject().addProperty("priority", out.get(n).getAsJsonObject().get("is_default").getAsBoolean() ? 1 : 0);
        }
        return out;
    }

    static List<Store.Coupon> validCoupons(Store s, Store.User me) {
        return Store.newestFirst(s.coupons.values(), c -> c.userId == me.id && !c.used && c.expire > s.now());
    }

    private static Store.Card card(Req r, Store.User me) {
        String seq = r.need("card_sequence_no");
        Store.Card c = Store.find(me.cards, x -> x.cardSequenceNo.equals(seq));
        if (c == null) {
            throw ApiError.notFound("Card");
        }
        return c;
    }

    private static JsonObject bank(Store s, Store.User me) {
        if (me.bank == null) {
            throw new ApiError(404, "BankAccountNotFoundException", "No bank account is registered.");
        }
        JsonObject o = me.bank.deepCopy();
        Store.Address a = Store.find(s.addresses.values(), x -> x.userId == me.id && x.isDefault);
        String birthday = me.kyc == null ? null : Json.str(me.kyc, "birthday");
        o.add("anti_social", Json.obj("address", a, "birthday", birthday));
        return o;
    }
}
