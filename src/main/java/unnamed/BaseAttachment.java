/*
 * A plain holder whose public fields other code sets and reads directly; nothing here checks or
 * fills them in.
 */
package unnamed;

/**
 * What an attachment of a message or a draft is: where its content is (its uri, or the local file the
 * engine keeps), its name, MIME type and size, and how far it is loaded.
 */
public class BaseAttachment {

    public enum LoadingState {
        METADATA, COMPLETE
    }

    public String uri;
    public LoadingState state;
    public int loaderId;
    public String contentType;
    public String name;
    public long size;
    public String filename;
    public String localAddress;
    public AttachmentLoad.LoadMode loadMode;
    public String type;
}
