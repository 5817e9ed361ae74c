/*
 * Maps the four gender options to the integer codes 0 to 3.
 */
package app.model;

public enum  Gender {
    None(0),
    Male(1),
    Female(2),
    Other(3);

    private int value;

    /**
     * Turns a code back into a constant. Any code other than 1, 2 or 3, such as 0, -1 or 9, gives
     * None.
     */
    public static Gender fromValue(int gender) {
        switch(gender) {
            case 1:
                return Male;
            case 2:
                return Female;
            case 3:
                return Other;
            default:
                return None;
        }
    }

    Gender(int value) {
        this.setValue(value);
    }

    public int getValue() {
        return this.value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
