package tv.vhx.util;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * TextView that ends with an ellipsis when its max lines cut the text, and tells listeners after
 * each layout of new text, a new line limit or a new width whether the text was cut.
 */
public class EllipsizingTextView extends AppCompatTextView {

    public interface EllipsizeListener {
        void ellipsizeStateChanged(boolean ellipsized);
    }

    private final List<EllipsizeListener> ellipsizeListeners = new ArrayList<>();

    /**
     * Set when the text, the line limit or the width changes; the next layout or draw then
     * measures again and reports. Not initialised here, since TextView's constructor sets the
     * text before this class's fields are assigned.
     */
    private boolean stale;

    public EllipsizingTextView(Context context) {
        super(context);
        init();
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setEllipsize(TextUtils.TruncateAt.END);
        stale = true;
    }

    public void addEllipsizeListener(EllipsizeListener listener) {
        if (listener == null) {
            throw new NullPointerException();
        }
        ellipsizeListeners.add(listener);
    }

    public void removeEllipsizeListener(EllipsizeListener listener) {
        ellipsizeListeners.remove(listener);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        stale = true;
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        stale = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            stale = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        checkEllipsized();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        checkEllipsized();
        super.onDraw(canvas);
    }

    /**
     * Lays the full text out at the view's text width with no line limit; more lines than
     * getMaxLines() means the text is cut (a height limit in pixels, -1 there, never counts as
     * cut). Listeners are called on a copy of the list, since a
     * listener may remove itself.
     */
    private void checkEllipsized() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (!stale || width <= 0) {
            return;
        }
        stale = false;
        CharSequence text = getText();
        int maxLines = getMaxLines();
        StaticLayout layout = new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        boolean ellipsized = text.length() > 0 && maxLines >= 0 && layout.getLineCount() > maxLines;
        for (EllipsizeListener listener : new ArrayList<>(ellipsizeListeners)) {
            listener.ellipsizeStateChanged(ellipsized);
        }
    }
}
