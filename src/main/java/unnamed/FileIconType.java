/*
 * Maps each file kind to the drawable of its attachment icon; MESSAGE and OTHER share the generic
 * attachment drawable.
 */
package unnamed;

import com.belroria.blue.R;

/**
 * The kinds of file an attachment row tells by its icon.
 */
public enum FileIconType {
    IMAGE(R.drawable.item_attachment_image), AUDIO(R.drawable.item_attachment_audio), VIDEO(R.drawable.item_attachment_video),
    PDF(R.drawable.item_attachment_pdf), DOC(R.drawable.item_attachment_document), EXCEL(R.drawable.item_attachment_excel),
    PPT(R.drawable.item_attachment_ppt), CALENDAR(R.drawable.item_attachment_calendar), MESSAGE(R.drawable.item_attachment),
    OTHER(R.drawable.item_attachment);

    /**
     * Drawable resource id that attachment rows show.
     */
    public final int icon;

    FileIconType(int icon) {
        this.icon = icon;
    }
}
