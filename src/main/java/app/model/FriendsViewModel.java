/*
 * Holds a user's profile, settings, saved cards and wallets as a ViewModel that is also
 * Serializable and Comparable. Seven values sit in transient MutableLiveData so screens can
 * observe them. The custom writeObject and readObject carry those values across serialization in
 * one fixed order. The other fields are plain fields set through setters. The card list is kept
 * non-null by getCards and setCards and is reordered by setDefaultCard so the default card comes
 * first.
 */
package app.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Ordering, equality and hashing use only id, so two instances with the same id count as equal
 * regardless of their other fields. The counters, balance, referral cashback, referral text and
 * verified state live in LiveData, and the other fields are plain fields.
 */
public class FriendsViewModel extends ViewModel
        implements Comparable, Serializable {
    private int priorityWalletId;
    private boolean phoneVerified;
    private int notificationCounter;
    /**
     * Filled only through setVerifyAction, which turns a status name into a VerifyStep;
     * getVerifyActionName turns it back into text.
     */
    private VerifyStep verifyAction;
    private List<CashbackWallet> wallets;
    private String referralCode;
    private String token;
    private SddModel bankAccount;
    private String changePasswordToken;
    private String cityId;

    private int id;
    private String firstName;
    private String lastName;
    private String address;
    /**
     * Boxed Boolean starting at false; setSignedUp stores whatever it is given, null included.
     */
    private Boolean signedUp = false;
    private String birthday;
    private boolean notificationsOn = true;
    private Gender gender = Gender.None;
    private String phone;
    private String profilePicture;
    private boolean emailReceiptOn = true;
    private boolean promotionsUnanswered;
    private boolean emailVerified;
    private boolean pinCodeSet;
    /**
     * Starts empty; getCards and setCards both create a new list if this one is null, for example
     * when it was serialized as null.
     */
    private ArrayList<SavedCard> cards = new ArrayList<>();
    private String email;

    /**
     * These LiveData fields are transient, so default serialization skips them. writeObject stores
     * their current values, and readObject rebuilds them.
     */
    private transient MutableLiveData<BigDecimal> balanceLive;
    private transient MutableLiveData<Integer> friendsNumberLive;
    private transient MutableLiveData<Integer> invitationIdLive;
    private transient MutableLiveData<ArrayList<CashbackWallet>> walletsLive;
    private transient MutableLiveData<String> cashbackEarnedReferralLive;
    private transient MutableLiveData<String> referralTextLive;
    private transient MutableLiveData<Integer> verifiedLive;


    public FriendsViewModel() {
        // The counters and balance start at zero and the verified state at 1, so their unboxing
        // getters don't fail before the first set. walletsLive starts with no value.
        balanceLive = new MutableLiveData<>(new BigDecimal(0));
        friendsNumberLive = new MutableLiveData<>(0);
        invitationIdLive = new MutableLiveData<>(0);
        walletsLive = new MutableLiveData<>();
        cashbackEarnedReferralLive = new MutableLiveData<>("");
        referralTextLive = new MutableLiveData<>("");
        verifiedLive = new MutableLiveData<>(1);
    }

    @Override
    public int compareTo(Object o) {
        FriendsViewModel thatObject = ((FriendsViewModel) o);
        // Orders by ascending id through subtraction: comparing id 3 with id 10 gives -7, so 3
        // sorts first.
        return id - thatObject.getId();

    }

    @Override
    public boolean equals(Object object) {
        FriendsViewModel thatObject = ((FriendsViewModel) object);
        return id == thatObject.id;

    }

    @Override
    public int hashCode() {

        return id;
    }

    public MutableLiveData<ArrayList<CashbackWallet>> getWalletsLive() {
        return walletsLive;
    }

    public int getNotificationCounter() {
        return notificationCounter;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Returns the empty string from the constructor until setReferralText is called.
     */
    public String getReferralText() {
        return referralTextLive.getValue();
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public String getToken() {
        return token;
    }

    public List<CashbackWallet> getWallets() {
        return wallets;
    }

    public int getPriorityWalletId() {
        return priorityWalletId;
    }

    /**
     * Unboxes the LiveData value, so this throws if setVerified was ever given a null-producing
     * path. It holds 1 until set.
     */
    public int getVerified() {
        return verifiedLive.getValue();
    }

    public String getReferralCode() {
        return referralCode;
    }

    public String getCashbackEarnedReferral() {
        //noinspection ConstantConditions
        return cashbackEarnedReferralLive.getValue();
    }

    public boolean isPinCodeSet() {

        return pinCodeSet;
    }

    public void setEmailVerified(boolean emailVerified) {
        this.emailVerified = emailVerified;

    }

    public String getEmail() {
        return email;
    }

    public void setPhoneVerified(boolean phoneVerified) {
        this.phoneVerified = phoneVerified;
    }

    public boolean isEmailReceiptOn() {
        return emailReceiptOn;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public SddModel getBankAccount() {
        return bankAccount;
    }

    public boolean isPromotionsUnanswered() {

        return promotionsUnanswered;
    }

    public boolean isNotificationsOn() {

        return notificationsOn;
    }

    public VerifyStep getVerifyAction() {

        return verifyAction;
    }

    /**
     * Takes the constant's name as text, so the case must match exactly: a status differing only
     * in case is not found.
     */
    public void setVerifyAction(String status) {
        try {
            // Any name that is not a VerifyStep constant, or a null name, leaves the status null
            // instead of throwing.
            this.verifyAction = VerifyStep.valueOf(status);
        } catch (Exception ex) {
            this.verifyAction = null;
        }
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;

    }

    public boolean isPhoneVerified() {
        return phoneVerified;
    }

    public String getChangePasswordToken() {
        return changePasswordToken;
    }

    public String getCityId() {
        return cityId;
    }

    public String getFirstName() {
        return firstName;
    }


    public int getId() {
        return id;
    }


    public String getLastName() {
        return lastName;
    }

    /**
     * Never returns null: with no valid step set it returns an empty string, otherwise the step's
     * String.valueOf form.
     */
    public String getVerifyActionName() {
        return verifyAction == null ? "": String.valueOf(verifyAction);
    }

    public String getAddress() {
        return address;
    }

    /**
     * Holds BigDecimal zero until setBalance is called; after that it returns whatever was set.
     */
    public BigDecimal getBalance() {
        return balanceLive.getValue();
    }


    /**
     * Unboxes the stored Integer, which is 0 from the constructor until setInvitationId changes
     * it.
     */
    public int getInvitationId() {
        return invitationIdLive.getValue();
    }

    /**
     * Unboxes the stored Integer, 0 until setFriendsNumber is called.
     */
    public int getFriendsNumber() {
        //noinspection ConstantConditions
        return friendsNumberLive.getValue();
    }


    /**
     * Uses only the first name; lastName does not enter the displayed name.
     */
    public String getDisplayName() {
        return (getFirstName());
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPromotionsUnanswered(boolean condition) {
        this.promotionsUnanswered = condition;
    }

    /**
     * LiveData.setValue must run on the main thread and throws if called from another thread. The
     * same holds for every setter here that writes a LiveData.
     */
    public void setBalance(BigDecimal balance) {
        this.balanceLive.setValue(balance);
    }

    public MutableLiveData<Integer> getInvitationIdLive() {
        return invitationIdLive;
    }


    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setChangePasswordToken(String changePasswordToken) {
        this.changePasswordToken = changePasswordToken;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    /**
     * Replaces a null list with an empty one before returning it. The stored list itself is
     * returned, so adding to or removing from the result changes this object's cards.
     */
    public ArrayList<SavedCard> getCards() {
        if (cards == null) {
            cards = new ArrayList<>();
        }
        return cards;
    }

    /**
     * Copies the given elements into the existing list instead of keeping the caller's list, so
     * later changes to the argument do not show here. Passing null clears all cards.
     */
    public void setCards(ArrayList<SavedCard> cards) {
        if (this.cards == null) {
            this.cards = new ArrayList<>();
        }
        this.cards.clear();
        if (cards != null)
            this.cards.addAll(cards);
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailReceiptOn(boolean emailReceiptOn) {
        this.emailReceiptOn = emailReceiptOn;
    }

    public void setVerified(int pageLimit) {
        this.verifiedLive.setValue(pageLimit);
    }


    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public void setReferralText(String inviteText) {
        this.referralTextLive.setValue(inviteText);
    }

    public void setCashbackEarnedReferral(String searchText) {
        //noinspection ConstantConditions
        this.cashbackEarnedReferralLive.setValue((searchText));
    }

    public void setBankAccount(SddModel bankAccount) {
        this.bankAccount = bankAccount;
    }

    public void setPinCodeSet(boolean pinCodeSet) {
        this.pinCodeSet = pinCodeSet;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setWallets(List<CashbackWallet> wallets) {
        this.wallets = wallets;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    /**
     * Clears the flag on the first card marked default, removes lastMethod by its equals and
     * inserts it at index 0 with the flag set. For example, [A(default), B, C] with C becomes
     * [C(default), A, B]. If lastMethod is already the default, its flag is cleared and then set
     * again. If it was not in the list, the list grows by one.
     */
    public void setDefaultCard(SavedCard lastMethod) {
        for (SavedCard savedCard : cards) {
            if (savedCard.isDefaultCard()) {
                savedCard.setDefaultCard(false);
                break;
            }
        }
        cards.remove(lastMethod);
        lastMethod.setDefaultCard(true);
        cards.add(0, lastMethod);
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setInvitationId(int pendingCount) {
        this.invitationIdLive.setValue(pendingCount);
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setFriendsNumber(int sentCount) {
        this.friendsNumberLive.setValue(sentCount);
    }

    public void setNotificationCounter(int notificationCounter) {
        this.notificationCounter = notificationCounter;
    }

    public void setNotificationsOn(boolean notificationsOn) {
        this.notificationsOn = notificationsOn;
    }

    public void setSignedUp(Boolean signedUp) {
        this.signedUp = signedUp;
    }

    public void setPriorityWalletId(int priorityWalletId) {
        this.priorityWalletId = priorityWalletId;
    }

    /**
     * Promotions -1 (the merchants' promotions question not answered yet) is the flag that makes HomeActivity ask it.
     */
    public void setPromotionsDisabled(boolean promotionsDisabled) {
        // Writes the same field as setPromotionsUnanswered, so whichever of the two runs last
        // decides isPromotionsUnanswered.
        this.promotionsUnanswered = promotionsDisabled;
    }

    public void setWalletsLive(ArrayList<CashbackWallet> friends) {
        // Hands the given list itself to observers without copying it.
        this.walletsLive.setValue(friends);
    }

    /**
     * Returns the live value directly, which is null until setWalletsLive is called.
     */
    public List<CashbackWallet> getLiveWallets() {
        return walletsLive.getValue();
    }

    /**
     * Writes the default fields first and then the seven LiveData values in this order. readObject
     * reads them back in the same order, so a new LiveData field must be appended at the same
     * position in both methods.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(balanceLive.getValue());
        out.writeObject(friendsNumberLive.getValue());
        out.writeObject(invitationIdLive.getValue());
        out.writeObject(walletsLive.getValue());
        out.writeObject(cashbackEarnedReferralLive.getValue());
        out.writeObject(referralTextLive.getValue());
        out.writeObject(verifiedLive.getValue());
    }

    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Restores the non-transient fields before reading the extra values, matching the order
        // used in writeObject.
        in.defaultReadObject();
        // Each value goes into a new LiveData object. Observers attached before serialization are
        // not carried over to the rebuilt instance.
        balanceLive = new MutableLiveData<>((BigDecimal) in.readObject());
        friendsNumberLive = new MutableLiveData<>((Integer) in.readObject());
        invitationIdLive = new MutableLiveData<>((Integer) in.readObject());
        ArrayList<CashbackWallet> friends = (ArrayList<CashbackWallet>) in.readObject();
        // A stored null gives LiveData with no value, the same starting state the constructor
        // uses. Any other list is set as the value.
        walletsLive = friends == null ? new MutableLiveData<ArrayList<CashbackWallet>>()
                : new MutableLiveData<ArrayList<CashbackWallet>>(friends);
        cashbackEarnedReferralLive = new MutableLiveData<>((String) in.readObject());
        referralTextLive = new MutableLiveData<>((String) in.readObject());
        verifiedLive = new MutableLiveData<>((Integer) in.readObject());
    }
}
