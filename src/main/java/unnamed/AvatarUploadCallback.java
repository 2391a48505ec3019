package unnamed;

/**
 * What the profile screen is told through when an avatar upload fails.
 */
public interface AvatarUploadCallback {
}
