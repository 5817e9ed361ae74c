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
 * regardless of their other fields. The counters, balance, search text and page limit live in
 * LiveData, and the other fields are plain fields.
 */
public class FriendsViewModel extends ViewModel
        implements Comparable, Serializable {
    private int page;
    private boolean loading;
    private int friendCount;
    private VerifyStep friendStatus;
    private List<CashbackWallet> wallets;
    private String nickname;
    private String username;
    private SddModel bankAccount;
    private String bio;
    private String address;

    private int id;
    private String firstName;
    private String lastName;
    private String avatarUrl;
    private Boolean subscribed = false;
    private String phone;
    private boolean active = true;
    private Gender gender = Gender.None;
    private String city;
    private String country;
    private boolean enabled = true;
    private boolean friend;
    private boolean pinned;
    private boolean muted;
    private ArrayList<SavedCard> friendsList = new ArrayList<>();
    private String referralCode;

    private transient MutableLiveData<BigDecimal> balanceLive;
    private transient MutableLiveData<Integer> sentCountLive;
    private transient MutableLiveData<Integer> pendingCountLive;
    private transient MutableLiveData<ArrayList<CashbackWallet>> friendsLive;
    private transient MutableLiveData<String> searchTextLive;
    private transient MutableLiveData<String> inviteTextLive;
    private transient MutableLiveData<Integer> pageLimitLive;


    public FriendsViewModel() {
        // The counters and balance start at zero and the page limit at 1, so their unboxing
        // getters don't fail before the first set. friendsLive starts with no value.
        balanceLive = new MutableLiveData<>(new BigDecimal(0));
        sentCountLive = new MutableLiveData<>(0);
        pendingCountLive = new MutableLiveData<>(0);
        friendsLive = new MutableLiveData<>();
        searchTextLive = new MutableLiveData<>("");
        inviteTextLive = new MutableLiveData<>("");
        pageLimitLive = new MutableLiveData<>(1);
    }

    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException for any object that is not a FriendsViewModel and
        // NullPointerException for null. Subtracting ids can overflow when they lie far apart in
        // sign.
        FriendsViewModel thatObject = ((FriendsViewModel) o);
        return id - thatObject.getId();

    }

    @Override
    public boolean equals(Object object) {
        // Casts without an instanceof check, so comparing against another type throws instead of
        // returning false, and null throws too.
        FriendsViewModel thatObject = ((FriendsViewModel) object);
        return id == thatObject.id;

    }

    @Override
    public int hashCode() {

        return id;
    }

    public MutableLiveData<ArrayList<CashbackWallet>> getFriendsLive() {
        return friendsLive;
    }

    public int getFriendCount() {
        return friendCount;
    }

    public String getCity() {
        return city;
    }

    public String getInviteText() {
        return inviteTextLive.getValue();
    }

    public String getCountry() {
        return country;
    }

    public String getUsername() {
        return username;
    }

    public List<CashbackWallet> getWallets() {
        return wallets;
    }

    public int getPage() {
        return page;
    }

    /**
     * Unboxes the LiveData value, so this throws if setPageLimit was ever given a null-producing
     * path. It holds 1 until set.
     */
    public int getPageLimit() {
        return pageLimitLive.getValue();
    }

    public String getNickname() {
        return nickname;
    }

    public String getSearchText() {
        //noinspection ConstantConditions
        return searchTextLive.getValue();
    }

    public boolean isMuted() {

        return muted;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;

    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isPinned() {
        return pinned;
    }

    public SddModel getBankAccount() {
        return bankAccount;
    }

    public boolean isFriend() {

        return friend;
    }

    public boolean isActive() {

        return active;
    }

    public VerifyStep getFriendStatus() {

        return friendStatus;
    }

    public void setFriendStatus(String status) {
        try {
            // Any name that is not a VerifyStep constant, or a null name, leaves the status null
            // instead of throwing.
            this.friendStatus = VerifyStep.valueOf(status);
        } catch (Exception ex) {
            this.friendStatus = null;
        }
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;

    }

    public boolean isLoading() {
        return loading;
    }

    public String getBio() {
        return bio;
    }

    public String getAddress() {
        return address;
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

    public String getFriendStatusName() {
        // A null status yields an empty string, otherwise the constant's name.
        return friendStatus == null ? "": String.valueOf(friendStatus);
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public BigDecimal getBalance() {
        return balanceLive.getValue();
    }


    public int getPendingCount() {
        // Unboxing getter. It relies on the LiveData always holding a value, which the constructor
        // sets to 0.
        return pendingCountLive.getValue();
    }

    public int getSentCount() {
        //noinspection ConstantConditions
        return sentCountLive.getValue();
    }


    public String getDisplayName() {
        return (getFirstName());
    }

    /**
     * Despite its name, this overload stores the avatar URL and does not touch the friend flag.
     */
    public void setFriend(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setFriend(boolean condition) {
        this.friend = condition;
    }

    /**
     * LiveData.setValue must be called on the main thread, and the same holds for the other
     * LiveData setters here.
     */
    public void setBalance(BigDecimal balance) {
        this.balanceLive.setValue(balance);
    }

    public MutableLiveData<Integer> getPendingCountLive() {
        return pendingCountLive;
    }


    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public ArrayList<SavedCard> getFriendsList() {
        if (friendsList == null) {
            friendsList = new ArrayList<>();
        }
        return friendsList;
    }

    /**
     * Copies the elements into the existing list instead of keeping the caller's list. A null
     * argument just empties it.
     */
    public void setFriendsList(ArrayList<SavedCard> friendsList) {
        if (this.friendsList == null) {
            this.friendsList = new ArrayList<>();
        }
        this.friendsList.clear();
        if (friendsList != null)
            this.friendsList.addAll(friendsList);
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPageLimit(int pageLimit) {
        this.pageLimitLive.setValue(pageLimit);
    }


    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setInviteText(String inviteText) {
        this.inviteTextLive.setValue(inviteText);
    }

    public void setSearchText(String searchText) {
        //noinspection ConstantConditions
        this.searchTextLive.setValue((searchText));
    }

    public void setBankAccount(SddModel bankAccount) {
        this.bankAccount = bankAccount;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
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
     * Clears the first card flagged as default, then moves the given card to index 0 and marks it
     * default. remove relies on SavedCard equality, and if the card is absent it is simply
     * inserted. The card must not be null.
     */
    public void setLastCard(SavedCard lastMethod) {
        for (SavedCard savedCard : friendsList) {
            if (savedCard.isDefaultCard()) {
                savedCard.setDefaultCard(false);
                break;
            }
        }
        friendsList.remove(lastMethod);
        lastMethod.setDefaultCard(true);
        friendsList.add(0, lastMethod);
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPendingCount(int pendingCount) {
        this.pendingCountLive.setValue(pendingCount);
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setSentCount(int sentCount) {
        this.sentCountLive.setValue(sentCount);
    }

    public void setFriendCount(int friendCount) {
        this.friendCount = friendCount;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setSubscribed(Boolean subscribed) {
        this.subscribed = subscribed;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Promotions -1 (the merchants' promotions question not answered yet) is the flag that makes HomeActivity ask it.
     */
    public void setPromotionsDisabled(boolean promotionsDisabled) {
        this.friend = promotionsDisabled;
    }

    public void setFriendsLive(ArrayList<CashbackWallet> friends) {
        this.friendsLive.setValue(friends);
    }

    /**
     * Returns the live value directly, which is null until setFriendsLive is called.
     */
    public List<CashbackWallet> getFriends() {
        return friendsLive.getValue();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(balanceLive.getValue());
        out.writeObject(sentCountLive.getValue());
        out.writeObject(pendingCountLive.getValue());
        out.writeObject(friendsLive.getValue());
        out.writeObject(searchTextLive.getValue());
        out.writeObject(inviteTextLive.getValue());
        out.writeObject(pageLimitLive.getValue());
    }

    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        balanceLive = new MutableLiveData<>((BigDecimal) in.readObject());
        sentCountLive = new MutableLiveData<>((Integer) in.readObject());
        pendingCountLive = new MutableLiveData<>((Integer) in.readObject());
        ArrayList<CashbackWallet> friends = (ArrayList<CashbackWallet>) in.readObject();
        friendsLive = friends == null ? new MutableLiveData<ArrayList<CashbackWallet>>()
                : new MutableLiveData<ArrayList<CashbackWallet>>(friends);
        searchTextLive = new MutableLiveData<>((String) in.readObject());
        inviteTextLive = new MutableLiveData<>((String) in.readObject());
        pageLimitLive = new MutableLiveData<>((Integer) in.readObject());
    }
}
