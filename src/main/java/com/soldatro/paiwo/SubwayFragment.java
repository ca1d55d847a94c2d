/*
 * Inflates the subway tab's page from its layout and returns it; the fragment holds no state of
 * its own.
 */
package com.soldatro.paiwo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The subway tab's page.
 */
public class SubwayFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// False: the fragment manager attaches the returned view itself, so attaching it here as
		// well would add it twice.
		return inflater.inflate(R.layout.fragment_subway, container, false);
	}
}
