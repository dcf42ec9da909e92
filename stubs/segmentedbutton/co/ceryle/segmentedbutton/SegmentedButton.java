// Stand-in for SegmentedButton (co.ceryle.segmentedbutton.SegmentedButton), which no registry
// here serves. One segment of a SegmentedButtonGroup, showing its text.
package co.ceryle.segmentedbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class SegmentedButton extends TextView {
    public SegmentedButton(Context context) {
        this(context, null);
    }

    public SegmentedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
    }
}
