/*
 * Shows ride search results for a start place, a destination and a date, with a strip of seven day
 * buttons that begins at the search date. onCreateView reads the three arguments into static
 * fields, builds the day strip through loadCalendar, and highlights the previously active day when
 * Main.activView is set. Choosing a day runs fetchData, which clears Main.fahrtenListe, downloads
 * that day's rides, parses them into Fahrt objects and appends them to that shared list. The
 * adapter reads Main.fahrtenListe directly, and a tapped row opens FahrtPagerFragment at the same
 * list position.
 */
package de.cb.bessermitfahren;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import de.cb.bessermitfahren.objects.Fahrt;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ErgebnisseFragment extends Fragment {
	public LinearLayout cont;
	private ListView listView;
	public TextView empty;
	private ArrAdapter mAdapter;
	/**
	 * Static, so the values set from the arguments in onCreateView are shared by every instance
	 * and outlive this fragment's view.
	 */
	public static String abfahrt, ankunft, datum;
	/** Counts the started fetches; only the latest one fills the list. */
	private static int anfragen;
	/**
	 * Packs the three search values into the arguments bundle under ABFAHRT, ANKUNFT and DATUM,
	 * which onCreateView reads back, and logs a search analytics event on each call.
	 */
	public static ErgebnisseFragment newInstance(String abfahrt, String ankunft, String datum) {

		ErgebnisseFragment myFragment = new ErgebnisseFragment();

		Bundle args = new Bundle();
		args.putString("ABFAHRT", abfahrt);
		args.putString("ANKUNFT", ankunft);
		args.putString("DATUM", datum);
		myFragment.setArguments(args);
		FlurryAgent.logEvent("Suche");
		return myFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ergebnisse, container, false);

		// Copied into the static fields before loadCalendar runs, because it parses datum and
		// passes abfahrt and ankunft to the fetches it starts.
		abfahrt = getArguments().getString("ABFAHRT");
		ankunft = getArguments().getString("ANKUNFT");
		datum = getArguments().getString("DATUM");
		
		cont = (LinearLayout) view.findViewById(R.ergebnisse.container);
		listView = (ListView) view.findViewById(R.ergebnisse.listview);
		empty = (TextView) view.findViewById(R.ergebnisse.empty);
		mAdapter = new ArrAdapter();
		listView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		// The row position is passed on unchanged, so it must equal the index in Main.fahrtenListe
		// of the ride the adapter showed in that row.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				
				getFragmentManager().beginTransaction()
				.replace(R.main.fragment_menu_container, FahrtPagerFragment.newInstance(position))
				.addToBackStack("back3")
				.commit();
			}
		});
		// loadCalendar may already start a fetch for the search date. When a day was active before
		// (Main.activView above -1), deactivView then highlights that day and starts another
		// fetch, and the counter in anfragen drops the older result.
		loadCalendar();
		if (Main.activView > -1)
			deactivView(Main.viewList.get(Main.activView));
		return view;
	}	
	/**
	 * Binds rows straight to Main.fahrtenListe, so every change to that list must be followed by
	 * notifyDataSetChanged on the UI thread; getItem and getItemId both just return the position.
	 */
	private class ArrAdapter extends BaseAdapter{
		public int getCount() {
			return Main.fahrtenListe.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup parent) { 
			if(view==null){

				// A row is inflated only when no recycled view is passed in; its text views are
				// looked up again on every call.
				view=getActivity().getLayoutInflater().inflate(R.layout.ergebniss_entry, null);
			}
			final Fahrt fahrt = Main.fahrtenListe.get(position);
			
			final TextView zeit 	= (TextView) view.findViewById(R.ergebniss_entry.uhrzeit);
			final TextView abfahrt 	= (TextView) view.findViewById(R.ergebniss_entry.abfahrt);
			final TextView ankunft 	= (TextView) view.findViewById(R.ergebniss_entry.ankunft);
			final TextView preis 	= (TextView) view.findViewById(R.ergebniss_entry.preis);
			final TextView plaetze_frei = (TextView) view.findViewById(R.ergebniss_entry.plaetze_frei);
			zeit.setText(fahrt.getStartzeit());
			abfahrt.setText(fahrt.getFrom());
			ankunft.setText(fahrt.getTo());
			preis.setText(fahrt.getPreis()+" €");
			plaetze_frei.setText(fahrt.getPlaetze_frei()+"");
			return view;
		}
	}
	/**
	 * One fetch of the rides for one day: onPreExecute clears the list on the UI thread,
	 * doInBackground makes the HTTP request, and onPostExecute fills the list only if no newer
	 * fetch has started since.
	 */
	private class fetchData extends AsyncTask<String, Void, JSONObject> { 
		private ProgressDialog dialog = new ProgressDialog(getActivity());
		private String abfahrt;
		private String datum;
		private String ankunft;
		private int anfrage;
	    public fetchData(String abfahrt, String ankunft, String datum) {
			this.datum = datum;
			this.ankunft = ankunft;
			this.abfahrt = abfahrt;
		}

		@Override
	    protected void onPreExecute() {
			// Taking the number here, on the UI thread, gives each task its own rank; for example,
			// if tasks 1 and 2 both start, only task 2 passes the check in onPostExecute.
			anfrage = ++anfragen;
			Main.loading.setVisibility(View.VISIBLE);
			Main.fahrtenListe.clear();
			mAdapter.notifyDataSetChanged();

	    }

		@Override
	    protected JSONObject doInBackground(String... urls) {

			// Builds apiUrl?from=...&to=...&date=...&v=0.1 with UTF-8 URL-encoded values. Any
			// failure in the request or in parsing is logged and yields null, which onPostExecute
			// shows as the empty view.
			String urlPath = Main.apiUrl+"?";
			JSONObject data = null;
			try {
				
				HttpClient httpClient = new DefaultHttpClient();
				List <NameValuePair> params = new ArrayList <NameValuePair>();
				params.add(new BasicNameValuePair("from", abfahrt));
				params.add(new BasicNameValuePair("to", ankunft));
				params.add(new BasicNameValuePair("date", datum));
				params.add(new BasicNameValuePair("v", "0.1"));
				String paramString = URLEncodedUtils.format(params, "utf-8");
				HttpGet httpGet = new HttpGet(urlPath+paramString);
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
				data = new JSONObject(result);
	        } catch (Exception e) { 
	        	Log.e("Neuigkeiten:", "FEHLER: "+e.toString());
	        }
	        return data;
	    }

		@Override
	    protected void onPostExecute(JSONObject result) {
			// A stale result is dropped before it touches the list, so a slow answer for an
			// earlier day cannot overwrite the current one.
			if(anfrage != anfragen)
				return;
			if(isAdded())
				Main.loading.setVisibility(View.GONE);

			if(result!=null){
			try {
				// Rides refer to places by index into this array, so it is read first.
				JSONArray places = result.getJSONArray("places");
				String[] fromto = new String[places.length()];
				for(int i=0; i < places.length(); i++){
					fromto[i] = places.getString(i);
				}
				
				
				JSONArray days = result.getJSONArray("days");
				JSONObject resset = result.getJSONObject("resultset");
				
				// Only the first entry of days is read; resultset maps that day key to an array of
				// ride entries.
				JSONArray resultset = resset.getJSONArray(days.getString(0));
							
				if(resultset.length()>0){
					empty.setVisibility(View.GONE);
					for(int i=0; i< resultset.length(); i++){
						// Each entry is a positional array: 0 is the id, 1 the status, 2 and 3 are
						// pairs of time and place index for departure and arrival, 4 the price, 5
						// the free seats, 6 the total seats, and 7 to 9 the mobile, landline and
						// email. For example, an entry whose position 2 is ["08:00",2] gets start
						// time 08:00 and start place places[2].
						JSONArray eintrag = resultset.getJSONArray(i);
						Fahrt fahrt = new Fahrt();
						fahrt.setFrom(fromto[eintrag.getJSONArray(2).getInt(1)]);
						fahrt.setTo(fromto[eintrag.getJSONArray(3).getInt(1)]);
						fahrt.setId(eintrag.getLong(0));
						fahrt.setStatus(eintrag.getInt(1));
						fahrt.setStartzeit(eintrag.getJSONArray(2).getString(0));
						fahrt.setAnkunftszeit(eintrag.getJSONArray(3).getString(0));
						fahrt.setPreis(eintrag.getString(4));
						fahrt.setPlaetze_frei(eintrag.getInt(5));
						fahrt.setPlaetze_gesamt(eintrag.getInt(6));
						fahrt.setHandynummer(eintrag.getString(7));
						fahrt.setFestnetznummer(eintrag.getString(8));
						fahrt.setEmail(eintrag.getString(9));
						// This is the task's own datum, not the fragment's static one, so each
						// ride carries the day it was fetched for.
						fahrt.setDatum(datum);
						
						// A price of 0 is shown as "VHS" and a negative price as "kostenlos". A
						// non-numeric price is shown as given.
						try {
							Double d = Double.parseDouble(fahrt.getPreis());
							if(d==0){
								fahrt.setPreis("VHS");
							}
							if(d<0){
								fahrt.setPreis("kostenlos");
							}
						} catch (NumberFormatException e) {
						}
						Main.fahrtenListe.add(fahrt);
					}
				}else{
					empty.setVisibility(View.VISIBLE);
				}
				// The list is already filled at this point; the adapter is only told about the
				// change while the fragment is attached.
				if(isAdded()){
					mAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) { 
				Log.e("Neuigkeiten:", "FEHLER: "+e.toString());
	        }
			}else{
				empty.setVisibility(View.VISIBLE);			
			}
	    }
	} 
	/**
	 * Rebuilds the day strip together with the parallel Main.dateList and Main.viewList, where
	 * index i holds the search date plus i days; the views get ids 0 to 6.
	 */
	private void loadCalendar(){
		Main.dateList.clear();
		Main.viewList.clear();
		SimpleDateFormat sdf4 	= new SimpleDateFormat ( "dd.MM.yyyy" );
		Date suchDate = new Date();
		try {
			// If datum cannot be parsed, suchDate keeps the current time, so the strip starts
			// today.
			suchDate = sdf4.parse(datum);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		for(int i=0; i<7; i++){
			View v = getActivity().getLayoutInflater().inflate(R.layout.kalender_entry, null);
			v.setId(i);
			final TextView number 	= (TextView) v.findViewById(R.kalendar_entry.number);
			final TextView tag 		= (TextView) v.findViewById(R.kalendar_entry.tag);
			final LinearLayout ll 		= (LinearLayout) v.findViewById(R.kalendar_entry.ll);
	        SimpleDateFormat sdf 	= new SimpleDateFormat ( "E" );
	        SimpleDateFormat sdf2 	= new SimpleDateFormat("dd.MM");
	        Calendar cal = Calendar.getInstance(); 
	        cal.setTimeInMillis(suchDate.getTime());
	        // Calendar is lenient by default, so a day past the end of the month rolls over; for
	        // example, 30.01 plus 3 gives 02.02.
	        cal.set(Calendar.DATE, cal.get(Calendar.DAY_OF_MONTH)+i);
	        Date d = cal.getTime();
	        Main.dateList.add(d);
	        number.setText(sdf2.format(d));
			tag.setText(sdf.format(d));
			
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					deactivView(v);
				}
			});
			// Compares day of week, month and year. Within seven consecutive days each weekday
			// occurs once, so only i = 0 matches. That day is highlighted, and it is fetched only
			// while the shared list is still empty, so a list kept from before is not cleared.
			if(d.getDay()==suchDate.getDay() && d.getMonth()==suchDate.getMonth() && d.getYear()==suchDate.getYear()){
				ll.setBackgroundColor(getActivity().getResources().getColor(android.R.color.transparent));
	        		number.setTextColor(getActivity().getResources().getColor(android.R.color.white));
	        		tag.setTextColor(getActivity().getResources().getColor(android.R.color.white));
	        		SimpleDateFormat sdf3 	= new SimpleDateFormat ( "dd.MM.yyyy" );
	        		if(Main.fahrtenListe.size()<=0)
	    				new fetchData(abfahrt, ankunft, sdf3.format(Main.dateList.get(i))).execute();
			}
			Main.viewList.add(v);
			cont.addView(v);
		}
	}
	/**
	 * Highlights the given day view with white text on a transparent background and dims every
	 * other day. It stores the view's index in Main.activView and starts a fetch for the matching
	 * entry of Main.dateList. A view that is not in Main.viewList only dims all days.
	 */
	public void deactivView(View view){
		for(int i=0; i<Main.viewList.size(); i++){
			View v = Main.viewList.get(i);
			final TextView number 	= (TextView) v.findViewById(R.kalendar_entry.number);
			final TextView tag 		= (TextView) v.findViewById(R.kalendar_entry.tag);
			final LinearLayout ll 		= (LinearLayout) v.findViewById(R.kalendar_entry.ll);
			if(v!=view){
				ll.setBackgroundColor(Color.parseColor("#60ffffff"));
	        		number.setTextColor(Color.parseColor("#E75135"));
	        		tag.setTextColor(Color.parseColor("#E75135"));
			}else{
				ll.setBackgroundColor(getActivity().getResources().getColor(android.R.color.transparent));
	        		number.setTextColor(getActivity().getResources().getColor(android.R.color.white));
	        		tag.setTextColor(getActivity().getResources().getColor(android.R.color.white));
	        		SimpleDateFormat sdf3 	= new SimpleDateFormat ( "dd.MM.yyyy" );
	        		Main.activView = i;
				new fetchData(abfahrt, ankunft, sdf3.format(Main.dateList.get(i))).execute();
			}
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		Main.actionbar_back.setVisibility(View.GONE);
		Main.loading.setVisibility(View.GONE);
	}
	@Override
	public void onResume() {
		super.onResume();
		Main.actionbar_back.setVisibility(View.VISIBLE);
		Main.actionbar_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(getFragmentManager().getBackStackEntryCount()>0){
					getFragmentManager().popBackStack();
					getFragmentManager().beginTransaction().commit();
				}				
			}
		});
	}
}
