package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class SmallHelpersTest {

    @Test
    public void responseNamesItsCode() {
        Response.Builder builder = Response.builder().setResponseCode(7);
        assertEquals("Response Code: ITEM_ALREADY_OWNED, Debug Message: ", builder.build().toString());
        assertEquals("Response Code: 99, Debug Message: late",
                builder.setResponseCode(99).setDebugMessage("late").build().toString());
    }

    @Test
    public void runningAverageHalvesSumAndCountBeforeTheCountOverflows() {
        RunningAverage average = new RunningAverage();
        average.count = Integer.MAX_VALUE - 1;
        average.sum = 10;
        average.add(2);
        assertEquals(Integer.MAX_VALUE / 2, average.count);
        assertEquals(6f, average.sum, 0f);
    }

    @Test
    public void userAgentIsAppendedOnlyWhenMissing() {
        UserAgentHolder holder = new UserAgentHolder();
        holder.appendUserAgent("FooBar");
        holder.appendUserAgent("Foo");
        holder.appendUserAgent("Baz");
        assertEquals(" FooBar Baz", holder.getValue(UserAgentHolder.Setting.USER_AGENT));
    }

    @Test
    public void nodeGroupsAreEqualByFieldsAndChildrenInOrder() {
        NodeGroup one = new NodeGroup();
        NodeGroup two = new NodeGroup();
        for (NodeGroup group : new NodeGroup[] {one, two}) {
            group.addField(new NodeField("name", "x"));
            group.addChild(new NodeGroup());
        }
        assertEquals(one, two);
        assertEquals(one.hashCode(), two.hashCode());
        two.addField(new NodeField("name", "y"));
        assertNotEquals(one, two);
        one.fields = two.fields = null;
        assertEquals(one, two);
    }

    @Test
    public void pinnedHeaderAdapterCountsItsHeaderRows() {
        final int[] headers = {2};
        PinnedHeaderAdapter adapter = new PinnedHeaderAdapter(new HeaderSource() {
            public int getCount() { return 10; }
            public int getSize() { return 4; }
            public int getHeaderSize() { return headers[0]; }
        });
        assertEquals(12, adapter.getCount());
        headers[0] = 3;
        adapter.limit = 5;
        assertEquals(6, adapter.getSize());
        adapter.index = 5;
        assertEquals(7, adapter.getSize());
    }

    @Test
    public void connectionUrlGivesServerAndUser() {
        ConnectionSettings settings = ConnectionUrlHelper.parseUrl("imap+ssl://ann%40x.com:p%3Aw@mail.x.com:993");
        assertEquals("imap+ssl", settings.scheme);
        assertEquals("mail.x.com", settings.host);
        assertEquals(993, settings.port);
        assertEquals("ann@x.com", settings.username);
        assertEquals("p:w", settings.password);
    }
}
