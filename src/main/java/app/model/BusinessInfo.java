/*
 * Holds a business's address, name and map coordinates, read by Gson from the JSON keys named in
 * the annotations and storable through Java serialization. The coordinates are boxed Doubles, so a
 * missing key leaves them null; hasLocation tells callers when the unboxing getters are usable.
 */
package app.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class BusinessInfo implements Serializable {

    @SerializedName("address") protected String address;
    @SerializedName("business_name") protected String businessName;
    @SerializedName("latitude") protected Double latitude;
    @SerializedName("longitude") protected Double longitude;

    /**
     * Package-private, so code outside app.model gets instances from Gson or through a subclass
     * such as Shop.
     */
    BusinessInfo() {

    }

    public String getAddress() {
        return this.address;
    }

    public String getBusinessName() {
        return this.businessName;
    }

    /**
     * Unboxes the Double, so it throws NullPointerException while latitude is still null; check
     * hasLocation first.
     */
    public double getLatitude() { return this.latitude; }

    public double getLongitude() { return this.longitude; }

    public boolean hasLocation() {
        // An exact 0 counts as absent just like null, so a point at latitude 0 or longitude 0
        // reports no location.
        return latitude != null && longitude != null && latitude != 0d && longitude != 0d;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public void setLatitude(double latitude) { this.latitude = latitude; }

    public void setLongitude(double longitude) { this.longitude = longitude; }
}
