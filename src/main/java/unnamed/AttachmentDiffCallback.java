/*
 * Supplies DiffUtil with old and new attachment lists. Two positions count as the same item when
 * their attachments' ids match under ==, and as unchanged content when their status fields match
 * under ==.
 */
package unnamed;

import android.support.v7.util.DiffUtil;

import com.belroria.blue.view.AttachmentView;

import java.util.List;

public class AttachmentDiffCallback extends DiffUtil.Callback {
  public List<AttachmentView> oldItems;
  
  public List<AttachmentView> newItems;
  
  public AttachmentDiffCallback(List<AttachmentView> oldItems, List<AttachmentView> newItems) {
    this.oldItems = oldItems;
    this.newItems = newItems;
  }
  
  // size of the old list
  @Override
  public int getOldListSize() {
    return this.oldItems.size();
  }
  
  // size of the new list
  @Override
  public int getNewListSize() {
    return this.newItems.size();
  }
  
  // whether both positions hold the same attachment
  @Override
  public boolean areItemsTheSame(int oldPosition, int newPosition) {
    Logger.debug("areItemsTheSameaasda %s %s %s", this.oldItems.get(oldPosition).attachment.getId(), this.newItems.get(newPosition).attachment.getId(), 
        (this.oldItems.get(oldPosition).attachment.getId() == this.newItems.get(newPosition).attachment.getId()));
    // Compares ids with ==, so the result depends on getId's return type: for a primitive it is a
    // value match.
    return (this.oldItems.get(oldPosition).attachment.getId() == this.newItems.get(newPosition).attachment.getId());
  }
  
  // whether both positions show the same content
  @Override
  public boolean areContentsTheSame(int oldPosition, int newPosition) {
    // Only status is compared, so any other change to an attachment view is not reported as a
    // content change.
    return (this.oldItems.get(oldPosition).status == this.newItems.get(newPosition).status);
  }
}
