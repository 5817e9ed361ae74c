/*
 * Adds to BusinessInfo a shop's id, branding, schedule, contact data, tags and status flags,
 * filled by Gson (some keys renamed) or by setters. The id alone gives equality and the hash code,
 * so shops work as set or map keys by id. getOpenDayIndex finds today's entry in workDays.
 * getSearchKeywords and getTagArray build search terms from the business name, the schedule and
 * the comma-separated tags.
 */
package app.model;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.Arrays;

public class Shop extends BusinessInfo {

    /**
     * Stays -1 when neither the "cashback_percentage" key nor setCashbackPercentage supplies a
     * value.
     */
    @SerializedName("cashback_percentage") private int cashbackPercentage = -1;

    public int getOpenDayIndex() {
        // Returns -1 for a null or empty list and also when no day reports isToday; otherwise it
        // gives the index of the first day that does, e.g. 2 when the third entry is today.
        if(workDays==null || workDays.isEmpty())
            return -1;

        for(int i=0; i<workDays.size(); i++){
            if(workDays.get(i).isToday())
                return i;
        }
        return -1;
    }

    public String getEmail() {
        return this.email;
    }

    public ArrayList<DailyOpeningHours> getWorkDays() {
        return this.workDays;
    }

    public boolean isOpen() {
        return this.open;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setCashbackPercentage(int cashbackPercentage) {
        this.cashbackPercentage = cashbackPercentage;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setOpenHours(Interval openHours) {
        this.openHours = openHours;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setActive(int active) {
        // Only exactly 1 becomes true; 0, 2 and -1 all give false.
        this.active = active == 1;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setWorkDays(ArrayList<DailyOpeningHours> workDays) {
        this.workDays = workDays;
    }

    /**
     * Compares by id alone, so two shops with equal ids are equal whatever their other fields
     * hold; null or any object that is not a Shop gives false.
     */
    public boolean equals(Object o) {
        if (!(o instanceof Shop))
            return false;
        return ((Shop) o).getId() == getId();
    }

    @Override
    public int hashCode() {
        // Returns the id, so shops that equals treats as equal always hash alike.
        return getId();
    }

    public int getCashbackPercentage() { return cashbackPercentage; }

    public String getSchedule() { return schedule; }

    public String getCategory() { return category; }

    public Interval getOpenHours() { return openHours; }

    public String getName() { return name; }

    public String getLogo() { return logo; }

    public String getDistrict() { return district; }

    public int getId() { return id; }

    private int id;
    private String name;
    private String logo;
    private String district;
    private String schedule;
    @SerializedName("qr_code") private String qrCode;
    /**
     * Starts as an empty list, so getPhotos is non-null until the field is overwritten.
     */
    private ArrayList<String> photos =new ArrayList<>();
    private Interval openHours;
    @SerializedName("work_days") private ArrayList<DailyOpeningHours> workDays;
    private String contactPhone;
    private Boolean favorite = false;
    /**
     * Starts as "", so getTagArray and getSearchKeywords can split the tags without a null check
     * unless setTags(null) is called.
     */
    private String tags="";
    @SerializedName("is_open") private boolean open;
    private boolean active;
    private String slogan;
    private String tagline;
    private String email;
    private String category;

    public ArrayList<String> getPhotos() {
        return photos;
    }

    public String getSlogan() {
        return slogan;
    }

    public ArrayList<String> getSearchKeywords() {
        ArrayList<String> entries = new ArrayList<>();
        entries.add(getBusinessName());
        // Adds the full name, then each whitespace-separated word, the schedule (null included as
        // is), the comma pieces and then the getTagArray pieces, keeping duplicates. Name "Green
        // Cafe" with tags "coffee,tea" gives "Green Cafe", "Green", "Cafe", the schedule,
        // "coffee", "tea", "coffee", "tea". A null business name throws here.
        entries.addAll(Arrays.asList(getBusinessName().split("\\s")));
        entries.add(getSchedule());
        entries.addAll(Arrays.asList(getTags().split(",")));
        entries.addAll(Arrays.asList(getTagArray()));
        return entries;
    }

    public String getTagline(){
        return tagline;
    }

    public String getQrCode() {
        return qrCode;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public String[] getTagArray() {
        // Commas become spaces and the string then splits on each single whitespace character, so
        // adjacent separators leave empty pieces. For example, "a, b" becomes "a  b" and then
        // ["a", "", "b"], while "" gives [""].
        String s = getTags().replace(",", " ");
        return s.split("\\s");
    }

    public String getTags() {
        return tags;
    }

    public Boolean getFavorite() {
        return favorite;
    }
}
