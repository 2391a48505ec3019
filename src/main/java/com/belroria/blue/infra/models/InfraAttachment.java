/*
 * Public fields of one attachment, with an inline flag exposed through a getter.
 */
package com.belroria.blue.infra.models;

/**
 * An attachment of a message; localAddress is the path of its file once downloaded, else null.
 */
public class InfraAttachment {
    public String relId;
    public String name;
    public String type;
    /**
     * An estimate, so it may differ from the size of the file once it is downloaded.
     */
    public long sizeEstimate;
    public String localAddress;
    public String disposition;
    public boolean inline;

    public boolean isInline() {
        return inline;
    }
}
