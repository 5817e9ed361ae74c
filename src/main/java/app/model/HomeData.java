/*
 * Gson target for the home screen: stories, latest merchants and their count, the latest
 * transaction, section switches, the verify section, wallets and a warning dialog. The referral
 * setting and the morning message are wrapped in MutableLiveData so screens can observe them.
 * Their setters push new values into the existing objects instead of replacing them. The remaining
 * fields are plain fields with plain getters and setters.
 */
package app.model;

import java.util.ArrayList;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.annotations.SerializedName;

public class HomeData {

    /**
     * Has no annotation, so Gson matches it by its field name "friends"; loaded is matched the
     * same way.
     */
    private  ArrayList<Friend2> friends ;

    @SerializedName("stories")
    private  ArrayList<Story> stories;

    @SerializedName("latest_merchants")
    private  ArrayList<Shop> latestMerchants;

    @SerializedName("latest_merchants_count")
    private  int latestMerchantsCount;


    @SerializedName("latest_transaction")
    private Transaction latestTransaction;

    @SerializedName("sections_data")
    private HomeSections sectionsData;

    @SerializedName("verify_section")
    private VerifySection verifySection;

    private boolean loaded=false;

    /**
     * setReferralSetting updates this object's value rather than replacing the object. Observers
     * attached through getReferralSetting therefore keep receiving later settings.
     */
    @SerializedName("referral_setting")
    private MutableLiveData<ReferralSetting> referralSetting=new MutableLiveData<>();

    /**
     * Starts as an empty string, so observers see "" until setMorningMessage supplies a message.
     */
    @SerializedName("morning_message")
    private MutableLiveData<String> morningMessageLive = new MutableLiveData<>("");

    /**
     * Kept as the raw integer from the JSON, 0 when the key is missing.
     */
    @SerializedName("is_multi_topup_transaction_active")
    private int multiTopupTransactionActive;

    @SerializedName("wallets")
    private ArrayList<CashbackWallet> wallets;

    @SerializedName("dialog")
    WarningDialogSection dialog;

    public ArrayList<CashbackWallet> getWallets() {
        return wallets;
    }

    public WarningDialogSection getDialog() {
        return dialog;
    }

    public MutableLiveData<String> getMorningMessage() {
        return morningMessageLive;
    }

    public int getMultiTopupTransactionActive() {
        return multiTopupTransactionActive;
    }

    public Transaction getLatestTransaction() {
        return latestTransaction;
    }

    public int getLatestMerchantsCount() {
        return latestMerchantsCount;
    }

    public ArrayList<Friend2> getFriends() {
        return friends;
    }

    public ArrayList<Shop> getLatestMerchants() {
        return latestMerchants;
    }

    public MutableLiveData<ReferralSetting> getReferralSetting() {
        return referralSetting;
    }

    public HomeSections getSectionsData() {
        return sectionsData;
    }

    public ArrayList<Story> getStories() {
        return stories;
    }

    public VerifySection getVerifySection() {
        return verifySection;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setWallets(ArrayList<CashbackWallet> wallets) {
        this.wallets = wallets;
    }

    public void setDialog(WarningDialogSection dialog) {
        this.dialog = dialog;
    }

    /**
     * Uses setValue, so it must be called on the main thread.
     */
    public void setMorningMessage(String morningMessage) {

        morningMessageLive.setValue(morningMessage);
    }

    public void setMultiTopupTransactionActive(int multiTopupTransactionActive) {
        this.multiTopupTransactionActive = multiTopupTransactionActive;
    }

    public void setLatestTransaction(Transaction latestTransaction) {
        this.latestTransaction = latestTransaction;
    }

    public void setLatestMerchantsCount(int latestMerchantsCount) {
        this.latestMerchantsCount = latestMerchantsCount;
    }

    public void setFriends(ArrayList<Friend2> friends) {
        this.friends = friends;
    }

    public void setLatestMerchants(ArrayList<Shop> latestMerchants) {
        this.latestMerchants = latestMerchants;
    }

    public void setReferralSetting(ReferralSetting referralSetting) {
        this.referralSetting.setValue(referralSetting);
    }

    public void setSectionsData(HomeSections sectionsData) {
        this.sectionsData = sectionsData;
    }

    /**
     * Starts false; nothing in this class sets it except this setter.
     */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setStories(ArrayList<Story> stories) {
        this.stories = stories;
    }

    public void setVerifySection(VerifySection verifySection) {
        this.verifySection = verifySection;
    }
}
