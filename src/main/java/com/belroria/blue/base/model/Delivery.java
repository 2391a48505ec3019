/*
 * Holds delivery and read state for one item, with per-recipient DeliveryItem lists. merge folds
 * another Delivery into this one, uniting both lists by email, OR-ing the flags and keeping the
 * higher status. getCommentDeliveryStatus turns the seen list and a set of senders into one of the
 * STATUS_ constants.
 */
package com.belroria.blue.base.model;

import java.util.HashMap;
import java.util.Map;

import unnamed.Sender;

public class Delivery {

    public static final int STATUS_NONE = 0;
    public static final int STATUS_V = 1;
    /**
     * Blue is 128 and gray is 64, both above V (1) and NONE (0), so the Math.max in merge keeps
     * blue over gray over V.
     */
    public static final int STATUS_VV_BLUE = 0b10000000;
    public static final int STATUS_VV_GRAY = 0b01000000;

    public String id;

    public boolean seenByEveryone;

    public boolean seenByMe;

    public boolean seenSentByMe;

    public boolean deliveredToEveryone;

    public DeliveryItem[] seen;

    public DeliveryItem[] delivered;

    public int status;

    public long lastUpdatedAt;

    public int participantAmount;

    /**
     * Returns NONE unless sentTo is the receiver. Then it returns V when the seen list is null or empty. Otherwise it counts senders whose address
     * domain equals the receiver's domain. The result is blue only when that count equals
     * seen.length, and gray otherwise. Senders whose address has no "@" are skipped, but the
     * receiver must contain "@".
     */
    public int getCommentDeliveryStatus(Sender[] allComments, String receiver, String sentTo) {
        // This local shadows the status field, which is neither read nor changed here.
        int status = STATUS_NONE;
        if (sentTo.equals(receiver)) {
            if (seen == null || seen.length == 0) {
                status = STATUS_V;
            } else {
                String domain = receiver.split("@")[1];
                int delivered = 0;
                for (Sender comment : allComments) {
                    try {
                        // A null entry or null address throws inside the try and is skipped as
                        // well.
                        if (comment.getAddress().split("@")[1].equals(domain)) delivered++;
                    } catch (Exception e) {
                        //skip failed
                    }
                }
                if (delivered == seen.length) {
                    status = STATUS_VV_BLUE;
                } else {
                    status = STATUS_VV_GRAY;
                }
            }
        }
        return status;
    }

    public DeliveryItem[] getDelivered() {
        return delivered;
    }

    public String getId() {
        return id;
    }

    public long getLastUpdatedAt() {
        return lastUpdatedAt;
    }

    public int getParticipantAmount() {
        return participantAmount;
    }

    public DeliveryItem[] getSeen() {
        return seen;
    }

    public int getStatus() {
        return status;
    }

    public boolean isDeliveredToEveryone() {
        return deliveredToEveryone;
    }

    public boolean isSeenByEveryone() {
        return seenByEveryone;
    }

    public boolean isSeenByMe() {
        return seenByMe;
    }

    /**
     * Other's items go into the map first and this object's second, so on a shared email this
     * object's item wins. Example: this delivered [a ts 5] and other [a ts 9, b ts 3] give a ts 5
     * and b ts 3. Items with a null email all share one key, so only the last one is kept.
     */
    public void merge(Delivery other) {
        Map<String, DeliveryItem> deliverySet = new HashMap<>();
        if (other.delivered != null) {
            for (DeliveryItem deliveryItem : other.delivered) {
                deliverySet.put(deliveryItem.email, deliveryItem);
            }
        }
        if (delivered != null) {
            for (DeliveryItem deliveryItem : delivered) {
                deliverySet.put(deliveryItem.email, deliveryItem);
            }
        }
        // Order follows HashMap iteration, not input order; when both lists are null the result is
        // an empty array, not null.
        delivered = deliverySet.values().toArray(new DeliveryItem[0]);
        // Cleared so the seen pass starts empty and no delivered item ends up in seen.
        deliverySet.clear();
        if (other.seen != null) {
            for (DeliveryItem deliveryItem : other.seen) {
                deliverySet.put(deliveryItem.email, deliveryItem);
            }
        }
        if (seen != null) {
            for (DeliveryItem deliveryItem : seen) {
                deliverySet.put(deliveryItem.email, deliveryItem);
            }
        }
        seen = deliverySet.values().toArray(new DeliveryItem[0]);
        // A true flag on either side sticks; id, lastUpdatedAt and participantAmount keep this
        // object's values.
        seenByEveryone = seenByEveryone || other.seenByEveryone;
        seenByMe = seenByMe || other.seenByMe;
        seenSentByMe = seenSentByMe || other.seenSentByMe;
        deliveredToEveryone = deliveredToEveryone || other.deliveredToEveryone;
        status = Math.max(status, other.status);

    }

    public void setDelivered(DeliveryItem[] delivered) {
        this.delivered = delivered;
    }

    public void setSeen(DeliveryItem[] seen) {
        this.seen = seen;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public static class DeliveryItem {

        public String email;

        public long ts;

        public String getEmail() {
            return email;
        }

        public long getTs() {
            return ts;
        }
    }
}
