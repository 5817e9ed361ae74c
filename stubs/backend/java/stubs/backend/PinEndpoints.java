// Stand-in for the app's backend, which can't be had: the payment PIN and the protected changes of the
// account's e-mail, phone number and password.
package stubs.backend;

import stubs.backend.BackendServer.Fail;

/** Each method serves one path of api.customer.CustomerApi or VerificationRequests; the comment names the app's parser. */
final class PinEndpoints {
    private PinEndpoints() {
    }

    static void register(BackendServer s) {
        s.route("PUT", "change_pin_code", PinEndpoints::changePinCode);
        s.route("GET", "check_pin_code", PinEndpoints::checkPinCode);
        s.route("PUT", "reset_pin_code", PinEndpoints::resetPinCode);
        s.route("POST", "v2/change_email", PinEndpoints::changeEmail);
        s.route("POST", "v2/change_phone", PinEndpoints::changePhone);
        s.route("POST", "change_password", PinEndpoints::changePassword);
    }

    /** Refuses a PIN that is not the account's; for every endpoint that takes one (payments too). */
    static void checkPin(Account a, String pin) throws Fail {
        if (a.pinHash.isEmpty()) throw new Fail("You have no PIN yet, please set one first");
        if (!Account.matches(a.pinHash, pin)) throw new Fail("Wrong PIN, please try again");
    }

    // StringParser: true. Sets the first PIN (old_pin_code empty), or changes it when the old one is right.
    private static Object changePinCode(Req r) throws Fail {
        Account a = r.me();
        if (!a.pinHash.isEmpty()) checkPin(a, r.get("old_pin_code"));
        String pin = r.get("new_pin_code");
        if (!pin.matches("\\d{4}")) throw new Fail("Your PIN must have 4 digits");
        if (!pin.equals(r.get("new_pin_code_confirmation"))) throw new Fail("The PINs do not match");
        a.pinHash = Account.hash(pin);
        r.message = "Your PIN has been saved";
        return true;
    }

    // StringParser: true when pin_code is the account's PIN.
    private static Object checkPinCode(Req r) throws Fail {
        checkPin(r.me(), r.get("pin_code"));
        return true;
    }

    // StringParser: the e-mail address a new random PIN was sent to (kept in the outbox); it replaces the old one.
    private static Object resetPinCode(Req r) throws Fail {
        Account a = r.me();
        if (a.pinHash.isEmpty()) throw new Fail("You have no PIN yet, please set one first");
        String pin = String.format("%04d", Integer.parseInt(Store.randomHex(2), 16) % 10000);
        a.pinHash = Account.hash(pin);
        r.store.outbox.put(a.email, "Your new Carlo PIN is " + pin);
        r.message = "We sent a new PIN to " + a.email;
        return a.email;
    }

    // CustomerParser: the account with its new, not yet verified e-mail (new_email, new_email_confirmation, old_email).
    // is_force_update (the sign-in path's change of an unverified address) is taken like any other change.
    private static Object changeEmail(Req r) throws Fail {
        Account a = r.me();
        String email = r.need("new_email", "Please enter your new e-mail").toLowerCase();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("Please enter a valid e-mail");
        if (!email.equalsIgnoreCase(r.get("new_email_confirmation"))) throw new Fail("The e-mails do not match");
        if (r.has("old_email") && !r.get("old_email").equalsIgnoreCase(a.email)) throw new Fail("This is not your current e-mail");
        if (email.equals(a.email)) throw new Fail("This is already your e-mail");
        if (r.store.byEmail(email) != null) throw new Fail("This e-mail is already registered");
        a.email = email;
        a.emailVerified = false;
        a.verifyAction = "EMAIL_VERIFY"; // the code screen the app opens next sends its code there (otp/send)
        r.message = "Your e-mail has been changed, please verify it";
        return a.toJson(r.token);
    }

    // CustomerParser: the account with its new, not yet verified phone number (phone: digits with the country code).
    // is_force_update as in v2/change_email.
    private static Object changePhone(Req r) throws Fail {
        Account a = r.me();
        String phone = r.need("phone", "Please enter your phone number").replaceAll("[\\s+]", "");
        if (!phone.matches("\\d{8,15}")) throw new Fail("Please enter a valid phone number");
        if (phone.equals(a.phone)) throw new Fail("This is already your phone number");
        if (r.store.byPhone(phone) != null) throw new Fail("This phone number is already registered");
        a.phone = phone;
        a.phoneVerified = false;
        a.verifyAction = "PHONE_VERIFY";
        r.message = "Your phone number has been changed, please verify it";
        return a.toJson(r.token);
    }

    // CustomerParser: the account after its password changed, with old_password from the signed-in customer, or with
    // the token of a password reset (set-password mode); new_password, new_password_confirmation.
    private static Object changePassword(Req r) throws Fail {
        Account a = null;
        if (r.has("old_password")) {
            a = r.me();
            if (!a.passwordMatches(r.get("old_password"))) throw new Fail("Your current password is wrong");
        } else {
            for (Account each : r.store.accounts)
                if (!each.passwordToken.isEmpty() && each.passwordToken.equals(r.get("token"))) a = each;
            if (a == null) throw new Fail("This link has expired, please ask for a new one");
        }
        String password = r.get("new_password");
        if (password.length() < 8 || !password.matches(".*[a-zA-Z].*") || !password.matches(".*\\d.*"))
            throw new Fail("Your password needs at least 8 characters, with letters and digits");
        if (!password.equals(r.get("new_password_confirmation"))) throw new Fail("The passwords do not match");
        a.passwordHash = Account.hash(password);
        a.passwordToken = "";
        r.message = "Your password has been changed";
        return a.toJson(r.token);
    }
}
