package unnamed;

/**
 * Posted when a sender's avatar may have changed, so that shown avatars are loaded again.
 */
public class AvatarChangedEvent {
}
