package m.model;

import org.apache.thrift.TEnum;

/**
 * Values of UserInfo2's gender field, written on the wire as their int value.
 */
public enum VisibilityListener implements TEnum {
    MALE(0),
    FEMALE(1),
    UNKNOWN(2);

    private final int value;

    VisibilityListener(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * Returns null for a value that names no gender.
     */
    public static VisibilityListener findByValue(int value) {
        for (VisibilityListener gender : values()) {
            if (gender.value == value) {
                return gender;
            }
        }
        return null;
    }
}
