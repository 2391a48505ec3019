/*
 * Writes message bodies to streams in their transfer encodings and checks the bytes produced.
 * Other tests cover an attachment part backed by a stored file, the CRAM-MD5 answer to a base64
 * challenge, links taken from a quoted-printable invite, and a stream with one byte of look-ahead.
 * Bodies are written through written(), which returns the output decoded as UTF-8.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.belroria.blue.infra.models.InfraAttachment;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The bodies that messages are built of, written out in their transfer encodings, and the helpers that
 * read mail: the CRAM-MD5 answer, an invite's links and a stream that can look one byte ahead.
 */
@RunWith(RobolectricTestRunner.class)
public class MimeBodiesTest {

    /**
     * Gives the temp-file body a directory that is removed after each test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Decoding as UTF-8 lets 8-bit output be compared as text.
     */
    private static String written(Body body) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        body.writeTo(out);
        return out.toString("UTF-8");
    }

    @Test
    public void textBodyIsWrittenEightBitAsSetAndElseQuotedPrintableLeavingTheStreamOpen() throws Exception {
        TextBody body = new TextBody("Grüße = hi");
        // With no encoding set, the body is written quoted-printable: the UTF-8 bytes of the two
        // non-ASCII letters become =XX escapes, and "=" itself becomes =3D.
        assertEquals("Gr=C3=BC=C3=9Fe =3D hi", written(body));
        body.setTransferEncoding("8BIT");
        assertEquals("Grüße = hi", written(body));

        final boolean[] closed = {false};
        OutputStream out = new ByteArrayOutputStream() {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        body.setTransferEncoding("quoted-printable");
        body.writeTo(out);
        // writeTo must leave the caller's stream open.
        assertFalse(closed[0]);
        // A body with null text writes nothing.
        assertEquals("", written(new TextBody(null)));
    }

    @Test
    public void tempFileBodyIsEncodedAsSetAndReadOnlyOnce() throws Exception {
        // Set before the body is created, so its temp file lands in the test's folder.
        BinaryTempFileBody.setTempDirectory(temp.getRoot());
        BinaryTempFileBody body = new BinaryTempFileBody();
        try (OutputStream out = body.createOutputStream()) {
            out.write("hello".getBytes(StandardCharsets.US_ASCII));
        }
        body.setTransferEncoding("base64");
        // trim drops the line ending the encoder may add after the base64 output.
        assertEquals("aGVsbG8=", written(body).trim());
        // Writing the body once deletes its temp file, so a second write has nothing to read.
        assertFalse(body.tempFile.exists());
    }

    @Test
    public void attachmentPartTakesTheStoredFileOfItsKeyAsBody() throws Exception {
        InfraAttachment attachment = new InfraAttachment();
        attachment.relId = "3";
        attachment.type = "text/plain";
        attachment.localAddress = FileStore.saveAttachment("notes.txt", "a1.c1.1.3",
                "see you".getBytes(StandardCharsets.UTF_8), FileStore.ATTACHMENTS);
        AttachmentBodyPart part = new AttachmentBodyPart(attachment, "a1.c1.1");
        // The content id is the message key joined with the attachment's relId, the same key the
        // file was saved under.
        assertEquals("a1.c1.1.3", part.getContentId());
        assertEquals(MessageIdCodec.INSTANCE.decode("a1.c1.1.3"), part.getId());
        assertEquals(attachment.localAddress, part.localAddress);
        // The part's body reads back the bytes stored for that key.
        assertEquals("see you", IOUtils.toString(part.getBody().getInputStream(), StandardCharsets.UTF_8));
        part.getBody().setTransferEncoding("base64");
        assertEquals("c2VlIHlvdQ==", written(part.getBody()).trim());
    }

    @Test
    public void cramMd5AnswersTheChallengeOfRfc2195() throws Exception {
        byte[] challenge = org.apache.commons.codec.binary.Base64.encodeBase64(
                "<1896.697170952@postoffice.reston.mci.net>".getBytes(StandardCharsets.US_ASCII));
        byte[] answer = CramMd5.computeCramMd5("tim", "tanstaaftanstaaf", challenge);
        // The decoded answer is the user name, a space, then the digest as 32 hex digits.
        assertEquals("tim b913a602c7eda7a495b4e6e7334d3890",
                new String(org.apache.commons.codec.binary.Base64.decodeBase64(answer), StandardCharsets.US_ASCII));
    }

    @Test
    public void inviteLinksAreFoundInAQuotedPrintableInviteAcrossSoftLineBreaks() {
        String body = "You are invited.\r\n"
                + "Accept =E2=80=93 https://cal.example/r?e=3D1&a=3Daccept\r\n"
                + "Decline =E2=80=93 https://cal.example/r?e=3D1&a=3Dde=\r\n"
                + "cline\r\n"
                + "Maybe =E2=80=93 https://cal.example/r?e=3D1&a=3Dmaybe\r\n";
        InviteLinkParser.InviteLinks links = new InviteLinkParser().parseInviteLinks(body);
        assertEquals("https://cal.example/r?e=1&a=accept", links.accept);
        assertEquals("https://cal.example/r?e=1&a=decline", links.decline);
        assertEquals("https://cal.example/r?e=1&a=maybe", links.maybe);
    }

    @Test
    public void peekedByteIsReadNextAndAnEmptyReadTakesNothing() throws Exception {
        PeekableInputStream in = new PeekableInputStream(new ByteArrayInputStream(new byte[]{7, 8, 9}));
        // peek returns the next byte without consuming it.
        assertEquals(7, in.peek());
        byte[] buffer = new byte[3];
        // A zero-length read returns 0 and leaves the peeked byte in place.
        assertEquals(0, in.read(buffer, 0, 0));
        assertEquals(3, in.read(buffer));
        assertArrayEquals(new byte[]{7, 8, 9}, buffer);
        // At the end of the stream both peek and read return -1.
        assertEquals(-1, in.peek());
        assertEquals(-1, in.read(buffer));
    }
}
