package com.belroria.blue.activity.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v7.util.DiffUtil;
import android.support.v7.util.ListUpdateCallback;
import android.view.MotionEvent;

import com.belroria.blue.R;
import com.belroria.blue.activity.swipe_mail_view.MailPager;
import com.belroria.blue.infra.InfraComposeAttachment;
import com.belroria.blue.infra.models.InfraAttachment;
import com.belroria.blue.view.AttachmentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AttachmentItem;
import unnamed.AttachmentLoad;
import unnamed.AttachmentDiffCallback;
import unnamed.AttachmentTypes;
import unnamed.EmlAttachmentItem;
import unnamed.FileIconType;

/** Attachments as compose keeps them and as a list row shows them; the pager's and the swiped row's directions. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentsAndSwipesTest {

    @Test
    public void composeAttachmentKeepsItsFileTypeAndRelIdThroughAParcel() {
        InfraAttachment source = new InfraAttachment();
        source.name = "a.pdf";
        source.sizeEstimate = 2048;
        source.localAddress = "/tmp/a.pdf";
        source.relId = "2";
        source.type = "application/pdf";
        Parcel parcel = Parcel.obtain();
        new InfraComposeAttachment(source).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        InfraComposeAttachment copy = (InfraComposeAttachment) InfraComposeAttachment.CREATOR.createFromParcel(parcel);
        assertEquals("file:/tmp/a.pdf", copy.getUri().toString());
        assertEquals("/tmp/a.pdf", copy.localAddress);
        assertEquals(AttachmentLoad.LoadMode.URI_ONLY, copy.loadMode);
        assertEquals("application/pdf", copy.type);
        assertEquals("2", copy.getRelId());
        assertEquals(2048, copy.size);
    }

    @Test
    public void rowIconFollowsTheAttachmentCode() {
        assertEquals(R.drawable.item_attachment_pdf, Attachment.iconForFlags(AttachmentTypes.codeOf("application/pdf"), 1));
        assertEquals(R.drawable.item_attachment_image, Attachment.iconForFlags(AttachmentTypes.codeOf("IMAGE/PNG"), 1));
        assertEquals(R.drawable.item_attachment_multiple_documents, Attachment.iconForFlags(AttachmentTypes.codeOf("text/plain"), 2));
        // A calendar invitation wins over the other kinds; mixed kinds, several (1) and unknown kinds get the plain icon.
        long calendarAndImage = AttachmentTypes.codeOf("text/calendar") | AttachmentTypes.codeOf("image/jpeg");
        assertEquals(R.drawable.item_attachment_calendar, Attachment.iconForFlags(calendarAndImage, 2));
        long imageAndPdf = AttachmentTypes.codeOf("application/pdf") | AttachmentTypes.codeOf("image/jpeg");
        assertEquals(R.drawable.item_attachment, Attachment.iconForFlags(imageAndPdf, 2));
        assertEquals(R.drawable.item_attachment, Attachment.iconForFlags(1, 3));
        assertEquals(R.drawable.item_attachment, Attachment.iconForFlags(AttachmentTypes.codeOf("application/zip"), 1));
    }

    private static MotionEvent touch(int action, float x) {
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0);
    }

    @Test
    public void pagerLimitedToLeftRefusesASwipeTowardsTheRightPage() {
        MailPager pager = new MailPager(RuntimeEnvironment.getApplication(), null);
        pager.setAllowedSwipeDirection(MailPager.SwipeDirection.LEFT);
        assertTrue(pager.isSwipeAllowed(touch(MotionEvent.ACTION_DOWN, 100)));
        assertFalse(pager.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 60)));
        assertFalse(pager.isSwipeAllowed(touch(MotionEvent.ACTION_MOVE, 60)));
        assertTrue(pager.isSwipeAllowed(touch(MotionEvent.ACTION_MOVE, 140)));

        pager.setAllowedSwipeDirection(MailPager.SwipeDirection.NONE);
        assertFalse(pager.isSwipeAllowed(touch(MotionEvent.ACTION_DOWN, 100)));
        pager.setAllowedSwipeDirection(MailPager.SwipeDirection.ALL);
        pager.setPagingEnabled(false);
        assertFalse(pager.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100)));
    }

    @Test
    public void swipedRowPaintsTheStripOfHowFarItWent() {
        BackgroundContainer strip = new BackgroundContainer(RuntimeEnvironment.getApplication());
        strip.layout(0, 0, 400, 100);
        strip.swiping = true;
        strip.actionVisible = true;
        strip.swipeDirection = MailPager.SwipeDirection.LEFT;
        strip.startX = 100;
        strip.endX = 400;
        strip.height = 100;
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888));
        strip.onDraw(canvas);
        assertSame(strip.greenDrawable, strip.backgroundDrawable);
        assertSame(strip.rightMenuDrawable, strip.iconDrawable);
        assertEquals(110, strip.iconDrawable.getBounds().left);

        strip.swipeDirection = MailPager.SwipeDirection.RIGHT;
        strip.startX = 0;
        strip.endX = 150;
        strip.onDraw(canvas);
        assertSame(strip.redDrawable, strip.backgroundDrawable);
        assertSame(strip.checkDrawable, strip.iconDrawable);
        assertEquals(140, strip.iconDrawable.getBounds().right);
    }

    @Test
    public void emlAttachmentOpensInTheViewerForMessagesAndARemoteOneSaysItIsNotHere() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        File file = File.createTempFile("trip", ".eml");
        EmlAttachmentItem trip = eml(file.getPath());
        assertTrue(trip.local);
        trip.open(host);
        Intent view = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(file), view.getData());
        assertEquals("message/rfc822", view.getType());
        assertEquals("Trip", view.getStringExtra(Intent.EXTRA_TITLE));
        assertTrue(trip.opened);
        trip.close(host);
        assertFalse(trip.opened);

        eml(file.getPath() + ".gone").open(host);
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals("The attachment is not downloaded yet", ShadowToast.getTextOfLatestToast());
    }

    private static EmlAttachmentItem eml(String path) {
        return new EmlAttachmentItem(7, "trip.eml", FileIconType.MESSAGE, "1 KB", 3, 1024, "Trip", true, true, path,
                "Ann", null, null, null, null, "a1.c1.m1", "a1", "a1.c1.m1.3");
    }

    @Test
    public void attachmentListDiffTellsNewAndChangedRows() {
        final List<String> updates = new ArrayList<>();
        List<AttachmentView> before = Arrays.asList(row(1, 0), row(2, 0));
        List<AttachmentView> after = Arrays.asList(row(1, 0), row(2, 1), row(3, 0));
        DiffUtil.calculateDiff(new AttachmentDiffCallback(before, after)).dispatchUpdatesTo(new ListUpdateCallback() {
            public void onInserted(int position, int count) {
                updates.add("inserted " + position);
            }

            public void onRemoved(int position, int count) {
                updates.add("removed " + position);
            }

            public void onMoved(int fromPosition, int toPosition) {
                updates.add("moved " + fromPosition);
            }

            public void onChanged(int position, int count, Object payload) {
                updates.add("changed " + position);
            }
        });
        assertEquals(Arrays.asList("inserted 2", "changed 1"), updates);
    }

    private static AttachmentView row(long id, int status) {
        AttachmentView row = new AttachmentView();
        row.attachment = new AttachmentItem(7, "f" + id, FileIconType.OTHER, null, id, 0, "f" + id, true, false, null,
                null, null, null, null, null, "m", "a1", "k" + id);
        row.status = status;
        return row;
    }
}
