/*
 * getRecorded returns a copy, so later reports leave it unchanged.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the outside error-report service: it sends nothing and records each error it is given.
 */
public class ErrorReporter {

    private static final List<Throwable> recorded = new ArrayList<Throwable>();

    public static synchronized void report(Throwable error) {
        recorded.add(error);
    }

    public static synchronized List<Throwable> getRecorded() {
        return new ArrayList<Throwable>(recorded);
    }
}
