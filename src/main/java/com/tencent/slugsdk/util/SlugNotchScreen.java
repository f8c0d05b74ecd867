/*
 * Works out whether the device has a notched screen and how tall that notch is in pixels, with one
 * detection path per manufacturer. getNotchHeight and isNotchScreen are independent entry points:
 * the first picks a single branch from Build.MANUFACTURER, while the second tries every probe in
 * turn. Vendor-only classes are reached by reflection, so the code builds and loads without them,
 * and a missing class or method shows up as an exception that is logged and treated as "no notch".
 * The class holds no state, so calls can come in any order.
 */
package com.tencent.slugsdk.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

public class SlugNotchScreen {
    private static final String TAG = "SlugNotchScreen";

    private static final String MANUFACTURER_HUAWEI = "huawei";
    public static final String MANUFACTURER_XIAOMI = "Xiaomi";
    private static final String MANUFACTURER_OPPO = "oppo";
    private static final String MANUFACTURER_VIVO = "vivo";

    /**
     * These class and method names are looked up at runtime through the context's class loader, so
     * they are not compile-time dependencies.
     */
    private static final String HW_NOTCHSIZEUTIL = "com.huawei.android.util.HwNotchSizeUtil";
    private static final String METHOD_GETNOTCHSIZE = "getNotchSize";
    private static final String METHOD_HASNOTCHINSCREEN = "hasNotchInScreen";
    private static final String SYSTEM_PROPERTIES = "android.os.SystemProperties";
    private static final String METHOD_GETINT = "getInt";
    private static final String RO_MIUI_NOTCH = "ro.miui.notch";
    private static final String OPPO_HETEROMORPHISM = "com.oppo.feature.screen.heteromorphism";
    private static final String VIVO_FTFEATURE = "android.util.FtFeature";
    private static final String METHOD_ISFEATURESUPPORT = "isFeatureSupport";
    private static final int VIVO_NOTCH = 0x00000020;//是否有刘海
    /**
     * 获取刘海屏高度
     */
    public static int getNotchHeight(Context context){
        // Only one branch runs, matched case-insensitively on Build.MANUFACTURER. A branch either
        // returns a pixel value or falls through to the default of 90 below, and so does any
        // exception.
        try {
            if (MANUFACTURER_XIAOMI.equalsIgnoreCase(Build.MANUFACTURER)) {
                int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
                if (resourceId > 0) {
                    return context.getResources().getDimensionPixelSize(resourceId);
                }
            } else if (MANUFACTURER_HUAWEI.equalsIgnoreCase(Build.MANUFACTURER)) {
                try {
                    ClassLoader cl = context.getClassLoader();
                    Class hwNotchSizeUtil = cl.loadClass(HW_NOTCHSIZEUTIL);
                    Method get = hwNotchSizeUtil.getMethod(METHOD_GETNOTCHSIZE);
                    int[] ret = (int[])get.invoke(hwNotchSizeUtil);
                    // Index 1 of the returned array is used as the height. A short array or a
                    // non-positive value falls through to the default of 90.
                    if (ret.length > 1 && ret[1] > 0) {
                        return ret[1] ;
                    }
                } catch (Exception e) {
                    SlugLog.e(TAG, e);
                }
            } else if (MANUFACTURER_OPPO.equalsIgnoreCase(Build.MANUFACTURER)) {
                return 80;
            } else if (MANUFACTURER_VIVO.equalsIgnoreCase(Build.MANUFACTURER)) {
                final float NOTCH_IN_SCREEN_VIVO= 27; // 单位：dp
                // Converts 27 dp to pixels and rounds to the nearest pixel. For example, at
                // density 2.0 the value is 27 * 2 + 0.5 = 54.5, which truncates to 54.
                return (int) (NOTCH_IN_SCREEN_VIVO * context.getResources().getDisplayMetrics().density + 0.5f);
            } else if (hasNotchAtOnePlus(context)){
                int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    return context.getResources().getDimensionPixelSize(resourceId);
                }
                return 0;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        // 如果不是刘海手机，默认高度为90
        return  90;
    }
    /**
     * 判断是否是刘海屏
     */
    public static boolean isNotchScreen(Context context) {
        // The checks short-circuit left to right, and each one returns false on any exception.
        // Only hasNotchAtXiaomi is gated on the manufacturer, so the other probes run on every
        // device and may log a failure each time.
        return hasNotchAtXiaomi(context) || hasNotchAtHuawei(context) || hasNotchAtOppo(context)|| hasNotchAtVivo(context) || hasNotchAtOnePlus(context);
    }
    private static boolean hasNotchAtXiaomi(Context context) {
        int result = 0;
        try {
            if (MANUFACTURER_XIAOMI.equalsIgnoreCase(Build.MANUFACTURER)) {
                ClassLoader cl = context.getClassLoader();
                Class systemProperties = cl.loadClass(SYSTEM_PROPERTIES);
                //参数类型
                Class[] typeParameters = new Class[2];
                typeParameters[0] = String.class;
                typeParameters[1] = int.class;
                // getInt(String, int) is resolved with exact parameter types. The 0 passed as the
                // default means result is 1 only when the property is actually set to 1.
                Method getInt = systemProperties.getMethod(METHOD_GETINT,typeParameters);
                //参数
                Object[] parameters = new Object[2];
                parameters[0] = RO_MIUI_NOTCH;
                parameters[1] = 0;

                // The receiver argument is ignored for a static method, and the returned Integer
                // is unboxed into result.
                result = (Integer) getInt.invoke(systemProperties, parameters);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return 1 == result;
    }
    private static boolean hasNotchAtHuawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class hwNotchSizeUtil = cl.loadClass(HW_NOTCHSIZEUTIL);
            Method get = hwNotchSizeUtil.getMethod(METHOD_HASNOTCHINSCREEN);
            // If the class or method is absent, the exception is logged and ret stays false.
            ret = (Boolean) get.invoke(hwNotchSizeUtil);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return ret;
    }
    private static boolean hasNotchAtOnePlus(Context context) {
        boolean ret = false;
        try {
            SlugLog.i(TAG, "start hasNotchAtOnePlus");
            String model =  SlugDevice.getModel();
            // A substring match on the model string; any other model returns false.
            if(model.contains("ONEPLUS A6000") || model.contains("ONEPLUS A6010") || model.contains("GM1900")){
                return true;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return ret;
    }
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static boolean hasNotchAtOppo(Context context) {
        try {
            return context.getPackageManager().hasSystemFeature(OPPO_HETEROMORPHISM);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return false;
    }
    private static boolean hasNotchAtVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class ftFeature = classLoader.loadClass(VIVO_FTFEATURE);
            Method method = ftFeature.getMethod(METHOD_ISFEATURESUPPORT,int.class);
            // The flag constant is passed as the int argument, and the Boolean result is unboxed
            // directly into ret.
            ret = (Boolean)method.invoke(ftFeature,VIVO_NOTCH);
        }catch (Exception e){
            SlugLog.e(TAG, e);
        }
        return ret;
    }
}
