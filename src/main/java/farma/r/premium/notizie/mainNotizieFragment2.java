/*
 * Shows one news item, handed in through the constructor, as a title, an HTML-rendered description
 * and an optional image. The image is loaded asynchronously through PremiumActivity.imageLoader,
 * with listeners that update the progress bar while it loads; when there is no usable address the
 * image view is hidden.
 */
package farma.r.premium.notizie;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;

import farma.r.R;
import farma.r.premium.PremiumActivity;
import farma.r.resources.BasePremiumFragment;
import farma.r.resources.ImageLoadingListener1;
import farma.r.resources.ImageProgressListener1;
import farma.r.var.Notizia;

public class mainNotizieFragment2 extends BasePremiumFragment {
	View layout;

	TextView titoloTV;
	TextView notiziaTV;
	ImageView immagineNotizia;
	ProgressBar progressBar1;

	/**
	 * Replaced by the constructor argument; the no-argument constructor leaves this default empty
	 * Notizia.
	 */
	Notizia notizia = new Notizia();

	public mainNotizieFragment2(Notizia notizia) {

		this.notizia = notizia;
	}

	public mainNotizieFragment2() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The last two arguments ensure LayoutParams are inflated
		// properly.
		if (container == null) {
			// No container, so there is no view to create
			return null;
		}

		layout = inflater.inflate(R.layout.premium_notizie, container,
				false);

		titoloTV = (TextView) layout.findViewById(R.id.titoloTV);
		notiziaTV = (TextView) layout.findViewById(R.id.notiziaTV);
		immagineNotizia = (ImageView) layout.findViewById(R.id.immagineNotizia);
		progressBar1 = (ProgressBar) layout.findViewById(R.id.progressBar1);

		titoloTV.setText(notizia.getTitolo());
		// The description is parsed as HTML, so tags in it are rendered as formatting rather than
		// shown as text.
		notiziaTV.setText(Html.fromHtml(notizia.getDescrizione()));
		
		Gson gson = new Gson();
		System.out.println(gson.toJson(notizia));

		if (notizia.getImg() == null
				|| notizia.getImg().startsWith("http://") == false) {
			immagineNotizia.setVisibility(View.GONE);
		} else {

			if (notizia.getImg() == null) {
				immagineNotizia.setVisibility(View.GONE);
			} else {

				// The loading listener receives both the image view and the progress bar, while
				// the progress listener receives only the bar.
				PremiumActivity.imageLoader.displayImage(notizia.getImg(), immagineNotizia,
						PremiumActivity.ILoptions, new ImageLoadingListener1(immagineNotizia,
								progressBar1),
						new ImageProgressListener1(progressBar1));

			}
		}

		return layout;

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {

			default:
				break;
			}

		}
	};
	

}
