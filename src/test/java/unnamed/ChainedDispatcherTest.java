/*
 * Checks the order in which ChainedDispatcher forwards calls to its children, using proxy
 * dispatchers that log each call into a shared list and return a fixed event. A nested chain is
 * walked as if its children were inline. Mode 4 and pop walk from the last child back, and pop
 * stops at the first child that returns a non-null event.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChainedDispatcherTest {

    private final List<String> calls = new ArrayList<>();

    private Dispatcher recorder(final String name, final Event popped) {
        // Every method of the proxy logs "name.method" and returns popped; for pop that return
        // value is what the chain inspects.
        return (Dispatcher) Proxy.newProxyInstance(Dispatcher.class.getClassLoader(), new Class[] {Dispatcher.class},
                (proxy, method, args) -> {
                    calls.add(name + "." + method.getName());
                    return popped;
                });
    }

    @Test
    public void modeFourWalksTheChainBackwardsAndOtherModesForwards() {
        Event event = new Event();
        ChainedDispatcher inner = new ChainedDispatcher(Arrays.asList(recorder("b", null), recorder("c", null)));
        ChainedDispatcher chain = new ChainedDispatcher(Arrays.asList(recorder("a", event), inner));

        chain.B1(event, 0);
        assertEquals(Arrays.asList("a.B1", "b.B1", "c.B1"), calls);
        calls.clear();
        chain.z2(event, 4);
        assertEquals(Arrays.asList("c.z2", "b.z2", "a.z2"), calls);
        calls.clear();
        assertSame(event, chain.pop());
        assertEquals(Arrays.asList("c.pop", "b.pop", "a.pop"), calls);
    }

    @Test
    public void popReturnsTheEventOfAChildOtherThanTheFirstAndLeavesTheOthersTheirs() {
        Event event = new Event();
        ChainedDispatcher chain = new ChainedDispatcher(Arrays.asList(recorder("a", new Event()), recorder("b", event),
                recorder("c", null)));

        assertSame(event, chain.pop());
        // a's pop is never called, because b already returned an event.
        assertEquals(Arrays.asList("c.pop", "b.pop"), calls);
    }
}
