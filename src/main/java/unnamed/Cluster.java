/*
 * Holds one sender's notification settings as plain fields that Gson writes and reads through
 * ClusterManager. An editor works on a clone, and applyChanges then copies the settings onto the
 * original, which stores itself only when it already has a row id. The LED and vibration settings
 * are nested objects, so clone gives the copy new ones and edits to the copy never reach the
 * original.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

/**
 * The notification settings of one sender (a contact or a sender group), stored by
 * {@link ClusterManager} under the sender's address.
 */
public class Cluster implements Cloneable {

    /**
     * Off or on, by the index a settings screen gives.
     */
    public enum Mode {
        OFF, ON;

        public static Mode fromValue(int value) {
            // Every value but 0 maps to ON, so an index of 2 or -1 also gives ON.
            return value == 0 ? OFF : ON;
        }
    }

    public static class Led {
        private int color;

        public int getColor() {
            return color;
        }
    }

    public static class Vibration {
        private int level;

        public int getLevel() {
            return level;
        }
    }

    /**
     * 0 means not yet stored; ClusterManager.update then gives it the highest stored id plus one.
     */
    private long rowId;
    private String name;
    private String color;
    private Recipient recipient;
    /**
     * Kept as disabled, so the default false means enabled for a new cluster or a stored one
     * without the key.
     */
    private boolean disabled;
    private boolean muted;
    private boolean persisted;
    private int ringtoneIndex;
    private String ringtone;
    /**
     * Defaults of 1 for priority and volume; since the class has a no-argument constructor, Gson
     * keeps them when the stored JSON lacks the key.
     */
    private int priority = 1;
    private int volume = 1;
    private Led led = new Led();
    private Vibration vibration = new Vibration();

    public long getRowId() {
        return rowId;
    }

    void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The colour of the sender group's list ("#rrggbb"); null when none was given.
     */
    public String getColor() {
        return color;
    }

    /**
     * A cluster is on for each account until it is disabled.
     */
    public boolean isEnabledFor(Account account) {
        // The account is not consulted: one flag covers every account.
        return !disabled;
    }

    public Recipient getRecipient() {
        return recipient;
    }

    public void setRecipient(Recipient recipient) {
        this.recipient = recipient;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setEnabled(boolean enabled) {
        disabled = !enabled;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setPersisted(boolean persisted) {
        this.persisted = persisted;
    }

    public void setRingtoneIndex(int index) {
        ringtoneIndex = index;
    }

    /**
     * 0 for the app's sound, 1 for a sound of the sender's own.
     */
    public int getSoundType() {
        return ringtoneIndex;
    }

    public String getRingtone() {
        return ringtone;
    }

    public void setRingtone(String ringtone) {
        this.ringtone = ringtone;
    }

    public Uri getSoundUri() {
        return TextUtils.isEmpty(ringtone) ? null : Uri.parse(ringtone);
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    /**
     * On lights the LED in the app's colour.
     */
    public void setLightMode(Mode mode) {
        // OFF stores 0; ON always stores the same fixed colour.
        led.color = mode == Mode.ON ? 0xff1565c0 : 0;
    }

    public Led getLed() {
        return led;
    }

    public void setVibrateMode(Mode mode) {
        // The ordinal is the level: OFF gives 0 and ON gives 1, which isVibrateEnabled reads as
        // on.
        vibration.level = mode.ordinal();
    }

    public Vibration getVibration() {
        return vibration;
    }

    public boolean isVibrateEnabled() {
        return vibration.level > 0;
    }

    /**
     * Takes the settings of the edited copy; a cluster that is already stored is stored again.
     */
    public void applyChanges(Cluster edited) {
        // rowId, color and persisted are not copied, so the original keeps its identity and stored
        // state; recipient is shared by reference, not copied.
        name = edited.name;
        recipient = edited.recipient;
        disabled = edited.disabled;
        muted = edited.muted;
        ringtoneIndex = edited.ringtoneIndex;
        ringtone = edited.ringtone;
        priority = edited.priority;
        volume = edited.volume;
        led.color = edited.led.color;
        vibration.level = edited.vibration.level;
        // An unstored cluster (row id 0) changes only in memory, and the caller must pass it to
        // ClusterManager.update itself.
        if (rowId > 0) {
            ClusterManager.getInstance().update(this);
        }
    }

    @Override
    public Cluster clone() {
        try {
            // super.clone copies fields shallowly; without the new Led and Vibration the copy
            // would share and change the original's.
            Cluster copy = (Cluster) super.clone();
            copy.led = new Led();
            copy.vibration = new Vibration();
            copy.led.color = led.color;
            copy.vibration.level = vibration.level;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
