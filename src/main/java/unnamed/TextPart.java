package unnamed;

public class TextPart extends ContentPart {
    /**
     * Null until setText is called, so getText may return null.
     */
    public String text = null;

    /**
     * Returns the text of this part.
     *
     * @return The text of this part.
     */
    public String getText() {
        return text;
    }

    /**
     * Sets the text of this part.
     *
     * @param text
     *         The text of this part.
     */
    public void setText(String text) {
        this.text = text;
    }

}
