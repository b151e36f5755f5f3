/*
 * An AppCompatSpinner whose only change is to make onDetachedFromWindow public. CCSpinnerBox's row
 * click listener calls it to close the open drop-down before changing the selection. Each
 * constructor passes its arguments unchanged to the matching AppCompatSpinner constructor.
 */
package timber.volume.calculator.timbervolumecalculator.CustomSpinner;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

public class CCSpinner extends AppCompatSpinner {
    public CCSpinner(Context context) {
        super(context);
    }

    public CCSpinner(Context context, int mode) {
        super(context, mode);
    }

    public CCSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CCSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CCSpinner(Context context, AttributeSet attrs, int defStyle, int mode) {
        super(context, attrs, defStyle, mode);
    }

    @Override
    public void onDetachedFromWindow() {//do not remove. made public so the drop-down can be closed from outside
        super.onDetachedFromWindow();
    }
}
