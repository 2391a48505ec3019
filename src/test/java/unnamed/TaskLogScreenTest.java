package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.GenericActivity.GenericFragmentActivity.GenericFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The task log screen, fed by the engine's task reports. */
@RunWith(RobolectricTestRunner.class)
public class TaskLogScreenTest {

    @Test
    public void aTaskReportShowsAsTheNewestRow() throws Exception {
        BluePreferences prefs = BluePreferences.getPreferences(RuntimeEnvironment.getApplication());
        Account account = prefs.newAccount();
        account.setEmail("ann@home.example");
        account.save(prefs);
        TaskBus.getInstance().post(new TaskChangeEvent(account, "[]", "[\"sync\"]", "[]", "[]", "[]", "[]"));

        Intent intent = GenericFragmentActivity.createIntent(new Bundle(), RuntimeEnvironment.getApplication(),
                TaskLoggerFragment.class, null, false);
        GenericFragmentActivity screen = Robolectric.buildActivity(GenericFragmentActivity.class, intent).setup().get();
        TaskBus.getInstance().post(new TaskChangeEvent(account, "[\"fetch\"]", "[]", "[]", "[]", "[]", "[]"));
        RecyclerView rows = (RecyclerView) screen.findViewById(R.id.rv_debug_task_logger);
        String tasks = "";
        for (int i = 0; i < 100 && !tasks.startsWith("executing [\"fetch\"]"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            rows.measure(0, 0);
            rows.layout(0, 0, 480, 800);
            tasks = rows.getChildCount() == 0 ? "" : text(rows, 0, android.R.id.text2);
        }

        assertEquals("executing [\"fetch\"]", tasks.split("\n")[0]);
        String title = text(rows, 0, android.R.id.text1);
        assertEquals("ann@home.example", title.substring(title.indexOf(' ') + 1));
        assertEquals("planning [\"sync\"]", text(rows, 1, android.R.id.text2).split("\n")[1]);
    }

    private static String text(RecyclerView rows, int row, int id) {
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }
}
