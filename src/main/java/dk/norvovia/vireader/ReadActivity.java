/*
 * Displays an EPUB book in a WebViewReader and drives the page's scripts by building "javascript:"
 * URLs. onCreate opens the book, turns chapters into HTML through EpubBookManager, and loads them.
 * Every page load ends in onPageFinished, which reapplies size, font, colors, brightness and
 * measurements, then acts on one-shot flags to jump to a saved position. Page scripts call back
 * into TextProcessor to report percentages, change chapters and store bookmarks. Bookmarks are
 * serialized into a private preferences file under the book title plus a scope number. The menu,
 * dialogs and child activities change preferences and then re-apply them to the page.
 */
package dk.norvovia.vireader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Toast;

import dk.norvovia.colorpicker.ColorPickerDialog;
import dk.norvovia.fontlist.Font;
import dk.norvovia.lineheight.LineHeightDialog;
import dk.norvovia.util.Bookmark;
import dk.norvovia.util.BrightnessDialog;
import dk.norvovia.util.EpubBookManager;
import dk.norvovia.util.ObjectSerializer;
import dk.norvovia.util.TocHandler;
import dk.norvovia.util.VerticalOnSwipeTouchListener;
import dk.norvovia.util.WebViewReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.epub.EpubReader;

/**
 * Reader Activity - here you read your EPUB books :)
 * 
 */
public class ReadActivity extends android.app.Activity {
	/**
	 * TAG also names the private preferences file that holds bookmarks, keyed by book title
	 * followed by a scope number such as 1, 2, 3, 4 or 20.
	 */
	private static final String TAG = "VIREADER";
	/**
	 * Labels of the table of contents, rebuilt each time the contents screen opens and sent as the
	 * "toc" extra; tocIds at the same index holds that entry's href.
	 */
	private ArrayList<String> items;
	private SharedPreferences prefs;
	//The currently opened book.
	private Book book;
	//Web Viewer for the book
	private WebViewReader wb;
	//The content of the book
	private String content;
	//EpubBookManager used to process the Resources received from the book
	private EpubBookManager ebm;
	
	/**
	 * Status bar height in pixels; toggleFullScreen adds it to height and later removes it.
	 */
	private float barHeight;
	private ContentResolver cResolver;
	//Window used to apply the screen brightness.
	private Window window; 
	/**
	 * Index into book.getContents(); the load methods and the page callbacks move it, and every
	 * new bookmark records it.
	 */
	private int chapter = 0;//which chapter
	private int size;//number of chapters
	private static String baseUrl = "file:///android_asset/";//EPUB Base Url
	/**
	 * Position waiting for the next page load to finish; -1 means none, and onPageFinished puts it
	 * back to -1 after using it.
	 */
	private float percent = -1f;
	//Percentage and the original % used for the configuration changed method
	private float ocpercent = -1f;
	/**
	 * Written only by TextProcessor.currentPercent together with ocpercent; read after a
	 * reading-mode switch to reach the same place in the new layout.
	 */
	private float verticalPerc = -1f;
	/**
	 * Both are set by calculateDimensions on each page load and passed to the page scripts in
	 * density-independent units.
	 */
	private float height;//the height of the reading area
	private float width;//the width of the device
	
	private Menu menu;//current Menu instance
	
	private boolean isFullScreen = false;
	/**
	 * One-shot flags: each is set before a reload and cleared by onPageFinished once it has moved
	 * the page, so later loads do not repeat the jump.
	 */
	private boolean isFromPrevious = false;
	private boolean isBookmark = false;
	private boolean isFromMain = false;
	private boolean isConfigChanged = false;
	private boolean isVerticalScroll = false;
	private boolean isChangedScroll = false;
	/**
	 * Records that height was enlarged for full screen, so leaving full screen subtracts barHeight
	 * only once.
	 */
	private boolean wasFS = false;
	/**
	 * Shown at the end of onCreate and dismissed at the end of every onPageFinished.
	 */
	private ProgressDialog pd;
	private TextProcessor tp;
	private ArrayList<String> tocIds = null;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to decide
	 * what to re-apply.
	 */
	private static final int SETTINGS_REQ = 1;
	private static final int TOC_REQ = 2;
	private static final int BRIGHT_REQ = 3;
	private static final int COLOR_REQ = 4;
	private static final int FONT_REQ = 5;
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//Sets the content view, the actionbar to be able to go back to the previous activity - MainActivity
		//preferences and window for the backlight - brightness.
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_read);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		cResolver = getContentResolver();
		window = getWindow();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//Found before the book opens, so leaving a book that could not be opened still has a web view
		wb = (WebViewReader) findViewById(R.id.webView1);
		try{		
			//Depending what we want to open, we initialize here those variables
			//used later on when showing some text or links to another content.
			isVerticalScroll = prefs.getBoolean("isVerticalScroll", false);
			content = "";
			Intent intent = getIntent();
			// The bundled default.epub is used only when the "isasset" preference (true when
			// unset) holds and the intent's "intpos" is 0; otherwise the file path in
			// "bookposition" is read.
			if(prefs.getBoolean("isasset", true) && intent.getIntExtra("intpos",0) == 0){
				//If open default - load the default.epub
				book = openInputStream(this.getAssets().open("default.epub"));
			}else{
				//Open our chosen book.
				book = openBook(new File(intent.getStringExtra("bookposition")));
				
			}
			//If a book could not be opened or the metadata could not be accessed
			//we throw an Exception and end at the catch block
			if(book == null){
				// The thrown message becomes the text of the alert in the catch block, so the
				// activity shows an error instead of closing.
				throw new Exception("Book could not be opened. Error in book path.");
			}
			if(book.getMetadata() == null || book.getTitle().isEmpty()){
				throw new Exception("Book could not be opened. Error in metadata.");
			}
			// Makes the first onPageFinished return to the position saved under scope 2, which
			// onPause, onDestroy and the home button write.
			isFromMain = true;
			//Initialize the number of the chapter to be opened
			size = book.getContents().size();
			/**
			 * Initializing the TextProcessor - WebViewReader (JS allowed) and the EpubBookManager
			 **/
			wb.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			wb.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
			// Only a book read from a file gets setPath, with its folder and the book's resources;
			// the condition mirrors the open branch above, so the bundled asset never calls it.
			ebm = new EpubBookManager(new String[]{book.getMetadata().getLanguage(),book.getTitle()});
			if(!prefs.getBoolean("isasset", true) || intent.getIntExtra("intpos",0) != 0)
				ebm.setPath(new File(intent.getStringExtra("bookposition")).getParent(),book.getResources());
			// Chapter 0 is turned into HTML by ebm and kept in content, which the reading-mode
			// switch reloads later.
			content += (ebm.loadChapter(book.getContents().get(chapter).getData()));
			
			wb.getSettings().setJavaScriptEnabled(true);
			tp = new TextProcessor();
			
			// A right swipe passes 4 and a left swipe passes 2 to navigate; a double tap toggles
			// full screen; top and bottom swipes do nothing.
			VerticalOnSwipeTouchListener vost1 = new VerticalOnSwipeTouchListener(this.getBaseContext()){
				//Used to move from chapter to chapter horizontally
				//As you can see here, not all the methods from this class are used.
				public void onSwipeTop() {
				}

				public void onSwipeRight() {
					navigate(4);
				}

				public void onSwipeLeft() {
					navigate(2);
				}

				public void onSwipeBottom() {
				}
				
				public void onDoubleTap(){
					toggleFullScreen();
				}
				
				//Passes the touch to the gesture detector without consuming it,
				//so the web view still receives the event
				public boolean onTouch(View v, MotionEvent event) {
					this.getGestureDetector().onTouchEvent(event);
					
					return false;
				}
				
			};
			
			wb.setOnTouchListener(vost1);
			// The vertical scroll bar is shown only in vertical mode; horizontal mode moves by
			// pages instead.
			wb.setVerticalScrollBarEnabled(isVerticalScroll);
			wb.setHorizontalScrollBarEnabled(false);
			wb.getSettings().setLoadsImagesAutomatically(true);
			// Page scripts reach tp under the name INTERFACE and, through it, change chapter,
			// store bookmarks and report positions.
			wb.addJavascriptInterface(tp, "INTERFACE");
			
			pd = new ProgressDialog(this);
			

			// With a saved state the page is not loaded here; onRestoreInstanceState restores the
			// web view's own state instead.
			if(savedInstanceState == null)
				wb.loadDataWithBaseURL(baseUrl, content, "text/html", "UTF-8", null);
			//Custom web chrome client
			wb.setWebChromeClient(new WebChromeClient(){
			});
			
			wb.setPadding(0, 0, 0, 0);
			wb.setWebViewClient(new WebViewClient(){
				// Every load passes here, including chapter changes and reloads. Dimensions and
				// preferences are reapplied first, because the position jumps below depend on the
				// page layout.
				public void onPageFinished(WebView view, String loc){					
					//this is called to get the dimensions of the device
					//in order to properly adjust the text in pages - chapters
					calculateDimensions();
					//apply the chosen settings to the chapter
					applyPreferences();
					//apply the brightness to the chapter
					applyBrightness(prefs.getInt("contrast", 150));
					//since the chapter has loaded and the dimensions are set
					//we can move to the wanted position via JS functions
					
					if(!isVerticalScroll){
						// Several flags can be set at once; they are checked in this order and
						// each is cleared after use.
						if(isBookmark){
							// A bookmark from another chapter sets isBookmark and percent
							// together; -1 here means no position came with the flag.
							if(percent != -1f)
								wb.loadUrl("javascript:goToBookmark("+percent+",100)");
							isBookmark = false;
							percent = -1f;
						}
						if(isFromMain){
							goToBookmark(2,100);
							isFromMain = false;
						}
						if(isConfigChanged){
							wb.loadUrl("javascript:goToBookmark("+ocpercent+",100)");
							isConfigChanged = false;
						}
						// After switching into horizontal mode, the page width and height are sent
						// before the jump to verticalPerc.
						if(isChangedScroll){
							applyMeasurementValues();
							wb.loadUrl("javascript:goToBookmark("+verticalPerc+",100)");
							isChangedScroll = false;
						}
						if(isFromPrevious){
							wb.loadUrl("javascript:startFromEnd()");
							isFromPrevious = false;
						}
					}else{
						// Vertical mode hyphenates first, then handles the same flags with the
						// vertical scroll function, passing height.
						wb.loadUrl("javascript:hyphenate()");
						if(isChangedScroll){
							wb.loadUrl("javascript:goToVerticalScrollPercentage("+verticalPerc+","+height+")");
							isChangedScroll = false;
						}
						if(isBookmark){
							if(percent != -1f)
								wb.loadUrl("javascript:goToVerticalScrollPercentage("+percent+","+height+")");
							isBookmark = false;
							percent = -1f;
						}
						if(isFromMain){
							goToBookmark(2,100);
							isFromMain = false;
						}	
						if(isConfigChanged){
							wb.loadUrl("javascript:goToVerticalScrollPercentage("+ocpercent+","+height+")");
							isConfigChanged = false;
						}
						if(isFromPrevious){
							wb.loadUrl("javascript:startFromEndVertical()");
							isFromPrevious = false;
						}
					}

					pd.dismiss();
				}
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url){
					super.shouldOverrideUrlLoading(view, url);
					//The link is not followed, so no page loads and no progress is shown
					return true;
				}
			});
			pd.show();
			pd.setMessage("Loading " + book.getTitle() + "...");
		}catch(Exception e){
			//If any error occurred here we catch it and post it in a nice AlertInfo :)
			AlertDialog.Builder alertAdd = new AlertDialog.Builder(this);
			alertAdd.setTitle("VI Reader");
			alertAdd.setMessage(e.getMessage());
			alertAdd.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int sumthin) {
					//do nothing
				}
			});
		   alertAdd.show();
		}	
		
	}
	
	/**
	 * Converts the web view height and the screen width from pixels to density-independent units.
	 * Example: a 1600 px tall view at density 2 gives 800 − 8 = 792, and a 720 px wide screen
	 * gives 360.
	 */
	private void calculateDimensions(){
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(metrics);
		height = (wb.getHeight()/metrics.density) - 8f;
		width = metrics.widthPixels/metrics.density;
		barHeight = getStatusBarHeight();
	}
	
	public int getStatusBarHeight() {
      int result = 0;
      // Looks up the platform's status_bar_height dimension by name; if it is not found the result
      // stays 0 and full screen then leaves height unchanged.
      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
      if (resourceId > 0) {
          result = getResources().getDimensionPixelSize(resourceId);
      }
      return result;
	}
	
	private void toggleFullScreen(){
		// The window's FLAG_FULLSCREEN bit decides the direction. Entering hides the action bar
		// and adds barHeight to height; leaving subtracts it only if wasFS shows it was added.
		if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getActionBar().hide();
			isFullScreen = true;
			wasFS = isFullScreen;
			height+=barHeight;
		}else{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getActionBar().show();
			isFullScreen = false;
			if(wasFS){
				height-=barHeight;
				wasFS = isFullScreen;
			}
		}
		// In horizontal mode the position is saved under scope 4, the new height is sent, and the
		// page returns to the scope 4 position; the calls are queued in that order.
		if(!isVerticalScroll){
			wb.loadUrl("javascript:getBookmark(4)");
			applyMeasurementValues();
			goToBookmark(4,100);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);
	  // Horizontal pages depend on the screen size, so the chapter is reloaded; isConfigChanged
	  // below then sends onPageFinished back to ocpercent.
	  if(!isVerticalScroll)
		  load();
	  menu.clear();
	  int orientation = newConfig.orientation;
	  // Same menu choice as onCreateOptionsMenu: xlarge always readlarge; large readlarge in
	  // landscape, else readifroom; normal readifroom in landscape, else read; small or undefined
	  // read.
	  if((getResources().getConfiguration().screenLayout&
			    Configuration.SCREENLAYOUT_SIZE_MASK) ==
			      Configuration.SCREENLAYOUT_SIZE_XLARGE){
		  getMenuInflater().inflate(R.menu.readlarge, menu);
	  }else if((getResources().getConfiguration().screenLayout&
			    Configuration.SCREENLAYOUT_SIZE_MASK) ==
			      Configuration.SCREENLAYOUT_SIZE_LARGE){
		  if(orientation == Configuration.ORIENTATION_LANDSCAPE)
			  getMenuInflater().inflate(R.menu.readlarge, menu);
		  else
			  getMenuInflater().inflate(R.menu.readifroom, menu);
	  }else if((getResources().getConfiguration().screenLayout&
			    Configuration.SCREENLAYOUT_SIZE_MASK) ==
			      Configuration.SCREENLAYOUT_SIZE_NORMAL){
		  if(orientation == Configuration.ORIENTATION_LANDSCAPE)
			  getMenuInflater().inflate(R.menu.readifroom, menu);
		  else
			  getMenuInflater().inflate(R.menu.read, menu);
	  }else if((getResources().getConfiguration().screenLayout&
			    Configuration.SCREENLAYOUT_SIZE_MASK) ==
			      Configuration.SCREENLAYOUT_SIZE_SMALL){
		  getMenuInflater().inflate(R.menu.read, menu);
	  }else{//in case the screen size is undefined
		  getMenuInflater().inflate(R.menu.read, menu);
	  }
	  // Item 1 is the reading-mode toggle; its icon shows the mode a tap would switch to.
	  if(!isVerticalScroll){
		  menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.ic_action_vertical));
	  }else{
		  menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.ic_action_horizontal));
	  }
	  isConfigChanged = true;
	}

	
	//Opens the EPUB book and returns the new object as a Book
	private Book openBook(File f){
		// Returns null when the file cannot be opened or parsed; onCreate turns that null into its
		// "Error in book path" message. The stream closes on every path.
		Book book = null;
		try {
			EpubReader er = new EpubReader();
			try (InputStream result = new FileInputStream(f)) {
				book = er.readEpub(result);
			}
        } catch (Exception e) {
			e.printStackTrace();
		}
		return book;
	}
	
	//Opens the EPUB book as the book was given as an InputStream
	private Book openInputStream(InputStream result){
		// The caller's stream is closed by the try block whether reading succeeds or fails; on
		// failure null is returned.
		Book book = null;
		try (result) {
			EpubReader er = new EpubReader();
			book = er.readEpub(result);	
        } catch (Exception e) {
			e.printStackTrace();
		}
		return book;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    // Only the web view's own state is saved here; chapter and the other fields are not put in
	    // the bundle.
	    super.onSaveInstanceState(outState);
	    //save state of the WebViewReader onSaveInstant
	    wb.saveState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    //restore state of the WebViewReader onRestoreInstant
	    wb.restoreState(savedInstanceState);
	}
	//Go to the bookmark stored for the given scope
	public void goToBookmark(int scope,int delay){
		// Reads the single serialized bookmark stored for this scope; if none exists nothing
		// happens.
		SharedPreferences privatePrefs = getApplicationContext().getSharedPreferences(ReadActivity.TAG, Activity.MODE_PRIVATE);
		String bmString = privatePrefs.getString(book.getTitle() + scope, null);
		if(bmString != null){
			try {
				Bookmark bm = (Bookmark) ObjectSerializer.deserialize(bmString);
				// A bookmark in another chapter loads that chapter and leaves the position in
				// percent for onPageFinished; one in the current chapter jumps at once. delay is
				// passed only in horizontal mode.
				if(bm.getChapter() != chapter){
					load(bm.getChapter());
					isBookmark = true;
					percent = bm.getPercent();
				}else{
					if(!isVerticalScroll)
						wb.loadUrl("javascript:goToBookmark("+bm.getPercent()+","+delay+")");
					else
						wb.loadUrl("javascript:goToVerticalScrollPercentage("+bm.getPercent()+","+height+")");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same jump as above for a bookmark already in hand, with the delay fixed at 100; any
	 * exception is printed and the page is left as it is.
	 */
	public void goToBookmark(Bookmark bm){
			try {
				if(bm.getChapter() != chapter){
					load(bm.getChapter());
					isBookmark = true;
					percent = bm.getPercent();
				}else{
					if(!isVerticalScroll)
						wb.loadUrl("javascript:goToBookmark("+bm.getPercent()+",100)");
					else
						wb.loadUrl("javascript:goToVerticalScrollPercentage("+bm.getPercent()+","+height+")");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	//This method tells the javascript handler to move to the next page onSwipe
	private void navigate(int dir){
		// dir is passed unchanged to the horizontal or vertical navigation script, depending on
		// the reading mode.
		if(!isVerticalScroll)
			wb.loadUrl("javascript:navigate("+dir+")");
		else
			wb.loadUrl("javascript:navigateVertical("+dir+")");
			
	}
	
	private void applyMeasurementValues(){
		// Does nothing in vertical mode, so callers need not check the mode first.
		if(!isVerticalScroll)
			wb.loadUrl("javascript:changeReadingMode("+width+","+height+")");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saves the current position under scope 2, the same key that isFromMain restores on the
		// next open.
		if(!isVerticalScroll)
			wb.loadUrl("javascript:getBookmark(2)");
		else
			wb.loadUrl("javascript:getVerticalBookmark("+height+",2)");
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Saving scope 2 on every pause keeps the resume position current even if the activity
		// never reaches onDestroy.
		if(!isVerticalScroll)
			wb.loadUrl("javascript:getBookmark(2)");
		else
			wb.loadUrl("javascript:getVerticalBookmark("+height+",2)");
	}
	//Method used to apply custom preset colors to our html content displayed in webview
		//not the app
	private void applyCustomColors(){
		int fontColor,backgroundColor;
		// lastEdit is "imageList" unless a color picker changed a color, which sets it to
		// "custom".
		if(prefs.getString("lastEdit", "imageList").equalsIgnoreCase("imageList")){
			//get the latest stored preset if lastEdit was imageList (by default Black on white [1])
			int colorPreset = Integer.parseInt(prefs.getString("imageList", "1"));
			switch(colorPreset){
				default:
					backgroundColor = Color.WHITE;
					fontColor = Color.BLACK;
					break;
				case 1:
					backgroundColor = Color.WHITE;
					fontColor = Color.BLACK;
					break;
				case 2:
					backgroundColor = Color.BLACK;
					fontColor = Color.WHITE;
					break;
				case 3:
					backgroundColor = Color.parseColor("#d2f27d");
					fontColor = Color.parseColor("#43143f");
					break;
				case 4:
					backgroundColor = Color.parseColor("#fdd6a5");
					fontColor = Color.parseColor("#033859");
					break;
				case 5:
					backgroundColor = Color.parseColor("#fec3af");
					fontColor = Color.parseColor("#012d29");
					break;
				case 6:
					backgroundColor = Color.parseColor("#003366");
					fontColor = Color.WHITE;
					break;
				case 7:
					backgroundColor = Color.parseColor("#e9fe71");
					fontColor = Color.parseColor("#7301a2");
					break;
			}
		}else{
			//if lastedit was anything else, that is custom color, we get the color from the preferences
			fontColor = prefs.getInt("font_color", 0);
			backgroundColor = prefs.getInt("back_color", 0);
		}
		//change the colors
		setColorsInWebview(fontColor,backgroundColor);
		//store the current colors as custom colors
		SharedPreferences.Editor prefedit = prefs.edit();
		// Writing the chosen colors back keeps font_color and back_color equal to what is on
		// screen; the color picker dialogs open with these values.
		prefedit.putInt("font_color", fontColor);
		prefedit.putInt("back_color", backgroundColor);
		prefedit.commit();
	}
	//Method used to set the colors in web view
	private void setColorsInWebview(int fontColor,int backgroundColor){
		// Colors go to the page as separate red, green and blue values, so alpha is dropped;
		// Color.WHITE becomes 255,255,255.
		wb.loadUrl(	"javascript:changeBackgroundColor("+Color.red(backgroundColor)+","+
					Color.green(backgroundColor)+","+Color.blue(backgroundColor)+")"
			);
		wb.loadUrl(	"javascript:changeTextColor("+Color.red(fontColor)+","+Color.green(fontColor)+","+Color.blue(fontColor)+")");
	}
	//Apply all the preferences we have for the opened book:
	//such as font, font color and background color
	private void applyPreferences(){
		// Runs after every page load and after settings return: text size (default 12), line
		// height (default 10), font, colors, then width and height in horizontal mode.
		int font_size = prefs.getInt("font_size", 12);
		wb.loadUrl("javascript:changeTextSize("+font_size+")");
		
		int line_height = prefs.getInt("font_height", 10);
		wb.loadUrl("javascript:changeLineHeight("+line_height+")");
		
		String font_no = prefs.getString("font_no","1");
		// This Tiresias font stays in use if deserializing the stored "font_no" throws.
		Font fnt = new Font("Tiresias","fonts/Tiresias.ttf",14);
		try {
			fnt = (Font) ObjectSerializer.deserialize(font_no);
		} catch (IOException e) {
			e.printStackTrace();
		}
		wb.loadUrl("javascript:changeFontByReference(\""+fnt.getName()+"\",\""+fnt.getPath()+"\")");
		
		applyCustomColors();
		if(!isVerticalScroll)
			applyMeasurementValues();
	}
	//Apply brightness from 0 to 255
	private void applyBrightness(int brightness){
		//Disable automatic brightness
		//if you do not disable the automatic brightness, you cannot set the brightness of the screen manually
		Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		// The level is written both to the system setting and to this window. The window value is
		// the 0–255 input scaled to 0–1; the default 150 gives about 0.59.
		android.provider.Settings.System.putInt(cResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS, brightness);
	    WindowManager.LayoutParams layoutpars = window.getAttributes();
	    //Set the brightness
	    layoutpars.screenBrightness = brightness/(float)255;
	    window.setAttributes(layoutpars);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean toReturn;
		// Items that leave the page or change its layout first save the position under a scope so
		// it can be restored afterwards.
		switch (item.getItemId()) {
		//This is the home button - which is the arrow
		//on the left of Vireader in the actionbar
		case android.R.id.home:
			// Saves the resume position under scope 2 before finishing, like onPause.
			if(!isVerticalScroll)
				wb.loadUrl("javascript:getBookmark(2)");
			else
				wb.loadUrl("javascript:getVerticalBookmark("+height+",2)");
			finish();
			toReturn = true;
			break;
		//Opens the settings, remembering the current position first
		case R.id.action_settings:
		{
			// Scope 3 is read back by onActivityResult when the settings screen returns RESULT_OK.
			if(!isVerticalScroll)
				wb.loadUrl("javascript:getBookmark(3)");
			else
				wb.loadUrl("javascript:getVerticalBookmark("+height+",3)");
			Intent i = new Intent(getApplicationContext(),SettingsActivity.class);
			startActivityForResult(i,SETTINGS_REQ);
			toReturn = true;
			break;
		}
		//Add a bookmark to the list of bookmarks
		case R.id.action_add_bookmark:
			AlertDialog.Builder alertAdd = new AlertDialog.Builder(this);
			alertAdd.setTitle("VI Reader");
			alertAdd.setMessage("Bookmark added!");
			alertAdd.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int sumthin) {
					//do nothing
				}
			});
		   alertAdd.show();
		   // Scope 1 is the list scope: setBookMark passes it to addBookmark, which adds to a set
		   // instead of overwriting one entry.
		   if(!isVerticalScroll)
			   wb.loadUrl("javascript:getBookmark(1)");
		   else
			   wb.loadUrl("javascript:getVerticalBookmark("+height+",1)");
		   toReturn = true;
		   break;
		//Opens the table of contents for the book in the ContentBookmarksActivity
		case R.id.action_contents:
		{
			Intent i = new Intent(getApplicationContext(), ContentBookmarksActivity.class);
			// Labels and hrefs are built in step from the same tree, so index i in "toc" and
			// "toc1" names one entry; the contents screen returns a chosen href as "tocId".
			items = new ArrayList<String>();
			tocIds = new ArrayList<String>();
			TocHandler th = new TocHandler();
			ArrayList<TocHandler.TOCItem> arrtoc = th.createTree(book);
			for(TocHandler.TOCItem tr : arrtoc){
				items.add(tr.toString());
				tocIds.add(tr.getTOCReference().getCompleteHref());
			}
			i.putExtra("toc", items);
			i.putExtra("toc1", tocIds);
			i.putExtra("title", book.getTitle());
			startActivityForResult(i,TOC_REQ);
			toReturn = true;
			break;
		}
		case R.id.action_reading_mode:
			String text;
			// The current position is requested before the flag flips; verticalPerc, written only
			// by currentPercent, is what onPageFinished uses after the reload below.
			if(isVerticalScroll){
				wb.loadUrl("javascript:getVerticalScrollPercentage("+(height+10f)+")");
				isVerticalScroll = false;
				menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.ic_action_vertical));
				text = "Horizontal page scrolling selected.";
			}else{
				wb.loadUrl("javascript:getPercentage()");
				isVerticalScroll = true;
				menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.ic_action_horizontal));
				text = "Vertical page scrolling selected. Change chapters by swiping the screen horizontally.";
			}
			Toast.makeText(this,text,Toast.LENGTH_LONG).show();
			prefs.edit().putBoolean("isVerticalScroll", isVerticalScroll).commit();
			// The mode is persisted, then the same chapter HTML is reloaded so the page is laid
			// out again for the new mode.
			isChangedScroll = true;
			wb.loadDataWithBaseURL(baseUrl, content, "text/html", "UTF-8", null);
			toReturn = true;
			break;
		case R.id.action_brightness:
			BrightnessDialog bd = new BrightnessDialog(this,prefs.getInt("contrast",150));
			bd.setsListener(new SeekBar.OnSeekBarChangeListener(){
				
				private int newValue;
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
						// Progress is shifted by one and clamped to 20–255 before it is applied.
						// Example: progress 0 gives 20, 254 gives 255, and 300 gives 255.
						newValue = progress+1;
						if(newValue > 255)
							newValue = 255;
						else
							if(newValue < 20)//avoid too dark screen
								newValue = 20;
							applyBrightness(newValue);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					//leave blank
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Only the value reached when the touch ends is saved under "contrast", which
					// onCreate and onActivityResult read.
					prefs.edit().putInt("contrast", newValue).commit();
				}
				
			});
			bd.show();
			toReturn = true;
			break;
		case R.id.action_preset_colors:
			startActivityForResult(new Intent(getApplicationContext(),ColorListActivity.class),COLOR_REQ);
			toReturn = true;
			break;
		case R.id.action_back_color:
			// The picker opens with the stored background color, white if none; its listener
			// applies and stores each change.
			ColorPickerDialog mDialog = new ColorPickerDialog(this, prefs.getInt("back_color", Color.WHITE), "Change the background color.");
			ColorPickerDialog.OnColorChangedListener listener = new OnBackColorChangedListener();
			setupColorPickerDialog(mDialog, listener);
			toReturn = true;
			break;
		case R.id.action_text_color:
			ColorPickerDialog mDialog1 = new ColorPickerDialog(this, prefs.getInt("font_color", Color.BLACK), "Change the font color.");
			ColorPickerDialog.OnColorChangedListener listener1 = new OnFontColorChangedListener();
			setupColorPickerDialog(mDialog1, listener1);
			toReturn = true;
			break;
		case R.id.action_line_height:
			// In horizontal mode the position is saved under scope 20 before the dialog opens.
			if(!isVerticalScroll)
				wb.loadUrl("javascript:getBookmark(20)");
			LineHeightDialog lDialog = new LineHeightDialog(this,prefs.getInt("font_height", 10),10,100);
			OnLineHeightChangeListener ocvl = new OnLineHeightChangeListener();
			lDialog.setOnLineHeightChangedListener(ocvl);
			lDialog.setTitle("Change line height");
			lDialog.show();
			toReturn = true;
			break;
		case R.id.action_text_edit:
			if(!isVerticalScroll)
				wb.loadUrl("javascript:getBookmark(20)");
			// Opens with the stored font size, default 12, and the arguments 12 and 100.
			LineHeightDialog lDialog1 = new LineHeightDialog(this,prefs.getInt("font_size", 12),12,100);
			OnFontSizeChangeListener ocvl1 = new OnFontSizeChangeListener();
			lDialog1.setOnLineHeightChangedListener(ocvl1);
			lDialog1.setTitle("Change font size");
			lDialog1.show();
			// Cancelling the font size dialog returns a horizontal page to the position saved
			// under scope 20.
			lDialog1.setOnCancelListener(new DialogInterface.OnCancelListener(){

				@Override
				public void onCancel(DialogInterface arg0) {
					arg0.cancel();
					if(!isVerticalScroll)
						goToBookmark(20,100);
				}
				
			});
			toReturn = true;
			break;
		case R.id.action_text_font:
			startActivityForResult(new Intent(getApplicationContext(),FontActivity.class), FONT_REQ);
			toReturn = true;
			break;
		default:
			toReturn = super.onOptionsItemSelected(item);
			break;
		}
		return toReturn;
	}
	/**
	 * Applies the chosen background color to the page, stores it, and sets lastEdit to "custom" so
	 * applyCustomColors uses stored colors instead of a preset next time.
	 */
	public class OnBackColorChangedListener implements ColorPickerDialog.OnColorChangedListener{

		@Override
		public void onColorChanged(int backgroundColor) {			
			//change the background color;
			wb.loadUrl("javascript:changeBackgroundColor("+Color.red(backgroundColor)+","+
					Color.green(backgroundColor)+","+Color.blue(backgroundColor)+")");
			prefs.edit().putInt("back_color", backgroundColor).putString("lastEdit", "custom").commit();
			
		}
		
	}
	/**
	 * Same as the background listener, for the text color.
	 */
	public class OnFontColorChangedListener implements ColorPickerDialog.OnColorChangedListener{
		@Override
		public void onColorChanged(int fontColor){
			wb.loadUrl("javascript:changeTextColor("+Color.red(fontColor)+","+Color.green(fontColor)+","+Color.blue(fontColor)+")");
			prefs.edit().putInt("font_color", fontColor).putString("lastEdit", "custom").commit();
		}
	}
	/**
	 * Each change is sent to the page at once and stored as "font_height", which applyPreferences
	 * reads on the next load.
	 */
	public class OnLineHeightChangeListener implements NumberPicker.OnValueChangeListener{

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			wb.loadUrl("javascript:changeLineHeight("+newVal+")");
			prefs.edit().putInt("font_height", newVal).commit();
		}
		
	}
	/**
	 * Each change is sent to the page at once and stored as "font_size".
	 */
	public class OnFontSizeChangeListener implements NumberPicker.OnValueChangeListener{

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			wb.loadUrl("javascript:changeTextSize("+newVal+")");
			prefs.edit().putInt("font_size", newVal).commit();
		}
		
	}
	private void setupColorPickerDialog(ColorPickerDialog mDialog, ColorPickerDialog.OnColorChangedListener listener){
		// Hides the alpha slider and hex entry, then shows the dialog centered at its content size
		// over a half-dimmed background.
		mDialog.setOnColorChangedListener(listener);
		mDialog.setAlphaSliderVisible(false);
		mDialog.setHexValueEnabled(false);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		mDialog.show();
		mDialog.getWindow().setAttributes(lp);
		mDialog.getWindow().setDimAmount(0.5f);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Results other than RESULT_OK are ignored, so a cancelled settings or contents screen
		// changes nothing.
		if(resultCode == Activity.RESULT_OK){
			switch(requestCode){
			case SETTINGS_REQ:
				applyPreferences();
				applyBrightness(prefs.getInt("contrast", 150));
				// Returns to the position saved under scope 3 when settings were opened.
				goToBookmark(3,100);
				break;
			case TOC_REQ:
				applyPreferences();
				applyBrightness(prefs.getInt("contrast", 150));
				// Source 0 carries a table-of-contents href in "tocId"; source 1 carries a
				// serialized Bookmark in "bm". Any other value only re-applies preferences and
				// brightness.
				int source = data.getIntExtra("source", -1);
				if(source == 0){//Table of contents
					String tocId = data.getStringExtra("tocId");
					load(tocId);
				
					break;
				}else
					if(source == 1){//Bookmarks
						try {
							Bookmark bm = (Bookmark) ObjectSerializer.deserialize(data.getStringExtra("bm"));
							goToBookmark(bm);
							
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					break;
			case BRIGHT_REQ:
				applyBrightness(data.getIntExtra("bright", 150));
				break;
			case COLOR_REQ:
				setColorsInWebview(data.getIntExtra("fontC", 0x00000000), data.getIntExtra("backC", 1));
				break;
			case FONT_REQ:
				// Same fallback as applyPreferences: Tiresias stays if the returned "font_no"
				// cannot be deserialized.
				Font fnt = new Font("Tiresias","fonts/Tiresias.ttf",14);
				try {
					fnt = (Font) ObjectSerializer.deserialize(data.getStringExtra("font_no"));
				} catch (IOException e) {
					e.printStackTrace();
				}
				wb.loadUrl("javascript:changeFontByReference(\""+fnt.getName()+"\",\""+fnt.getPath()+"\")");
				break;
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//Choose the menu layout depending on the screen size and orientation
		int orientation = getResources().getConfiguration().orientation;
		
		  // Menu layout by screen size and orientation; onConfigurationChanged repeats this
		  // choice.
		  if((getResources().getConfiguration().screenLayout&
			    Configuration.SCREENLAYOUT_SIZE_MASK) ==
			      Configuration.SCREENLAYOUT_SIZE_XLARGE){
			  getMenuInflater().inflate(R.menu.readlarge, menu);
			  
		  }else if((getResources().getConfiguration().screenLayout&
			    Configuration.SCREENLAYOUT_SIZE_MASK) ==
			      Configuration.SCREENLAYOUT_SIZE_LARGE){
			  if(orientation == Configuration.ORIENTATION_LANDSCAPE)
				  getMenuInflater().inflate(R.menu.readlarge, menu);
			  else
				  getMenuInflater().inflate(R.menu.readifroom, menu);
		  }else if((getResources().getConfiguration().screenLayout&
			    Configuration.SCREENLAYOUT_SIZE_MASK) ==
			      Configuration.SCREENLAYOUT_SIZE_NORMAL){
			  if(orientation == Configuration.ORIENTATION_LANDSCAPE)
				  getMenuInflater().inflate(R.menu.readifroom, menu);
			  else
				  getMenuInflater().inflate(R.menu.read, menu);
		  }else if((getResources().getConfiguration().screenLayout&
			    Configuration.SCREENLAYOUT_SIZE_MASK) ==
			      Configuration.SCREENLAYOUT_SIZE_SMALL){
			  getMenuInflater().inflate(R.menu.read, menu);
		  }else{//in case the screen size is undefined
			  getMenuInflater().inflate(R.menu.read, menu);
		  }
		  // Kept so the reading-mode icon can be changed later and the menu rebuilt on
		  // configuration changes.
		  this.menu = menu;
		  if(!isVerticalScroll){
			  menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.ic_action_vertical));
		  }else{
			  menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.ic_action_horizontal));
		  }
		  return true;
	}
	//load the current chapter
	private void load(){
		try {
			// If loadChapter throws, content keeps its previous HTML and that is reloaded instead.
			content = ebm.loadChapter(book.getContents().get(chapter).getData());
		} catch (IOException e) {
			e.printStackTrace();
		}
		wb.loadDataWithBaseURL(baseUrl, content, "text/html", "UTF-8", null);
	}
	
	//load a specified chapter
	private void load(int i){
		try {
			// Example: load(3) loads contents entry 3, then sets chapter to 3.
			content = ebm.loadChapter(book.getContents().get(i).getData());
		} catch (IOException e) {
			e.printStackTrace();
		}
		wb.loadDataWithBaseURL(baseUrl, content, "text/html", "UTF-8", null);
		chapter = i;
	}
	
	//load a resource given its reference (ID or href)
	private void load(String idOrHref){
		try {
			// Looks the resource up by id or href. chapter becomes its index in the contents list,
			// or -1 if the resource is not in that list.
			content = ebm.loadChapter(book.getResources().getByIdOrHref(idOrHref).getData());
		} catch (IOException e) {
			e.printStackTrace();
		}
		chapter = book.getContents().indexOf(book.getResources().getByIdOrHref(idOrHref));
		wb.loadDataWithBaseURL(baseUrl, content, "text/html", "UTF-8", null);
	}
	private boolean addBookmark(Bookmark bm,String scope) {
		//Bookmark was added successfully to the list
		boolean wasBMadded = false;

		SharedPreferences privatePrefs = getApplicationContext().getSharedPreferences(ReadActivity.TAG, Activity.MODE_PRIVATE);
		// All list bookmarks for a book share one key, title plus scope. Identical serialized
		// bookmarks are kept once because the set holds strings.
		Set<String> bookmarks = privatePrefs.getStringSet(book.getTitle() + scope, null);
		//copy the stored set, since the one returned by the preferences must not be modified
		if(bookmarks == null)
			bookmarks = new HashSet<String>();
		else
			bookmarks = new HashSet<String>(bookmarks);
		try {
			String bmString = ObjectSerializer.serialize(bm);
			bookmarks.add(bmString);
			
			SharedPreferences.Editor prefsEditor = privatePrefs.edit();
			prefsEditor.putStringSet(book.getTitle() + scope, bookmarks);
			prefsEditor.commit();
			// Returns false only when serialization throws; the stored set is then left as it was.
			wasBMadded = true;
		} catch (IOException e) {
		}
		return wasBMadded;
	}
	
	public void correctNavigation(boolean isRight,float rest){
		// A remainder of exactly 8 sends nothing; any other value goes to the right or left
		// correction script.
		if(rest != 8f){
			if(isRight)
				wb.loadUrl("javascript:correctNavigationToRight("+rest+")");
			else
				wb.loadUrl("javascript:correctNavigationToLeft("+rest+")");
		}
	}
	
	/***
	 * HTML evaluator class accessed in the html through the javascript
	 * interface INTERFACE
	 */
	public class TextProcessor{
		public void currentPercent(float currentPercent){
			// The same reported value feeds both the configuration-change jump and the
			// reading-mode switch.
			ocpercent = currentPercent;
			verticalPerc = ocpercent;
		}
		//The page calls these on its bridge thread: the chapter and the web view change on the UI thread
		public void loadNextChapter(){
			runOnUiThread(new Runnable(){
				public void run(){
					// Stops at the last chapter. Example: with size 5, chapter 4 stays at 4.
					if(chapter < size - 1){				
						chapter++;
						load();
					}
				}
			});
		}
		public void loadPreviousChapter(){
			runOnUiThread(new Runnable(){
				public void run(){
					if(chapter >= 1){
						chapter--;
						load();
						// Makes onPageFinished start the previous chapter at its end instead of
						// its beginning.
						isFromPrevious = true;
					}
				}
			});
		}
		public void evaluateLeftPosition(final String lft){
			runOnUiThread(new Runnable(){
				public void run(){
					float left = Float.parseFloat(lft);
					// The offset's remainder against the page width decides the nearer page edge.
					// Example: width 360 and left 1000 give 280, at least 180, so the page moves
					// right by 80; left 750 gives 30 and moves left by 30.
					float rest = left%width;
					if(rest!=0f){

						//Correct right
						if(rest >= width/2f){
							rest = width - rest;
							correctNavigation(true,rest);
						}else{
							correctNavigation(false,rest);
						}	
					}
				}
			});
		}
		/**
		 * Runs on the calling thread, unlike the chapter methods. The position is index over
		 * maxCol as a percentage: index 3 of 12 gives 25.
		 */
		public void setBookMark(final float index, String text, float maxCol,String scope){
			if(scope.equalsIgnoreCase("1")){//scope 1 adds to the list of user bookmarks
				percent = (index*100f)/maxCol;
				Bookmark bm = new Bookmark(book.getTitle(),text, chapter, percent);
				bm.setIndex(index);
				bm.setMaxCol(maxCol);
				addBookmark(bm,scope);
			}else{
				//other scopes keep a single bookmark each
				percent = (index*100f)/maxCol;
				
				Bookmark bm = new Bookmark(book.getTitle(),text, chapter, percent);
				bm.setIndex(index);
				bm.setMaxCol(maxCol);
				try {
					String bmString = ObjectSerializer.serialize(bm);
							SharedPreferences privatePrefs = getApplicationContext().getSharedPreferences(ReadActivity.TAG, Activity.MODE_PRIVATE);
							SharedPreferences.Editor prefsEditor = privatePrefs.edit();
							// Scopes other than 1 keep one bookmark each, overwriting the previous
							// one under title plus scope; goToBookmark(scope, delay) reads this
							// key.
							prefsEditor.putString(book.getTitle() + scope, bmString);
							prefsEditor.commit();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
