package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.james.mime4j.codec.Base64OutputStream;
import org.apache.james.mime4j.codec.QuotedPrintableOutputStream;
import org.apache.james.mime4j.util.MimeUtil;

/**
 * A {@link Body} that is backed by a temp file. The Body exposes a OutputStream
 * (via {@link #createOutputStream()}) that can be written to. The data will be
 * read from the temp file.
 */
public class BinaryTempFileBody implements Body {
    /**
     * Shared by all instances; setTempDirectory must run before the first constructor call.
     */
    public static File tempDirectory;

    public File tempFile;

    public String contentTransferEncoding = null;

    public static void setTempDirectory(File tempDirectory) {
        BinaryTempFileBody.tempDirectory = tempDirectory;
    }

    public BinaryTempFileBody() {
        // Fails at construction rather than at the first write.
        if (tempDirectory == null) {
            throw new RuntimeException("setTempDirectory has not been called on BinaryTempFileBody!");
        }
    }

    public OutputStream createOutputStream() throws IOException {
        // Each call makes a new temp file and drops the reference to the previous one.
        // deleteOnExit is a fallback for files whose input stream is never closed.
        tempFile = File.createTempFile("body", null, tempDirectory);
        tempFile.deleteOnExit();
        return new FileOutputStream(tempFile);
    }

    /**
     * <p>Returns a {@link InputStream} that can be used to retrieve the contents of the
     * file. The {@link InputStream} returned by this method must be closed by the caller
     * in order to delete the temporary file.</p>
     *
     * @return An InputStream to read data from.
     */
    @Override
    public InputStream getInputStream() throws TaskException {
        // Valid only after createOutputStream has set tempFile.
        try {
            return new TempFileInputStream(new FileInputStream(tempFile));
        } catch (IOException ioe) {
            throw new TaskException("Unable to open body", ioe);
        }
    }

    @Override
    public void setTransferEncoding(String contentTransferEncoding)
            throws TaskException {
        this.contentTransferEncoding = contentTransferEncoding;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, TaskException {
        InputStream in = getInputStream();
        try {
            boolean closeStream = false;

            // Base64 and quoted-printable are encoded while copying; any other or null encoding is
            // copied unchanged.
            if (MimeUtil.isBase64Encoding(contentTransferEncoding)) {
                out = new Base64OutputStream(out);
                closeStream = true;
            } else if (MimeUtil.isQuotedPrintableEncoded(contentTransferEncoding)) {
                out = new QuotedPrintableOutputStream(out, false);
                closeStream = true;
            }

            try {
                IOUtils.copy(in, out);
            } finally {
                // Only the encoding wrapper is closed, so it writes out its buffered tail. An
                // unwrapped out is left open for the caller.
                if (closeStream) {
                    out.close();
                }
            }
        } finally {
            // Closing the TempFileInputStream deletes the temp file, so the body can be written
            // only once.
            in.close();
        }
    }

    public static File getTempFile(BinaryTempFileBody binaryTempFileBody) {
        return binaryTempFileBody.tempFile;
    }

    /**
     * An InputStream that deletes the file associated with the Body when the
     * InputStream is closed.
     * 
     */
    public class TempFileInputStream extends FilterInputStream {
        public TempFileInputStream(InputStream in) {
            super(in);
        }

        @Override
        public void close() throws IOException {
            try {
                super.close();
            } finally {
                getTempFile(BinaryTempFileBody.this).delete();
            }
        }

        /**
         * Closes the underlying stream without deleting the file, so the body stays readable.
         */
        public void closeStream() throws IOException {
            super.close();
        }
    }
}
