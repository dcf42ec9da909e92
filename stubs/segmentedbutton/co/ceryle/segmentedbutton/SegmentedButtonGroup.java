// Stand-in for SegmentedButton (co.ceryle.segmentedbutton.SegmentedButtonGroup), which no registry
// here serves. A row of buttons of which one is selected: clicking a button selects it and tells
// the listener its position.
package co.ceryle.segmentedbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SegmentedButtonGroup extends LinearLayout {

    public interface OnClickedButtonListener {
        void onClickedButton(int position);
    }

    private OnClickedButtonListener onClickedButtonListener;
    private int position;

    public SegmentedButtonGroup(Context context) {
        this(context, null);
    }

    public SegmentedButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        child.setOnClickListener(this::onButtonClick);
        updateSelection();
    }

    private void onButtonClick(View button) {
        int clicked = indexOfChild(button);
        setPosition(clicked, true);
        if (onClickedButtonListener != null) {
            onClickedButtonListener.onClickedButton(clicked);
        }
    }

    public void setOnClickedButtonListener(OnClickedButtonListener onClickedButtonListener) {
        this.onClickedButtonListener = onClickedButtonListener;
    }

    /** Selects the button at position; animation is not drawn here. */
    public void setPosition(int position, boolean animate) {
        this.position = position;
        updateSelection();
    }

    public int getPosition() {
        return position;
    }

    private void updateSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }
}
