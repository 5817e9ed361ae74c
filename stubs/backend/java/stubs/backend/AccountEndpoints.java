// Stand-in for the app's backend, which can't be had: sign-up, sign-in, session and profile endpoints.
package stubs.backend;

import com.google.gson.JsonObject;
import stubs.backend.BackendServer.Fail;

/** Each method serves one path of api.customer.CustomerApi; the comment names the app's parser. */
final class AccountEndpoints {
    private AccountEndpoints() {
    }

    static void register(BackendServer s) {
        s.route("POST", "check_mail", AccountEndpoints::checkMail);
        s.route("POST", "register", AccountEndpoints::register);
        s.route("POST", "login", AccountEndpoints::login);
        s.route("POST", "2fa/check", AccountEndpoints::twoFactorCheck);
        s.route("POST", "2fa/resend", AccountEndpoints::twoFactorResend);
        s.route("GET", "check_social_account", AccountEndpoints::checkSocialAccount);
        s.route("POST", "social_login", AccountEndpoints::socialLogin);
        s.route("POST", "cities_login", AccountEndpoints::citiesLogin);
        s.route("PUT", "reset_password", AccountEndpoints::resetPassword);
        s.route("GET", "profile", r -> r.me().toJson(r.token));
        s.route("GET", "get_customer_by_id", AccountEndpoints::customerById);
        s.route("POST", "update_profile", AccountEndpoints::updateProfile);
        s.route("POST", "save_token", AccountEndpoints::saveToken);
        s.route("GET", "logout", AccountEndpoints::logout);
    }

    private static String email(Req r) throws Fail {
        String email = r.need("email", "Please enter your e-mail").toLowerCase();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("Please enter a valid e-mail");
        return email;
    }

    /** Opens a session; the token goes out in "token" (CustomerParser → server token). */
    private static JsonObject signIn(Req r, Account a) throws Fail {
        if (a.blocked) throw new Fail("Your account is blocked", 430, 200);
        if (r.has("device_token")) a.deviceToken = r.get("device_token");
        a.appVersion = r.get("version");
        JsonObject user = a.toJson(r.store.openSession(a));
        a.signUp = false;
        return user;
    }

    // EncryptedDataParser: {"encrypted_data": key of the held e-mail, phone and password}.
    private static Object checkMail(Req r) throws Fail {
        String email = email(r), phone = r.get("phone"), password = r.need("password", "Please enter a password");
        if (r.store.byEmail(email) != null) throw new Fail("This e-mail is already registered");
        if (r.store.byPhone(phone) != null) throw new Fail("This phone number is already registered");
        String key = Store.randomHex(16);
        r.store.pendingSignUps.put(key, new String[]{email, phone, Account.hash(password)});
        JsonObject out = new JsonObject();
        out.addProperty("encrypted_data", key);
        return out;
    }

    // CustomerParser: the new account with a session token.
    private static Object register(Req r) throws Fail {
        String[] held = r.store.pendingSignUps.get(r.get("encrypted_data"));
        if (held == null) throw new Fail("Your sign-up has expired, please enter your e-mail and password again");
        if (r.store.byEmail(held[0]) != null) throw new Fail("This e-mail is already registered");
        checkDetails(r, null, true);
        r.store.pendingSignUps.remove(r.get("encrypted_data"));
        Account a = r.store.newAccount(held[0]);
        a.phone = held[1];
        a.passwordHash = held[2];
        applyDetails(r, a);
        // A city of data.json with "verify_sign_up" has new customers verify their e-mail (and phone) at once.
        JsonObject city = r.store.find("cities", "id", a.cityId);
        if (city.has("verify_sign_up") && city.get("verify_sign_up").getAsBoolean()) a.verifyAction = VerificationEndpoints.nextStep(a);
        r.message = "Welcome " + a.firstName;
        return signIn(r, a);
    }

    // CustomerParser. From another device than the account's, the session waits for a code sent to
    // the verified phone, else the e-mail: user_verify_action TWO_AUTH_*, then 2fa/check.
    private static Object login(Req r) throws Fail {
        Account a = r.store.byEmail(email(r));
        if (a == null || !a.passwordMatches(r.get("password"))) throw new Fail("Wrong e-mail or password");
        if (a.deviceToken.isEmpty() || a.deviceToken.equals(r.get("device_token"))) {
            // The sign-in screen takes any action as a second factor: a pending verification waits for the profile.
            JsonObject user = signIn(r, a);
            user.addProperty("user_verify_action", "");
            return user;
        }
        if (a.blocked) throw new Fail("Your account is blocked", 430, 200);
        a.twoFactorDevice = r.get("device_token");
        sendTwoFactorCode(r, a, a.phoneVerified ? "PHONE_VERIFY" : "EMAIL_VERIFY");
        JsonObject user = a.toJson(r.store.openSession(a));
        user.addProperty("user_verify_action", "TWO_AUTH_" + a.twoFactorMethod);
        return user;
    }

    /** A new six-digit code, sent (kept in the outbox) to the phone or e-mail; returns the address. */
    private static String sendTwoFactorCode(Req r, Account a, String method) throws Fail {
        String to = method.equals("PHONE_VERIFY") ? a.phone : a.email;
        if (to.isEmpty()) throw new Fail("There is no phone number on your account");
        a.twoFactorMethod = method;
        a.twoFactorCode = String.format("%06d", Integer.parseInt(Store.randomHex(3), 16) % 1000000);
        // The code is only kept in the store's outbox under the address, and no SMS or e-mail goes
        // out. The real service must deliver it, or the customer could never read it.
        r.store.outbox.put(to, "Your Carlo sign-in code is " + a.twoFactorCode);
        r.message = "We sent a code to " + to;
        return to;
    }

    // StringParser: the address the new code went to (method PHONE_VERIFY or EMAIL_VERIFY).
    private static Object twoFactorResend(Req r) throws Fail {
        Account a = r.me();
        if (a.twoFactorCode.isEmpty()) throw new Fail("There is no sign-in waiting for a code");
        return sendTwoFactorCode(r, a, r.get("method").equals("PHONE_VERIFY") ? "PHONE_VERIFY" : "EMAIL_VERIFY");
    }

    // CustomerParser: the right code ends the waiting sign-in; its device becomes the account's.
    private static Object twoFactorCheck(Req r) throws Fail {
        Account a = r.me();
        if (a.twoFactorCode.isEmpty()) throw new Fail("There is no sign-in waiting for a code");
        if (!a.twoFactorCode.equals(r.get("otp"))) throw new Fail("The code is not valid");
        a.twoFactorCode = "";
        a.deviceToken = a.twoFactorDevice;
        a.signUp = false;
        return a.toJson(r.token);
    }

    // OldUserParser: {"old_user": whether this provider id or e-mail has an account}.
    private static Object checkSocialAccount(Req r) {
        JsonObject out = new JsonObject();
        out.addProperty("old_user", r.store.bySocial(r.get("provider"), r.get("provider_id")) != null
                || r.store.byEmail(r.get("email")) != null);
        return out;
    }

    // CustomerParser: finds the account by provider id, then by e-mail, else creates it.
    private static Object socialLogin(Req r) throws Fail {
        String provider = r.need("provider", "Missing provider"), providerId = r.need("provider_id", "Missing provider id");
        String email = r.get("email").toLowerCase();
        Account a = r.store.bySocial(provider, providerId);
        if (a == null) a = r.store.byEmail(email);
        if (a == null) {
            a = r.store.newAccount(email);
            a.emailVerified = !email.isEmpty();
            a.firstName = r.get("first_name");
            a.lastName = r.get("last_name");
            a.picture = r.get("image_url");
        }
        a.socialIds.put(provider, providerId);
        a.newsletter = r.number("newsletter", a.newsletter);
        a.promotions = r.number("promotions", a.promotions);
        return signIn(r, a);
    }

    // CustomerParser (short "user_name" form, no session): who has this e-mail, for a known old_city.
    private static Object citiesLogin(Req r) throws Fail {
        Account a = r.store.byEmail(email(r));
        if (a == null) throw new Fail("There is no account with this e-mail");
        if (r.has("old_city") && r.store.find("cities", "code", r.get("old_city")) == null) throw new Fail("Unknown city");
        return a.basicJson();
    }

    // EmptyParser: true; keeps a reset token for a later change_password.
    private static Object resetPassword(Req r) throws Fail {
        Account a = r.store.byEmail(email(r));
        if (a == null) throw new Fail("There is no account with this e-mail");
        a.passwordToken = Store.randomHex(16);
        // Only the reset token is kept, and no e-mail is sent, although the message says one was.
        // The real service has to mail the link for a password change to happen.
        r.message = "We sent you an e-mail with a link to set a new password";
        return true;
    }

    // CustomerParser: another customer's public fields (id, names, picture, referral code).
    private static Object customerById(Req r) throws Fail {
        r.me();
        Account a = r.store.byId(r.get("customer_id"));
        if (a == null) throw new Fail("Customer not found");
        return a.publicJson();
    }

    // CustomerParser: multipart text parts as in register, plus phone, profile_picture, delete_picture.
    private static Object updateProfile(Req r) throws Fail {
        Account a = r.me();
        checkDetails(r, a, false);
        applyDetails(r, a);
        // The picture is served under a new address each time (GET profile_picture), so no cached copy stands for it.
        a.pictureBytes = r.has("delete_picture") ? null : r.files.getOrDefault("profile_picture", a.pictureBytes);
        if (r.files.containsKey("profile_picture")) a.picture = "customer/profile_picture/" + a.id + "?v=" + Store.randomHex(4);
        if (r.has("delete_picture")) a.picture = "";
        return a.toJson(r.token);
    }

    // EmptyParser: true.
    private static Object saveToken(Req r) throws Fail {
        r.me().deviceToken = r.need("token", "Missing device token");
        return true;
    }

    // EmptyParser: true; the session token stops working.
    private static Object logout(Req r) throws Fail {
        Account a = r.me();
        r.store.sessions.remove(r.token);
        if (r.get("token").equals(a.deviceToken)) a.deviceToken = "";
        r.message = "Logged out";
        return true;
    }

    /** Refuses bad personal details before anything changes; self is null for a new account. */
    private static void checkDetails(Req r, Account self, boolean required) throws Fail {
        if (required) {
            r.need("first_name", "Please enter your first name");
            r.need("last_name", "Please enter your last name");
            r.need("city_id", "Please choose your city");
        }
        if (r.has("city_id") && r.store.find("cities", "id", r.get("city_id")) == null) throw new Fail("Please choose your city");
        if (r.has("birthday") && !r.get("birthday").matches("\\d{4}-\\d{2}-\\d{2}")) throw new Fail("Please enter a valid birthday");
        if (!r.get("gender").matches("[0-3]?")) throw new Fail("Please choose a gender");
        Account samePhone = r.store.byPhone(r.get("phone"));
        if (samePhone != null && samePhone != self) throw new Fail("This phone number is already registered");
        String code = r.get("referral_code");
        if (!code.isEmpty() && ReferralEndpoints.codeFor(r.store, code) == null)
            throw new Fail("This referral code doesn't exist");
        if (self != null && self.referralCode.equals(ReferralEndpoints.codeFor(r.store, code))) throw new Fail("You can't use your own referral code");
    }

    private static void applyDetails(Req r, Account a) {
        if (r.has("first_name")) a.firstName = r.get("first_name");
        if (r.has("last_name")) a.lastName = r.get("last_name");
        if (r.has("city_id")) a.cityId = r.get("city_id");
        if (r.has("birthday")) a.birthday = r.get("birthday");
        if (r.has("phone")) a.phone = r.get("phone");
        a.gender = r.number("gender", a.gender);
        a.newsletter = r.number("newsletter", a.newsletter);
        a.promotions = r.number("promotions", a.promotions);
        // The first referral code used becomes the account's invitation.
        if (r.has("referral_code") && a.referrer.isEmpty()) {
            a.referrer = ReferralEndpoints.codeFor(r.store, r.get("referral_code"));
            a.invitationId = ++r.store.lastInvitationId;
            a.referredAt = ReferralEndpoints.now();
            NotificationEndpoints.referrerNamed(r.store, a);
        }
    }
}
