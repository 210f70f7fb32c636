/*
 * A dialog with a seek bar from 0 to 255 that starts at the old value and passes each seek bar
 * callback straight on to the listener given through setsListener. The dialog keeps no brightness
 * value of its own. The listener has to be set before the bar is touched, because each callback
 * calls it directly.
 */
package dk.norvovia.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import dk.norvovia.vireader.R;

public class BrightnessDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {

    private SeekBar mSeekBar;
    private SeekBar.OnSeekBarChangeListener sListener;

    public void setsListener(SeekBar.OnSeekBarChangeListener sListener) {
        this.sListener = sListener;
    }

    /**
     * Returns dialog to control brightness.
     * @param context
     * @param oldValue
     */

    public BrightnessDialog(Context context, int oldValue) {
        super(context, R.style.Theme_BrightDialog);
        initPreference(oldValue);
    }

    private void initPreference(int oldValue) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.activity_brightness, null);
        setContentView(layout);

        mSeekBar = (SeekBar) layout.findViewById(R.id.sb_brightbar);
        // The bar runs from 0 to 255, which gives 256 steps; an oldValue outside that range is
        // clamped by the bar.
        mSeekBar.setMax(255);
        mSeekBar.setProgress(oldValue);
        // The listener is registered after setProgress, so setting the starting value fires no
        // callback.
        mSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser lets the listener tell a touch apart from a change made in code.
        sListener.onProgressChanged(seekBar, progress, fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        sListener.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        sListener.onStopTrackingTouch(seekBar);
    }
}
