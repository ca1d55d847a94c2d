/*
 * Shows the fragment_my01 layout with the page2 drawable as its container background, without any
 * click handling.
 */
package com.soldatro.paiwo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.soldatro.paiwo.R;

/**
 * The lint check against a constructor with arguments is suppressed.
 */
@SuppressLint("ValidFragment")
public class MyFragmenttwo extends Fragment{
	private Context ctx;
	
	
	public MyFragmenttwo(){
	}
	
	public MyFragmenttwo(Context ctx){
		this.ctx=ctx;
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation uses the hosting activity, so it works when the system recreates the fragment
		// through the no-argument constructor.
		View view = View.inflate(getActivity(), R.layout.fragment_my01,
                null);	
		LinearLayout mLinear=(LinearLayout) view.findViewById(R.id.Fragment01Linear);
		mLinear.setBackgroundResource(R.drawable.page2);
		return view;
	}

}
