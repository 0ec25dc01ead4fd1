package tv.vhx.util;

import android.text.Layout;
import android.text.StaticLayout;
import android.widget.TextView;

/**
 * Measures how tall text would be in a TextView without showing it there.
 */
public class TexViewHeightCalculator {

    /**
     * The height in pixels of text laid out with the view's paint, line spacing and padding in
     * widthPx (the view's horizontal padding included), with no line limit.
     */
    public static int getHeight(TextView textView, CharSequence text, int widthPx) {
        int textWidth = Math.max(0, widthPx - textView.getPaddingLeft() - textView.getPaddingRight());
        StaticLayout layout = new StaticLayout(text, textView.getPaint(), textWidth, Layout.Alignment.ALIGN_NORMAL,
                textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(), textView.getIncludeFontPadding());
        return layout.getHeight() + textView.getPaddingTop() + textView.getPaddingBottom();
    }
}
