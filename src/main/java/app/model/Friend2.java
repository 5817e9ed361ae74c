/*
 * Serializable friend record holding an id, names, email, photo URL and rank, filled through
 * setters. Equality and hashing use only the id. Two records with the same id therefore match in
 * sets, maps and list lookups even when their names or rank differ.
 */
package app.model;

import java.io.Serializable;

public class Friend2 implements Serializable {
    private int id;
    private String firstName;
    private String lastName;
    private String email;
    private String photoUrl;

    private int rank;

    public String getPhotoUrl() {
        return photoUrl;
    }

    public int getRank() {
        return rank;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }


    /**
     * Compares ids only and ignores every other field, which keeps equals in step with hashCode.
     */
    @Override
    public boolean equals(Object o) {
        Friend2 thatObject = (Friend2) o;
        return thatObject.id == id;

    }

    public int getId() {
        return id;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * Returns the id itself, so two records with id 7 always hash alike whatever their other
     * fields hold.
     */
    @Override
    public int hashCode() {

        return id;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setId(int id) {
        this.id = id;
    }
}
