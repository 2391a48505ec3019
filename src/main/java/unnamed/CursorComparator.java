/*
 * The base compare always returns 0, so a stable sort with it keeps the input order. The base does
 * not read sortByDate.
 */
package unnamed;

import android.database.Cursor;

import java.util.Comparator;

/**
 * Orders cursors by the rows they stand on. The base keeps them as they come; a subclass orders
 * by date when {@code sortByDate} is set.
 */
public class CursorComparator implements Comparator<Cursor> {
    public boolean sortByDate;

    @Override
    public int compare(Cursor first, Cursor second) {
        return 0;
    }
}
