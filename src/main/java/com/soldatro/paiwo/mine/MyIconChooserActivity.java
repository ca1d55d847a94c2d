/*
 * Lets the user pick an avatar from the album or take one with the camera, then passes the image
 * on to MyIconViewActivity. onCreate first calls setFile to make sure one fixed file, upload.png
 * in a "paiwo" folder on external storage, exists. doHandlerPhoto stores that path in
 * Constants.iconPath and sends its file Uri as the output target of the chosen intent.
 * onActivityResult matches the request code, forwards the image Uri, the file path and a type of 0
 * for the album or 1 for the camera, and closes this screen.
 */
package com.soldatro.paiwo.mine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.soldatro.paiwo.R;
import com.soldatro.paiwo.common.Constants;
import com.soldatro.paiwo.view.MyIconViewActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

public class MyIconChooserActivity extends Activity {

	private ImageView back;
	private ImageView clickCamera;
	private ImageView clickLocal;
	private File pictureFileDir;
	/**
	 * The one file that both the album and camera paths point at.
	 */
	private File picFile;

	/**
	 * These two values serve both as request codes and as the type argument of doHandlerPhoto.
	 */
	final private int PIC_FROM_CAMERA = 1;
	/**
	 * This name contains a full-width underscore and must be typed exactly.
	 */
	final private int PIC_FROM＿LOCALPHOTO = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myicon_chooser);

		// This must run before any click can fire, because doHandlerPhoto reads picFile.
		setFile();

		back = (ImageView) findViewById(R.id.usericon_iv_close);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyIconChooserActivity.this.finish();
			}
		});

		clickLocal = (ImageView) findViewById(R.id.picture_album);
		clickCamera = (ImageView) findViewById(R.id.picture_capture);

		clickLocal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doHandlerPhoto(PIC_FROM＿LOCALPHOTO);
			}
		});

		clickCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doHandlerPhoto(PIC_FROM_CAMERA);
			}
		});

	}

	// 创建用于保存头像图片的文件
	public void setFile() {
		// No parent folder is created here: if "paiwo" does not exist, createNewFile throws, the
		// error is only logged, and picFile still names the absent file.
		picFile = new File(Environment.getExternalStorageDirectory().getPath()
				+ "/" + "paiwo" + "/upload.png");

		Log.i("aa", "picFile.getABapth" + picFile.getAbsolutePath());
		Log.i("aa", "picFile.getapth" + picFile.getPath());

		if (!picFile.exists()) {
			try {
				picFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				Log.d("aa", "创建图片文件出错");
			}
		}
		Log.i("aa", "icon chooser文件创建是否存在" + picFile.exists());
	}

	private void doHandlerPhoto(int type) {
		try {
			Log.i("aa", "头像路径  picFile.getabsolutepath="
					+ picFile.getAbsolutePath());

			// The shared path is set before either intent starts, so it stays set even if the user
			// then cancels.
			Constants.iconPath = picFile.toString();

			Uri photoUri = Uri.fromFile(picFile);
			Log.i("aa", "photoUri=" + photoUri);
			// 从相册选择图片
			if (type == PIC_FROM＿LOCALPHOTO) {
				Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
				openAlbumIntent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// The album intent also carries the output Uri, but the result handler takes the
				// chosen image from the returned data instead.
				openAlbumIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(openAlbumIntent, PIC_FROM＿LOCALPHOTO);

			}
			// 拍照获取图片
			else {
				Intent cameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(cameraIntent, PIC_FROM_CAMERA);
			}
		} catch (Exception e) {
			// Exceptions here, such as no app being able to handle the intent, are only logged and
			// the screen stays as it is.
			Log.i("aa", "处理图片出现错误");
		}
	}

	public Intent getCropImageIntent() {
		// Builds a plain picker for any image type, with no output target set.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// A cancelled pick or shot changes nothing. Any exception inside the branches is printed,
		// and the activity then stays open.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case PIC_FROM＿LOCALPHOTO:
			try {
				Log.i("aa", "本地");
				// For the album, the image Uri comes from the result Intent, not from picFile.
				Uri originalUri = data.getData();

				Intent intent = new Intent(MyIconChooserActivity.this,
						MyIconViewActivity.class);
				intent.putExtra("uri", originalUri.toString());
				intent.putExtra("photoUri", picFile.getAbsolutePath());
				intent.putExtra("type", 0);
				startActivity(intent);
				this.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case PIC_FROM_CAMERA:

			try {
				// The camera has written the shot into picFile; insertImage copies it into the
				// media store and returns a content Uri string, which is parsed here.
				Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(
						getContentResolver(), picFile.getAbsolutePath(), null,
						null));

				Log.i("aa", "拍照");
				Intent intent = new Intent(MyIconChooserActivity.this,
						MyIconViewActivity.class);
				intent.putExtra("uri", uri.toString());
				intent.putExtra("photoUri", picFile.getAbsolutePath());
				// The type extra matches the request code, so the next screen can tell which
				// source the image came from.
				intent.putExtra("type", 1);
				startActivity(intent);
				// Finishing means that going back from the viewer skips this chooser.
				this.finish();

			} catch (Exception e) {

				e.printStackTrace();
			}
			break;
		default:
			break;

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyIconChooserActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyIconChooserActivity");
		MobclickAgent.onPause(this);
	}

}
