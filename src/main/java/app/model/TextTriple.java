/*
 * Holds three independent, mutable strings; no constructor sets them, so each stays null until its
 * setter runs.
 */
package app.model;

import java.io.Serializable;

public class TextTriple implements Serializable {

    public String getFirst() {
        return this.first;
    }

    public String getSecond() {
        return this.second;
    }

    public String getThird() {
        return this.third;
    }

    public void setFirst(String str) {
        this.first = str;
    }

    public void setSecond(String str) {
        this.second = str;
    }

    public void setThird(String str) {
        this.third = str;
    }


    private String first;
    private String second;
    private String third;
}
