// Stand-in for the app's backend, which can't be had: endpoints serving the fixed data of data.json.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubs.backend.BackendServer.Fail;

final class CatalogEndpoints {
    private CatalogEndpoints() {
    }

    static void register(BackendServer s) {
        s.route("GET", "get_cities", CatalogEndpoints::cities);
        s.route("GET", "get_shop_referral_code", CatalogEndpoints::shopReferralCode);
    }

    // ObjectListParser (PaymentProvider): [{id, name, code, url, icon, is_main}]; is_main=1 gives main cities only.
    private static Object cities(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement city : r.store.list("cities"))
            if (!r.get("is_main").equals("1") || city.getAsJsonObject().get("is_main").getAsInt() == 1) out.add(city);
        return out;
    }

    // ReferralParser: {"referral_code": ...} of the shop whose id is the path argument.
    private static Object shopReferralCode(Req r) throws Fail {
        JsonObject shop = r.store.find("shops", "id", r.arg);
        if (shop == null) throw new Fail("Shop not found");
        JsonObject out = new JsonObject();
        out.add("referral_code", shop.get("referral_code"));
        return out;
    }
}
