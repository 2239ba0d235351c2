// STAND-IN for the device's media store: host side of the Robolectric runs, NOT the app's code. A phone
// has the system media provider (authority media); Robolectric has none, and Android turns the file://
// EXTRA_OUTPUT of a camera intent from an app targeting SDK < 30 into a media content uri by asking it to
// scan the file (MediaStore.scanFile), which fails without a provider. Device registers this one for every
// run and test: a scan gives the file a content://media/external/images/media/<n> uri; file(uri) is the
// file that such a uri stands for (what a camera app writes to).
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaProvider extends ContentProvider {
	public static final String AUTHORITY = "media";

	@Override
	public boolean onCreate() {
		return true;
	}

	static final List<String> files = new ArrayList<String>();

	/** The file that a uri given by a scan stands for. */
	public static File file(Uri uri) {
		return new File(files.get(Integer.parseInt(uri.getLastPathSegment()) - 1));
	}

	/** MediaStore.scanFile: arg is the file's path. */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		// Any method counts as a scan and extras are ignored, unlike the system media provider; a
		// path scanned again keeps its number.
		Bundle out = new Bundle();
		if (!files.contains(arg))
			files.add(arg);
		out.putParcelable("android.intent.extra.STREAM", Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(files.indexOf(arg) + 1)));
		return out;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Null here; the system media provider returns a cursor.
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
