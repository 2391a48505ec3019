/*
 * Holds one attachment row's data: the AttachmentItem and an int download status.
 */
package com.belroria.blue.view;

import unnamed.AttachmentItem;

/**
 * An attachment's row in a message's attachment list: the attachment, and its download status.
 */
public class AttachmentView {
    public AttachmentItem attachment;
    public int status;
}
