/*
 * Stand-in for the simple-crop-image library's CropImage activity: no UI. It decodes the image at
 * extra "image-path", crops it centrally to "aspectX":"aspectY", writes it back to the same path as
 * JPEG and finishes with RESULT_OK, or RESULT_CANCELED when that fails. "scale" only matters with
 * an output size, which the app never passes, so it is not read. Not the real library.
 */
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		boolean ok = false;
		if (extras != null) {
			ok = crop(extras.getString("image-path"), extras.getInt("aspectX", 0), extras.getInt("aspectY", 0));
		}
		setResult(ok ? RESULT_OK : RESULT_CANCELED);
		finish();
	}

	private static boolean crop(String path, int aspectX, int aspectY) {
		if (path == null) {
			return false;
		}
		Bitmap source = null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(path);
			source = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		if (source == null) {
			Log.w("CropImage", "stand-in: cannot decode " + path);
			return false;
		}
		int width = source.getWidth();
		int height = source.getHeight();
		int cropWidth = width;
		int cropHeight = height;
		if (aspectX > 0 && aspectY > 0) {
			if ((long) width * aspectY > (long) height * aspectX) {
				cropWidth = (int) Math.max(1, (long) height * aspectX / aspectY);
			} else {
				cropHeight = (int) Math.max(1, (long) width * aspectY / aspectX);
			}
		}
		Bitmap cropped = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			return cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			Log.w("CropImage", "stand-in: cannot write " + path, e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
