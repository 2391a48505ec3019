package com.belroria.blue.activity.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.belroria.blue.R;
import com.belroria.blue.activity.swipe_mail_view.MailPager;
import com.belroria.blue.infra.InfraComposeAttachment;
import com.belroria.blue.infra.models.InfraAttachment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AttachmentLoad;
import unnamed.AttachmentTypes;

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
}
