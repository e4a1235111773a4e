package valneria.enums;

/**
 * What the record form edits: a record, a recurring record or a template.
 */
public enum ERecordMode {
    Normal(0),
    Cycle(1),
    Templet(2);

    private final int value;

    ERecordMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** null for an unknown value. */
    public static ERecordMode fromInt(int value) {
        for (ERecordMode mode : values()) {
            if (mode.value == value) return mode;
        }
        return null;
    }
}
