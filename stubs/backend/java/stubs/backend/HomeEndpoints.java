// Stand-in for the app's backend, which can't be had: the home screen (wallet tab, ads, stories, the merchants'
// promotions consent) and the app-version rule that every signed-in request passes.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import stubs.backend.BackendServer.Fail;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

final class HomeEndpoints {
    /** How many recent shops and recent friends home_page lists. */
    private static final int RECENT = 5;

    private HomeEndpoints() {
    }

    static void register(BackendServer s) {
        s.route("GET", "get_ad", HomeEndpoints::ad);
        s.route("GET", "home_page", HomeEndpoints::homePage);
        s.route("GET", "get_story", HomeEndpoints::story);
        s.route("PUT", "update_agreement", HomeEndpoints::updateAgreement);
    }

    /**
     * Run by Req.me() for each signed-in request: keeps the app version the request reports and refuses an app
     * older than data.json's min_app_version with error 400 (the app's UpdateError, which opens its update screen).
     */
    static void checkAppVersion(Req r, Account a) throws Fail {
        if (r.has("version")) a.appVersion = r.get("version");
        if (outdated(a.appVersion, r.store.minAppVersion))
            throw new Fail("This version of Carlo is no longer supported. Please update the app to go on.", 400, 400);
    }

    /** Whether dotted version ("6.6.3") is older than oldest; an unknown version is not. */
    static boolean outdated(String version, String oldest) {
        if (version.isEmpty() || oldest.isEmpty()) return false;
        String[] have = version.split("\\."), need = oldest.split("\\.");
        for (int i = 0; i < Math.max(have.length, need.length); i++) {
            int h = i < have.length && have[i].matches("\\d{1,9}") ? Integer.parseInt(have[i]) : 0;
            int n = i < need.length && need[i].matches("\\d{1,9}") ? Integer.parseInt(need[i]) : 0;
            if (h != n) return h < n;
        }
        return false;
    }

    /**
     * Days left to an unverified customer (e-mail or phone not verified) whose city gives a deadline (data.json
     * cities' verify_within_days, counted from sign-up); 0 or less: blocked from paying until verified. Null when
     * nothing is owed.
     */
    static Long daysLeftToVerify(Store store, Account a) {
        JsonObject city = store.find("cities", "id", a.cityId);
        if (a.emailVerified && a.phoneVerified || city == null || !city.has("verify_within_days")) return null;
        return city.get("verify_within_days").getAsLong() - ChronoUnit.DAYS.between(a.joined, LocalDate.now());
    }

    // GsonParser (Ad): the first ad of data.json for the customer's city that this customer has not been shown yet;
    // each ad is shown once per customer. JSON null (the parser gives no ad) when there is none.
    private static Object ad(Req r) throws Fail {
        Account me = r.me();
        for (JsonElement e : r.store.list("ads")) {
            JsonObject ad = e.getAsJsonObject();
            if (ad.get("city_id").getAsString().equals(me.cityId) && me.adsSeen.add(ad.get("id").getAsString()))
                return ad;
        }
        return JsonNull.INSTANCE;
    }

    // HomeParser: the wallet tab, computed from the account. Its wallets; its last transaction and the shops and
    // friends of its ledger, newest first; a greeting for the time sent (HH:mm:ss); the referral settings, home
    // sections and the stories of shops in its city (data.json); what it still has to verify (verify_section, the
    // account's pending verify action from now on) and, under a deadline or a block, the warning or blocked dialog.
    // A blocked account (too many wrong codes) gets it too: from there it verifies to lift the block.
    private static Object homePage(Req r) throws Fail {
        Account me = r.session();
        int hour = r.get("time").matches("\\d{1,2}:.*") ? Integer.parseInt(r.get("time").split(":")[0]) : 12;
        String greeting = hour < 12 ? "Good morning" : hour < 18 ? "Good afternoon" : "Good evening";
        JsonObject out = new JsonObject();
        out.add("latest_transaction", me.ledger.isEmpty() ? JsonNull.INSTANCE : me.ledger.get(me.ledger.size() - 1));
        out.add("referral_setting", r.store.data.has("referral_setting") ? r.store.data.get("referral_setting") : JsonNull.INSTANCE);
        out.add("sections_data", r.store.data.has("home_sections") ? r.store.data.get("home_sections") : new JsonObject());

        Set<String> shopIds = new LinkedHashSet<>(), friendIds = new LinkedHashSet<>();
        for (int i = me.ledger.size() - 1; i >= 0; i--) {
            JsonObject t = me.ledger.get(i);
            if (t.has("shop_id")) shopIds.add(t.get("shop_id").getAsString());
            if (t.has("customer_id")) friendIds.add(t.get("customer_id").getAsString());
        }
        JsonArray merchants = new JsonArray(), friends = new JsonArray();
        for (String id : shopIds) {
            JsonObject shop = r.store.find("shops", "id", id);
            if (shop != null && merchants.size() < RECENT) merchants.add(shopJson(shop));
        }
        for (String id : friendIds) {
            Account friend = r.store.byId(id);
            if (friend != null && friends.size() < RECENT) {
                JsonObject f = friend.basicJson();
                f.addProperty("customer_id", friend.id);
                friends.add(f);
            }
        }
        out.addProperty("latest_merchants_count", shopIds.size());
        out.add("latest_merchants", merchants);
        JsonObject lastFriend = new JsonObject();
        lastFriend.addProperty("show_more", friendIds.size() > RECENT);
        lastFriend.add("data", friends);
        out.add("last_friend", lastFriend);
        out.addProperty("morning_message", me.firstName.isEmpty() ? greeting : greeting + ", " + me.firstName);

        JsonArray stories = new JsonArray();
        for (JsonElement e : r.store.list("stories")) {
            JsonObject shop = r.store.find("shops", "id", e.getAsJsonObject().get("shop_id").getAsString());
            if (shop != null && shop.get("city_id").getAsString().equals(me.cityId)) stories.add(storyJson(r.store, e.getAsJsonObject()));
        }
        out.add("stories", stories);
        out.add("wallets", me.wallets);

        Long daysLeft = daysLeftToVerify(r.store, me);
        boolean blocked = me.blocked || daysLeft != null && daysLeft <= 0;
        String step = VerificationEndpoints.nextStep(me);
        if (!step.isEmpty()) {
            me.verifyAction = step;
            JsonObject section = r.store.data.getAsJsonObject("verify_sections").getAsJsonObject(step).deepCopy();
            section.addProperty("action", step);
            section.addProperty("image", blocked ? "RESTRICTED" : step.contains("PHONE") ? "PHONE" : "EMAIL");
            out.add("verify_section", section);
        }
        if (daysLeft != null || blocked) {
            JsonObject dialog = new JsonObject();
            dialog.addProperty("type", blocked ? "BLOCKED" : "WARNING_AUTH");
            dialog.addProperty("days", blocked ? 0 : daysLeft);
            out.add("dialog", dialog);
        }
        return out;
    }

    // ShopResponseParser (Story): the story of the path's id, which counts this customer as one more viewer.
    private static Object story(Req r) throws Fail {
        Account me = r.me();
        JsonObject story = r.store.find("stories", "id", r.arg);
        if (story == null) throw new Fail("This story is no longer available");
        r.store.storyViewers.computeIfAbsent(story.get("id").getAsInt(), id -> new HashSet<>()).add(me.id);
        return storyJson(r.store, story);
    }

    // EmptyParser: the customer's answer to the merchants' promotions question (promotions 1 or 0). The profile's
    // promotions is -1 until it is answered, and the app asks while it is.
    private static Object updateAgreement(Req r) throws Fail {
        Account me = r.me();
        if (!r.get("promotions").matches("[01]")) throw new Fail("Please answer yes or no");
        me.promotions = Integer.parseInt(r.get("promotions"));
        r.message = me.promotions == 1 ? "You will get the merchants' promotions" : "You will get no promotions";
        return true;
    }

    /** A shop of data.json as ShopParser.parseShop reads it (the logo URL goes in cover_image_url). */
    private static JsonObject shopJson(JsonObject shop) {
        JsonObject out = new JsonObject();
        out.add("id", shop.get("id"));
        out.add("business_name", shop.get("name"));
        out.addProperty("cover_image_url", shop.has("logo_url") ? shop.get("logo_url").getAsString() : "");
        return out;
    }

    /** A story of data.json with its shop, how long ago it was published and its views (data.json's + viewers). */
    private static JsonObject storyJson(Store store, JsonObject story) {
        JsonObject out = story.deepCopy();
        long days = ChronoUnit.DAYS.between(LocalDate.parse(story.get("published_at").getAsString()), LocalDate.now());
        out.addProperty("published_since", days <= 0 ? "Today" : days == 1 ? "Yesterday" : days + " days ago");
        out.addProperty("views_count", story.get("views_count").getAsInt()
                + store.storyViewers.getOrDefault(story.get("id").getAsInt(), new HashSet<>()).size());
        JsonObject shop = store.find("shops", "id", story.get("shop_id").getAsString());
        out.add("shop", shop == null ? JsonNull.INSTANCE : shopJson(shop));
        return out;
    }
}
