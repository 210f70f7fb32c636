package dk.norvovia.fontlist;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;

/**
 * Each row shows a font's name drawn in that font. A row is checked when the font's id equals the
 * index given at construction.
 */
public class FontArrayAdapter extends BaseAdapter {

    private ArrayList<Font> fontList;
    private Context context;
    /**
     * Compared against Font ids, not list positions.
     */
    private int index;

    /**
     *  Returns an array adapter to populate the font list dialog.
     *
     * @param context - for services
     * @param textViewResourceId - The views to populate
     * @param fontList - The contents for the views
     * @param index - Selected item position
     */

    public FontArrayAdapter(Context context, int textViewResourceId,
                            ArrayList<Font> fontList, int index) {

        this.fontList = fontList;
        this.context = context;
        this.index = index;
    }
    @Override
    public int getCount() {
        return fontList.size();
    }

    @Override
    public Font getItem(int pos) {
        return fontList.get(pos);
    }

    @Override
    public long getItemId(int position) {

        // The id comes from the Font, so it equals the position only where ids were assigned that
        // way.
        return fontList.get(position).getId();
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is offered. Otherwise it inflates the platform
        // single-choice row, whose text view is android.R.id.text1.
        View view = convertView;
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(android.R.layout.select_dialog_singlechoice, parent,
                    false);
        }

        if (view != null) {
            CheckedTextView ctv = (CheckedTextView) view.findViewById(android.R.id.text1);
            // Create a Typeface from the font file.
            Typeface tf = Typeface.createFromAsset(context.getAssets(),
                    fontList.get(pos).getPath());
            // A typeface is created from the asset on every bind, recycled rows included.
            ctv.setTypeface(tf);
            ctv.setText(fontList.get(pos).getName());

            // Add selected item to dialog using view.
            if (index == (fontList.get(pos)).getId()) {
                ctv.setChecked(true);
            } else {
                ctv.setChecked(false);
            }
        }
        return view;
    }
}
