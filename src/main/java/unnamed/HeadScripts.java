/*
 * Returns the style block for a message's head: body spacing, word wrapping and image scaling,
 * plus table width and button margins inside #ics_container when the calendar card is shown.
 */
package unnamed;

/**
 * What goes in the head of a shown message: its base style, and with the calendar card that card's.
 */
public class HeadScripts {

    public static String get(boolean withCalendarCard) {
        return "<style type=\"text/css\">body{margin:0;padding:8px;word-wrap:break-word;}img{max-width:100%;height:auto;}"
                + (withCalendarCard ? "#ics_container table{width:100%;}#ics_container button{margin:4px;}" : "")
                + "</style>";
    }
}
