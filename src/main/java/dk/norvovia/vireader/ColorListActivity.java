/*
 * Shows seven colour schemes as image rows and saves the one the user picks. The adapter receives
 * the drawables, the labels from R.array.imageValues and the row to mark, which it takes from the
 * 1-based "imageList" preference. A click shifts the 0-based row to 1-based, and onColorItemClick
 * maps that number to a background and font colour. It then stores both colours and the number,
 * returns the colours to the caller and finishes.
 */
package dk.norvovia.vireader;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListAdapter;
import android.widget.ListView;

import dk.norvovia.colorlist.ImageArrayAdapter;

public class ColorListActivity extends ListActivity {
	
	private SharedPreferences prefs;
	/**
	 * Index i holds the drawable for list row i, which onColorItemClick handles as case i+1.
	 */
	private int[] resourceIds = new int[7];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_color_list);
		resourceIds[0] = getResources().getIdentifier("whiteblacknew", "drawable", getPackageName());
		resourceIds[1] = getResources().getIdentifier("blackwhitenew", "drawable", getPackageName());
		resourceIds[2] = getResources().getIdentifier("greenvioletnew", "drawable", getPackageName());
		resourceIds[3] = getResources().getIdentifier("orangebluenew", "drawable", getPackageName());
		resourceIds[4] = getResources().getIdentifier("orangeturkishnew", "drawable", getPackageName());
		resourceIds[5] = getResources().getIdentifier("bluewhitenew", "drawable", getPackageName());
		resourceIds[6] = getResources().getIdentifier("yellowvioletnew", "drawable", getPackageName());
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String[] imageValues = getResources().getStringArray(R.array.imageValues);
		// "imageList" is stored 1-based, so the default "1" becomes row 0, the first scheme.
		ListAdapter listAdapter = new ImageArrayAdapter(this, R.layout.listitem, imageValues, resourceIds, Integer.parseInt(prefs.getString("imageList", "1"))-1);
		setListAdapter(listAdapter);
		ListView lv = (ListView) findViewById(android.R.id.list);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Adds 1 so rows 0..6 reach the switch as cases 1..7.
				onColorItemClick(parent, view, position+1, id);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.color_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public void onColorItemClick(AdapterView<?> parent, View view, int position, long id) {
		int fontC; int backC;
		switch(position) {
			// For example, the second row (position 1) arrives as 2 and gives a black background
			// with white text.
			case 1: backC = Color.WHITE; fontC = Color.BLACK; break;
			case 2: backC = Color.BLACK; fontC = Color.WHITE; break;
			case 3: backC = Color.parseColor("#d2f27d"); fontC = Color.parseColor("#43143f"); break;
			case 4: backC = Color.parseColor("#fdd6a5"); fontC = Color.parseColor("#033859"); break;
			case 5: backC = Color.parseColor("#fec3af"); fontC = Color.parseColor("#012d29"); break;
			case 6: backC = Color.parseColor("#003366"); fontC = Color.WHITE; break;
			case 7: backC = Color.parseColor("#e9fe71"); fontC = Color.parseColor("#7301a2"); break;
			// Any other number falls back to the same colours as case 1, but that number is still
			// saved as "imageList".
			default: backC = Color.WHITE; fontC = Color.BLACK; 
		}
		Editor prefedit = prefs.edit();
		prefedit.putInt("font_color", fontC);
		prefedit.putInt("back_color", backC);
		// Saved as a string because onCreate reads it back with getString and parseInt.
		prefedit.putString("imageList", position+"");
		prefedit.commit();

		Intent i = new Intent();
		i.putExtra("fontC", fontC);
		i.putExtra("backC", backC);
		// When this activity is embedded in a parent, the result is set on the parent so that the
		// caller receives it.
		if (getParent() == null) {
		    setResult(Activity.RESULT_OK, i);
		} else {
		    getParent().setResult(Activity.RESULT_OK, i);
		}
		finish();
	}

}
