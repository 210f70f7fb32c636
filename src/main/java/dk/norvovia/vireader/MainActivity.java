package dk.norvovia.vireader;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import dk.norvovia.util.BookPathDTO;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.epub.EpubReader;

import org.apache.commons.io.FilenameUtils;

public class MainActivity extends ListActivity {
	//First we need to access the list view (lv).
	//WE also need a array list object to contain parts of each book in the list.
	private ListView lv;
	private List<BookPathDTO> books = new ArrayList<BookPathDTO>();
	private DbListViewAdapter adb = null;
	private List<File> files = new ArrayList<File>();
	private final static String ext = "epub";
	private Window window;
	private SharedPreferences prefs;
	private ProgressDialog pd;
	private FindBooksTask fbt;
	private final static EpubReader er = new EpubReader();
	private int bookCount = 0;
	private int totalFiles = 0;
	private int idToDelete = -1;

	private ContentResolver cResolver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//First we set the contentview (to locate the activity_main.xml)
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		try{
			PreferenceManager.setDefaultValues(this, R.xml.pref_general, false);
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			boolean isFirstRun = prefs.getBoolean("firstRun", true);
			if(isFirstRun){
				// The first run enables the bundled default.epub. It stays listed until the user
				// deletes it.
				prefs.edit().putBoolean("firstRun", false).commit();
				prefs.edit().putBoolean("isasset", true).commit();
			}
			try{
				
				if(prefs.getBoolean("isasset", true))
				{
					InputStream is = getAssets().open("default.epub");
					Book b = openInputStream(is);
					byte[] img = null;
					try{
						img = b.getCoverImage().getData();
					}catch(Exception e){}
					// The path "assets" is what the click handler passes to ReadActivity as the
					// book path for this row.
					books.add(new BookPathDTO("assets", b.getTitle(), b.getMetadata().getAuthors().get(0).getLastname() + " " + b.getMetadata().getAuthors().get(0).getFirstname(), img));
				}
			}catch(IOException e){
				e.printStackTrace();
			}
			
			//Show a progress bar while collecting books and adding them to the listview.
			pd = new ProgressDialog(this);
			pd.setMessage("Scanning for books. Please wait...");
			pd.show();
			// The placeholder at index 0 stands for the bundled book, which occupies row 0 of the
			// adapter. It is added before the scan starts adding to files on its own thread.
			if(prefs.getBoolean("isasset", true)) files.add(0, new File("demobook"));
			//Execute the task to find the books and add them to the list.
			fbt = new FindBooksTask();
			fbt.execute(Environment.getExternalStorageDirectory());
			//Initialize the adapter and set it to the listview
			adb = new DbListViewAdapter(this, R.layout.list_row, R.id.title, books);
			setListAdapter(adb);
			//Get the listview view reference to add an onitemclicklistener
			lv = (ListView) findViewById(android.R.id.list);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id){
					//When clicked we start a new activity and send along the book path and position.
					Intent i = new Intent(getApplicationContext(),ReadActivity.class);
					i.putExtra("bookposition", adb.getItem(position).path);
					i.putExtra("intpos", position);
					startActivity(i);
				}
			});
			lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id){
					longClick();
					// The dialog's buttons run only after this method returns, so the position is
					// always stored before the Yes handler reads it.
					idToDelete = position;
					return true;
				}
			});
			
			cResolver = this.getContentResolver();
            window = this.getWindow();
            setContrast();
			
		}catch(Exception e){
			e.printStackTrace();
		}
	
		
	}
	private Book openInputStream(InputStream result) {
		Book book = null;
		try(result){
			book=er.readEpub(result);
		}catch(Exception e){
			e.printStackTrace();
		}
		return book;
	}
	
	public List<File> getFiles(File f){
		//This method finds all the books on the device.
		//The method is called recursivly in order to find files on subfolders.
		List<File> foundfiles = new ArrayList<File>();
		try{
			File[] fileslist = f.listFiles();
			//Local variable to hold all files found in local directory
			
			if(fileslist.length == 0) return foundfiles;
			
			for (File localFile : fileslist) {
				//Looping through all results.
			    if (localFile.isFile()) {
			    	//If the found file on the SDcard is a file, we check the extension (epub)
			    	if(FilenameUtils.getExtension(localFile.getPath()).equalsIgnoreCase(ext)){
			    		foundfiles.add(localFile);
			    		// foundfiles only feeds the total count, while files is the activity-wide
			    		// list kept in step with the rows.
			    		files.add(localFile);
			    		try{
							OpenBookTask task = new OpenBookTask();
							// The serial executor opens books one at a time, in the order the scan
							// finds them, so only one EPUB is parsed at once.
							task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, localFile);
						}catch(Exception e){
							e.printStackTrace();
						}
			    	}
			    } else {
			    	//If not a file, we need to loop through the subfolder. This is done by recursively calling the same method again.
			    	foundfiles.addAll(getFiles(localFile));
			    }
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return foundfiles;
	}
	private void showToast(String message){
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		toast.show();
	}
	private Book openBook(File file) {
		Book book = null;
		try(InputStream result = new FileInputStream(file)){
			book=er.readEpub(result);
		}catch(Exception e){
			e.printStackTrace();
		}
		return book;
	}
	/**
	 * Opens one scanned EPUB off the UI thread and delivers its row data. The title, author and
	 * cover each fall back separately, so one missing field does not drop the book.
	 */
	public class OpenBookTask extends AsyncTask<File, Book, BookPathDTO>{
		
		@Override
		protected BookPathDTO doInBackground(File... params){
			System.gc();
			// This checks the scan task's cancellation, not its own, so cancelling the scan also
			// stops book opens that have not started yet.
			if(!fbt.isCancelled()){
				Book b = openBook(params[0]);
				byte[] img = null;
				try{
					img = b.getCoverImage().getData();
				}catch(Exception e){}
				String title = "Unknown title";
				String author = "Unknown author";
				try{
					title = b.getTitle();
				}catch(Exception e){}
				try{
					author = b.getMetadata().getAuthors().get(0).getLastname() + " " + b.getMetadata().getAuthors().get(0).getFirstname();
				}catch(Exception e){}
				// bookCount is only incremented in onPostExecute on the UI thread; here it is read
				// from the background thread.
				return new BookPathDTO(bookCount,params[0].getAbsolutePath(), title, author, img);

			}else{
				return null;
			}
			
		}
		@Override
		protected void onCancelled(){
			Log.i("VIREADER", "Open book on cancel");
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(BookPathDTO result)
		{
			// This counts every finished task, including cancelled ones that return null, so it
			// tracks finished opens rather than added rows; the last of the totalFiles opens closes
			// the dialog.
			bookCount++;
			if(bookCount == totalFiles){
				pd.dismiss();
				showToast("Scanning complete. All books added to list.");
			}
			if(result != null){
				adb.add(result);
				adb.notifyDataSetChanged();
			}
			System.gc();
			super.onPostExecute(result);
		}
	}
	public class FindBooksTask extends AsyncTask<File, Void, List<File>>{
		@Override
		protected List<File> doInBackground(File... params){
			if(!isCancelled()){
				return getFiles(params[0]);
			}else{
				return null;
			}
			
		}
		@Override
		protected void onPostExecute(List<File> result)
		{
			try{
				// totalFiles is the number of EPUBs found anywhere under the storage root. A null
				// result from a cancelled scan lands in the catch, which still closes the dialog.
				totalFiles = result.size();
				if(totalFiles == 0)
				{
					pd.dismiss();
					showToast("No books were found on your device.");
				}
			}catch(Exception e)
			{
				e.printStackTrace();
				pd.dismiss();
			}
			
			super.onPostExecute(result);
		}
	}
	
	private void longClick(){
		new AlertDialog.Builder(this)
        .setTitle("VI Reader")
        .setMessage("Are you sure you want to delete this book?")
        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// While the bundled book is shown it sits at position 0 and has no file on
            	// storage, so only the flag is cleared. Later starts then skip it.
            	if(idToDelete == 0 && prefs.getBoolean("isasset", true))
            	{
            		prefs.edit().putBoolean("isasset", false).commit();
            		// books is the same list the adapter was built on, so index 0 here is the
            		// adapter's first row.
            		adb.remove(books.get(0));
            	}else{
            		BookPathDTO deletebook = adb.getItem(idToDelete);
            		File file = new File(deletebook.path);
            		// The file is removed from storage before the row. If deletion fails the row
            		// and counters stay unchanged.
            		boolean deleted = file.delete();
                	if(deleted){
                		files.remove(idToDelete);
                		totalFiles--;
                		adb.remove(deletebook);
            			adb.notifyDataSetChanged();
                	}else{
                		showToast("Error deleting path: " + deletebook.path);
                	}
            	}
            }
        })
        .setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        })
        .show();
	}
	private static class ViewHolder
    {
		TextView title;
		TextView author;
		ImageView cover;
    }
	public class DbListViewAdapter extends ArrayAdapter<BookPathDTO>
	{
		
		List<BookPathDTO> books;
		public DbListViewAdapter(Context context, int resource, int textViewResourceId, List<BookPathDTO> objects) {
			super(context, resource, textViewResourceId, objects);
			books = objects;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			BookPathDTO currentBook = books.get(position);
			ViewHolder holder;
			LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    //Overriding the method of ArrayAdapter so we can inject our own layout
		    //An ArrayAdapter can hold more objects; we load one our object
			if (convertView == null) 
			{
				// A recycled row keeps its ViewHolder in the tag, so the findViewById lookups only
				// happen for newly inflated rows.
				convertView = mInflater.inflate(R.layout.list_row, null);
	
				holder = new ViewHolder();
			    holder.title = (TextView) convertView.findViewById(R.id.title);
			    holder.author = (TextView) convertView.findViewById(R.id.author);
			    holder.cover = (ImageView) convertView.findViewById(R.id.list_image);
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			try{
				holder.title.setText(currentBook.title);
				holder.author.setText(currentBook.author);
				// Books without a readable cover get the launcher icon instead.
				if(currentBook.image != null){
					holder.cover.setImageBitmap(BitmapFactory.decodeByteArray(currentBook.image, 0, currentBook.image.length));
				}
				else
				{
					holder.cover.setImageResource(R.drawable.ic_launcher);
				}
			}catch(Exception e){e.printStackTrace();}
			return convertView;
		}
	}
	private void setContrast()
    {
    	int brightness = prefs.getInt("contrast", 150);
    	// Manual mode is set so the stored brightness value takes effect. Writing system settings
    	// needs the WRITE_SETTINGS permission.
    	Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    	Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
    	WindowManager.LayoutParams layoutpars = window.getAttributes();
    	// Window brightness runs from 0 to 1, so the stored 0–255 value is scaled. For example,
    	// the default 150 gives 150/255 ≈ 0.59.
    	layoutpars.screenBrightness = brightness/(float)255;
    	window.setAttributes(layoutpars);
    }
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
		// Returning from the settings screen reapplies a contrast value the user may have changed.
		setContrast();
    }
	@Override
	protected void onResume() {
	    super.onResume();
	    setContrast();
	}
    
	@Override 
	public void onStop() {
	    super.onStop();
	}
	@Override
    public void onDestroy()  {
        super.onDestroy();
        // A scan still running stops, with the book opens it queued, and its dialog goes.
        fbt.cancel(true);
        pd.dismiss();
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch(item.getItemId()){
			
			case R.id.action_settings:
			{
				Intent i = new Intent(getApplicationContext(),SettingsActivity.class);
				startActivityForResult(i, 1);
				break;
			}
			default:
			{
				result = super.onOptionsItemSelected(item);
				break;
			}
		}
		return result;
	}
}
