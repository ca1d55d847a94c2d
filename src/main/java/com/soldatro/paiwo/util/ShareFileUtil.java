/*
 * Stores a token, a login flag and a version number in the private "share" preferences file, with
 * static fields mirroring the token and flag. setToken and getToken both refresh globalToken.
 * getLogin reads only the file, not isLogin.
 */
package com.soldatro.paiwo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.soldatro.paiwo.MainApplication;

public class ShareFileUtil {

	/**
	 * Cached token, empty until setToken or getToken has run.
	 */
	public static String globalToken="";
	/**
	 * Written by setLogin but not read in this class.
	 */
	public static boolean isLogin=false;

	/**
	 * 设置token
	 * @param token
	 * @param context
	 */
    public static void setToken(String token,Context context){
    	SharedPreferences share=context.getSharedPreferences("share", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor=share.edit();
    	editor.putString("token", token);
    	// commit writes synchronously, so a getToken call made right after returns this token.
    	editor.commit();
    	globalToken=token;
    	

    }
    
    /**
     * 获取token
     * @param context
     * @return
     */
    public static String getToken(Context context){
    	SharedPreferences share=context.getSharedPreferences("share", Context.MODE_PRIVATE);
    	// Replaces the cached token, yielding "error" when none has been saved.
    	globalToken=share.getString("token", "error");
    	return globalToken;
    }
    
    /**
     * 设置登录标记 true已经登录 false没有登录
     * @param login
     * @param context
     */
    
    public static void setLogin(boolean login,Context context){
    	isLogin= login;
    	SharedPreferences share=context.getSharedPreferences("share", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor=share.edit();
    	editor.putBoolean("login", login);
    	editor.commit();
    	Log.i("aa", "设置share文件中的登录标记："+MainApplication.getLogin());
    }
    /**
     * 获得登录标记
     * true是登录成功，false是没有登录
     * @param context
     * @return
     */ 
    public static boolean getLogin(Context context){
    	Log.i("aa", "sharefileutil context="+context);
    	SharedPreferences share=context.getSharedPreferences("share", Context.MODE_PRIVATE);
    	// Defaults to false, so a file with no flag counts as logged out.
    	boolean login=share.getBoolean("login", false);
    	return login;
    }
    
    public static void saveVersion(int version,Context context){
    	SharedPreferences share=context.getSharedPreferences("share", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor=share.edit();
    	editor.putInt("version", version);
    	editor.commit();
    }
    
    public static int getVersion(Context context){
    	SharedPreferences share=context.getSharedPreferences("share", Context.MODE_PRIVATE);
    	// Yields 5 when saveVersion has never run.
    	int version=share.getInt("version",5);
    	return version;	
    }
  

}
