/*
 * Declares QQ and Qzone sharing calls, each taking a title, activity and parameter bundle.
 */
package com.tencent.slugsdk.model;

import android.app.Activity;
import android.os.Bundle;

/**
 * sdk分享接口
 */
public interface IMSdk {
	void shareToQQ(String title, Activity act, Bundle params);

	void shareToQzone(String title, Activity act, Bundle params);
}
