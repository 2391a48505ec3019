/*
 * Collects parts in order and serializes them. Each part gets a boundary line and its own headers,
 * then its body. A closing boundary ends the whole body. The boundary is random per instance, and
 * getContentType quotes the same value, so the header and the written body always agree.
 * getInputStream builds the complete output in memory before returning it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A body of several parts ("multipart/&lt;subtype&gt;"), written between boundary lines.
 */
public class MultipartBody implements Body {
    /**
     * A fresh random UUID for each body makes a clash with part content unlikely. It is final, so
     * it stays the same between getContentType and writeTo.
     */
    public final String boundary = "----=_Part_" + UUID.randomUUID();
    private String subType = "mixed";
    private final List<MessagePart> parts = new ArrayList<>();

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getContentType() {
        return "multipart/" + subType + "; boundary=\"" + boundary + "\"";
    }

    public void addPart(MessagePart part) {
        parts.add(part);
    }

    public List<MessagePart> getParts() {
        return parts;
    }

    /**
     * The parts take the encoding.
     */
    @Override
    public void setTransferEncoding(String encoding) throws TaskException {
        // This reaches only the parts present now; parts added later keep their own encoding.
        for (MessagePart part : parts) {
            part.body.setTransferEncoding(encoding);
        }
    }

    @Override
    public InputStream getInputStream() throws TaskException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            writeTo(out);
        } catch (IOException e) {
            // An IOException from any part's writeTo is rethrown as a TaskException.
            throw new TaskException("multipart not written", e);
        }
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, TaskException {
        for (MessagePart part : parts) {
            // Every part header names charset utf-8 and quoted-printable; only the part's mimeType
            // changes from part to part.
            out.write(("--" + boundary + "\r\nContent-Type: " + part.mimeType + "; charset=utf-8\r\n"
                    + "Content-Transfer-Encoding: quoted-printable\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            part.body.writeTo(out);
            out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
        }
        // The closing delimiter adds two trailing dashes. With no parts, this line is the entire
        // output.
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.US_ASCII));
    }
}
