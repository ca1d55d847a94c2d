/*
 * Lets the user pick female or male and saves the choice to the server. The starting choice comes
 * from the intent's boolean "gender" extra and is shown by marking one of two images. Each image
 * tap updates both the marker and the gender code, "f" or "m". Confirm posts that code as JSON
 * and, on a "200" Code, returns it under "sex" with result code 6 and closes. Other replies show
 * the server message and close, while network failures show a toast and keep the screen open.
 */
package com.soldatro.paiwo.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.soldatro.paiwo.R;
import com.soldatro.paiwo.common.Constants;
import com.soldatro.paiwo.util.DialogUtil;
import com.soldatro.paiwo.util.InternetChecker;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

/**
 * 性别选择器
 */

public class MyGenderChooserActivity extends Activity {
    ImageView imageFemale, imageMale,maleMarker,femaleMarker;
    Button confirm;
    /**
     * Code sent to the server and returned to the caller: "f" for female, "m" for male; onCreate
     * overwrites this initial value from isFemale.
     */
    private String gender = "m";
    /**
     * Defaults to female; initGender replaces it from the intent.
     */
    private boolean isFemale = true;
    private static final String url = "https://api.app.example/members/gender";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mysex);

        imageFemale = (ImageView) findViewById(R.id.sex_iv_female);
        imageMale = (ImageView) findViewById(R.id.sex_iv_male);
        confirm = (Button) findViewById(R.id.sex_button_confirm);
        maleMarker = (ImageView) findViewById(R.id.sex_male_marker);
        femaleMarker = (ImageView) findViewById(R.id.sex_female_marker);

        // Must run before the check below, which picks the marker and the code from isFemale.
        initGender();
        if(isFemale){
            setFemale();
            gender = "f";
        }else{
            setMale();
            gender = "m";
        }

        imageFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFemale();
                gender = "f";
            }
        });
        imageMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMale();
                gender = "m";
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection only a toast is shown and nothing is sent.
                if (!InternetChecker.isNetworkAvailable(MyGenderChooserActivity.this)) {
                    InternetChecker.showToast(MyGenderChooserActivity.this, Constants.internetStatus);
                }else{
                    DialogUtil.progressDialogShow(MyGenderChooserActivity.this,"正在保存性别!!!");
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // URL-encoding leaves "f" and "m" unchanged, so the body is {"Gender":"f"}
                        // or {"Gender":"m"}.
                        jsonObject.put("Gender", URLEncoder.encode(gender,"UTF-8"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        StringEntity entity = null;
                        // The StringEntity constructor declares UnsupportedEncodingException,
                        // hence the catch below; the body is posted with the application/json
                        // content type.
                        entity = new StringEntity(jsonObject.toString());
                        AsyncHttpClient client = new AsyncHttpClient();
                        client.post(MyGenderChooserActivity.this, url, entity, "application/json", new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                super.onSuccess(response);
                                Log.i("aa","性别选择 json="+response);
                                DialogUtil.progressDialogDismiss();
                                try {
                                    // A reply missing Code or Message throws JSONException here;
                                    // the dialog is already dismissed and the screen stays open.
                                    String code = response.getString("Code");
                                    String message = response.getString("Message");
                                    if("200".equals(code)){
                                        Intent intent = new Intent();
                                        intent.putExtra("sex",gender);
                                        // A caller reading the new gender looks for result code 6
                                        // and the "sex" extra.
                                        setResult(6,intent);
                                        finish();
                                    }else{
                                        Toast.makeText(MyGenderChooserActivity.this, message, Toast.LENGTH_SHORT).show();
                                        // No result is set on this path, so the caller receives
                                        // the default RESULT_CANCELED.
                                        finish();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onFailure(Throwable e, String content) {
                                super.onFailure(e, content);
                                DialogUtil.progressDialogDismiss();
                                InternetChecker.showToast(MyGenderChooserActivity.this, Constants.internetStatus);
                            }

                            @Override
                            public void onFailure(Throwable e, JSONObject errorResponse) {
                                super.onFailure(e, errorResponse);
                                DialogUtil.progressDialogDismiss();
                                InternetChecker.showToast(MyGenderChooserActivity.this, Constants.internetStatus);
                            }
                        });
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

    }

    public void initGender(){
        Intent i = getIntent();
        if(i != null){
            // A missing extra defaults to true, which means female.
            isFemale = i.getBooleanExtra("gender",true);
        }
        Log.i("aa","性别选择框 isFemale:"+isFemale);
    }

    public void setFemale(){
       femaleMarker.setVisibility(View.VISIBLE);
        maleMarker.setVisibility(View.INVISIBLE);
    }

    public void setMale(){
        femaleMarker.setVisibility(View.INVISIBLE);
        maleMarker.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracks both the page and the activity session in Umeng; each start here is paired with
        // an end in onPause.
        MobclickAgent.onPageStart("MyGenderChooserActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyGenderChooserActivity");
        MobclickAgent.onPause(this);
    }

}
