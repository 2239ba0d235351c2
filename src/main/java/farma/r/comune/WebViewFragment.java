package farma.r.comune;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import farma.r.R;
import farma.r.free.FreeActivity;
import farma.r.premium.PremiumActivity;

public class WebViewFragment extends Fragment {
	Activity main;
	WebView webView1;
	View layout;
	ProgressBar progressBar1;
	String URL;
	
	public WebViewFragment() {

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With the no-argument constructor main is null, so instanceof fails and the free branch
		// runs.
		if(main instanceof PremiumActivity){
			((PremiumActivity)main).checkBar("info");
			}else FreeActivity.checkBar();
	}

	public WebViewFragment(Activity main, String URL) {
		this.main = main;
		this.URL = URL;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a container there is nothing to attach to, so no view is built.
		if (container == null) {
			return null;
		}

		layout = inflater.inflate(R.layout.webview, container, false);

		webView1 = (WebView) layout.findViewById(R.id.webView1);

		setWebview(webView1);

		progressBar1 = (ProgressBar) layout.findViewById(R.id.progressBar1);

		return layout;
	}

	public void setWebview(WebView webView) {// setta il protocollo che fa
												// partire
		// l'applicazione di chiamata e se possibile avvisa prima di chiamare
		
		webView.getSettings().setJavaScriptEnabled(true);
		// Wide viewport together with overview mode makes pages laid out for wide screens start
		// zoomed out to the view's width.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setBackgroundColor(Color.TRANSPARENT);

		webView.loadUrl(URL);

		WebViewClient client = new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// progressBar1 is assigned in onCreateView right after setWebview returns, before
				// page callbacks arrive on the UI thread.
				progressBar1.setVisibility(View.GONE);

			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				boolean risultato = true;
				
				if (url != null && url.startsWith("http://")) {
					view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} 
				else if (url != null && url.startsWith("mailto:")) { 
					 Uri uri = Uri.parse(url);  
					 Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);  
					 main.startActivity(emailIntent); 
				}
				else if (url != null && url.startsWith("maps:")) { 
					// Example: maps:daddr=Via Roma 1&saddr=Piazza 2 loses everything from &saddr=
					// on, leaving maps:daddr=Via Roma 1, which becomes geo:0,0?q=Via Roma 1, a map
					// search for the destination.
					url = url.split("&saddr=")[0].replace("maps:daddr", "geo:0,0?q");
					view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				else if (url != null && url.startsWith("tel:")) { 

					final Intent callIntent = new Intent(Intent.ACTION_DIAL);
					callIntent.setData(Uri.parse(url));
					
					AlertDialog.Builder builder = new AlertDialog.Builder(main);
					builder.setTitle("Conferma");
					
					TextView testo = new TextView(main);
					
					// For tel:0612345678 the text after the first colon, 0612345678, is shown in
					// the question.
					testo.setText("Confermi chiamare al "+url.split(":")[1]+" ?");
					testo.setGravity(Gravity.CENTER_HORIZONTAL);
					testo.setTextSize(16);
					testo.setPadding(0, 15, 0, 15);
					
					builder.setView(testo);
						builder.setPositiveButton("Sì", new DialogInterface.OnClickListener() {
						
						
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									// ACTION_DIAL opens the dialer with the number filled in; the
									// user still places the call there.
									startActivity(callIntent); 

								}
						});
						// A null listener means No just closes the dialog.
						builder.setNeutralButton("No", null);
						
						builder.show();
						
					
				}else{
					
					risultato = false;
				}
				return risultato;
			}

		};
		webView.setWebViewClient(client);
	}
}
