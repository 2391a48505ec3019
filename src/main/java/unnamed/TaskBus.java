/*
 * A separate EventBus, created once, so task subscribers must register and post here, not on the
 * default bus.
 */
package unnamed;

import de.greenrobot.event.EventBus;

/**
 * The bus that carries the engine's task reports, apart from the app's other events.
 */
public class TaskBus {
    private static final EventBus bus = new EventBus();

    public static EventBus getInstance() {
        return bus;
    }
}
