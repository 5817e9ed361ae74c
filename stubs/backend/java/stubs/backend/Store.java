// Stand-in for the app's backend, which can't be had: the stand-in's in-memory state.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Accounts and sessions made through the API, plus the fixed data the customer app can't create
 * (cities, shops, wallets ...) read from stubs/backend/data.json. Handlers run one at a time.
 */
final class Store {
    private static final SecureRandom RANDOM = new SecureRandom();

    final JsonObject data;
    final List<Account> accounts = new ArrayList<>();
    final Map<String, Account> sessions = new HashMap<>();
    /** check_mail's encrypted_data → {e-mail, phone, password hash}, until register uses it. */
    final Map<String, String[]> pendingSignUps = new HashMap<>();
    /** Phone number or e-mail → the last text or e-mail the stand-in sent there. */
    final Map<String, String> outbox = new HashMap<>();
    int lastInvitationId;
    // Home (8): the oldest app version served (data.json min_app_version), who has seen each story, the last transaction id.
    String minAppVersion;
    final Map<Integer, Set<Integer>> storyViewers = new HashMap<>();
    int lastTransactionId;
    /** Profile: the top-up codes of data.json already redeemed (each code once). */
    final Set<String> redeemedTopUpCodes = new HashSet<>();
    // Verification, cards and SDD (VerificationEndpoints): the last card registration and bank account ids.
    int lastCardId, lastSddId;
    // friends (11): the last friendship id.
    int lastFriendshipId;
    // payment requests (11b): the last payment request id.
    int lastPaymentRequestId;

    Store(JsonObject data) {
        this.data = data;
        this.minAppVersion = data.has("min_app_version") ? data.get("min_app_version").getAsString() : "";
    }

    /** data.json from -Dbackend.data, else stubs/backend/data.json under the working folder or a parent. */
    static JsonObject loadData() {
        Path file = System.getProperty("backend.data") != null ? Paths.get(System.getProperty("backend.data")) : null;
        for (Path dir = Paths.get("").toAbsolutePath(); file == null && dir != null; dir = dir.getParent())
            if (Files.exists(dir.resolve("stubs/backend/data.json"))) file = dir.resolve("stubs/backend/data.json");
        if (file == null) throw new IllegalStateException("stubs/backend/data.json not found");
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    JsonArray list(String key) {
        return data.has(key) ? data.getAsJsonArray(key) : new JsonArray();
    }

    /** The entry of data list `key` whose `field` has this value (compared as text), or null. */
    JsonObject find(String key, String field, String value) {
        for (JsonElement e : list(key)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsString().equalsIgnoreCase(value)) return o;
        }
        return null;
    }

    Account newAccount(String email) {
        String code;
        do code = randomHex(3).toUpperCase(); while (byReferralCode(code) != null);
        // One more than the last id, which stays unique when an account has been deleted.
        Account a = new Account(accounts.isEmpty() ? 1 : accounts.get(accounts.size() - 1).id + 1, email, code, list("wallets").deepCopy());
        accounts.add(a);
        return a;
    }

    /** A fresh random session token for the account; earlier sessions stay valid until logout. */
    String openSession(Account a) {
        String token = randomHex(24);
        sessions.put(token, a);
        return token;
    }

    Account byId(String id) {
        for (Account a : accounts) if (String.valueOf(a.id).equals(id)) return a;
        return null;
    }

    Account byEmail(String email) {
        for (Account a : accounts) if (!email.isEmpty() && a.email.equalsIgnoreCase(email)) return a;
        return null;
    }

    Account byPhone(String phone) {
        for (Account a : accounts) if (!phone.isEmpty() && a.phone.equals(phone)) return a;
        return null;
    }

    Account byReferralCode(String code) {
        for (Account a : accounts) if (a.referralCode.equalsIgnoreCase(code)) return a;
        return null;
    }

    Account bySocial(String provider, String providerId) {
        for (Account a : accounts) if (providerId.equals(a.socialIds.get(provider))) return a;
        return null;
    }
}
