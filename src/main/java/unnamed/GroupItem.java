package unnamed;

/**
 * A group of people that the group screen lists.
 */
public interface GroupItem extends ContactItem {
}
