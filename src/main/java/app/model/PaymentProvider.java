/*
 * Describes a payment provider with id, name, URL, icon and code, filled either by Gson or by the
 * two factory methods. The factories give their entries the id "-1", which isPlaceholder detects;
 * toString returns the name.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class PaymentProvider {

    @SerializedName("id") private String id;
    @SerializedName("name") private String name;
    @SerializedName("url") private String url;
    @SerializedName("icon") private String icon;
    @SerializedName("code") private String code;


    public static PaymentProvider createWithCode(String name, String code) {
        PaymentProvider p = new PaymentProvider();

        // "-1" is the marker isPlaceholder checks for; createWithCode also sets URL and icon to
        // empty strings, not null.
        p.setId("-1");
        p.setName(name);
        p.setUrl("");
        p.setIcon("");
        p.setCode(code);

        return p;
    }

    public static PaymentProvider create(String name, String code, String url, String icon) {
        PaymentProvider p = new PaymentProvider();

        p.setId("-1");
        p.setName(name);
        p.setUrl(url);
        p.setIcon(icon);
        p.setCode(code);

        return p;
    }

    public String getCode()
    {
        return code;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getId() {
        return this.id;
    }

    public String getName()
    {
        return name;
    }

    public String getUrl() {
        return this.url;
    }

    public boolean isPlaceholder() {
        // Calls equals on the id, so the id must be non-null; an id of "-1" arriving from JSON
        // also counts as a placeholder.
        return this.getId().equals("-1");
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    @Override
    public String toString() {
        return this.getName();
    }
}
