/*
 * Keeps the app's local state in several private SharedPreferences files and maps it to and from
 * model objects, with Gson turning nested models into JSON strings. The signed-in user lives in
 * the "Login_carloUser" file. A non-zero "id" there marks a session: getLoggedInUser,
 * getServerToken and isLoggedIn return empty results without it, and clearUser wipes that whole
 * file. The selected city is kept twice in the "city" file, once as a bare code and once as a JSON
 * PaymentProvider. That code and the saved language form the push topic dropped on sign-out. An
 * instance holds only a context, so separate instances read and write the same files and see each
 * other's changes.
 */
package com.velrelin.carlo.views.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.velrelin.carlo.R;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Objects;

import config.ServerConfig;
import com.moengage.core.analytics.MoEAnalyticsHelper;
import com.moengage.core.model.AppStatus;
import app.locale.LocaleManager;
import app.migration.PasswordMigrator;
import app.model.CashbackWallet;
import app.model.FriendsViewModel;
import app.model.ReferralSetting;
import app.model.ResultObject;
import app.model.SavedCard;
import app.model.SddModel;
import app.model.PaymentProvider;
import app.model.VerifyStep;
import app.session.SessionManager;

public class CarloPreferences {
    /**
     * Used only to open preference files and string resources; each method opens its file by name
     * on every call instead of caching it.
     */
    Context context;
    private final String cityKey = "city";
    private final String cityIconKey = "city_icon";
    private final String cityUrlKey = "city_url";
    private final String settingsKey = "settings";

    public CarloPreferences(Context context) {
        this.context = context;
    }

    /**
     * Returns a fresh instance on each call, which is cheap because all state lives in the
     * preference files.
     */
    public static CarloPreferences getInstance(Context context) {
        return new CarloPreferences(context);
    }

    /**
     * Takes the first letter of up to two space-separated words and upper-cases them, so "jean
     * paul sartre" gives "JP". A run of spaces splits into empty words, which are skipped, so "ada
     * lovelace" still gives "AL". Null or empty input gives an empty string.
     */
    public static String getInitials(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        String[] values = s.split(" ");
        StringBuilder str = new StringBuilder();
        for (String value : values) {
            if (str.length() >= 2) {
                break;
            }
            if (!TextUtils.isEmpty(value)) {
                str.append(value.trim().charAt(0));
            }
        }
        return str.toString().toUpperCase();
    }

    /**
     * Returns null when no setting has been saved; otherwise the JSON written by
     * saveReferralSettings is turned back into the model.
     */
    public ReferralSetting getReferralSettings() {
        SharedPreferences sp = context.getSharedPreferences("referral_settings", Context.MODE_PRIVATE);
        String jsonData = sp.getString("referral_setting", null);
        if (jsonData != null) {
            Gson gson = new Gson();
            return gson.fromJson(jsonData, ReferralSetting.class);
        }
        return null;
    }

    public String getPinCode() {
        SharedPreferences sp = context.getSharedPreferences("Login_carloUser", Context.MODE_PRIVATE);
        return sp.getString("pin_code", "");
    }

    /**
     * A token stored without a non-zero user id is ignored and an empty string is returned, so a
     * logged-out state yields no token.
     */
    public String getServerToken() {
        SharedPreferences sp = context.getSharedPreferences("Login_carloUser", Context.MODE_PRIVATE);
        if (sp != null) {
            int id = sp.getInt("id", 0);
            if (id != 0) {
                String serverToken = sp.getString("server_token", "");
                return serverToken;
            }
        }
        return "";
    }

    public boolean isSocialSignUp() {
        SharedPreferences sp = context.getSharedPreferences("social_sign_up", Context.MODE_PRIVATE);
        return sp.getBoolean("social_sign_up", false);
    }

    /**
     * Returns -1 when no theme has been chosen.
     */
    public int getTheme() {
        SharedPreferences sp = context.getSharedPreferences(settingsKey, Context.MODE_PRIVATE);
        return sp.getInt("theme", -1);
    }

    public String getUserCreds() {
        SharedPreferences sp = context.getSharedPreferences("user_creds", Context.MODE_PRIVATE);
        return sp.getString("user_creds", "");
    }

    public String getUserEmail() {
        SharedPreferences sp = context.getSharedPreferences("user_email", Context.MODE_PRIVATE);
        return sp.getString("user_email", "");
    }

    public String getUserPhoneNumber() {
        SharedPreferences sp = context.getSharedPreferences("user_phone_number", Context.MODE_PRIVATE);
        return sp.getString("user_phone_number", "");
    }

    /**
     * A missing entry is read as an empty string, which Gson turns into null. In that case a
     * Monaco provider with code "mc" is returned, so getCityCode and getCityUrl always get an
     * object.
     */
    public PaymentProvider getSelectedCity() {
        SharedPreferences sp = context.getSharedPreferences(cityKey, Context.MODE_PRIVATE);

        Gson gson = new Gson();
        String json = sp.getString("selectedCity", "");
        PaymentProvider agreeModelObj = gson.fromJson(json, PaymentProvider.class);
        if (agreeModelObj == null) {
            return PaymentProvider.createWithCode("Monaco", "mc");
        }
        return agreeModelObj;
    }

    /**
     * Same read as getSelectedCity but without the fallback, so it returns null when no city has
     * been saved.
     */
    public PaymentProvider getCityOrNull() {
        SharedPreferences sp = context.getSharedPreferences(cityKey, Context.MODE_PRIVATE);

        Gson gson = new Gson();
        String json = sp.getString("selectedCity", "");
        PaymentProvider agreeModelObj = gson.fromJson(json, PaymentProvider.class);
        return agreeModelObj;
    }

    // Reports an install on first run and an update whenever the stored version differs.
    public void checkAppVersion() {
        final SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);

        if (sp.getString("version", "").isEmpty()) {
            MoEAnalyticsHelper.INSTANCE.setAppStatus(context, AppStatus.INSTALL);
        } else if (!Objects.equals(sp.getString("version", ""), "6.6.3")) {
            MoEAnalyticsHelper.INSTANCE.setAppStatus(context, AppStatus.UPDATE);
        } else {
            return;
        }
        // Only the install and update paths reach this write; a matching version has already
        // returned without writing.
        sp.edit().putString("version", "6.6.3").apply();
    }

    /**
     * The "old_pass" flag is set before the migration runs, so the migration is attempted at most
     * once per install, and a migration that throws is not retried on a later call.
     */
    public void migrateOldPassword() {
        final SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        if (!sp.getBoolean("old_pass", false)) {
            sp.edit().putBoolean("old_pass", true).apply();
            PasswordMigrator.INSTANCE.migrate(context);
        }
    }

    public Boolean isBlocked() {
        SharedPreferences preferences = context.getSharedPreferences("Login_carloUser", Context.MODE_PRIVATE);
        return preferences.getBoolean("blocked", false);
    }

    public boolean isBiometricEnabled() {
        SharedPreferences preferences = context.getSharedPreferences("use_biometric", Context.MODE_PRIVATE);
        return preferences.getBoolean("use_biometric", false);
    }

    /**
     * Removes only trailing '\n' characters, one at a time. "ab\n\n" becomes "ab", a string of
     * only newlines becomes empty, and a trailing '\r' is kept.
     */
    public CharSequence trimTrailingNewlines(CharSequence cs) {
        while (cs.length() > 0 && cs.charAt(cs.length() - 1) == '\n') {
            cs = cs.subSequence(0, cs.length() - 1);
        }
        return cs;
    }

    /**
     * Stored in the login file, so clearUser and logout erase the pin along with the user.
     */
    public void savePinCode(String pinCode) {
        SharedPreferences mSav = context.getSharedPreferences("Login_carloUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = mSav.edit();
        editor1.putString("pin_code", pinCode);
        editor1.apply();
    }

    public void saveReferralSettings(ReferralSetting referralSetting) {
        SharedPreferences mSav = context.getSharedPreferences("referral_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSav.edit();
        String jsonData = new Gson().toJson(referralSetting);
        editor.putString("referral_setting", jsonData);
        editor.apply();
    }

    /**
     * Writes the same "wallets" and "cashback" keys that saveUser fills and getLoggedInUser reads.
     * The next loaded user therefore carries these wallets and this balance, while the other user
     * fields stay as they were.
     */
    public void saveWallets(ResultObject resultObject) {
        SharedPreferences mSav = context.getSharedPreferences("Login_carloUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = mSav.edit();
        String json = new Gson().toJson(resultObject.getWallets());
        editor1.putString("wallets", json);
        editor1.putString("cashback", String.valueOf(resultObject.getCashback()));
        editor1.apply();
    }

    /**
     * Both writes go to the "city" file. The bare code goes under the "city" key, which getCity
     * and getMode read. The whole provider goes as JSON under "selectedCity", which
     * getSelectedCity reads. The two can differ after setMode changes only the code.
     */
    public void saveSelectedCity(PaymentProvider city) {
        saveCityName("");
        saveCityName(city.getCode());
        SharedPreferences mSav = context.getSharedPreferences(cityKey, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        SharedPreferences.Editor editor1 = mSav.edit();
        String json = gson.toJson(city);
        editor1.putString("selectedCity", json);
        editor1.apply();
    }

    /**
     * getAction and getActionOrNull read this back with VerifyStep.valueOf, so the stored text has
     * to match a constant name.
     */
    public void saveAction(VerifyStep action) {
        SharedPreferences mSav = context.getSharedPreferences("Login_carloUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = mSav.edit();
        editor1.putString("action", action.toString());
        editor1.apply();
    }

    public void setBlocked(boolean blocked) {
        SharedPreferences mSav = context.getSharedPreferences("Login_carloUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = mSav.edit();
        editor1.putBoolean("blocked", blocked);
        editor1.apply();
    }

    public void saveDynamicLink(String dynamicLink) {
        SharedPreferences mSav = context.getSharedPreferences("Login_carloUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = mSav.edit();
        editor1.putString("dynamicLink", dynamicLink);
        editor1.apply();
    }

    /**
     * Kept in its own file, which only clearEncryptedData empties; logout leaves it in place.
     */
    public void saveEncryptedData(String data) {
        SharedPreferences mSav = context.getSharedPreferences("encryptedData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = mSav.edit();
        editor1.putString("encryptedData", data);
        editor1.apply();
    }

    /**
     * Kept in its own file, so logout does not reset it.
     */
    public void setSocialSignUp(boolean isSignUp) {
        SharedPreferences mSav = context.getSharedPreferences("social_sign_up", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = mSav.edit();
        editor1.putBoolean("social_sign_up", isSignUp);
        editor1.apply();
    }

    /**
     * Only 1 counts as active; every other value stores false.
     */
    public void setMultiTopupActive(int isMultiTopup) {
        SharedPreferences mSav = context.getSharedPreferences("Login_carloUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = mSav.edit();
        editor1.putBoolean("isMultiTopupTransactionActive", isMultiTopup == 1 ? true : false);
        editor1.apply();
    }

    /**
     * The text "123" is used as the no-token value. It is returned when nothing is saved, and a
     * saved value equal to it is treated the same way.
     */
    public String getFcmToken() {
        SharedPreferences preferences = context.getSharedPreferences("fcm_token", Context.MODE_PRIVATE);
        if (preferences != null && !preferences.getString("fcm_token", "123").equals("123")) {
            String fcmToken = preferences.getString("fcm_token", "123");
            return fcmToken;
        }
        return "123";
    }

    /**
     * Builds the provider from four parts: the stored code and icon, the display name from
     * getCityDisplayName, and the base URL from ServerConfig. It then saves the result. With code
     * "es" stored, the name comes from the Barcelona string; an empty or unknown code gets the
     * Monaco name but keeps its own code.
     */
    public void refreshSelectedCity() {
        String cityCode = getCity();
        String cityIcon = getCityIcon();
        PaymentProvider city = PaymentProvider.create(getCityDisplayName(cityCode), cityCode,
                new ServerConfig(context).getBaseUrl(), cityIcon);
        saveCityName("");
        saveSelectedCity(city);
    }

    /**
     * A saved choice wins. Otherwise the app locale's language is used when it is "ca", "fr" or
     * "es", and "en" for any other, so a "de" locale with nothing saved gives "en".
     */
    public String getLanguage() {
        SharedPreferences preferences = context.getSharedPreferences("lang", Context.MODE_PRIVATE);

        String lang = "en";
        String currentLanguage = LocaleManager.getInstance(context).getCurrentLanguage();
        if (currentLanguage.equals("ca") || currentLanguage.equals("fr") || currentLanguage.equals("es")) {
            lang = currentLanguage;
        }

        if (preferences == null) {
            return lang;
        }
        String savedLang = preferences.getString("lang", lang);
        return savedLang;
    }

    public void setPartialSignedUp(boolean isPartialSignedUp) {
        SharedPreferences mSav = context.getSharedPreferences("partial_signed_up", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = mSav.edit();
        editor1.putBoolean("is_partial_signed_up", isPartialSignedUp);
        editor1.apply();
    }

    /**
     * A few key names do not match the model setters: "image_url" feeds setProfilePicture,
     * "promotions" setEmailVerified and "referral_percentage" setCashbackEarnedReferral. saveUser
     * writes the same pairing in reverse, so both must change together.
     */
    public FriendsViewModel getLoggedInUser() {
        SharedPreferences preferences = context.getSharedPreferences("Login_carloUser", Context.MODE_PRIVATE);
        if (preferences != null) {
            // Returns null unless a non-zero "id" is stored, so a cleared or never-filled file
            // loads no user.
            int id = preferences.getInt("id", 0);
            if (id != 0) {
                FriendsViewModel resultModel = new FriendsViewModel();

                resultModel.setId(preferences.getInt("id", 0));
                resultModel.setToken(preferences.getString("server_token", ""));
                resultModel.setFirstName(preferences.getString("first_name", ""));
                resultModel.setLastName(preferences.getString("last_name", ""));

                resultModel.setBirthday(preferences.getString("birthday", ""));

                resultModel.setCityId(preferences.getString("city_id", ""));
                resultModel.setProfilePicture(preferences.getString("image_url", ""));

                resultModel.setPhone(preferences.getString("phone", ""));
                resultModel.setAddress(preferences.getString("address", ""));
                resultModel.setEmail(preferences.getString("email", ""));

                resultModel.setNotificationsOn(preferences.getBoolean("isNotifications", true));
                resultModel.setEmailReceiptOn(preferences.getBoolean("email_receipt", true));
                resultModel.setEmailVerified(preferences.getBoolean("promotions", false));

                // The text "null", written when the balance was null, loads as zero.
                String cashback = preferences.getString("cashback", "0");
                resultModel.setBalance("null".equals(cashback) ? BigDecimal.ZERO : new BigDecimal(cashback));
                resultModel.setInvitationId(preferences.getInt("invitation_id", 0));
                resultModel.setCashbackEarnedReferral(preferences.getString("referral_percentage", ""));
                resultModel.setReferralText(preferences.getString("referral_text", ""));
                resultModel.setReferralCode(preferences.getString("referral_code", ""));
                resultModel.setPriorityWalletId(preferences.getInt("priority_wallet_id", 1));
                resultModel.setVerifyAction(preferences.getString("action", ""));

                Gson gson = new Gson();
                // Missing "cards" or "wallets" entries are read as null strings, which Gson
                // returns as null lists rather than empty ones.
                resultModel.setCards((ArrayList<SavedCard>) gson.fromJson(preferences.getString("cards", null), new TypeToken<ArrayList<SavedCard>>() {
                }.getType()));
                resultModel.setWalletsLive((ArrayList<CashbackWallet>) gson.fromJson(preferences.getString("wallets", null), new TypeToken<ArrayList<CashbackWallet>>() {
                }.getType()));

                // A bank account that fails to parse is logged and left unset, so the rest of the
                // user still loads.
                try {
                    resultModel.setBankAccount(gson.fromJson(preferences.getString("sdd", null), SddModel.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                resultModel.setPinCodeSet(preferences.getBoolean("has_pinCode", false));
                // Unset defaults differ by field: "verifiedEmail" and "priority_wallet_id" read as
                // 1, while the invitation id and notification counter read as 0.
                resultModel.setVerified(preferences.getInt("verifiedEmail", 1));
                resultModel.setNotificationCounter(preferences.getInt("notificationCounter", 0));

                return resultModel;
            }

            return null;
        } else {
            return null;
        }
    }

    public void setTheme(int theme) {
        SharedPreferences mSav = context.getSharedPreferences(settingsKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = mSav.edit();
        editor1.putInt("theme", theme);
        editor1.apply();
    }

    public Boolean isLoggedIn() {
        SharedPreferences preferences = context.getSharedPreferences("Login_carloUser", Context.MODE_PRIVATE);
        if (preferences != null) {
            int id = preferences.getInt("id", 0);
            if (id != 0) {
                return true;
            }
        }

        return false;
    }

    public void saveUserCreds(String creds) {
        SharedPreferences mSav = context.getSharedPreferences("user_creds", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = mSav.edit();
        editor1.putString("user_creds", creds);
        editor1.apply();
    }

    public void saveFcmToken(String fcmToken) {
        SharedPreferences mSav = context.getSharedPreferences("fcm_token", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = mSav.edit();
        editor1.putString("fcm_token", fcmToken);
        editor1.apply();
    }

    public void saveUserEmail(String email) {
        SharedPreferences mSav = context.getSharedPreferences("user_email", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = mSav.edit();
        editor1.putString("user_email", email);
        editor1.apply();
    }

    public void saveLanguage(String lang) {
        SharedPreferences mSav = context.getSharedPreferences("lang", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = mSav.edit();
        editor1.putString("lang", lang);
        editor1.apply();
    }

    public void saveUserPhoneNumber(String phone) {
        SharedPreferences mSav = context.getSharedPreferences("user_phone_number", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = mSav.edit();
        editor1.putString("user_phone_number", phone);
        editor1.apply();
    }

    /**
     * Overwrites each key listed here and leaves the other keys in the file untouched, such as
     * "pin_code", "blocked" and "dynamicLink"; nothing is cleared first.
     */
    public void saveUser(FriendsViewModel friendsModel) {
        SharedPreferences mSav = context.getSharedPreferences("Login_carloUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = mSav.edit();
        editor1.putInt("id", friendsModel.getId());
        editor1.putString("first_name", friendsModel.getFirstName());
        editor1.putString("last_name", friendsModel.getLastName());
        editor1.putString("birthday", friendsModel.getBirthday());
        editor1.putString("city_id", friendsModel.getCityId());
        editor1.putString("email", friendsModel.getEmail());
        editor1.putString("phone", friendsModel.getPhone());
        editor1.putString("address", friendsModel.getAddress());
        editor1.putString("server_token", friendsModel.getToken());
        editor1.putString("image_url", friendsModel.getProfilePicture());

        editor1.putString("cashback", String.valueOf(friendsModel.getBalance()));
        editor1.putBoolean("isNotifications", friendsModel.isNotificationsOn());
        editor1.putBoolean("email_receipt", friendsModel.isEmailReceiptOn());
        editor1.putBoolean("promotions", friendsModel.isEmailVerified());
        editor1.putInt("invitation_id", friendsModel.getInvitationId());
        editor1.putString("referral_percentage", String.valueOf(friendsModel.getCashbackEarnedReferral()));
        editor1.putString("referral_text", String.valueOf(friendsModel.getReferralText()));
        editor1.putString("referral_code", friendsModel.getReferralCode());
        editor1.putInt("priority_wallet_id", friendsModel.getPriorityWalletId());
        editor1.putString("action", friendsModel.getVerifyActionName());

        Gson gson = new Gson();
        String cardJson = gson.toJson(friendsModel.getCards());
        editor1.putString("cards", cardJson);

        String walletJson = gson.toJson(friendsModel.getLiveWallets());
        editor1.putString("wallets", walletJson);

        // A null bank account is passed to putString as null, which removes the "sdd" key.
        // getLoggedInUser then parses the missing entry into no bank account.
        String sddJson = friendsModel.getBankAccount() != null ? gson.toJson(friendsModel.getBankAccount()) : null;
        editor1.putString("sdd", sddJson);

        editor1.putBoolean("has_pinCode", friendsModel.isPinCodeSet());
        editor1.putInt("verifiedEmail", friendsModel.getVerified());
        editor1.putInt("notificationCounter", friendsModel.getNotificationCounter());

        editor1.apply();
    }

    public void savePhone(String phoneNo) {
        SharedPreferences mSav = context.getSharedPreferences("Login_carloUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = mSav.edit();
        editor1.putString("phone", phoneNo);
        editor1.apply();
    }

    /**
     * The partial sign-up flag lives in its own file, which clearUser does not touch, so it is
     * reset here separately. Saved credentials, email, phone number, push token, biometric choice,
     * city and language all survive logout.
     */
    public void logout() {
        SessionManager.INSTANCE.clearSession(context);
        setPartialSignedUp(false);
        clearUser();
    }

    public void setBiometricEnabled(boolean isBiometricEnabled) {
        SharedPreferences mSav = context.getSharedPreferences("use_biometric", Context.MODE_PRIVATE);
        mSav.edit().putBoolean("use_biometric", isBiometricEnabled).apply();
    }

    public void clearEncryptedData() {
        SharedPreferences mSav = context.getSharedPreferences("encryptedData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = mSav.edit();
        editor1.clear();
        editor1.apply();
    }

    /**
     * Wipes the whole login file, so every user field is reset along with the pin code, blocked
     * flag, verify action, dynamic link and multi-top-up flag.
     */
    public void clearUser() {
        SharedPreferences mSav = context.getSharedPreferences("Login_carloUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = mSav.edit();
        editor1.clear();
        editor1.apply();
        // The topic name comes from the city code and the language, which live in other files and
        // so are still readable after the clear. With city "mc" and language "en" it is
        // "mc-en_customer_android".
        FirebaseMessaging.getInstance().unsubscribeFromTopic(getCityCode().concat("-").concat(getLanguage()).concat("_customer_android"));
    }

    public void clearUserCreds() {
        SharedPreferences mSav = context.getSharedPreferences("user_creds", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = mSav.edit();
        editor1.clear();
        editor1.apply();
    }

    public void clearUserEmail() {
        SharedPreferences mSav = context.getSharedPreferences("user_email", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = mSav.edit();
        editor1.clear();
        editor1.apply();
    }

    public void clearUserPhoneNumber() {
        SharedPreferences mSav = context.getSharedPreferences("user_phone_number", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = mSav.edit();
        editor1.clear();
        editor1.apply();
    }

    /**
     * VerifyStep.valueOf throws IllegalArgumentException when the stored text matches no constant,
     * including the empty default when nothing is stored; getActionOrNull returns null in that
     * case instead.
     */
    public VerifyStep getAction() {
        SharedPreferences preferences = context.getSharedPreferences("Login_carloUser", Context.MODE_PRIVATE);
        VerifyStep step = VerifyStep.valueOf(preferences.getString("action", ""));
        return step;
    }

    /**
     * Uses cityKey as both the file name and the key, so the code sits beside the "selectedCity"
     * JSON in the same file.
     */
    private void saveCityName(String city) {
        SharedPreferences mSav = context.getSharedPreferences(cityKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = mSav.edit();
        editor1.putString(cityKey, city);
        editor1.apply();
    }

    public String getCity() {
        return context.getSharedPreferences(cityKey, Context.MODE_PRIVATE).getString(cityKey, "");
    }

    public String getCityUrl() {
        return getSelectedCity().getUrl();
    }

    public String getCityIcon() {
        return context.getSharedPreferences(cityIconKey, Context.MODE_PRIVATE).getString(cityIconKey, "");
    }

    public String getCityCode() {
        return getSelectedCity().getCode();
    }

    /**
     * Maps a city code to a localized name; any code not listed, "mc" included, gets the Monaco
     * name.
     */
    public String getCityDisplayName(String cityCode) {
        switch (cityCode) {
            case "gdynia":
                return context.getString(R.string.city_gdynia);
            case "es":
                return context.getString(R.string.city_barcelona);
            case "val":
                return context.getString(R.string.city_valladolid);
            case "aix":
                return context.getString(R.string.city_aix_en_provence);
            default:
                return context.getString(R.string.city_monaco);
        }
    }

    /**
     * Catches any failure of the parse, so an empty or unknown stored action yields null rather
     * than an exception.
     */
    public VerifyStep getActionOrNull() {
        SharedPreferences preferences = context.getSharedPreferences("Login_carloUser", Context.MODE_PRIVATE);
        try {
            return VerifyStep.valueOf(preferences.getString("action", ""));
        } catch (Exception e) {
            return null;
        }
    }

    public String getDynamicLink() {
        SharedPreferences preferences = context.getSharedPreferences("Login_carloUser", Context.MODE_PRIVATE);
        return preferences.getString("dynamicLink", "");
    }

    public String getEncryptedData() {
        SharedPreferences preferences = context.getSharedPreferences("encryptedData", Context.MODE_PRIVATE);
        return preferences.getString("encryptedData", "");
    }

    /**
     * Defaults to true when the flag was never written or has been wiped by clearUser.
     */
    public boolean isMultiTopupActive() {
        SharedPreferences preferences = context.getSharedPreferences("Login_carloUser", Context.MODE_PRIVATE);
        return preferences.getBoolean("isMultiTopupTransactionActive", true);
    }

    /**
     * Lives outside the login file, so only logout or an explicit call resets it.
     */
    public boolean isPartialSignedUp() {
        SharedPreferences preferences = context.getSharedPreferences("partial_signed_up", Context.MODE_PRIVATE);
        return preferences.getBoolean("is_partial_signed_up", false);
    }

    // The names below are the ones other callers use for members above; each one delegates.

    public ReferralSetting getReferralSetting() {
        return getReferralSettings();
    }

    public void saveReferralSetting(ReferralSetting referralSetting) {
        saveReferralSettings(referralSetting);
    }

    public FriendsViewModel getUser() {
        return getLoggedInUser();
    }

    public FriendsViewModel GetUser() {
        return getLoggedInUser();
    }

    public boolean isFingerprintEnabled() {
        return isBiometricEnabled();
    }

    public void setFingerprintEnabled(boolean enabled) {
        setBiometricEnabled(enabled);
    }

    public void setDeepLink(String deepLink) {
        saveDynamicLink(deepLink);
    }

    /**
     * The mode is the city code, for example "mc".
     */
    public String getMode() {
        return getCity();
    }

    /**
     * Writes only the bare code. The "selectedCity" JSON, and with it getCityCode and getCityUrl,
     * keeps the previous city until saveSelectedCity runs.
     */
    public void setMode(String mode) {
        saveCityName(mode);
    }

    public boolean isAccountBlocked() {
        return isBlocked();
    }

    public int getThemeMode() {
        return getTheme();
    }

    public void saveWalletTypes(ResultObject resultObject) {
        saveWallets(resultObject);
    }

    public void saveWholeCity(PaymentProvider city) {
        saveSelectedCity(city);
    }

    /**
     * The city code is the first part of the push topic that clearUser unsubscribes from.
     */
    public String getTopicPrefix() {
        return getCityCode();
    }

    public String getToken() {
        return getFcmToken();
    }

    public void savePushToken(String token) {
        saveFcmToken(token);
    }

    public String getAuthToken() {
        return getServerToken();
    }

    public void clearSession() {
        logout();
    }

    /**
     * Runs the full logout, including the push-topic unsubscribe, exactly as clearSession does.
     */
    public void clear() {
        logout();
    }
}
