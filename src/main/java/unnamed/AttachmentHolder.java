/*
 * Pairs an attachment view with a public, mutable flag recording whether that attachment is
 * collapsed.
 */
package unnamed;

import com.belroria.blue.view.AttachmentView;

public class AttachmentHolder {
    //fields
    public boolean collapsed;
    public AttachmentView attachmentView;

    //Constructors
    public AttachmentHolder(AttachmentView attachmentView, boolean collapsed){
        this.attachmentView = attachmentView;
        this.collapsed = collapsed;
    }
}
