/*
 * Turns a Bundle of string-keyed fields into a message with a subject, a text and up to three
 * buttons, and shows it as a system notification. fromBundle reads every field, applies defaults
 * and parses snooze and color values, and rejects a message without subject or text. show derives
 * a notification key and wraps each button in a SystemMessageActions action chosen by its type. It
 * then either skips the message, when a doze button does not apply, or replaces any notification
 * under the same key and logs the shown fields to Analytics.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import com.belroria.blue.Blue;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.NullArgumentException;

public class NotificationPayload {
    public final int numericId;
    public final String subtype;
    public final String subject;
    public final String text;
    public final String mainButtonType;
    public final String mainButtonText;
    public final String mainButtonUrl;
    public final long mainButtonSnooze;
    /**
     * Button colors are parsed color ints, and 0 when the value is absent or cannot be parsed.
     */
    public final int mainButtonColor;
    public final String secondaryButtonType;
    public final String secondaryButtonText;
    public final String secondaryButtonUrl;
    public final long secondaryButtonSnooze;
    public final int secondaryButtonColor;
    public final String thirdButtonType;
    public final String thirdButtonText;
    public final String thirdButtonUrl;
    public final long thirdButtonSnooze;
    public final int thirdButtonColor;
    public final String account;
    public final boolean persistent;
    /**
     * A timestamp of 0 means none, and show then uses the current time.
     */
    public final long timestamp;
    /**
     * show passes ttl multiplied by 1000 to the notifier. It is 0 when absent.
     */
    public final long ttl;
    public final int smConfigurationId;
    public final String messageClass;
    /**
     * owner and messageId are the only non-final fields, so they can be reassigned after
     * construction.
     */
    public String owner;
    public String messageId;

    /**
     * Many parameters share a type, so a swapped pair still compiles; callers must keep this exact
     * order. timestamp is a boxed Long, so a null value throws NullPointerException when it is
     * unboxed here.
     */
    public NotificationPayload(int numericId, String subtype, String subject, String text, String mainButtonType,
                        String mainButtonText, String mainButtonUrl, long mainButtonSnooze, int mainButtonColor, String secondaryButtonType,
                        String secondaryButtonText, String secondaryButtonUrl, long secondaryButtonSnooze, int secondaryButtonColor,
                        String thirdButtonType, String thirdButtonText, String thirdButtonUrl, long thirdButtonSnooze,
                        int thirdButtonColor, String account, Long timestamp, long ttl, boolean persistent, String messageClass, String owner, String messageId, int smConfigurationId) {
        this.numericId = numericId;
        this.subtype = subtype;
        this.subject = subject;
        this.text = text;
        this.mainButtonType = mainButtonType;
        this.mainButtonText = mainButtonText;
        this.mainButtonUrl = mainButtonUrl;
        this.mainButtonSnooze = mainButtonSnooze;
        this.mainButtonColor = mainButtonColor;
        this.secondaryButtonType = secondaryButtonType;
        this.secondaryButtonText = secondaryButtonText;
        this.secondaryButtonUrl = secondaryButtonUrl;
        this.secondaryButtonSnooze = secondaryButtonSnooze;
        this.secondaryButtonColor = secondaryButtonColor;
        this.thirdButtonType = thirdButtonType;
        this.thirdButtonText = thirdButtonText;
        this.thirdButtonUrl = thirdButtonUrl;
        this.thirdButtonSnooze = thirdButtonSnooze;
        this.thirdButtonColor = thirdButtonColor;
        this.account = account;
        this.timestamp = timestamp;
        this.ttl = ttl;
        this.persistent = persistent;
        this.messageClass = messageClass;
        this.messageId = messageId;
        this.owner = owner;
        this.smConfigurationId = smConfigurationId;
    }

    /**
     * Every failure inside, including a missing subject or text and a non-numeric id, is rethrown
     * wrapped in SystemMessageParseException, so callers see a single exception type.
     */
    public static NotificationPayload fromBundle(Bundle bundle) throws SystemMessageParseException {
        try {
            // A missing id gives 0, but an empty or non-numeric id throws and fails the whole
            // parse.
            int numericId = Integer.parseInt(bundle.getString("id", "0"));
            String messageId = bundle.getString("mid");
            // Bundle.getInt gives 0 when the key is absent, and show treats 0 as no configuration
            // id.
            int smConfigurationId = bundle.getInt("sm_configuration_id");
            String owner = bundle.getString("owner");
            String subtype = bundle.getString("subtype");
            String subject = bundle.getString("subject", "");
            String text = bundle.getString("text", "");
            String mainButtonType = bundle.getString("main_button_type");
            String mainButtonText = bundle.getString("main_button_text");
            String mainButtonUrl = bundle.getString("main_button_url");
            // Snooze is read as a string first. An empty string becomes "0" so that parseLong sees
            // a number, and a malformed value is reported and leaves 0.
            String mainButtonSnoozeStr = bundle.getString("main_button_snooze", "0");
            if (TextUtils.isEmpty(mainButtonSnoozeStr)) {
                mainButtonSnoozeStr = "0";
            }

            long mainButtonSnooze = 0;
            try {
                mainButtonSnooze = Long.parseLong(mainButtonSnoozeStr);
            } catch (NumberFormatException e) {
                ErrorReporter.report(e);
            }

            // A zero result falls back to reading the same key as an int. A value stored as an int
            // makes the string lookup return its default "0", so that value is still picked up
            // here.
            if (mainButtonSnooze == 0) {
                mainButtonSnooze = bundle.getInt("main_button_snooze", 0);
            }

            // An absent or empty color leaves 0. parseColor turns "#FF0000" into 0xFFFF0000, and
            // any failure is swallowed, also leaving 0.
            String mainButtonColorStr = bundle.getString("main_button_color");
            int mainButtonColor = 0;
            if (!TextUtils.isEmpty(mainButtonColorStr)) {
                try {
                    mainButtonColor = Color.parseColor(mainButtonColorStr);
                } catch (Exception ex) {
                    // do nothing
                }
            }

            // The secondary button goes through the same steps as the main button: string snooze
            // with int fallback, and an optional color.
            String secondaryButtonType = bundle.getString("secondary_button_type");
            String secondaryButtonText = bundle.getString("secondary_button_text");
            String secondaryButtonUrl = bundle.getString("secondary_button_url");
            String secondaryButtonSnoozeStr = bundle.getString("secondary_button_snooze", "0");
            if (TextUtils.isEmpty(secondaryButtonSnoozeStr)) {
                secondaryButtonSnoozeStr = "0";
            }

            long secondaryButtonSnooze = 0;
            try {
                secondaryButtonSnooze = Long.parseLong(secondaryButtonSnoozeStr);
            } catch (NumberFormatException e) {
                ErrorReporter.report(e);
            }

            if (secondaryButtonSnooze == 0) {
                secondaryButtonSnooze = bundle.getInt("secondary_button_snooze", 0);
            }

            String secondaryButtonColorStr = bundle.getString("secondary_button_color");
            int secondaryButtonColor = 0;
            if (!TextUtils.isEmpty(secondaryButtonColorStr)) {
                try {
                    secondaryButtonColor = Color.parseColor(secondaryButtonColorStr);
                } catch (Exception ex) {
                    // do nothing
                }
            }

            // The third button follows the same steps again.
            String thirdButtonType = bundle.getString("third_button_type");
            String thirdButtonText = bundle.getString("third_button_text");
            String thirdButtonUrl = bundle.getString("third_button_url");
            String thirdButtonSnoozeStr = bundle.getString("third_button_snooze", "0");
            if (TextUtils.isEmpty(thirdButtonSnoozeStr)) {
                thirdButtonSnoozeStr = "0";
            }

            long thirdButtonSnooze = 0;
            try {
                thirdButtonSnooze = Long.parseLong(thirdButtonSnoozeStr);
            } catch (NumberFormatException e) {
                ErrorReporter.report(e);
            }

            if (thirdButtonSnooze == 0) {
                thirdButtonSnooze = bundle.getInt("third_button_snooze", 0);
            }

            String thirdButtonColorStr = bundle.getString("third_button_color");
            int thirdButtonColor = 0;
            if (!TextUtils.isEmpty(thirdButtonColorStr)) {
                try {
                    thirdButtonColor = Color.parseColor(thirdButtonColorStr);
                } catch (Exception ex) {
                    // do nothing
                }
            }

            String account = bundle.getString("account", "");
            // persistent defaults to true when the key is absent. ts and ttl default to 0.
            boolean persistent = bundle.getBoolean("persistent", true);
            long timestamp = bundle.getLong("ts", 0);
            int ttl = bundle.getInt("ttl", 0);
            String messageClass = bundle.getString("msg_class", "");

            // This check runs only after all other fields are read. The exception is caught below
            // and wrapped like every other failure.
            if (TextUtils.isEmpty(subject) || TextUtils.isEmpty(text)) {
                throw new NullArgumentException("Subject and text must not be null or empty");
            }

            return new NotificationPayload(numericId, subtype, subject, text, mainButtonType, mainButtonText,
                                           mainButtonUrl, mainButtonSnooze, mainButtonColor, secondaryButtonType, secondaryButtonText,
                                           secondaryButtonUrl, secondaryButtonSnooze, secondaryButtonColor, thirdButtonType, thirdButtonText, thirdButtonUrl, thirdButtonSnooze, thirdButtonColor,
                                           account, timestamp, ttl, persistent, messageClass, owner, messageId, smConfigurationId);
        } catch (Exception e) {
            throw new SystemMessageParseException(e);
        }
    }

    public static boolean isSystemOwner(String value) {
        return "system".equals(value);
    }

    public void show(Context context) throws SystemMessageException {
        // A null or non-numeric subtype leaves Integer.MAX_VALUE, which then appears in the key
        // and the actions.
        int subtypeInt = Integer.MAX_VALUE;
        try {
            subtypeInt = Integer.parseInt(subtype);
        } catch (NumberFormatException ignore) {
        }

        // Key priority is a non-zero id, then a positive configuration id, then subtype and
        // account joined. For example, subtype "7" with account "acc" gives "7-acc", and a missing
        // subtype gives "2147483647-acc".
        String key;
        if (numericId != 0) {
            key = Integer.toString(numericId);
        } else if (smConfigurationId > 0) {
            key = Integer.toString(smConfigurationId);
        } else {
            key = Integer.toString(subtypeInt) + "-" + account;
        }

        SystemMessageNotifier notifier = SystemMessageNotifier.getInstance();
        SystemMessageActions.Action content = SystemMessageActions.createContent(key, subtypeInt, subject, text, mainButtonText, persistent, owner, messageId);
        SystemMessageActions.Action mainContent = SystemMessageActions.createMainButton(key, subtypeInt, subject, text, mainButtonType, mainButtonText, persistent, owner, messageId);

        // Button types other than link, snooze, doze and linger_link leave the action null. A doze
        // type on any of the three buttons sets showDozeNotification.
        boolean showDozeNotification = false;
        SystemMessageActions.Action mainAction = null;
        if ("link".equals(mainButtonType)) {
            mainAction = SystemMessageActions.withLink(mainButtonUrl, mainContent);
        } else if ("snooze".equals(mainButtonType)) {
            // The snooze value is multiplied by 1000, so 300 becomes 300000.
            mainAction = SystemMessageActions.withSnooze(mainButtonSnooze * 1000, mainContent);
        } else if ("doze".equals(mainButtonType)) {
            mainAction = SystemMessageActions.withDoze(mainContent);
            showDozeNotification = true;
        } else if ("linger_link".equals(mainButtonType)) {
            mainAction = SystemMessageActions.withLingerLink(mainButtonUrl, mainContent);
        }

        SystemMessageActions.Action secondaryContent = SystemMessageActions.createSecondaryButton(key, subtypeInt, subject, text, secondaryButtonType,secondaryButtonText, persistent, owner, messageId);
        SystemMessageActions.Action secondaryAction = null;
        if ("link".equals(secondaryButtonType)) {
            secondaryAction = SystemMessageActions.withLink(secondaryButtonUrl, secondaryContent);
        } else if ("snooze".equals(secondaryButtonType)) {
            secondaryAction = SystemMessageActions.withSnooze(secondaryButtonSnooze * 1000, secondaryContent);
        } else if ("doze".equals(secondaryButtonType)) {
            secondaryAction = SystemMessageActions.withDoze(secondaryContent);
            showDozeNotification = true;
        } else if ("linger_link".equals(secondaryButtonType)) {
            secondaryAction = SystemMessageActions.withLingerLink(secondaryButtonUrl, secondaryContent);
        }

        SystemMessageActions.Action thirdContent = SystemMessageActions.createThirdButton(key, subtypeInt, subject, text, thirdButtonType,thirdButtonText, persistent, owner, messageId);
        SystemMessageActions.Action thirdAction = null;
        if ("link".equals(thirdButtonType)) {
            thirdAction = SystemMessageActions.withLink(thirdButtonUrl, thirdContent);
        } else if ("snooze".equals(thirdButtonType)) {
            thirdAction = SystemMessageActions.withSnooze(thirdButtonSnooze * 1000, thirdContent);
        } else if ("doze".equals(thirdButtonType)) {
            thirdAction = SystemMessageActions.withDoze(thirdContent);
            showDozeNotification = true;
        } else if ("linger_link".equals(thirdButtonType)) {
            thirdAction = SystemMessageActions.withLingerLink(thirdButtonUrl, thirdContent);
        }

        // A positive timestamp from the bundle overrides the current time.
        long time = System.currentTimeMillis();
        if (timestamp > 0) {
            time = timestamp;
        }

        String dozeMessage = null;
        boolean notificationHandled = false;

        if (showDozeNotification) {
            // a doze button is only useful while doze is supported and enabled
            if (!AppHelper.supportsDoze() || Blue.getDozeState() != Blue.DozeState.DOZE_ENABLED) {
                notificationHandled = true;
            }
            // dozeMessage is set whenever a doze button exists, but it is read only when the
            // message is skipped.
            dozeMessage = "Doze state alredy disabled, no need to show doze system message";
        }

        // A skipped message is only logged. Otherwise any notification under the same key is
        // cancelled first, so resending a message replaces its notification.
        if (notificationHandled) {
            Analytics.logSystemMessageSkipped(key, subtypeInt, subject, text, mainButtonText, persistent, dozeMessage);
        } else {
            notifier.cancel(key);
            notifier.show(key, text, subject, mainButtonText,
                       secondaryButtonText, thirdButtonText, subtypeInt, persistent, content, mainAction, secondaryAction, thirdAction,
                       mainButtonColor,secondaryButtonColor,thirdButtonColor, ttl * 1000, time);

            // The map carries the raw bundle strings, with null values kept, plus snooze and color
            // as decimal strings. A color is logged as a signed int, so 0xFFFF0000 appears as
            // "-65536".
            Map<String, String> map = new HashMap<>();
            map.put("subtype", subtype);
            map.put("subject", subject);
            map.put("text", text);
            map.put("main_button_text", mainButtonText);
            map.put("main_button_url", mainButtonUrl);
            map.put("main_button_type", mainButtonType);
            map.put("main_button_snooze", Long.toString(mainButtonSnooze));
            map.put("main_button_color", Integer.toString(mainButtonColor));
            map.put("secondary_button_text", secondaryButtonText);
            map.put("secondary_button_url", secondaryButtonUrl);
            map.put("secondary_button_type", secondaryButtonType);
            map.put("secondary_button_snooze", Long.toString(secondaryButtonSnooze));
            map.put("secondary_button_color", Integer.toString(secondaryButtonColor));

            map.put("third_button_text", thirdButtonText);
            map.put("third_button_url", thirdButtonUrl);
            map.put("third_button_type", thirdButtonType);
            map.put("third_button_snooze", Long.toString(thirdButtonSnooze));
            map.put("third_button_color", Integer.toString(thirdButtonColor));

            map.put("account", account);
            map.put("persistent", Boolean.toString(persistent));
            map.put("msg_class", messageClass);
            Analytics.logSystemMessageShown(numericId, map);
        }
    }
}
