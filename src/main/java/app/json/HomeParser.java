/*
 * Builds the home screen's HomeData from one JSON object by handing each section to its own parser
 * or to Gson. latest_transaction, referral_setting, sections_data, latest_merchants_count,
 * latest_merchants and wallets are required, and a missing one throws JSONException so that no
 * HomeData is returned. The other keys are optional and leave their field unset or empty. Nested
 * values are read as JSON text and reparsed, so each sub-parser receives a string.
 */
package app.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.cache.ResponseParser;
import app.model.CashbackWallet;
import app.model.Friend2;
import app.model.HomeData;
import app.model.HomeSections;
import app.model.ReferralSetting;
import app.model.Shop;
import app.model.Story;
import app.model.Transaction;
import app.model.VerifySection;
import app.model.WarningDialogSection;

public class HomeParser implements ResponseParser<HomeData> {

    private final FriendParser friendParser = new FriendParser();
    private final GsonParser2<CashbackWallet> walletParser = new GsonParser2<>(CashbackWallet.class);
    private final GsonParser2<ReferralSetting> referralSettingParser = new GsonParser2<>(ReferralSetting.class);
    private final ShopResponseParser storyParser = new ShopResponseParser();

    @Override
    public HomeData parse(String s) throws JSONException {
        HomeData data = new HomeData();
        JSONObject jsonObject = new JSONObject(s);

        String latestTransactionString = jsonObject.getString("latest_transaction");
        // The key must exist; only a value whose text is "null" skips transaction parsing, and
        // latestTransaction is then left unset.
        if (!latestTransactionString.equals("null")) {
            TransactionParser transactionParser = new TransactionParser();
            Transaction transaction = transactionParser.parse(latestTransactionString);
            data.setLatestTransaction(transaction);
        }

        String referralSettingString = jsonObject.getString("referral_setting");
        if (!referralSettingString.equals("null")) {
            ReferralSetting referralSetting = referralSettingParser.parse(referralSettingString);
            data.setReferralSetting(referralSetting);
        }

        String dialogString = jsonObject.optString("dialog");
        // An absent key gives "" and a null value gives "null"; both skip the dialog before Gson
        // sees the value.
        if (!dialogString.equals("null") && !dialogString.isEmpty()) {
            com.google.gson.Gson gson = new com.google.gson.GsonBuilder().create();
            WarningDialogSection dialog = gson.fromJson(dialogString, WarningDialogSection.class);
            data.setDialog(dialog);
        }

        com.google.gson.Gson gson = new com.google.gson.GsonBuilder().create();
        // sections_data is required and is always deserialized, so a missing key throws before any
        // later section is read.
        HomeSections homeSections = gson.fromJson(jsonObject.getString("sections_data"), HomeSections.class);
        data.setSectionsData(homeSections);

        String verifySectionString = jsonObject.optString("verify_section");
        if (!verifySectionString.equals("null") && !verifySectionString.isEmpty()) {
            gson = new com.google.gson.GsonBuilder().create();
            VerifySection verifySection = gson.fromJson(verifySectionString, VerifySection.class);
            data.setVerifySection(verifySection);
        }

        // A required integer; a missing or non-numeric value throws JSONException.
        data.setLatestMerchantsCount(jsonObject.getInt("latest_merchants_count"));

        if (jsonObject.has("is_multi_topup_transaction_active")) {
            data.setMultiTopupTransactionActive(jsonObject.getInt("is_multi_topup_transaction_active"));
        }

        // Each merchant is passed as a JSONObject to a new ShopParser, so every element must be an
        // object; an empty array leaves an empty list.
        JSONArray jsonArray = new JSONArray(jsonObject.getString("latest_merchants"));
        ArrayList<Shop> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            Shop shop = new ShopParser().parseShop(jsonArray.getJSONObject(i));
            list.add(shop);
        }

        data.setLatestMerchants(list);

        if (jsonObject.has("morning_message")) {
            data.setMorningMessage(jsonObject.optString("morning_message", ""));
        }

        String lastFriendsString = jsonObject.optString("last_friend");
        // An absent last_friend gives "" rather than "null"; both skip parsing.
        if (!lastFriendsString.equals("null") && !lastFriendsString.isEmpty()) {
            JSONObject lastFriendObject = new JSONObject(lastFriendsString);
            // show_more defaults to false, and setLoaded is called only in this branch, so the
            // else path leaves the loaded flag untouched.
            boolean isLoaded = lastFriendObject.optBoolean("show_more", false);
            JSONArray friendsJsonArray = lastFriendObject.getJSONArray("data");

            ArrayList<Friend2> friends = new ArrayList<>();

            for (int i = 0; i < friendsJsonArray.length(); i++) {
                // Friends are read back as JSON text for FriendParser, which needs id and
                // customer_id on each one.
                friends.add(friendParser.parse(friendsJsonArray.getString(i)));
            }
            data.setFriends(friends);
            data.setLoaded(isLoaded);
        } else {
            data.setFriends(new ArrayList<Friend2>());
        }

        ArrayList<Story> stories = new ArrayList<>();

        // Without a stories key the list stays empty, but setStories still receives it.
        if (jsonObject.has("stories")) {
            JSONArray storyJsonArray = new JSONArray(jsonObject.getString("stories"));
            for (int i = 0; i < storyJsonArray.length(); i++) {
                // Each story object is turned back into text and parsed by the ShopResponseParser
                // held in storyParser.
                stories.add(storyParser.parse(storyJsonArray.getJSONObject(i).toString()));
            }
        }

        data.setStories(stories);

        JSONArray jsonArray2 = new JSONArray(jsonObject.getString("wallets"));
        ArrayList<CashbackWallet> wallets = new ArrayList<>();

        for (int i = 0; i < jsonArray2.length(); i++) {
            // wallets is required; Gson maps each element to a CashbackWallet through
            // walletParser.
            wallets.add(walletParser.parse(jsonArray2.getString(i)));
        }
        data.setWallets(wallets);

        return data;
    }
}
