/*
 * Builds an outgoing message whose sender is the account's address and display name, for the
 * controller to send later. The nested Message is a plain mutable holder. Recipients start as an
 * empty array and headers keep their insertion order. Sent date, subject and body stay null until
 * set.
 */
package unnamed;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Makes the new mails the app writes itself, such as reports.
 */
public class MessageFactory {

    /**
     * A new mail of the account: from the account unless set otherwise.
     */
    public static Message createMessage(Account account) throws TaskException {
        Message message = new Message();
        // Callers may still replace this sender with setFrom before the message is sent.
        message.setFrom(new Recipient(account.getEmail(), account.getName()));
        return message;
    }

    public static class Message {
        private Date sentDate;
        private Recipient from;
        /**
         * Starts as an empty array rather than null, so a message with no recipients set still
         * hands the draft a zero-length To list.
         */
        private Recipient[] to = new Recipient[0];
        private String subject;
        /**
         * Insertion-ordered, so headers reach the draft in the order added; adding a name twice
         * replaces its value but keeps its first place.
         */
        private final Map<String, String> headers = new LinkedHashMap<>();
        private Body body;

        public Date getSentDate() {
            return sentDate;
        }

        public void setSentDate(Date sentDate) {
            this.sentDate = sentDate;
        }

        public Recipient getFrom() {
            return from;
        }

        public void setFrom(Recipient from) {
            this.from = from;
        }

        public Recipient[] getTo() {
            return to;
        }

        public void setTo(Recipient[] to) {
            this.to = to;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public Map<String, String> getHeaders() {
            return headers;
        }

        public void addHeader(String name, String value) {
            headers.put(name, value);
        }

        public Body getBody() {
            return body;
        }

        public void setBody(Body body) {
            this.body = body;
        }
    }
}
