package de.cb.bessermitfahren;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import de.cb.bessermitfahren.objects.Fahrt;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The launcher activity. It holds the bar (back control and loading indicator) and shows the
 * search form in fragment_menu_container. The fragments share the results and the day strip
 * through the static fields.
 */
public class Main extends FragmentActivity {
	/**
	 * Base address of the ride API that both fragments send their requests to. Runs and tests
	 * point it at the stand-in on this machine.
	 */
	public static String apiUrl = "https://api.rideshare.example/YOUR_API_KEY";
	public static List<Fahrt> fahrtenListe = new ArrayList<Fahrt>();
	public static View loading, actionbar_back;
	/** Index of the chosen day cell, -1 when no day was chosen. */
	public static int activView = -1;
	public static List<View> viewList = new ArrayList<View>();
	public static List<Date> dateList = new ArrayList<Date>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		loading = findViewById(R.main.loading);
		actionbar_back = findViewById(R.main.actionbar_back);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
			.add(R.main.fragment_menu_container, new SucheFragment())
			.commit();
		}
	}
}
