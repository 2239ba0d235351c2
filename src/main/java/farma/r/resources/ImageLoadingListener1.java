/*
 * Drives a progress bar and an image view from Universal Image Loader callbacks. While an image
 * loads, the bar is shown and the image hidden. On completion the image appears and the bar goes
 * away. Cancellation changes nothing, so both views keep whatever state they had last.
 */
package farma.r.resources;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoadingListener1 implements ImageLoadingListener {
	ProgressBar pb;
	ImageView cciv;

	public ImageLoadingListener1(ImageView cciv , ProgressBar loading){
		this.cciv = cciv;
		this.pb = loading;
	}

	@Override
	public void onLoadingCancelled(String arg0, View arg1) {

	}

	@Override
	public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
		pb.setVisibility(ProgressBar.GONE);
		cciv.setVisibility(View.VISIBLE);	
	}

	@Override
	public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
		// On failure both the image and the progress bar are hidden.
		pb.setVisibility(ProgressBar.GONE);
		cciv.setVisibility(View.GONE);	
	}

	@Override
	public void onLoadingStarted(String arg0, View arg1) {
		pb.setVisibility(ProgressBar.VISIBLE);
		cciv.setVisibility(View.GONE);	
	}
}
