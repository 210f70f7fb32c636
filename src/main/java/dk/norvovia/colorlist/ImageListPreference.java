/*
 * A list preference whose dialog shows each entry beside a drawable looked up by name when the
 * preference is built, with the entry whose value is stored under the key marked. The constructor
 * fills the seven-slot id array and registers the object as its own click listener.
 * onPrepareDialogBuilder hands the entries, ids and selected index to an ImageArrayAdapter.
 * Clicking the preference first writes a marker to the default shared preferences and then lets
 * the dialog open.
 */
package dk.norvovia.colorlist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import dk.norvovia.vireader.R;

/**
 * Sets up list for styles
 */

public class ImageListPreference extends ListPreference implements
        Preference.OnPreferenceClickListener {

    /**
     * Slot i holds the drawable id for entry i; getIdentifier gives 0 for a name with no matching
     * drawable.
     */
    private  int[] resourceIds = new int[7];
    private Context context;

    /**
     * Sets the style ids using string names from
     * xml drawable resources.
     * @param context
     * @param attrs
     */

    public ImageListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        resourceIds[0] = context.getResources().getIdentifier("whiteblacknew", "drawable",
                context.getPackageName());
        resourceIds[1] = context.getResources().getIdentifier("blackwhitenew", "drawable",
                context.getPackageName());
        resourceIds[2] = context.getResources().getIdentifier("greenvioletnew", "drawable",
                context.getPackageName());
        resourceIds[3] = context.getResources().getIdentifier("orangebluenew", "drawable",
                context.getPackageName());
        resourceIds[4] = context.getResources().getIdentifier("orangeturkishnew", "drawable",
                context.getPackageName());
        resourceIds[5] = context.getResources().getIdentifier("bluewhitenew", "drawable",
                context.getPackageName());
        resourceIds[6] = context.getResources().getIdentifier("yellowvioletnew", "drawable",
                context.getPackageName());
        this.context = context;
        setOnPreferenceClickListener(this);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // With nothing stored the lookup uses "1"; findIndexOfValue gives -1 when no entry value
        // matches, and that -1 is passed on to the adapter.
        int index = findIndexOfValue(getSharedPreferences().getString(getKey(),
                "1"));
        ListAdapter listAdapter = new ImageArrayAdapter(getContext(), R.layout.listitem,
                this.getEntries(), resourceIds, index);
        builder.setAdapter(listAdapter, this);
        super.onPrepareDialogBuilder(builder);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = settings.edit();
        e.putString("lastEdit", "imageList");
        // commit writes synchronously, so the marker is stored before the dialog opens.
        e.commit();

        // Returning false leaves the click unconsumed, so the preference still goes on to open its
        // dialog.
        return false;
    }
}
