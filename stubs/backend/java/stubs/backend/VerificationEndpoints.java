// Stand-in for the app's backend, which can't be had: e-mail and phone verification, bank cards and the SEPA direct
// debit (SDD) mandate. The card issuer's and the mandate signer's pages are outside: the stand-in hands out their
// URLs and trusts the app's confirm calls, which the app makes only on their success redirects.
package stubs.backend;

import com.google.gson.JsonObject;
import stubs.backend.BackendServer.Fail;

import java.math.BigInteger;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/** Each method serves one path of api.customer.VerificationRequests or CustomerApi; the comment names the app's parser. */
final class VerificationEndpoints {
    /** Wrong codes in a row, for one sent code, that block the account until it is verified. */
    static final int MAX_WRONG_CODES = 3;
    private static final String ISSUER = "https://payments.example/";

    private VerificationEndpoints() {
    }

    static void register(BackendServer s) {
        s.route("POST", "otp/send", VerificationEndpoints::sendCode);
        s.route("POST", "otp/check", VerificationEndpoints::checkCode);
        s.route("POST", "account/phone", VerificationEndpoints::changePhone);
        s.route("POST", "register_card", VerificationEndpoints::registerCard);
        s.route("PUT", "confirm_card", VerificationEndpoints::confirmCard);
        s.route("POST", "sdd/register", VerificationEndpoints::registerSdd);
        s.route("PUT", "sdd/signature", VerificationEndpoints::renewSignature);
        s.route("POST", "sdd/confirm", VerificationEndpoints::confirmSdd);
    }

    /** The step the account still has to verify (user_verify_action), or "" when all is verified. */
    static String nextStep(Account a) {
        // A password reset asked for (reset_password) is done here with a code sent to the e-mail.
        if (!a.passwordToken.isEmpty()) return "CHANGE_PASSWORD";
        if (!a.emailVerified) return "EMAIL_VERIFY";
        if (a.phone.isEmpty()) return "UPDATED_PHONE_NUMBER";
        return a.phoneVerified ? "" : "PHONE_VERIFY";
    }

    // StringParser: the address a new four-digit code (the app's code field holds four) went to, for the pending
    // verify action: the e-mail for EMAIL_VERIFY and CHANGE_PASSWORD, the phone for PHONE_VERIFY.
    private static Object sendCode(Req r) throws Fail {
        Account a = r.session();
        String to = a.verifyAction.matches("EMAIL_VERIFY|CHANGE_PASSWORD") ? a.email
                : a.verifyAction.equals("PHONE_VERIFY") ? a.phone : "";
        if (to.isEmpty()) throw new Fail("There is nothing to verify on your account");
        a.otpCode = String.format("%04d", Integer.parseInt(Store.randomHex(2), 16) % 10000);
        a.otpWrongTries = 0;
        r.store.outbox.put(to, "Your Carlo verification code is " + a.otpCode);
        r.message = "We sent a code to " + to;
        return to;
    }

    // CustomerParser: the right code verifies the pending e-mail or phone and lifts a block; user_verify_action is
    // the next step ("" when all is verified), for CHANGE_PASSWORD with change_password_token, the reset's token that
    // the new-password form sends to change_password. Wrong codes are refused; the last one allowed blocks (430).
    private static Object checkCode(Req r) throws Fail {
        Account a = r.session();
        if (a.otpCode.isEmpty()) throw new Fail("Please ask for a new code");
        if (!a.otpCode.equals(r.get("otp"))) {
            if (++a.otpWrongTries < MAX_WRONG_CODES) throw new Fail("The code is not valid");
            a.otpCode = "";
            a.blocked = true;
            throw new Fail("Too many wrong codes: your account is blocked until you verify it with a new code", 430, 200);
        }
        if (a.verifyAction.equals("EMAIL_VERIFY")) a.emailVerified = true;
        else if (a.verifyAction.equals("PHONE_VERIFY")) a.phoneVerified = true;
        a.otpCode = "";
        a.blocked = false;
        a.verifyAction = nextStep(a);
        JsonObject out = a.toJson(r.token);
        if (a.verifyAction.equals("CHANGE_PASSWORD")) out.addProperty("change_password_token", a.passwordToken);
        return out;
    }

    // CustomerParser (the app reads the new number from "phone"): the number awaits a code (PHONE_VERIFY).
    private static Object changePhone(Req r) throws Fail {
        Account a = r.session();
        String phone = r.need("phone", "Please enter your phone number");
        if (!phone.matches("\\+?\\d{8,15}")) throw new Fail("Please enter a valid phone number");
        Account other = r.store.byPhone(phone);
        if (other != null && other != a) throw new Fail("This phone number is already registered");
        if (!phone.equals(a.phone)) a.phoneVerified = false;
        a.phone = phone;
        a.verifyAction = a.phoneVerified ? nextStep(a) : "PHONE_VERIFY";
        return a.toJson(r.token);
    }

    // StringParser, as JSON {url, lw_card_id}: the issuer's page where the customer enters the card (the app adds
    // "&lang=..."), and the id of the registration that confirm_card completes.
    private static Object registerCard(Req r) throws Fail {
        Account a = r.me();
        int id = ++r.store.lastCardId;
        a.pendingCards.add(id);
        JsonObject out = new JsonObject();
        out.addProperty("url", ISSUER + "webkit?card=" + id);
        out.addProperty("lw_card_id", id);
        return out;
    }

    // StringParser, as JSON {lw_card_id, lw_card_date, maskedNumber, expiration, is_expired}: the card the customer
    // registered on the issuer's page, now first (the default) in the account's cards.
    private static Object confirmCard(Req r) throws Fail {
        Account a = r.me();
        if (!a.pendingCards.remove(r.number("lw_card_id", -1))) throw new Fail("This card registration is unknown or done");
        // The issuer's page is outside: the card it registered gets a number and an expiry of the stand-in's own.
        String masked = "XXXX XXXX XXXX " + String.format("%04d", Integer.parseInt(Store.randomHex(2), 16) % 10000);
        String expiration = LocalDate.now().plusYears(3).format(DateTimeFormatter.ofPattern("MM/yy"));
        // The account's cards carry SavedCard's keys (CustomerParser); the answer names two of them as the
        // registration screen reads them.
        JsonObject card = new JsonObject();
        card.addProperty("lw_card_id", r.number("lw_card_id", -1));
        card.addProperty("lw_card_date", LocalDate.now().toString());
        card.addProperty("maskedNumber", masked);
        card.addProperty("expiration_at", expiration);
        card.addProperty("is_expire", false);
        JsonObject out = card.deepCopy();
        out.add("expiration", out.remove("expiration_at"));
        out.add("is_expired", out.remove("is_expire"));
        // The newest card goes first: the app takes the first card as the default.
        a.cards.add(card);
        for (int i = a.cards.size() - 1; i > 0; i--) a.cards.set(i, a.cards.get(i - 1));
        a.cards.set(0, card);
        r.message = "Your card was added";
        return out;
    }

    // UrlParser {url}: the mandate signer's page for the new bank account, whose mandate is unsigned until sdd/confirm.
    private static Object registerSdd(Req r) throws Fail {
        Account a = r.me();
        String holder = r.need("holder", "Please enter the account holder");
        String iban = r.need("iban", "Please enter your IBAN").replace(" ", "").toUpperCase();
        String bic = r.need("bic", "Please enter the BIC").replace(" ", "").toUpperCase();
        if (!validIban(iban)) throw new Fail("This IBAN is not valid");
        if (!bic.matches("[A-Z]{6}[A-Z0-9]{2}([A-Z0-9]{3})?")) throw new Fail("This BIC is not valid");
        if (a.sdd != null && a.sdd.get("is_valid").getAsBoolean()) throw new Fail("You already have a bank account");
        a.sdd = new JsonObject();
        a.sdd.addProperty("id", ++r.store.lastSddId);
        a.sdd.addProperty("holder", holder);
        a.sdd.addProperty("iban", iban);
        a.sdd.addProperty("bic", bic);
        a.sdd.addProperty("account_number", iban.substring(0, 4) + " **** " + iban.substring(iban.length() - 4));
        a.sdd.addProperty("created_at", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        a.sdd.addProperty("is_valid", false);
        r.message = "Your bank account was added, please sign the mandate";
        return signUrl(a);
    }

    // UrlParser {url}: a new signing page for the bank account whose mandate is not signed yet.
    private static Object renewSignature(Req r) throws Fail {
        Account a = r.me();
        if (a.sdd == null) throw new Fail("Please add a bank account first");
        if (a.sdd.get("is_valid").getAsBoolean()) throw new Fail("Your mandate is already signed");
        return signUrl(a);
    }

    // EmptyParser: true once the mandate of the signing page last handed out is signed.
    private static Object confirmSdd(Req r) throws Fail {
        Account a = r.me();
        if (a.sdd == null || a.sddSignToken.isEmpty()) throw new Fail("There is no mandate to sign");
        a.sdd.addProperty("is_valid", true);
        a.sddSignToken = "";
        r.message = "Your mandate is signed";
        return true;
    }

    private static JsonObject signUrl(Account a) {
        a.sddSignToken = Store.randomHex(8);
        JsonObject out = new JsonObject();
        out.addProperty("url", ISSUER + "sddsign?mandate=" + a.sddSignToken);
        return out;
    }

    /** Two letters, two check digits and up to 30 letters or digits, whose ISO 13616 remainder is 1. */
    static boolean validIban(String iban) {
        if (!iban.matches("[A-Z]{2}\\d{2}[A-Z0-9]{11,30}")) return false;
        StringBuilder digits = new StringBuilder();
        for (char c : (iban.substring(4) + iban.substring(0, 4)).toCharArray())
            digits.append(Character.isDigit(c) ? String.valueOf(c) : String.valueOf(c - 'A' + 10));
        return new BigInteger(digits.toString()).mod(BigInteger.valueOf(97)).intValue() == 1;
    }
}
