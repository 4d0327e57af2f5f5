package de.cb.bessermitfahren;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages through the rides of Main.fahrtenListe, one FahrtFragment each, opened at the tapped
 * position.
 */
public class FahrtPagerFragment extends Fragment {
	/** The activity's manager: it holds the pages and the back stack that goBack pops. */
	private static FragmentManager fm;

	public static FahrtPagerFragment newInstance(int position) {
		FahrtPagerFragment myFragment = new FahrtPagerFragment();
		Bundle args = new Bundle();
		args.putInt("POSITION", position);
		myFragment.setArguments(args);
		return myFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fm = getFragmentManager();
		ViewPager pager = (ViewPager) inflater.inflate(R.layout.fahrt_pager, container, false);
		pager.setAdapter(new FragmentStatePagerAdapter(fm) {
			@Override
			public int getCount() {
				return Main.fahrtenListe.size();
			}

			@Override
			public Fragment getItem(int position) {
				return FahrtFragment.newInstance(Main.fahrtenListe.get(position).getId());
			}
		});
		pager.setCurrentItem(getArguments().getInt("POSITION"));
		return pager;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		fm = null;
	}

	/** Returns to the results. */
	public static void goBack() {
		fm.popBackStack();
	}
}
