/*
 * Builds the HTML for the calendar card. It starts hidden, and rows and divs with fixed ids are
 * filled in later by the page's script. Every label is HTML-encoded before insertion. All five
 * action buttons call the same jsInterface.onStatusBtnClick with no argument.
 */
package unnamed;

import android.text.TextUtils;

/**
 * The calendar card shown above an invitation's message, hidden until its script fills it from the
 * parsed invitation; its buttons report to the page's jsInterface.
 */
public class IcsTemplate {

    /**
     * Already-translated texts for the card's headings and buttons.
     */
    public static class Labels {
        public final String guests, description, accept, reject, tentative, addToCalendar, acceptAddToCalendar, allDayEvent;

        public Labels(String guests, String description, String accept, String reject, String tentative,
                      String addToCalendar, String acceptAddToCalendar, String allDayEvent) {
            this.guests = guests;
            this.description = description;
            this.accept = accept;
            this.reject = reject;
            this.tentative = tentative;
            this.addToCalendar = addToCalendar;
            this.acceptAddToCalendar = acceptAddToCalendar;
            this.allDayEvent = allDayEvent;
        }
    }

    public static String build(Labels labels) {
        // The hidden attribute keeps the card out of view until the script shows it. The all-day
        // row starts with display:none while the timed row is visible. Ids such as when_text,
        // repeat, where, attendees and description are where the script writes its values.
        // HeadScripts' #ics_container styles apply to this table and these buttons.
        StringBuilder html = new StringBuilder("<div id=\"ics_container\" hidden><table>")
                .append("<tr id=\"nonallday\"><td id=\"when_text\"></td></tr>")
                .append("<tr id=\"allday\" style=\"display:none\"><td>").append(TextUtils.htmlEncode(labels.allDayEvent)).append("</td></tr>")
                .append("<tr id=\"repeat_tr\"><td id=\"repeat\"></td></tr>")
                .append("<tr><td id=\"where\"></td></tr></table>")
                .append("<div>").append(TextUtils.htmlEncode(labels.guests)).append("</div><div id=\"attendees\"></div>")
                .append("<div>").append(TextUtils.htmlEncode(labels.description)).append("</div><div id=\"description\"></div>");
        // The buttons appear in this order: accept, reject, tentative, add to calendar, accept and
        // add.
        for (String action : new String[]{labels.accept, labels.reject, labels.tentative, labels.addToCalendar, labels.acceptAddToCalendar}) {
            html.append("<button onclick=\"window.jsInterface.onStatusBtnClick()\">").append(TextUtils.htmlEncode(action)).append("</button>");
        }
        // Closes the container opened at the start.
        return html.append("</div>").toString();
    }
}
