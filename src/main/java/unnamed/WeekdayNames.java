/*
 * The seven names sit at indices 0 to 6, starting with Sunday, so an index taken from Calendar's
 * DAY_OF_WEEK needs one subtracted.
 */
package unnamed;

/**
 * The names of the days of the week, Sunday first, as a recurrence is told in.
 */
public class WeekdayNames {
    public final String[] names;

    public WeekdayNames(String sunday, String monday, String tuesday, String wednesday, String thursday,
                        String friday, String saturday) {
        names = new String[]{sunday, monday, tuesday, wednesday, thursday, friday, saturday};
    }
}
