/*
 * Checks the back end's JSON models as Gson fills them. It covers a comment's delivery status,
 * merging two deliveries, a comment sender's name and timestamps, predefined tag lookup, and value
 * equality of commands. These are plain JUnit tests sharing one Gson instance.
 */
package com.belroria.blue.base.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belroria.blue.base.model.commands.ActionsViewEntity;
import com.google.gson.Gson;

import org.junit.Test;

import unnamed.Sender;

/** The comment, delivery, tag and command models as the JSON of the back end fills them. */
public class ModelsTest {

    private final Gson gson = new Gson();

    private static Sender sender(String address) {
        Sender sender = new Sender();
        sender.address = address;
        return sender;
    }

    @Test
    public void commentDeliveryIsBlueWhenEverySeenReceiptIsFromTheReceiversDomain() {
        Delivery delivery = gson.fromJson("{\"seen\":[{\"email\":\"a@x.com\"},{\"email\":\"b@x.com\"}]}", Delivery.class);
        Sender[] senders = {sender("a@x.com"), sender("b@x.com"), sender("nobody")};
        // Both seen receipts come from one domain, and the third sender has none. With the last
        // argument in that same domain the status is VV_BLUE; with another domain it is NONE.
        assertEquals(Delivery.STATUS_VV_BLUE, delivery.getCommentDeliveryStatus(senders, "me@x.com", "me@x.com"));
        assertEquals(Delivery.STATUS_NONE, delivery.getCommentDeliveryStatus(senders, "me@x.com", "you@y.com"));
        senders[1] = sender("b@y.com");
        // Moving one sender to another domain, with the receipts unchanged, drops the status to
        // VV_GRAY. A Delivery with no receipts at all gives V.
        assertEquals(Delivery.STATUS_VV_GRAY, delivery.getCommentDeliveryStatus(senders, "me@x.com", "me@x.com"));
        assertEquals(Delivery.STATUS_V, new Delivery().getCommentDeliveryStatus(senders, "me@x.com", "me@x.com"));
    }

    @Test
    public void mergeUnitesReceiptsByAddressAndNeverLowersFlags() {
        Delivery mine = gson.fromJson("{\"status\":1,\"delivered\":[{\"email\":\"a@x.com\",\"ts\":2}]}", Delivery.class);
        Delivery theirs = gson.fromJson("{\"status\":64,\"seenByMe\":true,\"deliveredToEveryone\":true,"
                + "\"delivered\":[{\"email\":\"a@x.com\",\"ts\":1},{\"email\":\"b@x.com\"}],\"seen\":[{\"email\":\"b@x.com\"}]}",
                Delivery.class);
        // Mine has one delivered address at ts 2. Theirs has the same address at ts 1 plus a
        // second address, a seen receipt and both flags set.
        mine.merge(theirs);
        // Delivered receipts are united by address, so two remain and the shared address keeps its
        // own ts of 2. The seen receipt and the true flags come over, and the merged status is
        // VV_GRAY.
        assertEquals(2, mine.getDelivered().length);
        for (Delivery.DeliveryItem item : mine.getDelivered()) {
            if (item.getEmail().equals("a@x.com")) {
                assertEquals(2, item.getTs());
            }
        }
        assertEquals(1, mine.getSeen().length);
        assertTrue(mine.isSeenByMe() && mine.isDeliveredToEveryone());
        assertEquals(Delivery.STATUS_VV_GRAY, mine.getStatus());
    }

    @Test
    public void commentSenderNameComesBeforeTheAt() {
        // The Java literal yields JSON text whose escape Gson reads as a backslash followed by 40.
        // getFrom keeps the part before the real at sign and turns that backslash-40 into @.
        // orig_ts fills the timestamp and ms fills the edit time.
        Comment comment = gson.fromJson("{\"sender\":\"ann\\\\40home@chat.x.com\",\"orig_ts\":5,\"ms\":6}", Comment.class);
        assertEquals("ann@home", comment.getFrom());
        assertEquals(5, comment.getTimestamp());
        assertEquals(6, comment.getEditTs());
    }

    @Test
    public void predefinedTagsParseByIdAndExactName() {
        // Ids map to tags, and 8 matches none. Names must match exactly, so a lower-case name and
        // the empty string both give null.
        assertEquals(PredefinedTag.LOW_PRIORITY, PredefinedTag.parse(7));
        assertEquals(PredefinedTag.IN_PROGRESS, PredefinedTag.parse("In Progress"));
        assertNull(PredefinedTag.parse(8));
        assertNull(PredefinedTag.parse("in progress"));
        assertNull(PredefinedTag.parse(""));
    }

    @Test
    public void commandsAreEqualByValue() {
        // Two separate parses of the same JSON are equal and hash alike, while a different status
        // makes them unequal.
        String json = "{\"accountId\":3,\"command\":\"wipe\",\"status\":1}";
        ActionsViewEntity one = gson.fromJson(json, ActionsViewEntity.class);
        assertEquals(one, gson.fromJson(json, ActionsViewEntity.class));
        assertEquals(one.hashCode(), gson.fromJson(json, ActionsViewEntity.class).hashCode());
        assertNotEquals(one, gson.fromJson("{\"accountId\":3,\"command\":\"wipe\",\"status\":2}", ActionsViewEntity.class));
    }
}
