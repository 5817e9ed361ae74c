/*
 * A plain serializable holder for promotion fields, filled one at a time through setters and
 * carrying no Gson annotations. getName and getDate return the code and imageUrl fields under
 * other names, so what a value means depends on which code filled the object.
 */
package app.model;

import java.io.Serializable;

public class Promotion implements Serializable {

    protected int sortOrder;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getCode(){return code;}

    // ProfileParser keeps the name in code and the date in imageUrl.
    public String getName() {
        // Reads the same field as getCode, so setCode also changes what getName returns.
        return code;
    }

    public String getDate() {
        // Reads the same field as getImageUrl, so setImageUrl also sets the date.
        return imageUrl;
    }

    public void setSortOrder(int sortOrder){
        this.sortOrder = sortOrder;
    }


    public void setId(int id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCount(int count) {
        this.count = count;
    }

    private String imageUrl;
    private String title,code;
    private String description;

    private int count;

    private int id;
}
