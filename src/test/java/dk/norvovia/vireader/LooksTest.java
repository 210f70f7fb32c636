/*
 * Tests the reader's appearance controls from end to end. Each test opens the bundled book, works
 * a dialog or picker activity, and checks both the call sent to the page and the value kept in
 * preferences. It covers the brightness, line height and font size dialogs, the background colour
 * picker, preset colour schemes listed with a check on the current one, and the font list. It also
 * checks that a picked colour and font are sent again when the next chapter loads.
 */
package dk.norvovia.vireader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;

import dk.norvovia.colorpicker.ColorPickerDialog;
import dk.norvovia.lineheight.LineHeightDialog;
import dk.norvovia.util.BrightnessDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LooksTest extends ReaderFixture {

	@Test
	public void brightnessLineHeightAndFontSizeDialogs() {
		openBundled();
		shadowOf(reader).clickMenuItem(R.id.action_brightness);
		BrightnessDialog brightness = (BrightnessDialog) ShadowDialog.getLatestDialog();
		SeekBar bar = brightness.findViewById(R.id.sb_brightbar);
		// Progress 99 puts brightness 100 of 255 on the window at once, while the stored value is
		// written only when tracking stops.
		bar.setProgress(99);
		assertEquals(100 / 255f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
		brightness.onStopTrackingTouch(bar);
		assertEquals(100, prefs.getInt("contrast", 0));

		shadowOf(reader).clickMenuItem(R.id.action_line_height);
		LineHeightDialog lineHeight = (LineHeightDialog) ShadowDialog.getLatestDialog();
		NumberPicker picker = lineHeight.findViewById(R.id.line_height_picker);
		// Calls the picker callback directly for a change from 10 to 15; the new value reaches the
		// page and font_height at once.
		lineHeight.onValueChange(picker, 10, 15);
		assertEquals("changeLineHeight(15)", lastCall("changeLineHeight"));
		assertEquals(15, prefs.getInt("font_height", 0));

		// Stores a position first, because opening the font size dialog asks the page for a
		// bookmark, and cancelling the dialog returns the page to it.
		script().setBookMark(4, "Before the dialog", 10, "20");
		shadowOf(reader).clickMenuItem(R.id.action_text_edit);
		assertEquals("getBookmark(20)", lastCall("getBookmark"));
		// The same dialog class serves for font size, and it starts at 12 because no font size is
		// stored yet.
		LineHeightDialog fontSize = (LineHeightDialog) ShadowDialog.getLatestDialog();
		assertEquals(12, fontSize.getLineHeight());
		// Passes the line-height picker as the callback source, since only the values decide what
		// is sent.
		fontSize.onValueChange(picker, 12, 40);
		assertEquals("changeTextSize(40)", lastCall("changeTextSize"));
		assertEquals(40, prefs.getInt("font_size", 0));
		fontSize.cancel();
		// Idling lets the cancel handling posted to the main looper run before the bookmark call
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("goToBookmark(40.0,100)", lastCall("goToBookmark"));
	}

	@Test
	public void pickedBackgroundColourLastsIntoTheNextChapter() {
		openBundled();
		shadowOf(reader).clickMenuItem(R.id.action_back_color);
		ColorPickerDialog dialog = (ColorPickerDialog) ShadowDialog.getLatestDialog();
		// Bars are added in the order hue, saturation, value, alpha, so child 1 is saturation and
		// child 3 is alpha.
		SeekBar saturation = (SeekBar) ((ViewGroup) dialog.findViewById(R.id.color_picker_view)).getChildAt(1);
		// For background colours the reader hides the alpha bar and the hex text.
		assertEquals(View.GONE, ((ViewGroup) dialog.findViewById(R.id.color_picker_view)).getChildAt(3).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.text_hex_wrapper).getVisibility());
		// Only saturation is raised to 100, so a result equal to Color.RED shows that the bars
		// already held hue 0, value 100 and alpha 255.
		saturation.setProgress(100);
		int picked = dialog.getColor();
		assertEquals(Color.RED, picked);
		dialog.findViewById(R.id.new_color_panel).performClick();
		assertFalse(dialog.isShowing());
		// The page gets 0..255 RGB components, 255,0,0 for red, not the packed int.
		assertEquals("changeBackgroundColor(255,0,0)", lastCall("changeBackgroundColor"));

		script().loadNextChapter();
		pageFinished();
		// When the next chapter loads, the same call is sent again from the stored back_color.
		assertEquals("changeBackgroundColor(255,0,0)", lastCall("changeBackgroundColor"));
		assertEquals(picked, prefs.getInt("back_color", 0));
	}

	@Test
	public void presetSchemeIsListedPickedAndApplied() {
		// Schemes are stored as 1-based strings: "2" makes row 1 the checked row, and picking row
		// 5 stores "6".
		prefs.edit().putString("imageList", "2").commit();
		openBundled();
		shadowOf(reader).clickMenuItem(R.id.action_preset_colors);
		Intent request = shadowOf(reader).getNextStartedActivityForResult().intent;
		ColorListActivity schemes = started(request, ColorListActivity.class);
		ListView list = schemes.getListView();
		assertEquals(7, list.getCount());
		// Builds row views straight from the adapter to read each label and its check state.
		CheckedTextView second = list.getAdapter().getView(1, null, list).findViewById(R.id.check);
		assertEquals("White on black", second.getText().toString());
		assertTrue(second.isChecked());
		assertFalse(((CheckedTextView) list.getAdapter().getView(0, null, list).findViewById(R.id.check)).isChecked());

		list.performItemClick(null, 5, 5);
		assertEquals("6", prefs.getString("imageList", null));
		returnToReader(request, schemes);
		// On return, scheme 6 is applied as background RGB 0,51,102 with white text.
		assertEquals("changeBackgroundColor(0,51,102)", lastCall("changeBackgroundColor"));
		assertEquals("changeTextColor(255,255,255)", lastCall("changeTextColor"));
	}

	@Test
	public void chosenFontReachesThePage() {
		openBundled();
		pageFinished();
		// Nothing stored yet: the reader falls back to Tiresias.
		assertEquals("changeFontByReference(\"Tiresias\",\"fonts/Tiresias.ttf\")", lastCall("changeFontByReference"));
		shadowOf(reader).clickMenuItem(R.id.action_text_font);
		Intent request = shadowOf(reader).getNextStartedActivityForResult().intent;
		FontActivity fonts = started(request, FontActivity.class);
		// Row 0 of the font list is DejaVuSerif; the page receives its name and its asset path.
		fonts.getListView().performItemClick(null, 0, 0);
		returnToReader(request, fonts);
		assertEquals("changeFontByReference(\"DejaVuSerif\",\"fonts/DejaVuSerif.ttf\")", lastCall("changeFontByReference"));
		script().loadNextChapter();
		pageFinished();
		assertEquals("changeFontByReference(\"DejaVuSerif\",\"fonts/DejaVuSerif.ttf\")", lastCall("changeFontByReference"));
	}
}
