/*
 * Stand-in for KingJA's SwitchButton library view (lib.kingja.switchbutton.SwitchMultiButton),
 * which no package registry serves. A plain row of tabs: each child view the layout puts in it is
 * one tab (the library drew them from its own attributes, which aapt 1 cannot build with the ids
 * of src/main/java/lib/kingja/switchbutton/R.java, so this view reads no attributes).
 * Tapping another tab selects it and tells the listener its position and text.
 */
package lib.kingja.switchbutton;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SwitchMultiButton extends LinearLayout {
    // The library's default colours: orange selected tab, white others
    private static final int SELECTED_COLOR = 0xFFEB7B00;
    private static final int DISABLE_COLOR = Color.WHITE;

    public interface OnSwitchListener {
        void onSwitch(int position, String tabText);
    }

    private OnSwitchListener onSwitchListener;
    private int mSelectedTab = 0;

    public SwitchMultiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(v -> select(position));
        }
        paintTabs();
    }

    public void setOnSwitchListener(OnSwitchListener onSwitchListener) {
        this.onSwitchListener = onSwitchListener;
    }

    private void select(int position) {
        if (position == mSelectedTab) {
            return;
        }
        mSelectedTab = position;
        paintTabs();
        if (onSwitchListener != null) {
            View tab = getChildAt(position);
            String text = tab instanceof TextView ? ((TextView) tab).getText().toString() : "";
            onSwitchListener.onSwitch(position, text);
        }
    }

    private void paintTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            boolean selected = i == mSelectedTab;
            tab.setSelected(selected);
            tab.setBackgroundColor(selected ? SELECTED_COLOR : DISABLE_COLOR);
            if (tab instanceof TextView) {
                ((TextView) tab).setTextColor(selected ? DISABLE_COLOR : SELECTED_COLOR);
            }
        }
    }
}
