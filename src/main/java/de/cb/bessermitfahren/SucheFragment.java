package de.cb.bessermitfahren;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * The start screen: departure, destination and date (dd.MM.yyyy). A search shows the results on
 * the back stack.
 */
public class SucheFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.suche, container, false);
		final EditText abfahrt 	= (EditText) view.findViewById(R.suche.abfahrt);
		final EditText ankunft 	= (EditText) view.findViewById(R.suche.ankunft);
		final EditText datum 	= (EditText) view.findViewById(R.suche.datum);
		view.findViewById(R.suche.suchen).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A new search starts without rides and without a chosen day, so the results
				// screen fetches the search date.
				Main.fahrtenListe.clear();
				Main.activView = -1;
				getFragmentManager().beginTransaction()
				.replace(R.main.fragment_menu_container, ErgebnisseFragment.newInstance(
						abfahrt.getText().toString().trim(), ankunft.getText().toString().trim(),
						datum.getText().toString().trim()))
				.addToBackStack("back2")
				.commit();
			}
		});
		return view;
	}
}
