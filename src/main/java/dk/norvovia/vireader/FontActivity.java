/*
 * Lists the font files in the app's "fonts" asset folder and saves the one the user picks. Each
 * file becomes a Font whose id is its list index, and the row whose index equals the saved font's
 * id is shown as checked. A click serializes the chosen Font into the "font_no" preference and
 * into the result intent, then finishes.
 */
package dk.norvovia.vireader;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import dk.norvovia.fontlist.Font;
import dk.norvovia.fontlist.FontArrayAdapter;
import dk.norvovia.util.ObjectSerializer;

import java.io.IOException;
import java.util.ArrayList;

public class FontActivity extends ListActivity {
	
	private String[] assetfonts;
	private AssetManager mgr;
	private ArrayList<Font> fonts;
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_font);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		assetfonts = null;
		fonts = new ArrayList<Font>();
		mgr = getAssets();
		try {
		  assetfonts = mgr.list("fonts");
		} catch (IOException e) {
		  e.printStackTrace();
		}
		
		for (int i = 0; i < assetfonts.length; i++) {
			String f = assetfonts[i];
			// Drops the last four characters for the display name, so "Tiresias.ttf" becomes
			// "Tiresias"; the id i equals the row position used later in onFontItemClick.
			Font fnt = new Font(f.substring(0, f.length()-4), "fonts/"+f, i);
			fonts.add(fnt);
		}
		
		// This default is kept only if deserializing the saved "font_no" string throws
		// IOException.
		Font defFont = new Font("Tiresias", "fonts/Tiresias.ttf", 14);
		try {
			defFont = (Font) ObjectSerializer.deserialize(prefs.getString("font_no", ""));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The saved font's id selects the checked row, which works because ids are list indexes.
		FontArrayAdapter faa = new FontArrayAdapter(this, android.R.layout.select_dialog_singlechoice, fonts, defFont.getId());
		
		setListAdapter(faa);
		ListView lv = (ListView) findViewById(android.R.id.list);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onFontItemClick(parent, view, position, id);
			}
		});
	}
	
	public void onFontItemClick(AdapterView<?> parent, View view, int position, long id) { 
		try {
			Editor prefedit = prefs.edit();
			// The same serialized Font is stored here and sent back as the "font_no" extra, so the
			// caller and the next launch see the same choice.
			prefedit.putString("font_no", ObjectSerializer.serialize(fonts.get(position)));
			prefedit.commit();

			Intent i = new Intent();
			i.putExtra("font_no", ObjectSerializer.serialize(fonts.get(position)));
			if (getParent() == null) {
			    setResult(Activity.RESULT_OK, i);
			} else {
			    getParent().setResult(Activity.RESULT_OK, i);
			}
			finish();
		} catch (IOException e) {
			// If serialization fails, the activity finishes without setting a result.
			finish();
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.font, menu);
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

}
