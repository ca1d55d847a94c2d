package com.soldatro.paiwo.ar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.soldatro.paiwo.R;
import com.soldatro.paiwo.StartActivity;

/**
 * The scan screen. Camera tracking is a device and a renderer and is not rebuilt here: the layout
 * shows a placeholder where the camera image would be. The bottom bar opens the tabs, choosing the
 * tab through StartActivity.mark.
 */
public class MyImageTargets extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_overlay);
		findViewById(R.id.scan_activity).setOnClickListener(this);
		findViewById(R.id.scan_subway).setOnClickListener(this);
		findViewById(R.id.scan_mine).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scan_activity:
			StartActivity.mark = 1;
			break;
		case R.id.scan_subway:
			StartActivity.mark = 2;
			break;
		case R.id.scan_mine:
			StartActivity.mark = 3;
			break;
		default:
			return;
		}
		startActivity(new Intent(this, StartActivity.class));
	}
}
