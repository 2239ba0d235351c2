/*
 * Mirrors the byte progress of an image load on the ProgressBar given at construction.
 */
package farma.r.resources;

import android.view.View;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/**
 * Shows the download of a Universal Image Loader request on a ProgressBar.
 */
public class ImageProgressListener1 implements ImageLoadingProgressListener {
	ProgressBar pb;

	public ImageProgressListener1(ProgressBar pb){
		this.pb = pb;
	}

	@Override
	public void onProgressUpdate(String imageUri, View view, int current, int total) {
		// A non-positive total means the size is unknown, so the bar is left as it is; the maximum
		// is set first so the progress isn't clamped to an older maximum.
		if (total > 0) {
			pb.setMax(total);
			pb.setProgress(current);
		}
	}
}
