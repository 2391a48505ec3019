/*
 * An immutable pair of day offsets, fromDays and toDays, carried as one event.
 */
package unnamed;

/**
 * The range of days back that mail is kept for.
 */
public class DateRangeEvent {
    public final int fromDays;
    public final int toDays;

    public DateRangeEvent(int fromDays, int toDays) {
        this.fromDays = fromDays;
        this.toDays = toDays;
    }
}
