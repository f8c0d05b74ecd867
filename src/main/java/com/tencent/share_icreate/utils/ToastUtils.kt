/*
 * Shows toasts one at a time from any caller. Every show overload funnels into the nine-argument
 * show, whose Runnable, given to ThreadUtils.runInMainThread, cancels the toast held in mToast,
 * builds a new one from either a custom layout or the system text toast, and stores it as the new
 * mToast. On API levels 24 and 25, the private TN object inside the toast has its mHandler swapped
 * through reflection for ProxyTNHandler. That proxy calls TN's own show and hide methods but logs
 * the exceptions they raise instead of letting them escape. Reflection failures are logged, and
 * the toast keeps its original handler.
 */
package com.tencent.share_icreate.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import com.tencent.icreate_network.utils.thread.ThreadUtils
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

object ToastUtils {
    /**
     * Sentinel passed as layoutResId or msgTextResId to mean no custom resource, so the system
     * text toast is used or no text is bound.
     */
    const val SYS_TOAST_RES_ID = -1
    private const val GRAVITY_DEFAULT = Gravity.CENTER or Gravity.BOTTOM
    /**
     * Last toast built by show, whether shown or not; the next show cancels it first, so at most
     * one toast from here is live at a time.
     */
    internal var mToast: Toast? = null
    private const val TAG = "ToastUtils"

    fun reflectTNHandlerIfNeeded(context: Context?, toast: Toast?) {
        if (toast == null) return
        val curAndroidVersion = Build.VERSION.SDK_INT
        // Only SDK 24 and 25 are patched: for example SDK 25 passes both checks, while 23 and 26
        // skip the block and keep the stock handler.
        if (curAndroidVersion >= 24 && curAndroidVersion < 26) {
            try {
                val tnField = toast.javaClass.getDeclaredField("mTN")
                if (tnField != null) {
                    tnField.isAccessible = true
                    val tnObject = tnField.get(toast)
                    if (tnObject != null) {
                        val handlerField = tnObject.javaClass.getDeclaredField("mHandler")
                        if (handlerField != null) {
                            Logger.d(TAG, "TN class is:" + tnObject.javaClass)
                            handlerField.isAccessible = true
                            // The proxy gets the caller's context, the TN object it calls back
                            // into, and the toast it reads the notification service from.
                            handlerField.set(tnObject, ProxyTNHandler(context, tnObject, toast))
                        }
                    }
                }
            } catch (e: NoSuchFieldException) {
                Logger.e(TAG, e.toString())
            } catch (e: IllegalAccessException) {
                Logger.e(TAG, e.toString())
            }
        }
    }

    /**
     * With a custom view, a bare Toast gets that view and the duration, and message is not used
     * here because createToastView already bound it; with a null view, Toast.makeText builds the
     * system toast from message.
     */
    @SuppressLint("ShowToast")
    internal fun createToast(
        toastView: View?, context: Context?, message: CharSequence?,
        duration: Int
    ): Toast {
        val toast: Toast
        if (toastView != null) {
            toast = Toast(context)
            toast.view = toastView
            toast.duration = duration
        } else {
            toast = Toast.makeText(context, message, duration)
        }
        return toast
    }

    internal fun createToastView(
        context: Context?, layoutResId: Int,
        msgTextResId: Int, message: CharSequence?
    ): View? {
        var textView: TextView? = null
        var toastView: View? = null
        // A layout is inflated only when layoutResId is a real resource; with SYS_TOAST_RES_ID the
        // result stays null and createToast falls back to Toast.makeText.
        if (layoutResId != SYS_TOAST_RES_ID) {
            toastView = LayoutInflater.from(context).inflate(layoutResId, null, false)
        }
        // The text is set only when both IDs are real and the inflated layout holds a view with
        // msgTextResId; otherwise the custom view shows whatever text its layout has.
        if (msgTextResId != SYS_TOAST_RES_ID) {
            if (toastView != null) {
                textView = toastView.findViewById<View>(msgTextResId) as TextView?
            }
            textView?.text = message
        }
        return toastView
    }

    internal fun getGlobalContext(context: Context?): Context? {
        return context?.applicationContext
    }

    fun show(context: Context?, strId: Int) {
        show(context, strId, Toast.LENGTH_SHORT)
    }

    fun show(context: Context?, msg: String) {
        show(context, msg, Toast.LENGTH_SHORT)
    }

    /**
     * Full form of show: gravity, x and y are applied only when gravity differs from the default,
     * and immediately=false builds and stores the toast without showing it, so it sits in mToast
     * until the next show cancels it.
     */
    fun show(
        context: Context?,
        message: CharSequence?,
        layoutResId: Int,
        msgTextResId: Int,
        duration: Int,
        gravity: Int,
        x: Int,
        y: Int,
        immediately: Boolean
    ) {
        ThreadUtils.runInMainThread(object : Runnable {
            override fun run() {
                if (mToast != null) {
                    mToast?.cancel()
                }

                val appContext: Context? = getGlobalContext(context)
                val toastView =
                    createToastView(appContext, layoutResId, msgTextResId, message)
                val toast =
                    createToast(toastView, appContext, message, duration)
                // Gets the caller's context, not the application one; the proxy passes its package name
                // when cancelling.
                reflectTNHandlerIfNeeded(context, toast)
                if (gravity != GRAVITY_DEFAULT) {
                    toast.setGravity(gravity, x, y)
                }
                if (immediately) {
                    toast.show()
                }
                mToast = toast
            }
        })
    }

    /**
     * Resolves the string through context; a null context gives a null message.
     */
    fun show(context: Context?, strId: Int, duration: Int) {
        show(context, context?.getString(strId), duration)
    }

    /**
     * System toast with no custom layout, default gravity, zero offsets, shown at once.
     */
    fun show(context: Context?, message: String?, duration: Int) {
        show(
            context,
            message,
            SYS_TOAST_RES_ID,
            SYS_TOAST_RES_ID,
            duration,
            GRAVITY_DEFAULT,
            0,
            0,
            true
        )
    }

    /**
     * Replaces TN's mHandler: messages posted to it are dispatched by msg.what to TN's own
     * handleShow and handleHide, found by reflection in init, with failures logged. It uses
     * Handler's no-argument constructor, so it binds to the looper of the thread that builds it,
     * here the one running show's Runnable.
     */
    @SuppressLint("PrivateApi")
    private class ProxyTNHandler(
        private val context: Context?,
        private val tnObject: Any,
        toast: Toast?
    ) : Handler() {
        /**
         * Reflected members filled in order by init; any that could not be found stay null, and
         * the matching ?.invoke call is then skipped.
         */
        private var mHandleShowMethod: Method? = null
        private var mHandleHideMethod: Method? = null
        private var mCancelToastMethod: Method? = null
        private var mNextView: Field? = null
        private var mNotificationServiceObject: Any? = null

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SHOW -> handleShow(msg)
                HIDE -> handleHide()
                CANCEL -> handleCancel()
                else -> {}
            }
            super.handleMessage(msg)
        }

        private fun handleShow(msg: Message) {
            // SHOW messages carry the window token in obj; it is passed as the only argument to
            // TN's handleShow.
            val windowToken = msg.obj as IBinder
            Logger.d(TAG, "handleMessage() - token is: $windowToken")
            try {
                // BadTokenException and reflection errors raised while showing are logged and not
                // rethrown, so the toast just fails to appear.
                mHandleShowMethod?.invoke(tnObject, windowToken)
            } catch (e: IllegalAccessException) {
                Logger.e(TAG, e.toString())
            } catch (e: InvocationTargetException) {
                Logger.e(TAG, e.toString())
            } catch (e: WindowManager.BadTokenException) {
                Logger.e(TAG, e.toString())
            }
        }

        private fun handleHide() {
            Logger.d(TAG, "handleHide")
            try {
                mHandleHideMethod?.invoke(tnObject)
                // After hiding, TN's mNextView is cleared to null; accessibility is set here on
                // each call because init stores the Field without making it accessible.
                mNextView?.apply {
                    isAccessible = true
                }
                mNextView?.set(tnObject, null)
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            }
        }

        private fun handleCancel() {
            Logger.d(TAG, "handleMessage() - cancel")
            try {
                mHandleHideMethod?.invoke(tnObject)
                mNextView?.apply {
                    isAccessible = true
                }
                mNextView?.set(tnObject, null)
                // Cancel also asks the notification service to drop this TN, keyed by the caller's
                // package name; this is skipped when getService or cancelToast was not found.
                mCancelToastMethod?.invoke(mNotificationServiceObject, context?.packageName, tnObject)
            } catch (e: IllegalAccessException) {
                Logger.e(TAG, e.toString())
            } catch (e: InvocationTargetException) {
                Logger.e(TAG, e.toString())
            }
        }

        companion object {
            /**
             * Compared with msg.what of messages posted to the replaced handler; any other value
             * only reaches super.handleMessage.
             */
            private const val SHOW = 0
            private const val HIDE = 1
            private const val CANCEL = 2
        }

        /**
         * Looks up the members in a fixed order inside one try; the first missing one throws, is
         * logged, and leaves every later member null.
         */
        init {
            try {
                mHandleShowMethod = tnObject.javaClass.getDeclaredMethod(
                    "handleShow", IBinder::class.java
                )
                mHandleShowMethod?.isAccessible = true
                Logger.d(TAG, "handleShow method is:$mHandleShowMethod")
                mHandleHideMethod =
                    tnObject.javaClass.getDeclaredMethod(
                        "handleHide"
                    )
                mHandleHideMethod?.isAccessible = true
                Logger.d(TAG, "handleHide method is:$mHandleHideMethod")
                mNextView = tnObject.javaClass.getDeclaredField("mNextView")
                // The service object comes from the toast's getService, and cancelToast is looked
                // up on its class with a String and an ITransientNotification parameter.
                if (toast != null) {
                    val serviceMethod =
                        toast.javaClass.getDeclaredMethod("getService")
                    serviceMethod.isAccessible = true
                    mNotificationServiceObject = serviceMethod(toast)
                    mCancelToastMethod = if (mNotificationServiceObject != null && mNotificationServiceObject?.javaClass != null) {
                        mNotificationServiceObject?.javaClass?.getMethod(
                            "cancelToast", String::class.java, Class.forName("android.app.ITransientNotification")
                        )
                    } else {
                        null
                    }
                    mCancelToastMethod?.isAccessible = true
                }
            } catch (e: NoSuchMethodException) {
                Logger.e(TAG, e.toString())
            } catch (e: NoSuchFieldException) {
                Logger.e(TAG, e.toString())
            } catch (e: IllegalAccessException) {
                Logger.e(TAG, e.toString())
            } catch (e: InvocationTargetException) {
                Logger.e(TAG, e.toString())
            } catch (e: NullPointerException) {
                Logger.e(TAG, e.toString())
            }
        }
    }
}
