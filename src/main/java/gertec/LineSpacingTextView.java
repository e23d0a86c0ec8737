/*
 * A TextView that measures itself slightly shorter for four exact text sizes, pulling its lines
 * together by a matching negative line spacing.
 */
package gertec;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

@SuppressLint({"AppCompatCustomView"})
public class LineSpacingTextView extends TextView {
    public LineSpacingTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float textSize = getTextSize();
        // Tighten the lines for the common font sizes
        int spacing = 0;
        // Sizes are compared exactly in pixels, so a size such as 20.0 or 24.5 leaves spacing at 0
        // and the view unchanged.
        if (textSize == 16.0f) {
            spacing = 2;
        } else if (textSize == 24.0f) {
            spacing = 4;
        } else if (textSize == 32.0f) {
            spacing = 6;
        } else if (textSize == 48.0f) {
            spacing = 8;
        }
        setLineSpacing(-spacing, 1.0f);
        // For 24 px text, spacing 4 sets extra line spacing to -4 and cuts 4 px off the measured
        // height.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() - spacing);
    }
}
