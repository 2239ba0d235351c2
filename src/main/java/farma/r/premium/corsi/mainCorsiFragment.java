/*
 * Lists the regions that have ECM course promotions; tapping a region opens mainCorsiFragment2
 * with that region's courses. On resume, if nothing is loaded yet, it posts the hashcode held by
 * PremiumActivity.risposta as a multipart UTF-8 form to WS.corsi. The post runs in ChiamataPOST,
 * which parses the JSON reply with Gson into Corso.CorsiJSON. dopoWS then maps the three-way
 * result to the screen: null means the request or parsing failed, false means the server refused,
 * and true means the list of regions arrived. The fragment, the task and the item listener all
 * share the corsi field.
 */
package farma.r.premium.corsi;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import farma.r.R;
import farma.r.var.WS;
import farma.r.premium.PremiumActivity;
import farma.r.resources.BasePremiumFragment;
import farma.r.resources.LoaderListView;
import farma.r.resources.Utils;
import farma.r.var.Corso;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class mainCorsiFragment extends BasePremiumFragment {
	
	View layout;
	ListView lv;
	TextView testoTV;
	/**
	 * An empty list means "not loaded", so every resume with an empty list fetches again. This
	 * includes the resume after a failure, or after a reply with zero regions.
	 */
	ArrayList<Corso.CorsiPosti>corsi=new ArrayList<Corso.CorsiPosti>();
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		if(container==null){
			return null;
		}
		layout=inflater.inflate(R.layout.premium_tab, container,false);
		lv=(ListView)layout.findViewById(R.id.listView1);
		testoTV=(TextView)layout.findViewById(R.id.testoTV);
		testoTV.setVisibility(testoTV.VISIBLE);
		testoTV.setText("Elenco aggiornato di aziende che offrono promozioni relative ai corsi ECM.");
		return layout;
	}
	
	AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			// The position indexes this fragment's corsi, which is the same list the adapter
			// shows.
			main.addFragments("corsi ECM", new mainCorsiFragment2(corsi.get(arg2).getCorsi()), true, true, null);
			
		}
	};
	
	
	@Override
	public void onResume() {
		super.onResume();
		if(corsi.size()==0){
			MultipartEntity entity=new MultipartEntity();
			Charset chars = Charset.forName("UTF-8");
			try{
				// If building the part throws, the error is only printed and the request is still
				// sent without the hashcode.
				entity.addPart("hashcode",new StringBody(PremiumActivity.risposta.getHashCode(), chars));
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			new ChiamataPOST(entity).execute(WS.corsi);
		}else{
			popolareCorsi(corsi);
		}
	}
	
	private void popolareCorsi(ArrayList<Corso.CorsiPosti>corsi){
		// A new adapter is always built, even when the list is unchanged.
		lv.setAdapter(null);
		lv.setAdapter(new CorsiAdapter(corsi));
		lv.setOnItemClickListener(itemClickListener);
	}
	
	public class ChiamataPOST extends AsyncTask<String,Void,Boolean>{
		public HttpPost httppost;
		MultipartEntity entity;
		Corso.CorsiJSON risposta;
		public ChiamataPOST(MultipartEntity entity){
			this.entity=entity;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading placeholder stays until dopoWS swaps in the region adapter. The
			// server-refusal branch with a false statohashcode does not swap it.
			lv.setAdapter(new LoaderListView(main));
		}

		@Override
		protected void onCancelled() {
		}
		protected void onProgressUpdate(String... values) {
		}
		@Override
		protected Boolean doInBackground(String... par) {
			for(int i=0;i<par.length;i++)
				System.out.println(par[i]);
			HttpClient httpclient =new DefaultHttpClient();
			// stato stays null if any step below throws, and dopoWS treats that as no connection.
			Boolean stato=null;
			try{
				httppost=new HttpPost(par[0]);
				httppost.setEntity(entity);
				HttpResponse resp = httpclient.execute(httppost);
				HttpEntity ent = resp.getEntity();
				
				Gson gson = new Gson();
				
				InputStream is = ent.getContent();
				Reader reader = new InputStreamReader(is);
				risposta=gson.fromJson(reader,Corso.CorsiJSON.class);
				stato=risposta.getStato();
			}catch (Exception e) {
				e.printStackTrace();
				// risposta is never null after this method, so dopoWS can read it in every branch.
				risposta=new Corso.CorsiJSON();
			}
			return stato;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread, so the list can be changed here.
			dopoWS(result);
		}

		public void dopoWS(Boolean result){
			if(result==null){
				Utils.popup("Connessione assente", "Verificare lo stato della connessione e riprovare in seguito", main);
				corsi=new ArrayList<Corso.CorsiPosti>();
				popolareCorsi(corsi);
			}else if(!result){
				// A false statohashcode shows the server description through Utils.popupFinish,
				// and the list is left as it is.
				if(!risposta.getStatohashcode()){
					Utils.popupFinish(risposta.getDescrizione(), main);
				}else{
					Utils.popup(null, risposta.getDescrizione(), main);
					corsi=new ArrayList<Corso.CorsiPosti>();
					popolareCorsi(corsi);
				}
			}else{
				// The reply's regions replace the cached list, so later resumes reuse them without
				// a new request.
				corsi=risposta.getPosti();
				
				popolareCorsi(corsi);
			}
		}
	}
	class ViewHolderItem {
        TextView textView1;
    }

	/**
	 * getItem returns null and getItemId returns 0, so clicks read positions straight from the
	 * fragment's list.
	 */
	public class CorsiAdapter extends BaseAdapter {

		ArrayList<Corso.CorsiPosti>corsi=new ArrayList<Corso.CorsiPosti>();
		public CorsiAdapter(ArrayList<Corso.CorsiPosti>corsi) {
			this.corsi=corsi;
		}

		@Override
		public int getCount() {
			return corsi.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			
			Corso.CorsiPosti corsoPosto = corsi.get(arg0);

	        ViewHolderItem viewHolder;

	        // Row views are recycled; the holder is created once per inflated row and read back
	        // from the tag.
	        if (arg1 == null) {
	            LayoutInflater inflater = (LayoutInflater) main.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            arg1 = inflater.inflate(R.layout.item1, arg2, false);
	            // set up the ViewHolder
	            viewHolder = new ViewHolderItem();
	            viewHolder.textView1=(TextView)arg1.findViewById(R.id.textView1);
	            // store the holder with the view.
	            arg1.setTag(viewHolder);
	        } else {
	            // reuse the stored ViewHolder instead of calling findViewById() again
	            viewHolder = (ViewHolderItem) arg1.getTag();
	        }
	        // Each row shows only the region name.
	        viewHolder.textView1.setText(corsoPosto.getRegione());
			return arg1;
		}
	}
}
