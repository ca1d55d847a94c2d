/*
 * Decodes the picked image once in onCreate through the content resolver and keeps the bitmap for
 * onClick. If the read fails, the bitmap stays null, so the screen shows nothing and the confirm
 * button only closes it.
 */
package com.soldatro.paiwo.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.soldatro.paiwo.R;
import com.soldatro.paiwo.mine.MySettingActivity;
import com.soldatro.paiwo.util.FileUtil;

import java.io.File;
import java.io.InputStream;

/**
 * Shows the picture of the "uri" extra. Confirming saves it as the avatar file that the
 * "photoUri" extra names and opens the settings again; cancel only finishes.
 */
public class MyIconViewActivity extends Activity implements View.OnClickListener {
	/**
	 * Null when the stream could not be opened or decoded; the confirm handler checks for this
	 * before saving.
	 */
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_icon_show_view);
		try {
			// A missing extra or a URI that cannot be read throws here; the catch below handles it
			// and leaves the bitmap null.
			InputStream in = getContentResolver().openInputStream(
					Uri.parse(getIntent().getStringExtra("uri")));
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		((ImageView) findViewById(R.id.imageView1)).setImageBitmap(bitmap);
		findViewById(R.id.id_action_clip).setOnClickListener(this);
		findViewById(R.id.usericon_iv_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_action_clip && bitmap != null) {
			File file = new File(getIntent().getStringExtra("photoUri"));
			// Splits the target path into its parent directory plus a separator, and the file
			// name; for example, /a/b/icon.png gives "/a/b/" and "icon.png".
			FileUtil.saveBitmap(file.getParent() + File.separator, file.getName(), bitmap);
			startActivity(new Intent(this, MySettingActivity.class));
		}
		// Runs after both buttons, so after a save this screen leaves the stack and the settings
		// screen stays on top.
		finish();
	}
}
