/*
 * Describes one piece of text to print together with its font size, alignment, typeface, emphasis,
 * wrapping, padding and scale. Both constructors first reset every field to its default and then
 * apply the given arguments. The class has only getters, so bold, italic and underline stay false,
 * typeface stays null, padding stays 0, scale stays 1 and auto wrap stays on.
 */
package gertec;

import android.graphics.Typeface;

public class TextStyle {
    private Alignment alignment;
    private boolean autoWrap;
    private boolean bold;
    private int fontSize;
    private boolean italic;
    private int paddingLeft;
    private int paddingTop;
    private float scaleX;
    private float scaleY;
    private String text;
    private Typeface typeface;
    private boolean underline;

    public TextStyle(String text) {
        this.text = null;
        // With this constructor the font size is 24 and alignment LEFT.
        this.fontSize = 24;
        this.bold = false;
        this.italic = false;
        this.typeface = null;
        this.alignment = Alignment.LEFT;
        this.underline = false;
        this.autoWrap = true;
        this.paddingLeft = 0;
        this.paddingTop = 0;
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.text = text;
    }

    /**
     * Same defaults as the single-argument constructor, after which text, size and alignment are
     * replaced; a null alignment is stored as given.
     */
    public TextStyle(String text, int fontSize, Alignment alignment) {
        this.text = null;
        this.fontSize = 24;
        this.bold = false;
        this.italic = false;
        this.typeface = null;
        this.alignment = Alignment.LEFT;
        this.underline = false;
        this.autoWrap = true;
        this.paddingLeft = 0;
        this.paddingTop = 0;
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.text = text;
        this.fontSize = fontSize;
        this.alignment = alignment;
    }

    public Alignment getAlignment() {
        return this.alignment;
    }

    public int getFontSize() {
        return this.fontSize;
    }

    public Typeface getTypeface() {
        return this.typeface;
    }

    public int getPaddingTop() {
        return this.paddingTop;
    }

    public int getPaddingLeft() {
        return this.paddingLeft;
    }

    public float getScaleX() {
        return this.scaleX;
    }

    public float getScaleY() {
        return this.scaleY;
    }

    public String getText() {
        return this.text;
    }

    public boolean isBold() {
        return this.bold;
    }

    public boolean isItalic() {
        return this.italic;
    }

    public boolean isUnderline() {
        return this.underline;
    }

    public boolean isAutoWrap() {
        return this.autoWrap;
    }
}
