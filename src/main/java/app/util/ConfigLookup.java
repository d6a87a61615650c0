package app.util;

public final class ConfigLookup {

    private ConfigLookup() {
    }

    /** The constant of the enum with this name, or null if there is none. */
    public static <E extends Enum<E>> E findConfig(Class<E> type, String name) {
        // The name must match exactly, case included. Unlike Enum.valueOf, a null or unknown name
        // gives null, not an exception.
        if (name != null) {
            for (E constant : type.getEnumConstants()) {
                if (constant.name().equals(name)) {
                    return constant;
                }
            }
        }
        return null;
    }
}
