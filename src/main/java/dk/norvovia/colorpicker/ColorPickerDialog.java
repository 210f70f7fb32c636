/*
 * Builds an HSV-and-alpha colour picker at runtime. The constructor splits the initial colour into
 * hue, saturation, value and alpha, creates one SeekBar per channel in the picker view and paints
 * the old panel. Every bar change rebuilds the colour from all four bars and repaints the new
 * panel and hex text. A click on the new panel reports the colour to the listener, if one is set,
 * and closes the dialog. The visibility setters only hide views: a hidden alpha bar keeps its
 * progress and still feeds getColor.
 */
package dk.norvovia.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import dk.norvovia.vireader.R;

/**
 * Colour picker dialog: bars for hue, saturation, value and alpha. The old panel shows the
 * initial colour, the new panel the chosen one; pressing the new panel hands it to the listener.
 */
public class ColorPickerDialog extends Dialog implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /**
     * Bar maxima in bar order: hue in degrees, saturation and value in percent, alpha as a byte;
     * index i here always matches bars[i].
     */
    private static final int[] MAX = {360, 100, 100, 255};
    private SeekBar[] bars = new SeekBar[MAX.length];
    private View newColorPanel;
    private TextView hexVal;
    private OnColorChangedListener listener;

    public ColorPickerDialog(Context context, int initialColor, String title) {
        super(context, R.style.Theme_ColorDialog);
        setContentView(R.layout.activity_color);
        setTitle(title);
        float[] hsv = new float[3];
        Color.colorToHSV(initialColor, hsv);
        // Puts each channel on its bar's scale; opaque red 0xFFFF0000, for example, gives hue 0,
        // saturation 100, value 100 and alpha 255.
        int[] start = {Math.round(hsv[0]), Math.round(hsv[1] * 100), Math.round(hsv[2] * 100), Color.alpha(initialColor)};
        ViewGroup picker = (ViewGroup) findViewById(R.id.color_picker_view);
        for (int i = 0; i < bars.length; i++) {
            bars[i] = new SeekBar(context);
            bars[i].setMax(MAX[i]);
            bars[i].setProgress(start[i]);
            bars[i].setOnSeekBarChangeListener(this);
            picker.addView(bars[i]);
        }
        findViewById(R.id.old_color_panel).setBackgroundColor(initialColor);
        newColorPanel = findViewById(R.id.new_color_panel);
        newColorPanel.setOnClickListener(this);
        hexVal = (TextView) findViewById(R.id.hex_val);
        // The listener is attached only after setProgress, so no change callback has painted the
        // new panel yet; this call paints it with the starting colour.
        showColor();
    }

    public int getColor() {
        // Scales saturation and value back to 0..1; hue 0, saturation 100, value 100 and alpha 255
        // give 0xFFFF0000 again, while rounding can shift other colours slightly.
        return Color.HSVToColor(bars[3].getProgress(), new float[]{bars[0].getProgress(),
                bars[1].getProgress() / 100f, bars[2].getProgress() / 100f});
    }

    private void showColor() {
        int color = getColor();
        newColorPanel.setBackgroundColor(color);
        hexVal.setText(String.format("#%08X", color));
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setAlphaSliderVisible(boolean visible) {
        bars[3].setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setHexValueEnabled(boolean enable) {
        findViewById(R.id.text_hex_wrapper).setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        showColor();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onColorChanged(getColor());
        }
        dismiss();
    }
}
