/*
 * A horizontal progress bar that draws two parts stacked end to end: the primary progress, then
 * the secondary amount laid after it. It keeps its own copies of the maximum and the primary
 * value, so setProgress must run before setSecondaryProgress for the stacking to use the current
 * primary value.
 */
package github.nisrulz.stackedhorizontalprogressbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class StackedHorizontalProgressBar extends ProgressBar {
    private Paint paint;
    int primary_progress;
    int max_value;

    public StackedHorizontalProgressBar(Context context) {
        super(context);
        this.paint = new Paint();
        this.paint.setColor(Color.BLACK);
        this.primary_progress = 0;
        this.max_value = 100;
    }

    public StackedHorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint = new Paint();
        this.paint.setColor(Color.BLACK);
        this.primary_progress = 0;
        // The maximum the layout gave through setMax, 100 when it gave none.
        this.max_value = getMax();
    }

    @Override
    public synchronized void setMax(int max) {
        this.max_value = max;
        super.setMax(max);
    }

    @Override
    public synchronized void setProgress(int progress) {
        // Progress above the maximum is clamped to it. Below-zero values pass through unchanged.
        if (progress > this.max_value) {
            progress = this.max_value;
        }
        this.primary_progress = progress;
        super.setProgress(progress);
    }

    @Override
    public synchronized void setSecondaryProgress(int secondaryProgress) {
        // The secondary part is stacked on top of the primary one and may not exceed the max
        if (this.primary_progress + secondaryProgress > this.max_value) {
            // Example: max 100, primary 60, secondary 50 gives 110, so secondary becomes 40 and
            // the bar receives 100.
            secondaryProgress = this.max_value - this.primary_progress;
        }
        super.setSecondaryProgress(this.primary_progress + secondaryProgress);
    }
}
