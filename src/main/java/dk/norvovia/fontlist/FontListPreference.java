/*
 * A list preference that lists every file in the assets "fonts" folder in its own typeface and
 * stores the chosen font as a serialized Font string under the key. Each time the dialog opens,
 * onPrepareDialogBuilder rebuilds the font list and reads the stored font to mark it. onClick
 * serializes the picked font, commits it and dismisses the dialog. onDialogClosed then reads that
 * string back and passes it to setValue, which persists it and notifies the change. onBindView
 * keeps the row view so setPreviewFont can show the stored font's name, drawn in that font, in the
 * widget frame.
 */
package dk.norvovia.fontlist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.norvovia.util.ObjectSerializer;

import java.io.IOException;
import java.util.ArrayList;

public class FontListPreference extends ListPreference implements DialogInterface.OnClickListener {
    private AssetManager mgr;
    private String[] assetfonts = null;
    private View mView;

    /**
     * Rebuilt on each dialog open; a font's position matches the asset listing order, which
     * onClick relies on to map the clicked position to a Font.
     */
    private ArrayList<Font> fonts;

    /**
     * Sets up the common path to the font assets
     * and calls methods to configure the lists'
     * attributes.
     *
     * @param context
     * @param attrs
     */

    public FontListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mgr = context.getAssets();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

        assetfonts = null;
        // Get paths of all possible font assets.
        fonts = new ArrayList<>();
        try {
            // list returns names relative to "fonts", so the loop adds the "fonts/" prefix again
            // to build each path.
            assetfonts = mgr.list("fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Prepare the fonts to be listed in dialog.
        for(int i = 0; i < assetfonts.length; i++) {
            String f = assetfonts[i];
            // The last four characters are dropped as the extension: "Tiresias.ttf" gives name
            // "Tiresias", path "fonts/Tiresias.ttf" and id i, its position in the listing.
            Font fnt = new Font(f.substring(0, f.length() - 4), "fonts/" + f, i);
            fonts.add(fnt);
        }

        // Kept only when deserialize throws.
        Font defFont = new Font("Tiresias", "fonts/Tiresias.ttf", 14);
        try {
            defFont = (Font)ObjectSerializer.deserialize(
                    getSharedPreferences().getString(getKey(), ""));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Need to use row layout exhibited in this file.
        // Do not use ListAdapter here!
        FontArrayAdapter faa = new FontArrayAdapter(getContext(),
                android.R.layout.select_dialog_singlechoice, fonts, defFont.getId());
        // The stored font's id serves both as the adapter's checked marker and as the dialog's
        // checked position, so it has to equal that font's position in the current asset listing.
        builder.setSingleChoiceItems(faa, defFont.getId(), this);

        // Removes default button bar below variable list,
        // which is still cluttering up the dialog.
        builder.setPositiveButton(null, null);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Kept for setPreviewFont, which needs the bound row to find its widget frame.
        mView = view;
        setPreviewFont();
    }

    /**
     * Provides a 'preview' of the currently selected
     * font to the menu with the default font list view.
     */

    private void setPreviewFont() {
        final float mDensity = getContext().getResources().getDisplayMetrics().density;
        final TextView tView = new TextView(getContext());
        final LinearLayout widgetFrameView = ((LinearLayout)mView.findViewById(android.R.id.widget_frame));
        if(widgetFrameView != null) {
            widgetFrameView.setVisibility(View.VISIBLE);
            widgetFrameView.setPadding(
                    widgetFrameView.getPaddingLeft(),
                    widgetFrameView.getPaddingTop(),
                    (int)(8 * mDensity),
                    widgetFrameView.getPaddingBottom()
            );
            // reset the widget frame
            final int count = widgetFrameView.getChildCount();
            if (count > 0) {
                // Clearing old children first keeps repeated binds from stacking preview views.
                widgetFrameView.removeViews(0, count);
            }
            widgetFrameView.addView(tView);
            widgetFrameView.setMinimumWidth(0);
            Font selectedFont = null;
            try {
                selectedFont = (Font)ObjectSerializer.deserialize(
                        getSharedPreferences().getString(getKey(), ""));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Falls back to the default font when deserializing yields null or throws.
            if(selectedFont == null){
                selectedFont = new Font("Tiresias", "fonts/Tiresias.ttf", 14);
            }

            tView.setText(selectedFont.getName() + "");
            Typeface type = Typeface.createFromAsset(getContext().getAssets(),
                    selectedFont.getPath());
            tView.setTypeface(type);
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        // onClick has already committed the new value, so this reads it back instead of using
        // positiveResult; closing without a pick re-applies the existing value.
        String fontValue = getSharedPreferences().getString(getKey(), "");
        if (callChangeListener(fontValue)) {
            setValue(fontValue);
        }
    }

    @Override
    public void setValue(String value) {
        // Stores the serialized string as given, with no lookup among the entry values;
        // notifyChanged leads to a rebind, which refreshes the preview.
        persistString(value);
        notifyChanged();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A which outside the font positions, such as a negative button code, is ignored.
        if (which >= 0 && which < fonts.size()) {
            Font selectedFont = fonts.get(which);
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            try {
                editor.putString(getKey(), ObjectSerializer.serialize(selectedFont));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // commit is synchronous, so onDialogClosed, which runs after the dismiss below, reads
            // the new value.
            editor.commit();
            dialog.dismiss();
        }
    }
}
