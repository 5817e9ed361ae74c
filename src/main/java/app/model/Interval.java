/*
 * A from–to pair of strings with an id, read from JSON by Gson, where the id alone decides
 * equality and hashing.
 */
package app.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class Interval implements Serializable {

    public Interval(String from, String to){
        this.from = from;
        this.to = to;
    }

    public String getFrom() { return from; }

    public int getId() { return id; }

    public String getTo() { return to; }

    public boolean equals(Object o){
        // Two intervals with equal ids are equal whatever their ends hold; the unchecked cast
        // needs the argument to be an Interval.
        return this.getId() == ((Interval)o).getId();
    }

    public int hashCode(){
        return this.getId();
    }

    public String toString(){
        // For example, from "09:00" and to "18:00" give "09:00 - 18:00".
        return from.concat(" - ").concat(to);
    }

    @SerializedName("id") protected int id;
    @SerializedName("from") protected String from;
    @SerializedName("to") protected String to;

}
