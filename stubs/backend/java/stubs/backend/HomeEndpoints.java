// Stand-in for the app's backend, which can't be had: what the home screen asks for when it starts.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import stubs.backend.BackendServer.Fail;

final class HomeEndpoints {
    private HomeEndpoints() {
    }

    static void register(BackendServer s) {
        s.route("GET", "get_ad", HomeEndpoints::ad);
        s.route("GET", "home_page", HomeEndpoints::homePage);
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

    // HomeParser: the wallet tab. The customer's wallets, a greeting for the time sent (HH:mm:ss), the referral
    // settings (invite card), home sections and stories of data.json. Payments, friends and referral settings are not kept by the stand-in, so there is
    // no latest transaction, no recent merchant and no recent friend.
    private static Object homePage(Req r) throws Fail {
        Account me = r.me();
        int hour = r.get("time").matches("\\d{1,2}:.*") ? Integer.parseInt(r.get("time").split(":")[0]) : 12;
        String greeting = hour < 12 ? "Good morning" : hour < 18 ? "Good afternoon" : "Good evening";
        JsonObject out = new JsonObject();
        out.add("latest_transaction", JsonNull.INSTANCE);
        out.add("referral_setting", r.store.data.has("referral_setting") ? r.store.data.get("referral_setting") : JsonNull.INSTANCE);
        out.add("sections_data", r.store.data.has("home_sections") ? r.store.data.get("home_sections") : new JsonObject());
        out.addProperty("latest_merchants_count", 0);
        out.add("latest_merchants", new JsonArray());
        out.addProperty("morning_message", me.firstName.isEmpty() ? greeting : greeting + ", " + me.firstName);
        out.add("last_friend", JsonNull.INSTANCE);
        out.add("stories", r.store.list("stories"));
        out.add("wallets", me.wallets);
        return out;
    }
}
