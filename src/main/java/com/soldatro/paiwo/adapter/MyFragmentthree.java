package com.soldatro.paiwo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.soldatro.paiwo.LoginActivity;
import com.soldatro.paiwo.MainApplication;
import com.soldatro.paiwo.R;
import com.soldatro.paiwo.ar.MyImageTargets;

/**
 * The Context may be given through a constructor argument, and the lint check for that is
 * suppressed; the system recreates the fragment through the no-argument constructor, so the view
 * is inflated with the hosting activity.
 */
@SuppressLint("ValidFragment")
public class MyFragmentthree extends Fragment {
	private Context ctx;

	public MyFragmentthree() {
	}

	public MyFragmentthree(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(),
				R.layout.fragment_my01, null);
		LinearLayout mLinear = (LinearLayout) view
				.findViewById(R.id.Fragment01Linear);
		mLinear.setBackgroundResource(R.drawable.page3);

		mLinear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A logged-in user goes to the image-target screen; anyone else goes to login.
				// Either way the hosting activity finishes, so Back does not return here.
				if(MainApplication.getLogin()){
					Intent i = new Intent(getActivity(),
							MyImageTargets.class);
					startActivity(i);
					getActivity().finish();
				}else{
					Intent i = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(i);
					getActivity().finish();
				}
			}
		});

		return view;
	}
}
