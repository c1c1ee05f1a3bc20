/*
 * Android screen that takes an already edited bitmap and lets the user adjust brightness,
 * contrast, saturation and per-channel RGB strength, place a draggable text label over it, then
 * save the result as a JPEG or share it. Rendering is a fixed chain: bitmap feeds
 * changeBitmapContrastBrightness, which writes newbmpBrightContrast; setColorFilter scales that
 * into bmpColor, which is what ivFull shows. Both stages always start from bitmap, so edits
 * replace each other and never stack. Slider positions are mirrored into Common's static fields so
 * each panel can restore them when reopened and revert can reset them. A banner ad and an
 * interstitial ad are loaded in onCreate, and the interstitial is shown after a successful save.
 */
package com.welmeria.blurimage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import yuku.ambilwarna.AmbilWarnaDialog;

public class SaveActivity extends AppCompatActivity {

	ImageView ivFull, imgBright, imgRGB, btextColor, btextBg;
	SeekBar sbRed, sbGreen, sbBlue, sbBright, sbContrast, sbSaturate;
	Matrix matrix;
	/**
	 * bitmap is the source for the brightness/contrast stage, newbmpBrightContrast holds that
	 * stage's output, bmpColor holds the final RGB-filtered image, and saveBitmap keeps the image
	 * received in onCreate so revert can restore it.
	 */
	Bitmap bmpColor, bitmap, newbmpBrightContrast, saveBitmap;
	RelativeLayout linearRGB;
	LinearLayout linearBriConSat, linearBright;
	Context ctx;
	File file;
	String picturePath;
	Uri imageUri;
	String filterName;
	DisplayImageOptions defaultOptions;
	ImageLoader imageLoader;
	/**
	 * Save folder under DCIM on external storage; the save handler creates it with mkdirs before
	 * writing.
	 */
	private final String path = Environment.getExternalStorageDirectory().toString() + "/"
					+ Environment.DIRECTORY_DCIM + "/Blur Background";
	/**
	 * Offset between the finger and the label's left margin, taken on ACTION_DOWN so the label
	 * keeps the same grab point while it is dragged.
	 */
	int _xDelta;
	int _yDelta;
	AlertDialog alert;
	View bgSample, bgText;
	/**
	 * Font dialog state kept between openings; it is written only when Apply succeeds, so
	 * cancelled or rejected edits leave the previous values in place.
	 */
	boolean istrans = true;
	/**
	 * selectedfont runs 1 to 10 and matches the tvfontN label that is highlighted; lastcolor is
	 * the starting colour for both colour pickers.
	 */
	int progresstrans = 150, fontsizeno = 25, selectedfont = 1, lastcolor = Color.BLUE;
	/**
	 * Colours are held as "#RRGGBB" strings because Color.parseColor reads them back and the
	 * transparency code splices an alpha pair in after the '#'.
	 */
	String textColor = "#ffffff", bgColor = "#000000", fonttype = "font1.ttf";
	TextView tvfont1, tvfont2, tvfont3, tvfont4, tvfont5, tvfont6, tvfont7, tvfont8, tvfont9, tvfont10;
	InterstitialAd mInterstitialAd;
	AdView mAdView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expand);
		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID_1").addTestDevice("YOUR_TEST_DEVICE_ID_2").build();

		mAdView.loadAd(adRequest);
		mInterstitialAd = new InterstitialAd(SaveActivity.this);
		mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
		// Requests a fresh interstitial as soon as one is closed, so another one can be ready for
		// the next save.
		mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					requestNewInterstitial();
				}
		});
		requestNewInterstitial();
		// Default slider positions: bright 65 gives a brightness offset of 0, contrast 0 gives
		// factor 1, saturation 237 gives (237+18)/256 ≈ 0.996, and each RGB value of 128 gives
		// 128/128 = 1, so the image first looks unchanged.
		Common.blueno = 128;
		Common.greenno = 128;
		Common.redno = 128;
		Common.brightno = 65;
		Common.contrastno = 0;
		Common.saturationno = 237;
		ivFull = (ImageView) findViewById(R.id.expandimg);
		sbRed = (SeekBar) findViewById(R.id.sb1);
		sbGreen = (SeekBar) findViewById(R.id.sb2);
		sbBlue = (SeekBar) findViewById(R.id.sb3);
		sbBright = (SeekBar) findViewById(R.id.seekBright);
		sbContrast = (SeekBar) findViewById(R.id.seekContrast);
		sbSaturate = (SeekBar) findViewById(R.id.seekSaturate);

		final ImageView imgRevert = (ImageView) findViewById(R.id.imgOverlay);
		imgRGB = (ImageView) findViewById(R.id.imgRGB);
		final ImageView imgFont = (ImageView) findViewById(R.id.imgFont);
		final ImageView imgShare = (ImageView) findViewById(R.id.imgSave);
		imgBright = (ImageView) findViewById(R.id.imgBright);
		final ImageView imgsaveSD = (ImageView) findViewById(R.id.imgSavesd);
		final ImageView iconbri = (ImageView) findViewById(R.id.imgiconBright);
		final ImageView iconcon = (ImageView) findViewById(R.id.imgiconContrast);
		final ImageView iconsat = (ImageView) findViewById(R.id.imgiconSaturate);
		linearBright = (LinearLayout) findViewById(R.id.linearBright);
		linearRGB = (RelativeLayout) findViewById(R.id.linearRGB);
		final RelativeLayout surround = (RelativeLayout) findViewById(R.id.rvSurround);
		linearBriConSat = (LinearLayout) findViewById(R.id.linearbriconsat);
		final TextView tvTextonImage = (TextView) surround.findViewById(R.id.tvTextonImage);

		// All four bitmap fields start out as this same object, so setColorFilter can run before
		// any brightness change has produced a separate newbmpBrightContrast.
		bitmap = edit.newbitMap;

		ivFull.setImageBitmap(bitmap);
		saveBitmap = bitmap;
		bmpColor = bitmap;
		newbmpBrightContrast = bitmap;
		// Each listener renders only when a slider is released: RGB sliders call setColorFilter,
		// and the other three call changeBitmapContrastBrightness.
		sbRed.setOnSeekBarChangeListener(colorBarChangeListener);
		sbGreen.setOnSeekBarChangeListener(colorBarChangeListener);
		sbBlue.setOnSeekBarChangeListener(colorBarChangeListener);
		sbContrast.setOnSeekBarChangeListener(BrightBarChangeListener);
		sbBright.setOnSeekBarChangeListener(BrightBarChangeListener);
		sbSaturate.setOnSeekBarChangeListener(BrightBarChangeListener);
		// Toggles the RGB panel. Opening it hides the brightness panels and reloads every slider
		// from Common. setProgress from code only reaches the empty onProgressChanged callbacks,
		// so it does not re-render.
		imgRGB.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					imgRGB.setImageResource(R.drawable.rgb);
					imgBright.setImageResource(R.drawable.bright);
					imgRevert.setImageResource(R.drawable.refresh);
					imgRGB.setImageResource(R.drawable.rgbw);

					if (linearRGB.getVisibility() == View.VISIBLE) {
						linearRGB.setVisibility(View.GONE);
						imgRGB.setImageResource(R.drawable.rgb);
					} else {
						linearRGB.setVisibility(View.VISIBLE);
						linearBriConSat.setVisibility(View.GONE);
						linearBright.setVisibility(View.GONE);
						sbBright.setProgress(Common.brightno);
						sbContrast.setProgress(Common.contrastno);
						sbSaturate.setProgress(Common.saturationno);
						sbRed.setProgress(Common.redno);
						sbGreen.setProgress(Common.greenno);
						sbBlue.setProgress(Common.blueno);
					}

				}
		});
		// Toggles the brightness/contrast/saturation panel and closes the RGB panel. As with the
		// RGB toggle, the sliders are reloaded from Common before the panel is shown.
		imgBright.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					imgRGB.setImageResource(R.drawable.rgb);
					imgBright.setImageResource(R.drawable.bright);
					imgRevert.setImageResource(R.drawable.refresh);
					imgBright.setImageResource(R.drawable.brightw);

					if (linearBright.getVisibility() == View.VISIBLE) {
						linearBright.setVisibility(View.GONE);
						linearBriConSat.setVisibility(View.GONE);
						imgBright.setImageResource(R.drawable.bright);
					} else {
						// Points the brightness source back at the image from onCreate before the
						// user adjusts the sliders again.
						bitmap = saveBitmap;
						sbBright.setProgress(Common.brightno);
						sbContrast.setProgress(Common.contrastno);
						sbSaturate.setProgress(Common.saturationno);
						sbRed.setProgress(Common.redno);
						sbGreen.setProgress(Common.greenno);
						sbBlue.setProgress(Common.blueno);
						linearRGB.setVisibility(View.GONE);
						linearBright.setVisibility(View.VISIBLE);
						linearBriConSat.setVisibility(View.VISIBLE);
					}
				}
		});
		// Saves what is on screen. The panels are hidden first so that only the surround layout,
		// with the image and any text label, is drawn into the capture.
		imgsaveSD.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					imgRGB.setImageResource(R.drawable.rgb);
					imgBright.setImageResource(R.drawable.bright);
					imgRevert.setImageResource(R.drawable.refresh);
					imgsaveSD.setImageResource(R.drawable.save);
					linearBright.setVisibility(View.GONE);
					linearRGB.setVisibility(View.GONE);
					linearBriConSat.setVisibility(View.GONE);

					imgsaveSD.setImageResource(R.drawable.savew);
					// The capture is as wide as the surround layout and as tall as the edited
					// bitmap, and the layout's own draw output fills it.
					Bitmap capture = Bitmap.createBitmap(surround.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas c = new Canvas(capture);
					surround.draw(c);
					if (capture != null) {
						Calendar cal = Calendar.getInstance();
						File myDir = new File(path);
						myDir.mkdirs();
						// The file name comes from the current time in milliseconds, e.g.
						// "Image-1700000000000.jpg", and any file already at that name is deleted
						// first.
						String fname = "Image-" + String.valueOf(cal.getTimeInMillis()) + ".jpg";

						File file = new File(myDir, fname);
						if (file.exists())
							file.delete();
						try {
							FileOutputStream out = new FileOutputStream(file);
							capture.compress(Bitmap.CompressFormat.JPEG, 100, out);
							out.flush();
							out.close();

							// The toast and the interstitial follow only a successful write; on an
							// exception the handler restores the icon and returns before the media
							// scan.
							Toast.makeText(SaveActivity.this, "Image saved on " + path, Toast.LENGTH_SHORT).show();
							if (mInterstitialAd.isLoaded() && mInterstitialAd != null) {
								mInterstitialAd.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(SaveActivity.this, "Some Error Occured", Toast.LENGTH_SHORT).show();
							imgsaveSD.setImageResource(R.drawable.save);
							return;
						}

						// From API 19 on, only the system may send ACTION_MEDIA_MOUNTED, so only
						// the new file is scanned. This runs only after the write succeeded.
						if (Build.VERSION.SDK_INT >= 19) {
							Intent mediaScanIntent = new Intent(
											Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							Uri contentUri = Uri.fromFile(file);
							mediaScanIntent.setData(contentUri);
							SaveActivity.this.sendBroadcast(mediaScanIntent);

						} else {
							// Below API 19, the whole external storage root is announced as
							// mounted so that the gallery rescans it and picks up the new file.
							sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
						}

					} else {
						Toast.makeText(getApplicationContext(), "Some Error Occured",
										Toast.LENGTH_SHORT).show();
					}

					// Restores the normal save icon; the highlighted icon was set before the write
					// started.
					imgsaveSD.setImageResource(R.drawable.save);
				}
		});

		// Asks for confirmation before reverting. OK points all three working bitmaps back at
		// saveBitmap and resets Common to the onCreate defaults. The slider widgets pick these
		// values up the next time a panel opens.
		imgRevert.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					imgRGB.setImageResource(R.drawable.rgb);
					imgBright.setImageResource(R.drawable.bright);
					imgRevert.setImageResource(R.drawable.refresh);
					linearBright.setVisibility(View.GONE);
					linearRGB.setVisibility(View.GONE);
					linearBriConSat.setVisibility(View.GONE);
					alert = new AlertDialog.Builder(SaveActivity.this).create();
					alert.setTitle("Message");
					alert.setMessage("Are you sure you want to revert all the changes?");
					alert.setButton(DialogInterface.BUTTON_POSITIVE, "Ok",
									new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {

												bitmap = saveBitmap;
												bmpColor = bitmap;
												newbmpBrightContrast = bitmap;
												Common.blueno = 128;
												Common.greenno = 128;
												Common.redno = 128;
												Common.brightno = 65;
												Common.contrastno = 0;
												Common.saturationno = 237;
												ivFull.setImageBitmap(bitmap);
											}

									});
					alert.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
									new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												imgRevert.setImageResource(R.drawable.refresh);
												dialog.dismiss();
											}
									});
					// Runs on every dismissal, including back press and outside taps, so the
					// refresh icon never stays highlighted.
					alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface arg0) {
								imgRevert.setImageResource(R.drawable.refresh);
							}
					});
					alert.show();
					// The highlighted icon is set after show(); the dismiss listener and the
					// Cancel button both put the normal icon back.
					imgRevert.setImageResource(R.drawable.refreshw);
				}
		});

		// Builds a new font dialog on each tap. It loads the ten typeface previews, fills the
		// fields from the remembered state, and wires the pickers, Apply, Cancel and dragging of
		// the label.
		imgFont.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					imgRGB.setImageResource(R.drawable.rgb);
					imgBright.setImageResource(R.drawable.bright);
					imgRevert.setImageResource(R.drawable.refresh);
					imgFont.setImageResource(R.drawable.fontw);
					linearBright.setVisibility(View.GONE);
					linearRGB.setVisibility(View.GONE);
					linearBriConSat.setVisibility(View.GONE);

					final Dialog fontdialog = new Dialog(SaveActivity.this);
					fontdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					fontdialog.setContentView(R.layout.fontdialog);
					fontdialog.show();

					Button bApplyfont = (Button) fontdialog.findViewById(R.id.bApplyFont);
					Button bCancelfont = (Button) fontdialog.findViewById(R.id.bCancelfont);
					final EditText ettext = (EditText) fontdialog.findViewById(R.id.etFont);
					final EditText etfontsize = (EditText) fontdialog.findViewById(R.id.etfontSize);
					final CheckBox cbTransparent = (CheckBox) fontdialog.findViewById(R.id.cbTransparent);
					final SeekBar sbTransparent = (SeekBar) fontdialog.findViewById(R.id.sbTransparency);
					final LinearLayout layout = (LinearLayout) findViewById(R.id.llContainer);

					tvfont1 = (TextView) fontdialog.findViewById(R.id.tvfont1);
					tvfont2 = (TextView) fontdialog.findViewById(R.id.tvfont2);
					tvfont3 = (TextView) fontdialog.findViewById(R.id.tvfont3);
					tvfont4 = (TextView) fontdialog.findViewById(R.id.tvfont4);
					tvfont5 = (TextView) fontdialog.findViewById(R.id.tvfont5);
					tvfont6 = (TextView) fontdialog.findViewById(R.id.tvfont6);
					tvfont7 = (TextView) fontdialog.findViewById(R.id.tvfont7);
					tvfont8 = (TextView) fontdialog.findViewById(R.id.tvfont8);
					tvfont9 = (TextView) fontdialog.findViewById(R.id.tvfont9);
					tvfont10 = (TextView) fontdialog.findViewById(R.id.tvfont10);
					btextColor = (ImageView) fontdialog.findViewById(R.id.bTextColor);
					btextBg = (ImageView) fontdialog.findViewById(R.id.bTextColorbg);
					bgSample = fontdialog.findViewById(R.id.viewSamplebg);
					bgText = fontdialog.findViewById(R.id.viewSampletext);

					// Each preview label is drawn in its own asset typeface, font1.ttf to
					// font10.ttf, matching the fonttype strings set when it is tapped.
					tvfont1.setTypeface(Typeface.createFromAsset(getAssets(), "font1.ttf"));
					tvfont2.setTypeface(Typeface.createFromAsset(getAssets(), "font2.ttf"));
					tvfont3.setTypeface(Typeface.createFromAsset(getAssets(), "font3.ttf"));
					tvfont4.setTypeface(Typeface.createFromAsset(getAssets(), "font4.ttf"));
					tvfont5.setTypeface(Typeface.createFromAsset(getAssets(), "font5.ttf"));
					tvfont6.setTypeface(Typeface.createFromAsset(getAssets(), "font6.ttf"));
					tvfont7.setTypeface(Typeface.createFromAsset(getAssets(), "font7.ttf"));
					tvfont8.setTypeface(Typeface.createFromAsset(getAssets(), "font8.ttf"));
					tvfont9.setTypeface(Typeface.createFromAsset(getAssets(), "font9.ttf"));
					tvfont10.setTypeface(Typeface.createFromAsset(getAssets(), "font10.ttf"));

					// Fills the fields from the label currently on the image and from the values
					// kept by the last successful Apply.
					ettext.setText(tvTextonImage.getText().toString());
					etfontsize.setText(fontsizeno + "");
					cbTransparent.setChecked(istrans);
					sbTransparent.setProgress(progresstrans);
					// Clears every preview highlight and then marks the remembered font, so
					// exactly one label stands out when the dialog opens.
					resettvfont();

					if (selectedfont == 1) {
						tvfont1.setBackgroundColor(Color.parseColor("#545454"));
					} else if (selectedfont == 2) {
						tvfont2.setBackgroundColor(Color.parseColor("#545454"));
					} else if (selectedfont == 3) {
						tvfont3.setBackgroundColor(Color.parseColor("#545454"));
					} else if (selectedfont == 4) {
						tvfont4.setBackgroundColor(Color.parseColor("#545454"));
					} else if (selectedfont == 5) {
						tvfont5.setBackgroundColor(Color.parseColor("#545454"));
					} else if (selectedfont == 6) {
						tvfont6.setBackgroundColor(Color.parseColor("#545454"));
					} else if (selectedfont == 7) {
						tvfont7.setBackgroundColor(Color.parseColor("#545454"));
					} else if (selectedfont == 8) {
						tvfont8.setBackgroundColor(Color.parseColor("#545454"));
					} else if (selectedfont == 9) {
						tvfont9.setBackgroundColor(Color.parseColor("#545454"));
					} else if (selectedfont == 10) {
						tvfont10.setBackgroundColor(Color.parseColor("#545454"));
					}

					// The alpha slider is visible only while transparency is on; the checkbox
					// listener further down keeps this in step after the dialog opens.
					if (cbTransparent.isChecked()) {
						sbTransparent.setVisibility(View.VISIBLE);
					} else {
						sbTransparent.setVisibility(View.GONE);
					}

					bgText.setBackgroundColor(Color.parseColor(textColor));
					bgSample.setBackgroundColor(Color.parseColor(bgColor));
					// Every font label follows the same pattern: clear all highlights, record its
					// index and asset name, and highlight itself. resettvfont only changes
					// backgrounds, so it does not matter whether it runs before or after the
					// fields are set.
					tvfont1.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {
								resettvfont();
								selectedfont = 1;
								fonttype = "font1.ttf";
								tvfont1.setBackgroundColor(Color.parseColor("#545454"));
							}
					});
					tvfont2.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {
								fonttype = "font2.ttf";
								selectedfont = 2;
								resettvfont();
								tvfont2.setBackgroundColor(Color.parseColor("#545454"));
							}
					});
					tvfont3.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {
								fonttype = "font3.ttf";
								selectedfont = 3;
								resettvfont();
								tvfont3.setBackgroundColor(Color.parseColor("#545454"));
							}
					});
					tvfont4.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {
								resettvfont();
								selectedfont = 4;
								fonttype = "font4.ttf";
								tvfont4.setBackgroundColor(Color.parseColor("#545454"));
							}
					});
					tvfont5.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {
								resettvfont();
								selectedfont = 5;

								fonttype = "font5.ttf";
								tvfont5.setBackgroundColor(Color.parseColor("#545454"));
							}
					});
					tvfont6.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {
								resettvfont();
								selectedfont = 6;
								fonttype = "font6.ttf";
								tvfont6.setBackgroundColor(Color.parseColor("#545454"));
							}
					});
					tvfont7.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {
								resettvfont();
								selectedfont = 7;
								fonttype = "font7.ttf";
								tvfont7.setBackgroundColor(Color.parseColor("#545454"));
							}
					});
					tvfont8.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {
								resettvfont();
								selectedfont = 8;
								fonttype = "font8.ttf";
								tvfont8.setBackgroundColor(Color.parseColor("#545454"));
							}
					});
					tvfont9.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {
								resettvfont();
								selectedfont = 9;
								fonttype = "font9.ttf";
								tvfont9.setBackgroundColor(Color.parseColor("#545454"));
							}
					});
					tvfont10.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {
								resettvfont();
								selectedfont = 10;
								fonttype = "font10.ttf";
								tvfont10.setBackgroundColor(Color.parseColor("#545454"));
							}
					});
					// Opens a picker seeded with lastcolor. onOk keeps only the low 24 bits and
					// formats them as "#RRGGBB", e.g. 0xFF336699 becomes "#336699", so any alpha
					// from the picker is dropped.
					btextColor.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {
								AmbilWarnaDialog dialog = new AmbilWarnaDialog(SaveActivity.this, lastcolor, new AmbilWarnaDialog.OnAmbilWarnaListener() {

												@Override
												public void onCancel(AmbilWarnaDialog dialog) {
													// cancel was selected by the user
												}

												@Override
												public void onOk(AmbilWarnaDialog dialog, int color) {
													lastcolor = color;
													String hexColor = String.format("#%06X", (0xFFFFFF & color));
													textColor = hexColor;
													bgText.setBackgroundColor(Color.parseColor(hexColor));
												}
										});
								dialog.show();
							}

					});
					// Same as the text colour picker, but for the label background. Because
					// lastcolor is shared, each picker opens on whichever colour was chosen last
					// in either one.
					btextBg.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {
								AmbilWarnaDialog dialog = new AmbilWarnaDialog(SaveActivity.this, lastcolor, new AmbilWarnaDialog.OnAmbilWarnaListener() {

												@Override
												public void onCancel(AmbilWarnaDialog dialog) {
													// cancel was selected by the user
												}

												@Override
												public void onOk(AmbilWarnaDialog dialog, int color) {
													lastcolor = color;
													String hexColor = String.format("#%06X", (0xFFFFFF & color));
													bgColor = hexColor;
													bgSample.setBackgroundColor(Color.parseColor(hexColor));
												}
										});
								dialog.show();
							}

					});
					// Tapping either colour swatch acts exactly like tapping its picker button.
					bgText.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {

								btextColor.performClick();
							}

					});
					bgSample.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {
								btextBg.performClick();

							}
					});
					// Applies the dialog settings. The label is made visible and its background
					// set before validation, so an empty size or empty text still changes the
					// background while the dialog stays open.
					bApplyfont.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								try {
									tvTextonImage.setVisibility(View.VISIBLE);
									if (cbTransparent.isChecked()) {
										// prefix the background colour with the alpha value from the seek bar
										String newbg = bgColor.substring(1);
										// Example: progress 150 gives "96", so bgColor "#000000"
										// becomes "#96000000"; progress 5 gives "5", which is
										// padded to "05".
										String prefixTransparent = Integer.toString(sbTransparent.getProgress(), 16);
										if (prefixTransparent.length() < 2)
											prefixTransparent = "0" + prefixTransparent;
										newbg = "#" + prefixTransparent + newbg;
										tvTextonImage.setBackgroundColor(Color.parseColor(newbg));
									} else {
										tvTextonImage.setBackgroundColor(Color.parseColor(bgColor));
									}
									// Only blank fields are rejected here. A size that is not a
									// number makes Integer.parseInt throw, and the catch block
									// handles it.
									if (etfontsize.getText().toString().trim().equals("")) {
										AlertDialog alertDialog = new AlertDialog.Builder(SaveActivity.this).create();
										alertDialog.setTitle("Message");
										alertDialog.setMessage("Please enter a valid size!");
										alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
										});
										alertDialog.show();
									} else if (ettext.getText().toString().trim().equals("")) {
										AlertDialog alertDialog = new AlertDialog.Builder(SaveActivity.this).create();
										alertDialog.setTitle("Message");
										alertDialog.setMessage("Please enter some text!");
										alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
										});
										alertDialog.show();

									} else {
										tvTextonImage.setTextColor(Color.parseColor(textColor));
										tvTextonImage.setTypeface(Typeface.createFromAsset(getAssets(), fonttype));
										tvTextonImage.setText(ettext.getText().toString());
										// Size is in scaled pixels, so it follows the user's
										// font-size setting.
										tvTextonImage.setTextSize(TypedValue.COMPLEX_UNIT_SP,
														Integer.parseInt(etfontsize.getText().toString().trim()));
										// The remembered values are updated only on this success
										// path, which is what the dialog shows the next time it
										// opens.
										progresstrans = sbTransparent.getProgress();
										fontsizeno = Integer.parseInt(etfontsize.getText().toString().trim());
										istrans = cbTransparent.isChecked();
										fontdialog.dismiss();
									}
								} catch (Exception e) {
									// Fallback when anything in Apply throws, such as a
									// non-numeric size: the label gets white text at 25sp in the
									// chosen font, and the dialog closes.
									tvTextonImage.setTextColor(Color.parseColor("#ffffff"));
									tvTextonImage.setTypeface(Typeface.createFromAsset(getAssets(), fonttype));
									tvTextonImage.setText(ettext.getText().toString());
									tvTextonImage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
									fontdialog.dismiss();
								}

							}
					});
					// Cancel hides the label completely rather than just closing the dialog, so
					// the label is left out of later saves and shares.
					bCancelfont.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								tvTextonImage.setVisibility(View.GONE);
								fontdialog.dismiss();
							}
					});
					// lets the user drag the text label over the image
					tvTextonImage.setOnTouchListener(new OnTouchListener() {
							public boolean onTouch(View view, MotionEvent event) {
								// Raw screen coordinates are used, so the offset math does not
								// depend on where the label currently sits.
								final int X = (int) event.getRawX();
								final int Y = (int) event.getRawY();
								switch (event.getAction() & MotionEvent.ACTION_MASK) {
								case MotionEvent.ACTION_DOWN:
									RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view
													.getLayoutParams();
									_xDelta = X - lParams.leftMargin;
									_yDelta = Y - lParams.topMargin;
									break;
								case MotionEvent.ACTION_UP:
									break;
								case MotionEvent.ACTION_POINTER_DOWN:
									break;
								case MotionEvent.ACTION_POINTER_UP:
									break;
								case MotionEvent.ACTION_MOVE:
									RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
													.getLayoutParams();
									// The new margins place the label so the point grabbed on
									// ACTION_DOWN stays under the finger.
									layoutParams.leftMargin = X - _xDelta;
									layoutParams.topMargin = Y - _yDelta;
									layoutParams.rightMargin = -250;
									layoutParams.bottomMargin = -250;
									view.setLayoutParams(layoutParams);
									break;
								}
								// Returning true consumes the gesture, which is what makes the
								// later MOVE events reach this listener after ACTION_DOWN.
								surround.invalidate();
								return true;
							}
					});
					cbTransparent.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								if (!isChecked) {
									sbTransparent.setVisibility(View.GONE);
								} else {
									sbTransparent.setVisibility(View.VISIBLE);
								}
							}
					});
					// Puts the font icon back however the dialog closes: Apply, Cancel, back press
					// or an outside tap.
					fontdialog.setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								imgFont.setImageResource(R.drawable.font);
							}
					});

				}
		});

		// Shares the same layout capture as the save handler, but at JPEG quality 90. It writes to
		// a fixed temporary_file.jpg at the storage root, which each share overwrites, and passes
		// a file URI to the system chooser.
		imgShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					Bitmap capture = Bitmap.createBitmap(surround.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas c = new Canvas(capture);
					surround.draw(c);
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("image/jpeg");
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					capture.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
					File f = new File(Environment.getExternalStorageDirectory() + File.separator + "temporary_file.jpg");
					try {
						// createNewFile only returns false when the file already exists;
						// FileOutputStream then truncates it, so the old bytes are replaced.
						f.createNewFile();
						FileOutputStream fo = new FileOutputStream(f);
						fo.write(bytes.toByteArray());
						fo.close();
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(SaveActivity.this, "Some Error Occured", Toast.LENGTH_SHORT).show();
						return;
					}
					share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
					startActivity(Intent.createChooser(share, "Share Image"));
				}
		});
		// The three icons work as a single choice: each one shows its own slider, hides the other
		// two and highlights only itself.
		iconbri.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					iconbri.setImageResource(R.drawable.briw);
					iconcon.setImageResource(R.drawable.cont);
					iconsat.setImageResource(R.drawable.sat);
					sbBright.setVisibility(View.VISIBLE);
					sbContrast.setVisibility(View.GONE);
					sbSaturate.setVisibility(View.GONE);
				}
		});
		iconcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					iconbri.setImageResource(R.drawable.bri);
					iconcon.setImageResource(R.drawable.contw);
					iconsat.setImageResource(R.drawable.sat);
					sbBright.setVisibility(View.GONE);
					sbContrast.setVisibility(View.VISIBLE);
					sbSaturate.setVisibility(View.GONE);
				}
		});
		iconsat.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					iconbri.setImageResource(R.drawable.bri);
					iconcon.setImageResource(R.drawable.cont);
					iconsat.setImageResource(R.drawable.satw);
					sbBright.setVisibility(View.GONE);
					sbContrast.setVisibility(View.GONE);
					sbSaturate.setVisibility(View.VISIBLE);
				}
		});
	}

	/**
	 * Marks every font preview as unselected. The tvfont fields are assigned only inside the font
	 * dialog handler, so this must not run before that dialog has been opened.
	 */
	public void resettvfont() {
		tvfont1.setBackgroundColor(Color.parseColor("#2a2a2a"));
		tvfont2.setBackgroundColor(Color.parseColor("#2a2a2a"));
		tvfont3.setBackgroundColor(Color.parseColor("#2a2a2a"));
		tvfont4.setBackgroundColor(Color.parseColor("#2a2a2a"));
		tvfont5.setBackgroundColor(Color.parseColor("#2a2a2a"));
		tvfont6.setBackgroundColor(Color.parseColor("#2a2a2a"));
		tvfont7.setBackgroundColor(Color.parseColor("#2a2a2a"));
		tvfont8.setBackgroundColor(Color.parseColor("#2a2a2a"));
		tvfont9.setBackgroundColor(Color.parseColor("#2a2a2a"));
		tvfont10.setBackgroundColor(Color.parseColor("#2a2a2a"));
	}

	/**
	 * Rendering runs only when a slider is released, not on each progress step, so the two
	 * full-size bitmaps are rebuilt once per adjustment.
	 */
	OnSeekBarChangeListener BrightBarChangeListener = new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				changeBitmapContrastBrightness();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {

			}
	};

	OnSeekBarChangeListener colorBarChangeListener = new OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				setColorFilter();
			}
	};

	/**
	 * Each channel is scaled by progress / 128, so 64 halves it and 255 nearly doubles it; alpha
	 * passes through. It always reads the brightness/contrast output, never the previous bmpColor.
	 */
	private void setColorFilter() {
		matrix = new Matrix();
		float redValue = sbRed.getProgress() / 128f;
		float greenValue = sbGreen.getProgress() / 128f;
		float blueValue = sbBlue.getProgress() / 128f;
		Common.redno = sbRed.getProgress();
		Common.greenno = sbGreen.getProgress();
		Common.blueno = sbBlue.getProgress();
		// A 4x5 row-major colour matrix: row N gives output channel N (R, G, B, A) from the input
		// channels, and all offsets are zero, so this only scales the channels.
		float[] colorMatrix = {redValue, 0, 0, 0, 0, 0, greenValue, 0, 0, 0,
						0, 0, blueValue, 0, 0, 0, 0, 0, 1f, 0};
		ColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
		Paint paint = new Paint();
		paint.setColorFilter(colorFilter);
		// A new bitmap is made on each call, with the size and config of bitmap, so the image
		// being displayed is never drawn over.
		bmpColor = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
						bitmap.getConfig());
		Canvas canvas = new Canvas(bmpColor);
		// The identity Matrix draws at the origin with no scaling; the paint's colour filter does
		// all the work.
		canvas.drawBitmap(newbmpBrightContrast, matrix, paint);
		ivFull.setImageBitmap(bmpColor);
	}

	/**
	 * Builds a new request each time; it is called once in onCreate and again after each
	 * interstitial closes.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID_1").addTestDevice("YOUR_TEST_DEVICE_ID_2").build();

		mInterstitialAd.loadAd(adRequest);
	}

	// Contrast, brightness and saturation value changed
	public void changeBitmapContrastBrightness() {

		// Offset added to every channel on the 0 to 255 scale, centred on progress 65, e.g.
		// progress 100 adds 35 and progress 30 subtracts 35.
		float brightness = sbBright.getProgress() - 65;
		// Contrast factor is progress/100 + 1, so 0 gives 1.0 (no change) and 50 gives 1.5. The
		// scale is applied about zero, so raising it also lightens the image.
		float contrast = ((float) sbContrast.getProgress()) / 100;
		contrast = contrast + 1;
		// Saturation is (progress + 18) / 256, e.g. 237 gives ≈0.996 and 0 gives ≈0.07.
		// ColorMatrix.setSaturation treats 0 as grayscale and 1 as unchanged.
		int progressSat = sbSaturate.getProgress() + 18;
		float sat = (float) progressSat / 256;
		Common.brightno = sbBright.getProgress();
		Common.contrastno = sbContrast.getProgress();
		Common.saturationno = sbSaturate.getProgress();
		// Each colour row scales its own channel by contrast and adds brightness in the last
		// column; the alpha row passes through.
		ColorMatrix cm = new ColorMatrix(new float[]{contrast, 0, 0, 0,
						brightness, 0, contrast, 0, 0, brightness, 0, 0, contrast, 0,
						brightness, 0, 0, 0, 1, 0,});
		// First pass: brightness and contrast from bitmap into a temporary bitmap.
		Bitmap bmpBrightContrast = Bitmap.createBitmap(bitmap.getWidth(),
						bitmap.getHeight(), bitmap.getConfig());
		Canvas canvas = new Canvas(bmpBrightContrast);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		canvas.drawBitmap(bitmap, 0, 0, paint);

		// Second pass: saturation from the temporary bitmap into newbmpBrightContrast, which
		// setColorFilter reads.
		newbmpBrightContrast = Bitmap.createBitmap(bitmap.getWidth(),
						bitmap.getHeight(), bitmap.getConfig());
		Canvas canvas1 = new Canvas(newbmpBrightContrast);
		ColorMatrix cm1 = new ColorMatrix();
		cm1.setSaturation(sat);
		Paint paint1 = new Paint();
		paint1.setColorFilter(new ColorMatrixColorFilter(cm1));
		canvas1.drawBitmap(bmpBrightContrast, 0, 0, paint1);
		// Reapplies the current RGB sliders on top, so a brightness change keeps the RGB settings
		// and the result is what ivFull shows.
		setColorFilter();
	}

	@Override
	public void onBackPressed() {
		// Back first closes whichever panel is open, checking RGB before brightness; the activity
		// itself closes only when neither panel is visible.
		if (linearRGB.getVisibility() == View.VISIBLE) {
			linearRGB.setVisibility(View.GONE);
			imgRGB.setImageResource(R.drawable.rgb);
		} else if (linearBright.getVisibility() == View.VISIBLE) {
			linearBright.setVisibility(View.GONE);
			linearBriConSat.setVisibility(View.GONE);
			imgBright.setImageResource(R.drawable.bright);
		} else {
			super.onBackPressed();
		}
	}
}
