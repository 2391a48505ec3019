package unnamed;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the outside analytics service: it sends nothing and only records what it was told,
 * one entry per call, as the call's name followed by its arguments.
 */
public class Analytics {

    private static final List<String> recorded = new ArrayList<String>();

    private static synchronized void record(String call, Object... args) {
        recorded.add(call + Arrays.toString(args));
    }

    public static synchronized List<String> getRecorded() {
        return new ArrayList<String>(recorded);
    }

    public static void initialize(Application application, Context context) {
        record("initialize", application);
    }
}
