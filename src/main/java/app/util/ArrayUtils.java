package app.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ArrayUtils {

    private ArrayUtils() {
    }

    /** The column lists of joined tables, one after the other. */
    public static String[] concatArrays(String[]... arrays) {
        List<String> all = new ArrayList<>();
        for (String[] array : arrays) {
            all.addAll(Arrays.asList(array));
        }
        return all.toArray(new String[0]);
    }
}
