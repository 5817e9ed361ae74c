/*
 * Holds an id and a name from JSON.
 */
package app.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class NamedEntity implements Serializable {

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public boolean isUnset() {
        // An id of 0, which is also the int default when JSON omits "id", marks the entity as
        // unset.
        return id == 0;
    }

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;
}
