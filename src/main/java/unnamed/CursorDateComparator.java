/*
 * Orders cursor rows ascending by the long in column 4 when the inherited sortByDate flag is set,
 * and otherwise uses the superclass order.
 */
package unnamed;

import android.database.Cursor;

public class CursorDateComparator extends CursorComparator {
    @Override
    public int compare(Cursor first, Cursor second) {
        // The superclass comparison always runs, but its result is dropped when sorting by date.
        int result = super.compare(first, second);
        if(sortByDate) {
            long firstTime = first.getLong(4);
            long secondTime = second.getLong(4);
            return firstTime < secondTime?-1:(firstTime == secondTime?0:1);
        } else {
            return result;
        }
    }
}
