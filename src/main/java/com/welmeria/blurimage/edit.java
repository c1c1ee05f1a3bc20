/*
 * Asks the system for any image through a GET_CONTENT picker as soon as it is created. It decodes
 * the returned content into the static newbitMap, then opens SaveActivity, which takes its picture
 * from that field.
 */
package com.welmeria.blurimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * The app's start: asks for a picture, puts it into newbitMap and opens SaveActivity to edit it.
 */
public class edit extends AppCompatActivity {

	public static Bitmap newbitMap;
	private static final int PICK_IMAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, another request code or a missing URI leaves the activity idle without
		// opening the editor.
		if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null)
			return;
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			newbitMap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// decodeStream returns null for data it cannot decode, so in that case nothing opens.
		if (newbitMap != null) {
			startActivity(new Intent(edit.this, SaveActivity.class));
		}
	}
}
