package app.util;

/** Finds enum constants by the text a user picked. */
public final class EnumUtils {

    private EnumUtils() {
    }

    /**
     * The constant whose name is this text, ignoring case and surrounding blanks ("China" finds CHINA,
     * "Chine" finds CHINE), or null if there is none.
     */
    public static <E extends Enum<E>> E findByName(Class<E> type, String name) {
        if (name != null) {
            String wanted = name.trim();
            // The constants are checked in declaration order and the first match is returned.
            for (E constant : type.getEnumConstants()) {
                if (constant.name().equalsIgnoreCase(wanted)) {
                    return constant;
                }
            }
        }
        // Reached for a null name and for text that matches no constant.
        return null;
    }
}
