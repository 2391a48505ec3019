/*
 * Helpers for building lists.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListUtils {

    /**
     * A new, changeable list of the given items in their order.
     */
    @SafeVarargs
    public static <T> List<T> listOf(T... items) {
        // Copies into an ArrayList because the list from Arrays.asList has a fixed size and would
        // throw on add or remove.
        return new ArrayList<T>(Arrays.asList(items));
    }
}
