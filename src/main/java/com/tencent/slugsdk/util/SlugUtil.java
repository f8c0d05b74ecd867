/*
 * Static helpers for an Android SDK cover several areas: RSA encryption with a Base64 public key,
 * HMAC-SHA1 signing, hex and colour parsing, unit conversion, resource lookup, private file I/O,
 * zip extraction, small HTTP GET/POST calls, and routing messages to the host game. Most methods
 * catch every exception, log it through SlugLog, and return null, false, 0 or an empty string
 * instead of throwing. request picks requestGet or requestPost, and both report through a
 * RequestCallback that supplies the parameter string and receives either the response stream or an
 * error message. callGame reads the call type from SlugConfig and forwards the message to an
 * activity, or to SlugMainService through sendToUnity or sendToJni.
 */
package com.tencent.slugsdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.config.SlugMainService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class SlugUtil {
	private static final String TAG = "SlugUtil";
	/**
	 * Encrypt and Decrypt share this transformation, so PKCS#1 v1.5 padding limits one encrypt
	 * call to the key size in bytes minus 11. For example, a 2048-bit key allows at most 245 input
	 * bytes; longer input fails, is logged, and returns null.
	 */
	private static final String CIPHER_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
	private static final String KEYFACTORY_ALGORITHM = "RSA";
	/**
	 * Used only to turn Encrypt's input into bytes; Decrypt builds its result string with the
	 * platform default charset.
	 */
	private static final String CIPHER_CHARSETNAME = "utf8";

	/**
	 * Returns null on null or empty input, or on any key, Base64 or padding failure. The cipher is
	 * initialised with a public key, so it can only recover data that was produced with the
	 * matching private key.
	 */
	public static String Decrypt(String info, String key) {
		if (info == null || "".equals(info) || key == null || "".equals(key)) {
			return null;
		}
		String enResult = null;
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
			KeyFactory kf = KeyFactory.getInstance(KEYFACTORY_ALGORITHM);
			// The key must be a Base64-encoded X.509 SubjectPublicKeyInfo RSA public key; any
			// other format makes generatePublic throw.
			PublicKey publicKey = kf
					.generatePublic(new X509EncodedKeySpec(Base64.decode(key,
							Base64.DEFAULT)));
			cipher.init(Cipher.DECRYPT_MODE, publicKey);
			byte[] b = Base64.decode(info, Base64.DEFAULT);
			enResult = new String(cipher.doFinal(b));
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return enResult;
	}

	/**
	 * Encrypts UTF-8 text with the Base64 RSA public key and returns Base64 ciphertext, or null on
	 * empty input or any failure.
	 */
	public static String Encrypt(String info, String key) {
		if (info == null || "".equals(info) || key == null || "".equals(key)) {
			return null;
		}
		String enResult = null;
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
			KeyFactory kf = KeyFactory.getInstance(KEYFACTORY_ALGORITHM);
			PublicKey publicKey = kf
					.generatePublic(new X509EncodedKeySpec(Base64.decode(key,
							Base64.DEFAULT)));
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			byte[] b = info.getBytes(CIPHER_CHARSETNAME);
			// Base64.DEFAULT inserts line breaks into long output, so callers that need one line
			// must strip or tolerate them.
			enResult = Base64.encodeToString(cipher.doFinal(b), Base64.DEFAULT);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return enResult;
	}

	/**
	 * Only '#' followed by exactly eight hex digits (ARGB) is accepted. For example, "#80FF0000"
	 * parses to semi-transparent red, while "#FF0000" is replaced by "#00ffffff", which is fully
	 * transparent white. A null src makes Pattern.matches throw, and the catch returns 0.
	 */
	public static int HextoColor(String src) {
		int color = 0;
		try {
			if (!Pattern.matches("#[a-f0-9A-F]{8}", src)) {
				src = "#00ffffff";
			}
			color = Color.parseColor(src);
		} catch (Exception e) {
			color = 0;
		}
		return color;
	}

	/**
	 * Opens the zip at the given path and delegates to the stream overload, which closes the
	 * stream itself; that overload's success flag is discarded here.
	 */
	public static void UnZipFolder(String zipString, String resDir) {
		try {
			SlugLog.i(TAG, "start UnZipFolder zipFileString");
			ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipString));
			SlugUtil.UnZipFolder(inZip, resDir);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

	/**
	 * Returns true only when PackageManager knows the package; an unknown name is logged and gives
	 * false.
	 */
	public static boolean appInstalled(Context context, String appPackage) {
		boolean installed = false;
		try {
			SlugLog.i(TAG, "start check appInstalled");
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(appPackage, 0);
			if (packageInfo != null) {
				installed = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			SlugLog.e(TAG, "NameNotFoundException:" + e.getMessage());
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return installed;
	}

	/**
	 * Each byte is masked with 255 so that negative bytes become 0..255, then padded to two
	 * digits. For example, byte -1 becomes "ff" and byte 5 becomes "05". A null array yields an
	 * empty string.
	 */
	public static String byte2hex(byte[] bytes) {
		String tmp;
		StringBuilder sb = null;
		try {
			SlugLog.i(TAG, "start byte2hex");
			sb = new StringBuilder();
			for (int i = 0; bytes != null && i < bytes.length; i++) {
				tmp = Integer.toHexString(255 & bytes[i]);
				if (tmp.length() == 1) {
					sb.append('0');
				}
				sb.append(tmp);
			}
			return sb.toString().toLowerCase();
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return null;
	}

	/**
	 * Call types 1, 2 and 3 choose sendToUnity, sendToJni or sendToActivity; any other value, or a
	 * missing SlugConfig instance, drops the message silently.
	 */
	public static void callGame(Context context, String message) {
		if (SlugConfig.getInstance() != null) {
			if (1 == SlugConfig.getInstance().getCallType()) {
				sendToUnity(context, SlugConfig.getInstance().getClassName(), SlugConfig.getInstance().getMethodName(), message);
			} else if (2 == SlugConfig.getInstance().getCallType()) {
				sendToJni(context, message);
			} else if (3 == SlugConfig.getInstance().getCallType()) {
				sendToActivity(context, SlugConfig.getInstance().getClassName(), message);
			}
		}
	}

	/**
	 * An empty string falls back to the configured default. "2" selects sensor portrait, "3"
	 * selects full sensor rotation, and every other number selects sensor landscape. A non-numeric
	 * string throws NumberFormatException, which is logged, and the orientation stays unchanged.
	 */
	public static void changeOrientation(String activityOrient, Activity activity) {
		try {
			int actOrientation;
			if (strIsEmpty(activityOrient)) {
				actOrientation = SlugConfig.getInstance().getDefaultOrientation();
			} else {
				actOrientation = Integer.parseInt(activityOrient);
			}
			SlugLog.i(TAG, "changeOrientation activityOrient:" + actOrientation);
			switch (actOrientation) {
				case 2:
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
					break;
				case 3:
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					break;
				default:
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					break;
			}
		} catch (Exception e) {
			SlugLog.e(TAG, "changeOrientation ERROR:" + e.getMessage());
		}
	}

	/**
	 * Returns true when at least one activity resolves an ACTION_VIEW intent for the URI; null or
	 * empty input returns false without a query.
	 */
	public static boolean checkUrlScheme(Activity activity, String urlScheme) {
		boolean canOpen = false;
		try {
			if (urlScheme != null && !urlScheme.equals("")) {
				Uri uri = Uri.parse(urlScheme);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				PackageManager packageManager = activity.getPackageManager();
				List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
				canOpen = !list.isEmpty();
			}
		} catch (Exception e) {
			SlugLog.e(TAG, "checkUrlScheme:" + e.getMessage());
		}
		return canOpen;
	}

	/**
	 * Deletes depth-first, because File.delete cannot remove a directory that still has children.
	 * The result is true whenever no exception occurs, including for a path that does not exist.
	 */
	public static boolean deleteFile(File file) {
		try {
			SlugLog.i(TAG, "start deleteFile");
			if (file == null) {
				return false;
			}
			if (file.isDirectory()) {
				File[] childFiles = file.listFiles();
				for (int i = 0; i < childFiles.length; i++) {
					File oneDelFile = childFiles[i];
					if (oneDelFile.exists()) {
						deleteFile(oneDelFile);
					}
				}
				file.delete();
				return true;
			} else if (file.exists()) {
				file.delete();
				return true;
			}
			return true;
		} catch (Exception e) {
			SlugLog.e(TAG, e);
			return false;
		}
	}

	/**
	 * Scales by half the screen density and rounds. For example, pxSize 20 at density 3.0 gives
	 * 20*3/2+0.5 = 30.5, which becomes 30. Any failure returns 0.
	 */
	public static int densityPx(Context context, int pxSize) {
		int fontSize = 0;
		try {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			float density = metrics.density;
			fontSize = (int) ((pxSize * density / 2) + 0.5f);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return fontSize;
	}

	public static int dp2px(Context context, int dpValue) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// dpValue / 2 is integer division and runs before the float cast. For example, dpValue 5
		// at density 3.0 gives 2*3+0.5 = 6.5, which becomes 6.
		return (int) (((float) (dpValue / 2)) * displayMetrics.density + 0.5f);
	}

	/**
	 * Multiplies by half the density, without dp2px's integer halving. For example, 5 at density
	 * 3.0 gives 5*1.5+0.5 = 8.0, which becomes 8.
	 */
	public static int dp2sp(Context context, int dpValue) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float density = metrics.density;
		return (int) ((((float) dpValue) * (density / 2)) + 0.5f);
	}

	/**
	 * Standard dp-to-pixel rounding. For example, 10 dp at density 2.75 gives 28.0, which becomes
	 * 28.
	 */
	public static int dpToPx(Context context, int dpValue) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) ((((float) dpValue) * density) + 0.5f);
	}

	/**
	 * Decodes an asset file into a Drawable and closes the asset stream in finally; a missing
	 * asset returns null.
	 */
	public static Drawable getDrawableFromAssert(Context context,
			String drawableName) {
		InputStream in = null;
		try {
			in = context.getResources().getAssets().open(drawableName);
			return Drawable.createFromStream(in, null);
		} catch (IOException e) {
			SlugLog.e(TAG, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					SlugLog.e(TAG, e);
				}
			}
		}
		return null;
	}

	public static Drawable getDrawableResource(Context context, String drawableName) {
		Drawable drawable = null;
		try {
			SlugLog.i(TAG, "start getDrawableResource");
			Resources resources = context.getResources();
			// getIdentifier returns 0 for an unknown name; getDrawable(0) then throws
			// Resources.NotFoundException, which is caught, so the method returns null.
			drawable = resources.getDrawable(resources.getIdentifier(drawableName, "drawable", context.getPackageName()));
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return drawable;
	}

	/**
	 * Walks every interface and address; the first non-loopback IPv4 address ends the search. If
	 * none is found, or enumeration fails, the result is an empty string.
	 */
	public static String getHostIp() {
		String hostIp = "";
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
						String ipAddress = inetAddress.getHostAddress();
						// The first non-loopback IPv4 address decides the result
						return !strIsEmpty(ipAddress) ? ipAddress : hostIp;
					}
				}
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return hostIp;
	}

	/**
	 * Builds match-parent params whose margins clear the cutout reported by SlugNotchScreen, or
	 * returns null on failure.
	 */
	public static RelativeLayout.LayoutParams getLayoutParams(Activity activity) {
		try {
			boolean hasDisplayCutout = SlugNotchScreen.isNotchScreen(activity);
			int statusBarHeight = SlugNotchScreen.getNotchHeight(activity);
			// The fixed 90-pixel margin applies only when a cutout exists but SlugNotchScreen
			// reports no positive notch height.
			int notchScreenFlag = (hasDisplayCutout && statusBarHeight <= 0) ? 90 : 0;
			SlugConfig.getInstance();
			// The static full-screen switch in SlugConfig removes the margin entirely. The
			// getInstance call on the previous line runs only for its side effects.
			if (SlugConfig.isLayoutFullScreen) {
				notchScreenFlag = 0;
			}
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
			// Orientation 2 is Configuration.ORIENTATION_LANDSCAPE, where the cutout sits on a
			// side edge; otherwise the margin goes on the top and bottom.
			if (activity.getResources().getConfiguration().orientation == 2) {
				layoutParams.leftMargin = notchScreenFlag;
				layoutParams.rightMargin = notchScreenFlag;
			} else {
				layoutParams.topMargin = notchScreenFlag;
				layoutParams.bottomMargin = notchScreenFlag;
			}
			return layoutParams;
		} catch (Exception e) {
			SlugLog.e(TAG, e);
			return null;
		}
	}

	/**
	 * Looks up a layout id by name in the app's package; 0 means no such layout.
	 */
	public static int getLayoutResource(Context context, String layoutName) {
		int rLayout = 0;
		try {
			SlugLog.i(TAG, "start getLayoutResource");
			rLayout = context.getResources().getIdentifier(layoutName, "layout", context
					.getPackageName());
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return rLayout;
	}

	/**
	 * Looks up a view id by name; 0 means no such id.
	 */
	public static int getLayoutView(Context context, String layoutViewName) {
		int layoutView = 0;
		try {
			SlugLog.i(TAG, "start getLayoutView");
			layoutView = context.getResources().getIdentifier(layoutViewName, "id", context.getPackageName());
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return layoutView;
	}

	/**
	 * Returns the app-specific external files directory with the Downloads subfolder and a
	 * trailing separator, so a file name can be appended directly.
	 */
	public static String getLocalDownLoadFilePath(Context context) {
		String localPathStr = null;
		try {
			localPathStr = context.getExternalFilesDir(null) + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator;
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return localPathStr;
	}

	/**
	 * -1 is MATCH_PARENT for both width and height.
	 */
	@SuppressLint("WrongConstant")
	public static RelativeLayout.LayoutParams getRelativeMatchLayoutParams() {
		RelativeLayout.LayoutParams layoutParams = null;
		try {
			layoutParams = new RelativeLayout.LayoutParams(-1, -1);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return layoutParams;
	}

	/**
	 * -2 is WRAP_CONTENT for both width and height.
	 */
	@SuppressLint("WrongConstant")
	public static RelativeLayout.LayoutParams getRelativeWrapLayoutParams() {
		RelativeLayout.LayoutParams layoutParams = null;
		try {
			layoutParams = new RelativeLayout.LayoutParams(-2, -2);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return layoutParams;
	}

	public static String getSortParams(String url, final boolean isAscending) {
		try {
			SlugLog.i(TAG, "start sortParams， url：" + url);
			Uri parsedUrl = Uri.parse(url);
			Set<String> keySet = parsedUrl.getQueryParameterNames();
			// A TreeSet with this comparator sorts the keys and keeps each name once. A repeated
			// key therefore appears once, with the first value that getQueryParameter returns.
			Set<String> tempCustomKeyTreeSet = new TreeSet<>(new Comparator<String>() {
				@Override
				public int compare(String o1, String o2) {
					if (isAscending) {
						return o1.compareTo(o2);
					} else {
						return o2.compareTo(o1);
					}
				}
			});
			tempCustomKeyTreeSet.addAll(keySet);
			String tempData = "";
			for (Iterator<String> iterator = tempCustomKeyTreeSet.iterator(); iterator.hasNext();) {
				String tempKey = iterator.next();
				// getQueryParameter returns the decoded value, and URLEncoder encodes it again in
				// form style, so a space becomes '+'.
				tempData = tempData + "&" + tempKey + "=" + URLEncoder.encode(parsedUrl.getQueryParameter(tempKey), "Utf-8");
			}
			tempData = tempData.substring(1);
			return tempData;
		} catch (Exception e) {
			SlugLog.e(TAG, e);
			return null;
		}
	}

	/**
	 * Checks for a regular file under Downloads/ingameOfflinePackage in the external files
	 * directory, named by SlugFile.getMd5FileName from the given URL.
	 */
	public static boolean hasMd5PathLocalFile(Context context, String md5urlString) {
		boolean result = false;
		try {
			SlugLog.i(TAG, "start hasMd5PathLocalFile");
			String fileName = SlugFile.getMd5FileName(md5urlString, null);
			String localPath = context.getExternalFilesDir(null) + File.separator + Environment.DIRECTORY_DOWNLOADS + "/ingameOfflinePackage" + File.separator + fileName;
			File localFile = new File(localPath);
			if (localFile.isFile() && localFile.exists()) {
				result = true;
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return result;
	}

	/**
	 * Signs value with key using HMAC-SHA1 and returns 40 lower-case hex characters, since SHA-1
	 * yields 20 bytes. Both strings are converted with the platform default charset. Only
	 * algorithm and key exceptions return null; a null argument throws.
	 */
	public static String hmacSha1(String key, String value) {
		try {
			SlugLog.i(TAG, "start hmacSha1 message:" + value);
			byte[] keyBytes = key.getBytes();
			byte[] valueBytes = value.getBytes();
			SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "HmacSHA1");
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(secretKey);
			return byte2hex(mac.doFinal(valueBytes));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static boolean isDebug(Context context) {
		try {
			// Bit 2 is ApplicationInfo.FLAG_DEBUGGABLE, which is set by android:debuggable in the
			// manifest.
			return (0 != (context.getApplicationInfo().flags & 2)) ? true : false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Launches the package's launcher activity; an empty name is logged and ignored.
	 */
	public static void openInstalledApp(Context context, String appPackage) {
		try {
			SlugLog.i(TAG, "start openInstalledApp");
			if (strIsEmpty(appPackage)) {
				SlugLog.e(TAG, "openInstalledApp appPackage is null");
				return;
			}
			// getLaunchIntentForPackage returns null for a package with no launcher activity; the
			// next call then throws, and the exception is only logged.
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(appPackage);
			intent.setPackage(null);
			context.startActivity(intent);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

	/**
	 * Inverse of dpToPx with rounding. For example, 30 px at density 3.0 gives 10.5, which becomes
	 * 10.
	 */
	public static int px2dp(Context context, int pixelValue) {
		return (int) ((((float) pixelValue) / context.getResources().getDisplayMetrics().density) + 0.5f);
	}

	/**
	 * Reads a file from the app's private storage as UTF-8. Returns null for bad parameters, an
	 * empty file or any failure; the stream is closed in finally.
	 */
	public static String readLocalFile(Context context, String fileName) {
		String fileContent = null;
		FileInputStream openInput = null;
		try {
			SlugLog.i(TAG, "start readLocalFile");
			if (context == null || strIsEmpty(fileName)) {
				SlugLog.e(TAG, "readLocalFile params error");
				return null;
			}
			openInput = context.openFileInput(fileName);
			// available() is taken as the whole file length, and one read call fills the buffer.
			int fileLength = openInput.available();
			if (fileLength > 0) {
				byte[] buf = new byte[fileLength];
				openInput.read(buf);
				fileContent = new String(buf, "UTF-8");
				SlugLog.i(TAG, "readLocalFile content:" + fileContent);
			} else {
				SlugLog.d(TAG, "readLocalFile fileLength is 0 ");
			}
			return fileContent;
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		} finally {
			if (openInput != null) {
				try {
					openInput.close();
				} catch (Exception e) {
					SlugLog.e(TAG, e);
				}
			}
		}
		return fileContent;
	}

	/**
	 * A null token tells Handler to remove every pending callback and message; a null handler is
	 * ignored.
	 */
	public static void removeHandler(Handler handler) {
		try {
			SlugLog.i(TAG, "start removeHandler");
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

	/**
	 * Only the exact, case-sensitive "POST" uses requestPost; null, "post" and every other value
	 * fall back to GET.
	 */
	public static void request(String loadUrl, String hTTPMethod, JSONObject headerJSON, RequestCallback callback) {
		try {
			SlugLog.i(TAG, "start request method:" + hTTPMethod);
			if (strNotEmpty(hTTPMethod) && hTTPMethod.equals("POST")) {
				requestPost(loadUrl, headerJSON, callback);
			} else {
				requestGet(loadUrl, headerJSON, callback);
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

	/**
	 * Sends a GET request and reports through callback: successCallback receives the response
	 * stream on HTTP 200, and failedCallback receives a message otherwise. An exception thrown
	 * inside successCallback is caught, and failedCallback is then called as well.
	 */
	public static void requestGet(String loadUrl, JSONObject headerJSON, RequestCallback callback) {
		InputStream inputStream;
		try {
			SlugLog.i(TAG, "start requestGet starttime:" + System.currentTimeMillis());
			if (loadUrl == null || "".equals(loadUrl)) {
				SlugLog.e(TAG, "requesturl:" + loadUrl);
				callback.failedCallback("requesturl is" + loadUrl);
				return;
			}
			// The assignment gives inputStream a definite value, which the finally block of the
			// second try needs before it can read the variable.
			inputStream = null;
		} catch (Exception e) {
			SlugLog.e(TAG, e);
			callback.failedCallback("requesturl is" + loadUrl);
			return;
		}
		try {
			String separator;
			SlugLog.i(TAG, "requesturl:" + loadUrl);
			String parameter = callback.getParameter();
			if (parameter != null && !"".equals(parameter)) {
				if (loadUrl.indexOf("?") > -1) {
					separator = "&";
				} else {
					separator = "?";
				}
				loadUrl = loadUrl + separator + parameter;
			}
			boolean useCache = false;
			// HTTP caching is turned on only when the header JSON has x-jk-enable-cache set to
			// exactly "1".
			if (headerJSON != null && headerJSON.has("x-jk-enable-cache")) {
				String strUseCache = headerJSON.getString("x-jk-enable-cache");
				if (strNotEmpty(strUseCache) && strUseCache.equals("1")) {
					useCache = true;
				}
			}
			SlugLog.i(TAG, "requesturl2:" + loadUrl + ": useCache:" + useCache);
			URL url = new URL(loadUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setUseCaches(useCache);
			conn.setConnectTimeout(2000);
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("encoding", "UTF-8");
			conn.setRequestProperty("Referer", "sdk-host.example");
			if (headerJSON != null && headerJSON.has("Cookie")) {
				conn.setRequestProperty("Cookie", headerJSON.getString("Cookie"));
			}
			conn.connect();
			if (conn.getResponseCode() == 200) {
				inputStream = conn.getInputStream();
				if (inputStream != null) {
					SlugLog.i(TAG, "requestGet endtime:" + System.currentTimeMillis());
					// The stream is closed in finally as soon as this call returns, so the
					// callback must read it completely before returning.
					callback.successCallback(inputStream);
				} else {
					SlugLog.e(TAG, "request inputStream is null");
					callback.failedCallback("request inputStream is null");
				}
			} else {
				SlugLog.e("request falied", "code:" + conn.getResponseCode());
				callback.failedCallback("request falied code:" + conn.getResponseCode());
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
			callback.failedCallback(e.getMessage());
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sends a POST whose body is the callback's parameter string encoded as UTF-8. Results reach
	 * the callback in the same way as in requestGet; exceptions are passed to failedCallback
	 * without being logged.
	 */
	public static void requestPost(String loadUrl, JSONObject headerJSON, RequestCallback callback) {
		OutputStream os = null;
		OutputStreamWriter ow = null;
		BufferedWriter bw = null;
		InputStream inputStream = null;
		try {
			SlugLog.i(TAG, "start requestPost");
			if (loadUrl == null || "".equals(loadUrl)) {
				SlugLog.e(TAG, "requesturl:" + loadUrl);
				callback.failedCallback("requesturl is" + loadUrl);
				return;
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
			callback.failedCallback("requesturl is" + loadUrl);
			return;
		}
		String param = null;
		try {
			SlugLog.i(TAG, "requesturl:" + loadUrl);
			URL url = new URL(loadUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setConnectTimeout(2000);
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("encoding", "UTF-8");
			conn.setRequestProperty("Referer", "sdk-host.example");
			if (headerJSON != null && headerJSON.has("Cookie")) {
				conn.setRequestProperty("Cookie", headerJSON.getString("Cookie"));
			}
			// setDoOutput must be called before connect for getOutputStream to be allowed.
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.connect();
			os = conn.getOutputStream();
			ow = new OutputStreamWriter(os, "UTF-8");
			bw = new BufferedWriter(ow);
			param = callback.getParameter();
			if (param != null && !"".equals(param)) {
				bw.write(param);
				bw.flush();
			}
			// getResponseCode completes the request, so the body must be written and flushed
			// before this line.
			if (conn.getResponseCode() == 200) {
				inputStream = conn.getInputStream();
				if (inputStream != null) {
					callback.successCallback(inputStream);
				} else {
					SlugLog.e(TAG, "request inputStream is null");
					callback.failedCallback("request inputStream is null");
				}
			} else {
				SlugLog.e("requestPost falied", "code:" + conn.getResponseCode());
				callback.failedCallback("requestPost falied code:" + conn.getResponseCode());
			}
		} catch (Exception e) {
			callback.failedCallback(e.getMessage());
		} finally {
			// The writers are closed from outermost to innermost, and the response stream last,
			// each one independently so that one failure does not skip the others.
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (ow != null) {
				try {
					ow.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs getprop for the property debug.com.tencent.slugsdk and returns true only when the
	 * trimmed output is exactly "true". I/O and interruption failures are rethrown as
	 * RuntimeException, so callers are not shielded from them.
	 */
	public static boolean sdkInDebug() {
		try {
			Process process = Runtime.getRuntime().exec("getprop debug.com.tencent.slugsdk");
			BufferedReader bufReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			char[] buffer = new char[4096];
			StringBuffer buf = new StringBuffer();
			while (true) {
				int readSize = bufReader.read(buffer);
				if (readSize <= 0) {
					break;
				}
				buf.append(buffer, 0, readSize);
			}
			bufReader.close();
			// waitFor runs after the output is drained, so the process cannot block on a full pipe
			// while this thread waits for it to exit.
			process.waitFor();
			if ("true".equals(buf.toString().trim())) {
				return true;
			}
			return false;
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Same broadcast as the three-argument overload, with the params extra set to null.
	 */
	public static void sendLocalBroadcast(String className, Activity activity) {
		try {
			SlugLog.i(TAG, "start sendLocalBroadcast");
			sendLocalBroadcast(className, activity, null);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

	/**
	 * Starts the activity named by a fully qualified class name and passes message as the
	 * routeInfo extra. An unknown class makes Class.forName throw, which is logged.
	 */
	public static void sendToActivity(Context context, String className, String message) {
		try {
			SlugLog.i(TAG, "start sendToActivity className :" + className);
			if (!TextUtils.isEmpty(className)) {
				Intent intent = new Intent(context, Class.forName(className));
				intent.putExtra("routeInfo", message);
				context.startActivity(intent);
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e.toString());
		}
	}

	/**
	 * Forwards message to SlugMainService with callType 2; the service decides what to do with it.
	 */
	public static void sendToJni(Context context, String message) {
		SlugLog.i(TAG, "start sendToJni");
		try {
			SlugLog.i(TAG, "start goto SlugMainService");
			Intent intent = new Intent(context, SlugMainService.class);
			intent.putExtra("message", message);
			intent.putExtra("callType", 2);
			context.startService(intent);
		} catch (Exception e) {
			SlugLog.e(TAG, e.toString());
		}
	}

	/**
	 * Forwards className, methodName and message to SlugMainService with callType 1. If either
	 * name is empty, nothing is sent and an error is logged.
	 */
	public static void sendToUnity(Context context, String className, String methodName, String message) {
		SlugLog.i(TAG, "start sendToUnity className :" + className + "; methodName ;" + methodName);
		if (!TextUtils.isEmpty(className) && !TextUtils.isEmpty(methodName)) {
			try {
				SlugLog.i(TAG, "start goto SlugMainService");
				Intent intent = new Intent(context, SlugMainService.class);
				intent.putExtra("className", className);
				intent.putExtra("methodName", methodName);
				intent.putExtra("message", message);
				intent.putExtra("callType", 1);
				context.startService(intent);
			} catch (Exception e) {
				SlugLog.e(TAG, e.toString());
			}
			return;
		}
		SlugLog.e(TAG, "unitySendMessage className or methodName is null");
	}

	public static void setSystemUiFullScreen(Activity activity) {
		try {
			SlugLog.i(TAG, "start setSystemUiFullScreen");
			View decorView = activity.getWindow().getDecorView();
			// Hides the status and navigation bars and lays content out behind them;
			// IMMERSIVE_STICKY lets the bars reappear briefly on a swipe and then hide again.
			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			decorView.setSystemUiVisibility(uiOptions);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		try {
			if (SlugNotchScreen.isNotchScreen(activity)) {
				// Let the window extend into the display cutout area (set by reflection)
				Window window = activity.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				Field field = WindowManager.LayoutParams.class.getDeclaredField("layoutInDisplayCutoutMode");
				// 1 is LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES. The field lookup throws on
				// releases that lack it, and that exception is only logged.
				field.setInt(lp, 1);
				window.setAttributes(lp);
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

	/**
	 * True for null or "", false for anything else, including whitespace such as " ".
	 */
	public static boolean strIsEmpty(String stringValue) {
		if (stringValue != null) {
			try {
				if (!stringValue.equals("")) {
					return false;
				}
			} catch (Exception e) {
				SlugLog.e(TAG, e);
				return false;
			}
		}
		return true;
	}

	public static boolean strNotEmpty(String stringValue) {
		return !strIsEmpty(stringValue);
	}

	public static String unicodeToString(String unicode) {
		String string = "";
		try {
			SlugLog.i(TAG, "start unicodeToString");
			unicode = unicode.replace("0x", "\\");
			StringBuffer sb = new StringBuffer();
			String[] hex = unicode.split("\\\\u");
			for (int i = 1; i < hex.length; i++) {
				int data = Integer.parseInt(hex[i], 16);
				sb.append((char) data);
			}
			string = sb.toString();
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return string;
	}

	/**
	 * Writes content to a private app file with the platform default charset, replacing earlier
	 * contents. Returns true only after the write and flush succeed.
	 */
	public static boolean writeLocalFile(Context context, String fileName, String content) {
		boolean insertResult = false;
		FileOutputStream fos = null;
		try {
			SlugLog.i(TAG, "start writeLocalFile");
			if (context == null || strIsEmpty(fileName) || content == null) {
				SlugLog.e(TAG, "writeLocalFile params error");
				return false;
			}
			// Mode 0 is Context.MODE_PRIVATE, which truncates an existing file rather than
			// appending.
			fos = context.openFileOutput(fileName, 0);
			fos.write(content.getBytes());
			fos.flush();
			SlugLog.i(TAG, "writeLocalFile end");
			insertResult = true;
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					SlugLog.e(TAG, e);
				}
			}
		}
		return insertResult;
	}

	/**
	 * Sends a broadcast with action "broadcast.local.action" that carries the activity's toString,
	 * the className as the lifecycle extra, and params. LocalBroadcastManager delivers it only to
	 * receivers registered in this app's process.
	 */
	public static void sendLocalBroadcast(String className, Activity activity, String params) {
		try {
			SlugLog.i(TAG, "start sendLocalBroadcast");
			Intent intent = new Intent();
			intent.setAction("broadcast.local.action");
			intent.putExtra("curActivityName", activity.toString());
			intent.putExtra("lifecycle", className);
			intent.putExtra("params", params);
			LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

	/**
	 * Extracts every entry under resDir, creating folders as needed and replacing existing files.
	 * Entries whose resolved path lies outside resDir are logged and skipped. Returns false on the
	 * first I/O error; entries already written stay on disk. The input stream is always closed
	 * here, even though the caller opened it.
	 */
	public static boolean UnZipFolder(ZipInputStream inZip, String resDir) {
		OutputStream out = null;
		try {
			SlugLog.i(TAG, "start UnZipFolder ZipInputStream");
			File baseDir = new File(resDir + File.separator);
			while (true) {
				ZipEntry zipEntry = inZip.getNextEntry();
				if (zipEntry == null) {
					break;
				}
				String szName = zipEntry.getName();
				if (zipEntry.isDirectory()) {
					SlugLog.i(TAG, "szName:" + szName);
					// Directory entry names end with '/', which is removed before the folder path
					// is built.
					String folderPath = szName.substring(0, szName.length() - 1);
					File folder = new File(resDir + File.separator + folderPath);
					if (!isInsideDir(baseDir, folder)) {
						SlugLog.e(TAG, "UnZipFolder skip entry outside target dir:" + szName);
						continue;
					}
					if (!folder.exists()) {
						folder.mkdirs();
					}
				} else {
					File tempFile = new File(resDir + File.separator + szName);
					if (!isInsideDir(baseDir, tempFile)) {
						SlugLog.e(TAG, "UnZipFolder skip entry outside target dir:" + szName);
						continue;
					}
					File tempParent = tempFile.getParentFile();
					if (!tempParent.exists()) {
						tempParent.mkdirs();
					}
					if (tempFile.exists()) {
						tempFile.delete();
					}
					tempFile.createNewFile();
					out = new FileOutputStream(tempFile);
					// Copies in 1024-byte chunks until read returns -1, which marks the end of the
					// current entry, not of the whole archive.
					byte[] buffer = new byte[1024];
					while (true) {
						int num = inZip.read(buffer);
						if (num == -1) {
							break;
						}
						out.write(buffer, 0, num);
						out.flush();
					}
					// Closed before the next entry's stream replaces it; the finally closes one left
					// open by a failure.
					out.close();
				}
			}
			SlugLog.i(TAG, "UnZipFolder end");
			return true;
		} catch (Exception e) {
			SlugLog.e(TAG, e);
			return false;
		} finally {
			if (inZip != null) {
				try {
					inZip.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Compares canonical paths, so ".." segments and symlinks are resolved first. The target
	 * counts as inside when it equals dir or starts with dir plus a separator.
	 */
	private static boolean isInsideDir(File dir, File target) throws IOException {
		String dirPath = dir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		if (targetPath.equals(dirPath)) {
			return true;
		}
		// Appending the separator stops a sibling with a longer name from matching. For example,
		// "/data/res2/x" does not start with "/data/res/", so it is rejected for dir "/data/res".
		String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
		return targetPath.startsWith(prefix);
	}

	/**
	 * Starts an activity for the URI, limited to the given package. The intent has no action, so a
	 * matching activity must accept an intent with only data.
	 */
	public static void openInstalledApp(Context context, String appPackage, String uriString) {
		try {
			SlugLog.i(TAG, "start openInstalledApp");
			if (strIsEmpty(appPackage)) {
				SlugLog.e(TAG, "openInstalledApp appPackage is null");
				return;
			}
			Intent intent = new Intent();
			intent.setPackage(appPackage);
			intent.setData(Uri.parse(uriString));
			context.startActivity(intent);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

	/**
	 * GET without headers, so caching stays off and no Cookie is sent.
	 */
	public static void requestGet(String loadUrl, RequestCallback callback) {
		try {
			SlugLog.i(TAG, "start requestGet");
			requestGet(loadUrl, null, callback);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

	/**
	 * POST without headers, so no Cookie is sent.
	 */
	public static void requestPost(String loadUrl, RequestCallback callback) {
		try {
			SlugLog.i(TAG, "start requestPost");
			requestPost(loadUrl, null, callback);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

	/**
	 * Used by requestGet and requestPost. getParameter supplies the GET query or POST body,
	 * successCallback receives a stream that is closed once it returns, and failedCallback
	 * receives an error text that may be null when an exception has no message.
	 */
	public interface RequestCallback {
		String getParameter() throws IOException, SlugException;

		void failedCallback(String message);

		void successCallback(InputStream inputStream) throws IOException, SlugException;
	}
}
