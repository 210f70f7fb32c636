/*
 * A dialog holding a NumberPicker for line height, limited to the given min and max and starting
 * at the given value. Each change is stored in lh and forwarded to the listener set through
 * setOnLineHeightChangedListener, which has to be set before the first change because
 * onValueChange calls it directly. Accessibility output is reduced to one spoken description: the
 * hooks defined here do nothing, and dispatchPopulateAccessibilityEvent rewrites the description
 * with the current value. The picked value is carried across recreation by onSaveInstanceState and
 * onRestoreInstanceState.
 */
package dk.norvovia.lineheight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.NumberPicker;

import dk.norvovia.vireader.R;

public class LineHeightDialog extends Dialog implements NumberPicker.OnValueChangeListener{

    private NumberPicker lNumberPicker;
    private NumberPicker.OnValueChangeListener lListener;
    private int lh;
    public LineHeightDialog(Context context, int lineHeight, int min, int max) {
        super(context, R.style.Theme_NumberDialog);
        init(lineHeight, min, max);
    }

    private void init(int lineHeight, int min, int max) {

        setUp(lineHeight, min, max);
    }

    private void setUp(int lineHeight, int min, int max) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.activity_line_height, null);
        setContentView(layout);

        setTitle("Select Line Height");

        lNumberPicker = (NumberPicker) layout.findViewById(R.id.line_height_picker);
        // The range is set before the value, so the starting value is checked against the new
        // bounds and not the old ones.
        lNumberPicker.setMinValue(min);
        lNumberPicker.setMaxValue(max);
        lNumberPicker.setValue(lineHeight);
        lNumberPicker.setOnValueChangedListener(this);
        // Blocking descendant focus keeps the picker's inner text field from taking focus.
        lNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // Describes the starting value. lh follows each pick (onValueChange), so announcements
        // report the current one.
        lNumberPicker.setContentDescription("Change the value by scrolling up and down. " +
                "Current value is " + lineHeight);
        // lh starts at the initial value, so announcements are right even before the first change.
        lh = lineHeight;
        lNumberPicker.setAccessibilityDelegate(new View.AccessibilityDelegate() {
        });

    }
    public void setOnLineHeightChangedListener(NumberPicker.OnValueChangeListener listener){
        lListener = listener;
    }

    public interface OnValueChangeListener {
        void onValueChange(int lineHeight);
    }

    /**
     * Read from the picker itself, so after any change it equals lh.
     */
    public int getLineHeight(){
        return lNumberPicker.getValue();
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        // Stored under the same key onRestoreInstanceState reads.
        state.putInt("lineHeightValue", lNumberPicker.getValue());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Applied after super restores, so this value is the one the picker ends up showing.
        lNumberPicker.setValue(savedInstanceState.getInt("lineHeightValue"));
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // lh is updated before forwarding, so an announcement made while the listener runs already
        // reports the new value.
        lh = newVal;
        lListener.onValueChange(picker, oldVal, newVal);
    }

    // The following accessibility hooks are intentionally no-ops so that
    // only the content description below is announced.
    public void sendAccessibilityEvent(int eventType) {}

    public void sendAccessibilityEventUnchecked(AccessibilityEvent event) {}

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Replaces the event's description with the fixed hint and the current value.
        event.setContentDescription("Change the value by scrolling up and down. " +
                "Current value is " + lh);
        return super.dispatchPopulateAccessibilityEvent(event);
    }

    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {}

    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {}

    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {}

    public boolean onRequestSendAccessibilityEvent(View child, AccessibilityEvent event) {
        return false;
    }
}
