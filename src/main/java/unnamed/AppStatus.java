/*
 * Holds one flag, volatile so a write on one thread is seen by readers on others.
 */
package unnamed;

/**
 * Whether the app is up: the mail engine has reported itself ready.
 */
public class AppStatus {
    public static volatile boolean ready;
}
