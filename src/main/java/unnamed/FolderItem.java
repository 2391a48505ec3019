package unnamed;

/**
 * Folder tree entry exposing selection, expansion, depth, visibility and its parent and folder
 * elements.
 */
public interface FolderItem {
    boolean isSelected();

    void setSelected(boolean selected);

    TreeElement getParent();

    boolean isExpanded();

    int getDepth();

    boolean isVisible();

    TreeElement getFolder();

    String getName();

    /**
     * Whether the item stands for a folder; a placeholder does not.
     */
    boolean isValid();
}
