/*
 * Lists the bookmarks saved for one book and lets the user open or delete them. The bookmarks live
 * as a string set in the private "VIREADER" preferences, under a key built from the intent's
 * "title" extra, and each string deserializes to a Bookmark. A tap returns the chosen bookmark to
 * the calling activity and finishes. A long press asks for confirmation, writes the set back
 * without that entry, and recreates the activity so the list is rebuilt from the stored set.
 */
package dk.norvovia.vireader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import dk.norvovia.util.Bookmark;
import dk.norvovia.util.ObjectSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class BookmarkFragment extends ListFragment {

	private String title;
	private View rootView;
	private int positionToDelete;
	private Set<String> values;
	private ArrayList<Bookmark> hiddenData;
	private ArrayList<String> viewItems;
	private ArrayList<String> storedItems;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    rootView = inflater.inflate(R.layout.fragment_bookmarks, container, false);
	    return rootView;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        title = getActivity().getIntent().getStringExtra("title");
		// The key is the title with "1" appended; if the extra is missing, string concatenation
		// makes the key "null1".
		title+="1";
        SharedPreferences privatePrefs = getActivity().getApplicationContext().getSharedPreferences("VIREADER", Context.MODE_PRIVATE);
  	    // Null when nothing has been saved under this key, in which case the loop is skipped and
  	    // the list is empty.
  	    values = privatePrefs.getStringSet(title, null);
  	  	hiddenData = new ArrayList<Bookmark>();
		viewItems = new ArrayList<String>();
		storedItems = new ArrayList<String>();
        
        if (values != null) {
	  		// hiddenData, viewItems and storedItems are filled in one pass over values, so a list
	  		// position indexes all three; a string that cannot be read is left out of each.
	  		for (String s : values) {
	  			try {
					Bookmark b = (Bookmark) ObjectSerializer.deserialize(s);
					hiddenData.add(b);
					// The list row shows the bookmark text on one line, with newlines turned into
					// spaces and "..." appended.
					viewItems.add(b.getBookmarkText().replace("\n", " ").concat("..."));
					storedItems.add(s);
				} catch (IOException e) {
					e.printStackTrace();
				}
	  		}
		}
  	    
  	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, viewItems);
	    setListAdapter(adapter);
	    
	    getListView().setOnItemLongClickListener(new OnItemLongClickListener() {
	        @Override
	        public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				// Kept in a field because the dialog's Yes callback runs later and needs the row
				// that was pressed.
				positionToDelete = position;
	        	deleteBookmark();
	            return true;
	        }
	    });
    }
    
    @Override
	public void onListItemClick(ListView l, View v, int position, long id) {
    	
		try {
			Intent res = new Intent();
			res.putExtra("source", 1);
			// The list position indexes hiddenData directly because of the parallel fill in
			// onActivityCreated; "source" 1 tells the caller which screen produced the result.
			res.putExtra("bm", ObjectSerializer.serialize(hiddenData.get(position)));
			getActivity().setResult(Activity.RESULT_OK, res);
			getActivity().finish();
		} catch (IOException e) {
			e.printStackTrace();
		}
				
    }
    
    public void deleteBookmark() {
    	new AlertDialog.Builder(getActivity())
        .setTitle("VI Reader")
        .setMessage("Are you sure you want to delete this bookmark?")
        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
        	
            public void onClick(DialogInterface dialog, int whichButton) {
      	  		// A new set is built because the set returned by getStringSet must not be modified
      	  		// in place.
      	  		Set<String> newSet = new HashSet<String>();
      	  		for (String toDel : values) {
      	  			// The listed entry is matched by its stored string, so entries left out of the
      	  			// list stay stored.
      	  			if (!toDel.equals(storedItems.get(positionToDelete))) {
      	  				newSet.add(toDel);
      	  			}
      	  		}
      	  		SharedPreferences privatePrefs = getActivity().getApplicationContext().getSharedPreferences("VIREADER", Context.MODE_PRIVATE);
      	  		SharedPreferences.Editor prefsEditor = privatePrefs.edit();
      	  		prefsEditor.putStringSet(title, newSet);
      	  		prefsEditor.commit();
      	  		// Recreating reruns onActivityCreated, which re-reads the preferences and rebuilds
      	  		// the three lists from the updated set.
      	  		getActivity().recreate();
            }
        })
        .setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	// do nothing
            }
        })
        .show();	
    }
	
}
