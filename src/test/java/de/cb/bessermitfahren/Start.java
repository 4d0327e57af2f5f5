package de.cb.bessermitfahren;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rideshare.RideServer;

/**
 * The app's start in its host here (README: mvn -q test -Dtest=Start): starts the ride API
 * stand-in, points the API setting at it, starts Main through create, start, resume and visible,
 * and prints the texts that the screen shows. The plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		RideServer server = new RideServer(0);
		Main.apiUrl = server.url();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		print(main.getWindow().getDecorView());
		server.stop();
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println(text.length() > 0 ? text.getText() : "[" + text.getHint() + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		}
	}
}
