/*
 * Shows the details of one ride taken from Main.fahrtenListe, with buttons to call, text or email
 * its contact. onCreateView finds the ride by id and fills the date and route fields from it. It
 * then starts fetchData for the remaining detail text, luggage size and car speed, and wires the
 * contact buttons through setTel. Tapping the layout ll calls FahrtPagerFragment.goBack.
 */
package de.cb.bessermitfahren;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import de.cb.bessermitfahren.objects.Fahrt;
import de.cb.bessermitfahren.textviews.TextViewText;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;

public class FahrtFragment extends Fragment {
	public TextViewText tag, number, abfahrttxt, ankunfttxt, fromtxt, totxt, freitxt, preistxt, text, suitcase, cartxt;
	private String fahrtid, telnr;
	public Context ctx;
	private Fahrt fahrt;
	private LinearLayout ll;
	private String datum, emailad, ankunft, abfahrt;
	/**
	 * Static, so every instance shares the views found most recently in onCreateView; setTel must
	 * run after they are assigned.
	 */
	private static RelativeLayout tel, email, sms;
	
	public static FahrtFragment newInstance(Long id) {
		FahrtFragment myFragment = new FahrtFragment();
		Bundle args = new Bundle();
		args.putLong("FAHRTID", id);
		myFragment.setArguments(args);
		return myFragment;
	}
	/**
	 * An empty phone number hides the first child of both the call and SMS buttons and sets no
	 * listener on them; an empty email address does the same for the email button. Each listener
	 * checks the stored value again before starting an activity.
	 */
	private void setTel(String telnr1, String emailadd){
		telnr = telnr1;
		emailad = emailadd;
		if(telnr.length()<=0){
			tel.getChildAt(0).setVisibility(View.INVISIBLE);
			sms.getChildAt(0).setVisibility(View.INVISIBLE);
		}else{
			tel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Log.e("ALEX:", "ID: "+fahrt.getId());
					if(telnr.length()>0){
						Intent intent = new Intent(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:"+telnr));
						ctx.startActivity(intent);
					}
				}
			});
			sms.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(telnr.length()>0){
						ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", telnr, null)));
					}
				}
			});
		}
		if(emailad.length()<=0){
			email.getChildAt(0).setVisibility(View.INVISIBLE);
		}else{
			email.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(emailad.length()>0){
						// Sends an email intent of type message/rfc822 through a chooser; when no
						// app can handle it, a short toast says so.
						Intent i = new Intent(Intent.ACTION_SEND);
						i.setType("message/rfc822");
						i.putExtra(Intent.EXTRA_EMAIL, new String[]{emailad});
						i.putExtra(Intent.EXTRA_SUBJECT, "Anfrage von rideshare.example");
						i.putExtra(Intent.EXTRA_TEXT, "Hallo,\n\n");
						try {
							ctx.startActivity(Intent.createChooser(i, "Sende Email"));
						} catch (ActivityNotFoundException ex) {
						    Toast.makeText(ctx, "Kein Email Client installiert.", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}	
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fahrt, container, false);
		ctx = getActivity();
		fahrt = null;
		// Linear search by the id from the arguments. If no ride matches, fahrt is left at the
		// last entry; with an empty list it stays null.
		for(int i=0; i<Main.fahrtenListe.size() ; i++){
			fahrt = Main.fahrtenListe.get(i);
			if(fahrt.getId()==getArguments().getLong("FAHRTID"))
				break;
		}
		FlurryAgent.logEvent("Fahrtdetails");
		tag 		= (TextViewText) view.findViewById(R.fahrt.tag);
		number 		= (TextViewText) view.findViewById(R.fahrt.number);
		abfahrttxt 	= (TextViewText) view.findViewById(R.fahrt.abfahrt);
		ankunfttxt 	= (TextViewText) view.findViewById(R.fahrt.ankunft);
		fromtxt 	= (TextViewText) view.findViewById(R.fahrt.from);
		totxt 		= (TextViewText) view.findViewById(R.fahrt.to);
		freitxt 	= (TextViewText) view.findViewById(R.fahrt.frei);
		preistxt 	= (TextViewText) view.findViewById(R.fahrt.preis);
		text 		= (TextViewText) view.findViewById(R.fahrt.text);
		suitcase 	= (TextViewText) view.findViewById(R.fahrt.suitcase);
		cartxt  	= (TextViewText) view.findViewById(R.fahrt.car);
		ll 		= (LinearLayout) view.findViewById(R.fahrt.ll);
		tel		= (RelativeLayout) view.findViewById(R.fahrt.tel);
		email		= (RelativeLayout) view.findViewById(R.fahrt.email);
		sms		= (RelativeLayout) view.findViewById(R.fahrt.sms);
		abfahrttxt.setText(fahrt.getStartzeit());
		ankunfttxt.setText(fahrt.getAnkunftszeit());
		fromtxt.setText(fahrt.getFrom());
		totxt.setText(fahrt.getTo());
		freitxt.setText(fahrt.getPlaetze_frei()+"");
		preistxt.setText(fahrt.getPreis()+" €");
		ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FahrtPagerFragment.goBack();				
			}
		});
		// The ride's date string is parsed as dd.MM.yyyy and shown as the weekday and day.month;
		// if it does not parse, today's date is shown.
		SimpleDateFormat stag 	= new SimpleDateFormat ( "E" );
		SimpleDateFormat snumber 	= new SimpleDateFormat("dd.MM.");
		SimpleDateFormat sdf 	= new SimpleDateFormat ( "dd.MM.yyyy" );
		Date d 			= new Date();
		try {
			d = sdf.parse(fahrt.getDatum());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		tag.setText(stag.format(d));
		number.setText(snumber.format(d));
		
		// The fetch runs in the background, so the contact buttons below are set up before its
		// answer arrives.
		new fetchData().execute();
		setTel(fahrt.getHandynummer(),fahrt.getEmail());
		return view;
	}
	private class fetchData extends AsyncTask<String, Void, JSONArray> { 
	    public fetchData() {
		}

		@Override
	    protected void onPreExecute() {
			Main.loading.setVisibility(View.VISIBLE);
	    }

		@Override
	    protected JSONArray doInBackground(String... urls) {
			
			// Requests apiUrl?action=detail&id= followed by the ride id. The answer must be a JSON
			// array; any failure is logged and yields null, which leaves the detail fields
			// unchanged.
			String urlPath = Main.apiUrl+"?action=detail&id="+fahrt.getId();
			JSONArray data = null;
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(urlPath);
				HttpResponse response = httpClient.execute(httpGet);
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"), 8);
				StringBuilder sb = new StringBuilder();

				String line = null;
				while ((line = reader.readLine()) != null)
				{
	            	sb.append(line + "\n");
				}
				reader.close();
				String result = sb.toString().trim();
				data = new JSONArray(result);
	        } catch (Exception e) { 
	        	Log.e("Neuigkeiten:", "FEHLER: "+e.toString());
	        }
	        return data;
	    }

		@Override
	    protected void onPostExecute(JSONArray result) {
			// The shared loading indicator is hidden only while the fragment is attached; a failed
			// request still hides it.
			if(isAdded())
				Main.loading.setVisibility(View.GONE);

			try {
				// Views are written only while the fragment is attached. The array is positional:
				// 0 is the text, 1 is put in front as "1: 0" when it is not empty, 6 is the
				// luggage size and 4 the car speed class.
				if(result!=null && isAdded()){
					text.setText(result.getString(0));
					if(result.getString(1).length()>0){
						text.setText(result.getString(1) +": "+result.getString(0));
					}
					String suit = "kleines Gepäck";
					// Luggage codes 1 and 2 give medium and very large; any other value is shown
					// as small.
					if(result.getInt(6)==2){
						suit = "sehr großes Gepäck";
					}else if(result.getInt(6)==1){
						suit = "mittelgroßes Gepäck";
					}
					suitcase.setText(suit);
					String car = "nicht angegeben";
					// Speed classes 1 to 6 map to the ranges below; any other value keeps "nicht
					// angegeben".
					if(result.getInt(4)==1){
						car = "Auto Ø 80 km/h";
					}else if(result.getInt(4)==2){
						car = "Auto Ø bis 110 km/h ";
					}else if(result.getInt(4)==3){
						car = "Auto Ø 110-135 km/h";
					}else if(result.getInt(4)==4){
						car = "Auto Ø 135-160 km/h ";
					}else if(result.getInt(4)==5){
						car = "Auto Ø 160-180 km/h ";
					}else if(result.getInt(4)==6){
						car = "Auto Ø 180+ km/h ";
					}
					cartxt.setText(car);
				}
			} catch (Exception e) { 
				Log.e("Neuigkeiten:", "FEHLER: "+e.toString());
	        }
	    }
	}
}
