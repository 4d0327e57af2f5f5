/*
 * Drives Main with Robolectric the way a user would: search, the day strip, the ride pager, the
 * contact controls and the way back, all against a local RideServer. The server starts once for
 * the class, and each test builds a fresh activity pointed at it. Requests run inline but deliver
 * their results through the main looper, so every helper that acts calls idle before the test
 * reads the screen.
 */
package de.cb.bessermitfahren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import rideshare.RideServer;

/** What a user does, through Main as the user starts it, against the ride API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	/**
	 * Shared by all tests: it is started on a free port (0) before the first test and stopped
	 * after the last.
	 */
	private static RideServer server;
	private Main main;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new RideServer(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void start() {
		// Requests run inline; their results come through the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// This must be set before the activity is built, so that the first request already goes to
		// this server.
		Main.apiUrl = server.url();
		main = Robolectric.buildActivity(Main.class).setup().get();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The date is entered as dd.MM.yyyy, the format that the search form takes.
	 */
	private void search(String from, String to, String date) {
		((EditText) main.findViewById(R.suche.abfahrt)).setText(from);
		((EditText) main.findViewById(R.suche.ankunft)).setText(to);
		((EditText) main.findViewById(R.suche.datum)).setText(date);
		main.findViewById(R.suche.suchen).performClick();
		idle();
	}

	private ListView list() {
		return (ListView) main.findViewById(R.ergebnisse.listview);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The rows of the results list as "time|from|to|price|free seats". */
	private String rows() {
		StringBuilder sb = new StringBuilder();
		// getView with a null convertView builds a fresh row for each index, so this reads the
		// adapter's data even when the ListView has not laid out any children.
		for (int i = 0; i < list().getAdapter().getCount(); i++) {
			View row = list().getAdapter().getView(i, null, list());
			sb.append(text(row, R.ergebniss_entry.uhrzeit) + "|" + text(row, R.ergebniss_entry.abfahrt) + "|"
					+ text(row, R.ergebniss_entry.ankunft) + "|" + text(row, R.ergebniss_entry.preis) + "|"
					+ text(row, R.ergebniss_entry.plaetze_frei) + "\n");
		}
		return sb.toString();
	}

	/**
	 * The click passes a null view with the position as its id; after idle, the pager fragment has
	 * replaced the results in the container.
	 */
	private ViewPager openRide(int position) {
		list().performItemClick(null, position, position);
		idle();
		return (ViewPager) main.findViewById(R.fahrt_pager.pager);
	}

	/** The page of the pager that shows the ride starting at the given time. */
	private static View page(ViewPager pager, String startzeit) {
		// Only pages the pager has already created are children here: under the default offscreen
		// limit, that is the current page and its neighbours. A ride that is not among them gives
		// null.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (text(pager.getChildAt(i), R.fahrt.abfahrt).equals(startzeit))
				return pager.getChildAt(i);
		}
		return null;
	}

	@Test
	public void searchListsTheRidesOfRouteAndDay() {
		search("Berlin", "Hamburg", "20.12.2026");
		assertEquals("08:00|Berlin|Hamburg|12.5 €|2\n14:30|Berlin|Hamburg|VHS €|1\n", rows());
		assertEquals(View.GONE, main.findViewById(R.ergebnisse.empty).getVisibility());
		assertEquals(View.GONE, Main.loading.getVisibility());
	}

	@Test
	public void noRidesAndFailedRequestShowEmpty() throws Exception {
		// The test data holds no ride on this route and day, so the list stays empty and the empty
		// view shows.
		search("München", "Berlin", "20.12.2026");
		assertEquals(0, list().getAdapter().getCount());
		assertEquals(View.VISIBLE, main.findViewById(R.ergebnisse.empty).getVisibility());

		main.findViewById(R.main.actionbar_back).performClick();
		idle();
		search("Berlin", "Hamburg", "20.12.2026");
		// A server that is stopped right after it starts leaves a port where nothing listens, so
		// the next request fails.
		RideServer gone = new RideServer(0);
		gone.stop();
		Main.apiUrl = gone.url();
		// The second day cell loads the next day from that dead address; the list must then drop
		// the rows of the day before as well.
		Main.viewList.get(1).performClick();
		idle();
		// The rows of the day before are gone from the screen, not only from the list.
		assertEquals(0, list().getChildCount());
		assertEquals(View.VISIBLE, main.findViewById(R.ergebnisse.empty).getVisibility());
	}

	@Test
	public void stripShowsSevenDaysAndLoadsTheTappedDay() {
		search("Berlin", "Hamburg", "20.12.2026");
		ViewGroup strip = (ViewGroup) main.findViewById(R.ergebnisse.container);
		// The strip covers seven days from the search date: 20.12 through 26.12.
		assertEquals(7, strip.getChildCount());
		assertEquals("20.12", text(strip.getChildAt(0), R.kalendar_entry.number));
		assertEquals("26.12", text(strip.getChildAt(6), R.kalendar_entry.number));
		TextView first = (TextView) strip.getChildAt(0).findViewById(R.kalendar_entry.number);
		// The chosen day is drawn white; once another day is tapped, the previous cell goes back
		// to #E75135 and activView holds the new index, 1.
		assertEquals(Color.WHITE, first.getCurrentTextColor());

		strip.getChildAt(1).performClick();
		idle();
		TextView second = (TextView) strip.getChildAt(1).findViewById(R.kalendar_entry.number);
		assertEquals(Color.WHITE, second.getCurrentTextColor());
		assertEquals(Color.parseColor("#E75135"), first.getCurrentTextColor());
		assertEquals(1, Main.activView);
		assertEquals("09:00|Berlin|Hamburg|kostenlos €|3\n", rows());

		// Two quick taps: only the day tapped last is listed.
		strip.getChildAt(0).performClick();
		strip.getChildAt(1).performClick();
		idle();
		assertEquals("09:00|Berlin|Hamburg|kostenlos €|3\n", rows());
	}

	@Test
	public void rideDetailsAndNeighbouringRide() {
		search("Berlin", "Hamburg", "20.12.2026");
		// The pager opens at the tapped position, which FahrtPagerFragment receives as its
		// POSITION argument.
		ViewPager pager = openRide(0);
		assertEquals(0, pager.getCurrentItem());
		View page = page(pager, "08:00");
		assertEquals("Sun", text(page, R.fahrt.tag));
		assertEquals("20.12.", text(page, R.fahrt.number));
		assertEquals("11:15|Berlin|Hamburg|2|12.5 €", text(page, R.fahrt.ankunft) + "|" + text(page, R.fahrt.from)
				+ "|" + text(page, R.fahrt.to) + "|" + text(page, R.fahrt.frei) + "|" + text(page, R.fahrt.preis));
		assertEquals("Treffpunkt: Abfahrt am Hauptbahnhof", text(page, R.fahrt.text));
		assertEquals("mittelgroßes Gepäck", text(page, R.fahrt.suitcase));
		assertEquals("Auto Ø 110-135 km/h", text(page, R.fahrt.car));

		pager.setCurrentItem(1);
		idle();
		View next = page(pager, "14:30");
		assertEquals("Bitte pünktlich sein", text(next, R.fahrt.text));
		assertEquals("kleines Gepäck", text(next, R.fahrt.suitcase));
		assertEquals("nicht angegeben", text(next, R.fahrt.car));
		// Usage events.
		assertEquals("Suche", ShadowLog.getLogsForTag("FlurryAgent").get(0).msg);
		assertEquals("Fahrtdetails", ShadowLog.getLogsForTag("FlurryAgent").get(1).msg);
	}

	@Test
	public void contactTheDriver() {
		search("Berlin", "Hamburg", "20.12.2026");
		ViewPager pager = openRide(0);
		View page = page(pager, "08:00");
		page.findViewById(R.fahrt.tel).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:01701234567", dial.getDataString());
		page.findViewById(R.fahrt.sms).performClick();
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("sms:01701234567", sms.getDataString());
		page.findViewById(R.fahrt.email).performClick();
		// The email control starts a chooser, and the mail intent travels inside it as
		// EXTRA_INTENT.
		Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("jan@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Anfrage von rideshare.example", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// The 14:30 ride comes without contact details, so each control's icon is invisible and a
		// click starts no activity.
		View without = page(pager, "14:30");
		for (int id : new int[] { R.fahrt.tel, R.fahrt.sms, R.fahrt.email }) {
			ViewGroup control = (ViewGroup) without.findViewById(id);
			assertEquals(View.INVISIBLE, control.getChildAt(0).getVisibility());
			control.performClick();
			assertNull(shadowOf(main).getNextStartedActivity());
		}
	}

	@Test
	public void backToResultsAndToSearch() {
		search("Berlin", "Hamburg", "20.12.2026");
		String results = rows();
		ViewPager pager = openRide(1);
		// The ll control pops the back stack through FahrtPagerFragment.goBack, so the same result
		// rows must show again.
		page(pager, "14:30").findViewById(R.fahrt.ll).performClick();
		idle();
		assertEquals(results, rows());

		// The back control then pops the search's "back2" entry, so the form returns and the back
		// control is hidden.
		main.findViewById(R.main.actionbar_back).performClick();
		idle();
		assertTrue(main.findViewById(R.suche.suchen).isShown());
		assertEquals(View.GONE, Main.actionbar_back.getVisibility());
	}
}
