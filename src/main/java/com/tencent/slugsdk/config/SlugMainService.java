/*
 * Relays a message from an intent to the host engine. With callType 1 it calls
 * UnityPlayer.UnitySendMessage by reflection, passing the className, methodName and message
 * extras. With callType 2 it passes the message to SlugNativeUtil.callHost with the client type
 * from SlugWebAdapter.param. Any other callType, a null intent or any exception ends the start
 * without sending, and START_NOT_STICKY means the system does not restart the service.
 */
package com.tencent.slugsdk.config;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.slugsdk.SlugWebAdapter;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugNativeUtil;

import java.lang.reflect.Method;

public class SlugMainService extends Service {

	private static final String TAG = "SlugMainService";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try{
			SlugLog.i(TAG,"start onStartCommand");
			if (intent == null) {
				SlugLog.e(TAG, "Intent is null");
			} else {
				SlugLog.i(TAG,"start onStartCommand intent");
				String className=intent.getStringExtra("className");
				String methodName=intent.getStringExtra("methodName");
				String message=intent.getStringExtra("message");
				// A missing callType defaults to 0, which matches neither branch, so nothing is
				// sent.
				int callType=intent.getIntExtra("callType",0);
				SlugLog.i(TAG,"className:"+className+";methodName:"+methodName+";message:"+message+";callType:"+callType);
				// 1: Unity, 2: JNI
				if(1==callType){
					SlugLog.i(TAG,"start unity send message");
					Class<?> primaryClass = Class.forName("com.unity3d.player.UnityPlayer");
					Method method = primaryClass.getDeclaredMethod("UnitySendMessage", new Class[]{String.class, String.class, String.class});
					method.invoke(null, className, methodName, message);
					SlugLog.i(TAG,"SlugMainService unity send message executed");


				}else if(2==callType){
					SlugLog.i(TAG,"start jni send message");
					// Only the message is used on this path; className and methodName are ignored.
					SlugNativeUtil.callHost(SlugWebAdapter.param.clientType,message);
				}

			}
		}catch (Exception e){
			SlugLog.e(TAG, e.toString());
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
