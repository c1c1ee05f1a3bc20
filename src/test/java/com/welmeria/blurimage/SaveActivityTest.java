/*
 * Exercises SaveActivity through its views as a user would: clicking toolbar icons, releasing seek
 * bars through their listener and answering dialogs. Each test then reads the bitmap in expandimg,
 * or the files and intents the activity produced. Before each test a fresh 40x40 picture, half
 * grey and half red, goes into edit.newbitMap and a new activity is built, so no edit carries
 * over. Clicks idle the main looper before any assertion, and colour checks allow a small rounding
 * slack.
 */
package com.welmeria.blurimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 to 9 of SaveActivity, driven by clicks and bar releases as a user would. */
@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest {
	private static final int GREY = Color.rgb(128, 128, 128);
	private static final int RED = Color.rgb(200, 40, 40);
	private Bitmap picture;
	private SaveActivity activity;

	/** A 40x40 picture, grey on the left half and red on the right. */
	@Before
	public void open() {
		picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		picture.eraseColor(GREY);
		for (int x = 20; x < 40; x++)
			for (int y = 0; y < 40; y++)
				picture.setPixel(x, y, RED);
		// SaveActivity displays the bitmap held in this shared static field, so it is set before
		// the activity is built; the revert test expects this same object back.
		edit.newbitMap = picture;
		activity = Robolectric.buildActivity(SaveActivity.class).setup().get();
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private void click(View v) {
		v.performClick();
		// Anything the click posted to the main looper runs here, so the next assertion sees its
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void release(int id, int progress) {
		SeekBar bar = (SeekBar) view(id);
		bar.setProgress(progress);
		// The activity's bar listener is called directly with onStopTrackingTouch, as when a
		// finger lifts, so the picture is recomputed from the bar's new value.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	private Bitmap shown() {
		return ((BitmapDrawable) ((ImageView) view(R.id.expandimg)).getDrawable()).getBitmap();
	}

	/**
	 * A slack of 2 per channel absorbs integer rounding in the edits and the small shifts from
	 * JPEG encoding in the save and share checks.
	 */
	private static void assertRgb(int r, int g, int b, int pixel) {
		assertEquals(r, Color.red(pixel), 2);
		assertEquals(g, Color.green(pixel), 2);
		assertEquals(b, Color.blue(pixel), 2);
	}

	@Test
	public void rgbPanelScalesChannels() {
		click(view(R.id.imgRGB));
		assertEquals(View.VISIBLE, view(R.id.linearRGB).getVisibility());
		assertEquals(128, ((SeekBar) view(R.id.sb2)).getProgress());
		release(R.id.sb2, 0);
		// A channel scale of progress/128 takes green to 0 in both halves while red and blue keep
		// their values: grey (128, 128, 128) becomes (128, 0, 128) and red (200, 40, 40) becomes
		// (200, 0, 40).
		assertRgb(128, 0, 128, shown().getPixel(5, 5));
		assertRgb(200, 0, 40, shown().getPixel(30, 5));
		release(R.id.sb1, 64);
		// Releasing sb1 at 64 halves red, 128 × 64 / 128 = 64, while green stays at the 0 set by
		// the earlier release.
		assertRgb(64, 0, 128, shown().getPixel(5, 5));
		click(view(R.id.imgRGB));
		assertEquals(View.GONE, view(R.id.linearRGB).getVisibility());
	}

	@Test
	public void brightnessContrastSaturationRecomputeFromThePanelBase() {
		click(view(R.id.imgBright));
		assertEquals(View.VISIBLE, view(R.id.linearBright).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.linearbriconsat).getVisibility());
		release(R.id.seekBright, 100);
		// The brightness bar adds its progress minus 65: 100 − 65 = 35, so grey 128 becomes 163 in
		// every channel.
		assertRgb(163, 163, 163, shown().getPixel(5, 5));

		click(view(R.id.imgiconSaturate));
		assertEquals(View.VISIBLE, view(R.id.seekSaturate).getVisibility());
		assertEquals(View.GONE, view(R.id.seekBright).getVisibility());
		release(R.id.seekSaturate, 0);
		int red = shown().getPixel(30, 5);
		// With saturation at 0 the red half turns near grey, bringing its red and green within 20
		// of each other.
		assertTrue(Math.abs(Color.red(red) - Color.green(red)) < 20);
		// brightness is still +35 from the unedited base, not applied twice
		assertRgb(163, 163, 163, shown().getPixel(5, 5));

		click(view(R.id.imgiconContrast));
		release(R.id.seekContrast, 50);
		// Contrast is applied together with the brightness still set, taking the grey pixel to
		// 227.
		assertRgb(227, 227, 227, shown().getPixel(5, 5));
		click(view(R.id.imgBright));
		assertEquals(View.GONE, view(R.id.linearBright).getVisibility());
		assertEquals(View.GONE, view(R.id.linearbriconsat).getVisibility());
	}

	@Test
	public void rgbPanelBuildsOnTheBrightnessResult() {
		click(view(R.id.imgBright));
		release(R.id.seekBright, 100);
		click(view(R.id.imgRGB));
		assertEquals(100, ((SeekBar) view(R.id.seekBright)).getProgress());
		release(R.id.sb2, 0);
		// Green scaling now starts from the brightened picture, so grey 163 keeps red and blue at
		// 163 and loses green.
		assertRgb(163, 0, 163, shown().getPixel(5, 5));
		// reopening each panel and releasing a bar where it stands recomputes, not compounds
		click(view(R.id.imgBright));
		// Releasing each bar again at the same value must leave the pixel unchanged; a result
		// stacked on the previous one would move it.
		release(R.id.seekBright, 100);
		assertRgb(163, 0, 163, shown().getPixel(5, 5));
		click(view(R.id.imgRGB));
		release(R.id.sb2, 0);
		assertRgb(163, 0, 163, shown().getPixel(5, 5));
	}

	@Test
	public void revertAsksThenRestoresOnlyOnOk() {
		click(view(R.id.imgBright));
		release(R.id.seekBright, 100);
		click(view(R.id.imgRGB));
		release(R.id.sb2, 0);
		Bitmap edited = shown();

		click(view(R.id.imgOverlay));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to revert all the changes?", shadowOf(alert).getMessage().toString());
		// The negative button must leave the edited bitmap object in place.
		click(alert.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertSame(edited, shown());

		click(view(R.id.imgOverlay));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		// After OK the view shows the very bitmap handed in through edit.newbitMap.
		assertSame(picture, shown());
		click(view(R.id.imgRGB));
		assertEquals(128, ((SeekBar) view(R.id.sb2)).getProgress());
		// Revert also resets the bars: the channels return to 128 and brightness to 65, its
		// no-change position.
		assertEquals(65, ((SeekBar) view(R.id.seekBright)).getProgress());
		release(R.id.sb2, 128);
		assertRgb(128, 128, 128, shown().getPixel(5, 5));
	}

	private Dialog openFontDialog() {
		click(view(R.id.imgFont));
		return ShadowDialog.getLatestDialog();
	}

	private void fill(Dialog dialog, String text, String size) {
		((EditText) dialog.findViewById(R.id.etFont)).setText(text);
		((EditText) dialog.findViewById(R.id.etfontSize)).setText(size);
	}

	@Test
	public void fontDialogAppliesTheLabel() {
		Dialog dialog = openFontDialog();
		int[] fonts = {R.id.tvfont1, R.id.tvfont2, R.id.tvfont3, R.id.tvfont4, R.id.tvfont5,
				R.id.tvfont6, R.id.tvfont7, R.id.tvfont8, R.id.tvfont9, R.id.tvfont10};
		for (int id : fonts)
			assertNotSame(Typeface.DEFAULT, ((TextView) dialog.findViewById(id)).getTypeface());
		TextView font3 = (TextView) dialog.findViewById(R.id.tvfont3);
		click(font3);
		// The picked sample gets the #545454 background and the others #2a2a2a, which is how the
		// dialog marks the choice.
		assertEquals(Color.parseColor("#545454"), ((ColorDrawable) font3.getBackground()).getColor());
		assertEquals(Color.parseColor("#2a2a2a"), ((ColorDrawable) dialog.findViewById(R.id.tvfont1).getBackground()).getColor());

		// the text colour comes from the colour picker, which opens on the last colour (blue)
		click(dialog.findViewById(R.id.bTextColor));
		// The picker's positive button accepts the colour it opened on, which the sample area then
		// shows.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(Color.BLUE, ((ColorDrawable) dialog.findViewById(R.id.viewSampletext).getBackground()).getColor());

		fill(dialog, "Hello", "30");
		click(dialog.findViewById(R.id.bApplyFont));
		TextView label = (TextView) view(R.id.tvTextonImage);
		assertEquals(View.VISIBLE, label.getVisibility());
		assertEquals("Hello", label.getText().toString());
		// The entered size is in scaled pixels, so the label's pixel size is 30 times the
		// display's scaledDensity.
		assertEquals(30f * activity.getResources().getDisplayMetrics().scaledDensity, label.getTextSize(), 0.01f);
		assertEquals(Color.BLUE, label.getCurrentTextColor());
		assertNotSame(Typeface.DEFAULT, label.getTypeface());
		// transparency 150 is the alpha "96" in front of the black background
		assertEquals(0x96000000, ((ColorDrawable) label.getBackground()).getColor());
		assertFalse(dialog.isShowing());

		// the next opening starts from the applied settings
		dialog = openFontDialog();
		assertEquals("Hello", ((EditText) dialog.findViewById(R.id.etFont)).getText().toString());
		assertEquals(Color.parseColor("#545454"), ((ColorDrawable) dialog.findViewById(R.id.tvfont3).getBackground()).getColor());
	}

	@Test
	public void fontDialogRejectsEmptySizeThenEmptyTextAndCancelHidesTheLabel() {
		Dialog dialog = openFontDialog();
		// A size made only of a space counts as empty; the size check comes before the text check
		// and keeps the dialog open.
		fill(dialog, "Hello", " ");
		click(dialog.findViewById(R.id.bApplyFont));
		assertEquals("Please enter a valid size!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(dialog.isShowing());

		// With a valid size, the empty text is reported next, and the dialog again stays open.
		fill(dialog, "", "30");
		click(dialog.findViewById(R.id.bApplyFont));
		assertEquals("Please enter some text!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(dialog.isShowing());

		click(dialog.findViewById(R.id.bCancelfont));
		assertEquals(View.GONE, view(R.id.tvTextonImage).getVisibility());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void labelFollowsTheFinger() {
		Dialog dialog = openFontDialog();
		fill(dialog, "Drag", "20");
		click(dialog.findViewById(R.id.bApplyFont));
		View label = view(R.id.tvTextonImage);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) label.getLayoutParams();
		int left = params.leftMargin, top = params.topMargin;
		// A move from (10, 10) to (60, 40) must shift the label's margins by 50 and 30, the
		// distance the finger travelled.
		label.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		label.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		params = (RelativeLayout.LayoutParams) label.getLayoutParams();
		assertEquals(left + 50, params.leftMargin);
		assertEquals(top + 30, params.topMargin);
	}

	@Test
	public void saveWritesTheJpegAndAsksTheMediaScanner() {
		click(view(R.id.imgSavesd));
		File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Blur Background");
		File[] saved = dir.listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("Image-\\d+\\.jpg"));
		Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
		// The saved width matches rvSurround's, and the pixel at (30, 20) must fall in the red
		// half of the picture.
		assertEquals(view(R.id.rvSurround).getWidth(), jpeg.getWidth());
		assertRgb(200, 40, 40, jpeg.getPixel(30, 20));
		assertEquals("Image saved on " + dir.getPath(), ShadowToast.getTextOfLatestToast());
		// The last broadcast must be the media scanner request for the saved file.
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent scan = broadcasts.get(broadcasts.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(saved[0]), scan.getData());
	}

	@Test
	public void shareWritesTheTemporaryFileAndOpensTheChooser() {
		click(view(R.id.imgSave));
		// Sharing writes to a fixed file at the storage root and points the send intent at it.
		File shared = new File(Environment.getExternalStorageDirectory(), "temporary_file.jpg");
		assertRgb(200, 40, 40, BitmapFactory.decodeFile(shared.getPath()).getPixel(30, 20));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share Image", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/jpeg", share.getType());
		assertEquals(Uri.fromFile(shared), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void backClosesTheOpenPanelBeforeLeaving() {
		click(view(R.id.imgRGB));
		// With a panel open, the first back press only hides that panel.
		activity.onBackPressed();
		assertEquals(View.GONE, view(R.id.linearRGB).getVisibility());
		click(view(R.id.imgBright));
		activity.onBackPressed();
		assertEquals(View.GONE, view(R.id.linearBright).getVisibility());
		assertEquals(View.GONE, view(R.id.linearbriconsat).getVisibility());
		assertFalse(activity.isFinishing());
		// With no panel open, back finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
