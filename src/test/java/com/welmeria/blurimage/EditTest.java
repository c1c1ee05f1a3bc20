/*
 * Drives edit as a Robolectric activity. It checks the picker request that onCreate starts,
 * answers it with a real PNG written to a temp file, and follows the SaveActivity intent that
 * results to see the picture displayed. A second case cancels the pick and expects no further
 * activity.
 */
package com.welmeria.blurimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Job 1: the app starts at edit, which asks for a picture and hands it to SaveActivity. */
@RunWith(RobolectricTestRunner.class)
public class EditTest {

	@Test
	public void pickedPictureOpensTheEditorShowingIt() throws Exception {
		ShadowActivity start = shadowOf(Robolectric.buildActivity(edit.class).setup().get());
		Intent ask = start.getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, ask.getAction());
		assertEquals("image/*", ask.getType());

		// A 30x20 single-colour PNG lets the check read any pixel, such as the centre (15, 10),
		// and expect magenta.
		Bitmap picture = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.MAGENTA);
		File png = File.createTempFile("picture", ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// receiveResult hands the file URI back with the same request intent, reaching
		// onActivityResult as if the picker had returned.
		start.receiveResult(ask, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

		Intent editor = start.getNextStartedActivity();
		assertEquals(SaveActivity.class.getName(), editor.getComponent().getClassName());
		SaveActivity save = Robolectric.buildActivity(SaveActivity.class, editor).setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) save.findViewById(R.id.expandimg)).getDrawable()).getBitmap();
		assertEquals(30, shown.getWidth());
		assertEquals(Color.MAGENTA, shown.getPixel(15, 10));
	}

	@Test
	public void noPictureOpensNothing() {
		ShadowActivity start = shadowOf(Robolectric.buildActivity(edit.class).setup().get());
		// A cancelled result with null data must stop at the guard in onActivityResult.
		start.receiveResult(start.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertNull(start.getNextStartedActivity());
	}
}
