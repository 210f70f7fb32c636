/*
 * Binds style names to rows that pair an image with a checkable label, so a list can mark the
 * current entry. The constructor keeps the row layout, one drawable per entry and the checked
 * index, and getView fills both views for each position.
 */
package dk.norvovia.colorlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import dk.norvovia.vireader.R;

/**
 * Each row shows a style's drawable and its name, checked at the given index.
 */
public class ImageArrayAdapter extends ArrayAdapter<CharSequence> {

    private int resource;
    /**
     * Drawable ids in the same order as the entries, so it needs at least as many ids as entries,
     * or getView throws for later positions.
     */
    private int[] resourceIds;
    /**
     * Position of the checked row; a value outside the entry range, such as -1, leaves every row
     * unchecked.
     */
    private int index;

    public ImageArrayAdapter(Context context, int resource, CharSequence[] entries,
                             int[] resourceIds, int index) {
        super(context, resource, entries);
        this.resource = resource;
        this.resourceIds = resourceIds;
        this.index = index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row already holds both views, so only a null convertView is inflated;
        // attachToRoot is false because the list adds the row itself.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        ((ImageView) row.findViewById(R.id.image)).setImageResource(resourceIds[position]);
        CheckedTextView check = (CheckedTextView) row.findViewById(R.id.check);
        check.setText(getItem(position));
        check.setChecked(position == index);
        return row;
    }
}
