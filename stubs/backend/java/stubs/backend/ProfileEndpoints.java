// Stand-in for the app's backend, which can't be had: the profile tab's cards, bank account and top-up code, the
// settings (notifications, language, e-mail receipts), the help contacts and the account's deletion.
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubs.backend.BackendServer.Fail;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.Arrays;

final class ProfileEndpoints {
    private ProfileEndpoints() {
    }

    static void register(BackendServer s) {
        s.route("PUT", "default_card", ProfileEndpoints::defaultCard);
        s.route("DELETE", "remove_card", ProfileEndpoints::removeCard);
        s.route("DELETE", "sdd", ProfileEndpoints::deleteSdd);
        s.route("POST", "top_up_redeem", ProfileEndpoints::topUpRedeem);
        s.route("POST", "turn_notifications", ProfileEndpoints::turnNotifications);
        s.route("POST", "change_lang", ProfileEndpoints::changeLang);
        s.route("PUT", "update_email_receipt", ProfileEndpoints::updateEmailReceipt);
        s.route("GET", "about", ProfileEndpoints::about);
        s.route("DELETE", "delete_account", ProfileEndpoints::deleteAccount);
        s.route("GET", "profile_picture", ProfileEndpoints::picture);
    }

    /** The index in the account's cards of the card lw_card_id names. */
    private static int card(Req r, Account a) throws Fail {
        String id = r.need("lw_card_id", "Missing card");
        for (int i = 0; i < a.cards.size(); i++)
            if (a.cards.get(i).getAsJsonObject().get("lw_card_id").getAsString().equals(id)) return i;
        throw new Fail("This card is not on your account");
    }

    /** The first card is the default one (CustomerParser marks it so); is_default follows it. */
    private static Object cards(Account a) {
        for (int i = 0; i < a.cards.size(); i++) a.cards.get(i).getAsJsonObject().addProperty("is_default", i == 0);
        return a.cards;
    }

    // StringParser: the account's cards, the chosen one first and default.
    private static Object defaultCard(Req r) throws Fail {
        Account a = r.me();
        int i = card(r, a);
        JsonElement chosen = a.cards.get(i);
        for (; i > 0; i--) a.cards.set(i, a.cards.get(i - 1));
        a.cards.set(0, chosen);
        r.message = "Your default card has changed";
        return cards(a);
    }

    // StringParser: the cards left; when the default card goes, the next one becomes default.
    private static Object removeCard(Req r) throws Fail {
        Account a = r.me();
        a.cards.remove(card(r, a));
        r.message = "Your card has been removed";
        return cards(a);
    }

    // EmptyParser: true; the bank account whose id is the path argument is removed.
    private static Object deleteSdd(Req r) throws Fail {
        Account a = r.me();
        if (a.sdd == null || !a.sdd.get("id").getAsString().equals(r.arg)) throw new Fail("This bank account is not on your account");
        a.sdd = null;
        r.message = "Your bank account has been removed";
        return true;
    }

    // ObjectParser (TopUpRedeem): {"cashback", "topup_wallet_id"}; a code of data.json's top_up_codes adds its
    // amount to its wallet once, for whoever redeems it first, as a "top up" transaction of the account's ledger.
    private static Object topUpRedeem(Req r) throws Fail {
        Account a = r.me();
        JsonObject code = r.store.find("top_up_codes", "code", r.need("code", "Please enter a code"));
        if (code == null) throw new Fail("This code is not valid");
        JsonObject wallet = null;
        for (JsonElement w : a.wallets)
            if (w.getAsJsonObject().get("id").getAsInt() == code.get("wallet_id").getAsInt()) wallet = w.getAsJsonObject();
        if (wallet == null) throw new Fail("This code is not valid");
        if (!r.store.redeemedTopUpCodes.add(code.get("code").getAsString())) throw new Fail("This code has already been used");
        BigDecimal amount = code.get("amount").getAsBigDecimal();
        JsonObject t = a.record(++r.store.lastTransactionId, wallet.get("id").getAsInt(), amount, null, "top up", LocalDateTime.now());
        t.addProperty("name", "Top-up code " + code.get("code").getAsString());
        t.addProperty("cashback_earned", t.get("amount").getAsString());
        JsonObject out = new JsonObject();
        out.addProperty("cashback", amount);
        out.addProperty("topup_wallet_id", wallet.get("id").getAsInt());
        r.message = "Your top-up has been added";
        return out;
    }

    // EmptyParser: true; notifications "on" or "off" (CustomerParser reads them back from "notifications").
    private static Object turnNotifications(Req r) throws Fail {
        Account a = r.me();
        String value = r.get("notifications");
        if (!value.equals("on") && !value.equals("off")) throw new Fail("Please choose on or off");
        a.notifications = value.equals("on");
        return true;
    }

    // EmptyParser: true; the language of the account's messages, one the app offers.
    private static Object changeLang(Req r) throws Fail {
        Account a = r.me();
        String lang = r.need("lang", "Please choose a language");
        if (!Arrays.asList("en", "fr", "es", "ca").contains(lang)) throw new Fail("This language is not available");
        a.language = lang;
        return true;
    }

    // EmptyParser: true; e-mail receipts 1 or 0 (CustomerParser reads them back from "email_receipt").
    private static Object updateEmailReceipt(Req r) throws Fail {
        Account a = r.me();
        if (!r.get("email_receipt").matches("[01]")) throw new Fail("Please choose on or off");
        a.emailReceipt = r.get("email_receipt").equals("1");
        return true;
    }

    // NullableGsonParser (ContactInfo): data.json's help contacts for the customer's city, else the
    // default ones.
    private static Object about(Req r) throws Fail {
        JsonObject contacts = r.store.data.getAsJsonObject("help_contacts");
        String city = r.me().cityId;
        return contacts.has(city) ? contacts.get(city) : contacts.get("default");
    }

    // Picasso (AvatarLoader): the picture update_profile received for the account whose id is the path argument.
    private static Object picture(Req r) throws Fail {
        Account a = r.store.byId(r.arg);
        if (a == null || a.pictureBytes == null) throw new Fail("No picture", 404, 404);
        return a.pictureBytes;
    }

    // EmptyParser: true; the account and all its sessions end, so it can no longer sign in.
    private static Object deleteAccount(Req r) throws Fail {
        Account a = r.me();
        r.store.accounts.remove(a);
        r.store.sessions.values().removeIf(a::equals);
        r.message = "Your account has been deleted";
        return true;
    }
}
