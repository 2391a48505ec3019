package unnamed;

/**
 * Posted on the event bus when the upgrade screen has finished and its settings are being saved.
 */
public class UpgradeFinishedEvent {
}
