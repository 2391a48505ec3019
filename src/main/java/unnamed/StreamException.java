/*
 * IOException subtype that adds nothing beyond a fixed serialVersionUID.
 */
package unnamed;

import java.io.IOException;

public class StreamException extends IOException {

    public static final long serialVersionUID = 1L;
}
