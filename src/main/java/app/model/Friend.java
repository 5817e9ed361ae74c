/*
 * One selectable friend with an amount, a selection flag and a locked flag. It is created empty or
 * copied from a Friend2 or a FriendsViewModel. Equality goes by customer id only, and toString
 * emits JSON holding just the @Expose fields.
 */
package app.model;

import com.google.gson.GsonBuilder;

import com.google.gson.annotations.Expose;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

public class Friend implements Serializable {
    private String fullName;

    @SerializedName("amount")
    @Expose
    private BigDecimal amount= new BigDecimal(0);

    @SerializedName("customer_id")
    @Expose
    private int customerId;
    private String phone;
    private String email;
    private boolean selected;
    private boolean enabled;

    public Friend() {
    }

    /**
     * Copies four values from the item: rank into customerId, first name into fullName, last name
     * into phone, and email into email.
     */
    public Friend(Friend2 item){
        setCustomerId(item.getRank());
        setFullName(item.getFirstName());
        setPhone(item.getLastName());
        setEmail(item.getEmail());
    }

    /**
     * Builds fullName as first name, a space and last name, e.g. Ana and Lee give Ana Lee;
     * String.concat throws NullPointerException if either name is null. The email fills phone and
     * the profile picture fills email, which getImageUrl and getAvatarUrl return.
     */
    public Friend(FriendsViewModel user){
        setCustomerId(user.getId());
        setFullName(user.getFirstName().concat(" ").concat(user.getLastName()));
        setPhone(user.getEmail());
        setEmail(user.getProfilePicture());
    }

    public String getName() {
        return fullName;
    }

    // The picture's URL is kept in email (see the FriendsViewModel constructor).
    public String getImageUrl() {
        return email;
    }

    public String getAvatarUrl() {
        return email;
    }

    // A split amount that the user fixed by hand is held in enabled.
    public boolean isLocked() {
        return enabled;
    }

    public void setLocked(boolean locked) {
        enabled = locked;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public int getCustomerId() {
        return customerId;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getFullName() {
        return fullName;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Reads the same field as isLocked, so setLocked and setEnabled overwrite each other.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares only customerId and ignores amount, name and flags, so two copies of one friend
        // with different amounts are equal.
        return getCustomerId() == ((Friend) obj).getCustomerId();
    }

    // JSON form of this friend, built with Gson.
    @Override
    public String toString() {
        // A new GsonBuilder is built on every call; only the @Expose fields (amount, customer_id)
        // are written.
        return new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation().create().toJson(this, Friend.class);
    }
}
