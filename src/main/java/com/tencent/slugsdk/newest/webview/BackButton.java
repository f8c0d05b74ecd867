/*
 * Provides a draggable floating image button that starts invisible and passes taps to a Callback.
 * The most recently built button is held in the static instance, and the static show, hide and
 * showDelayed methods act on it; before any button exists they do nothing. isShow is shared state:
 * showDelayed sets it at once and makes the button visible only after the delay if hide has not
 * cleared it in between. onTouch moves the view with the finger, kept inside the real screen size,
 * and cancels the click when the finger travelled more than 5 pixels.
 */
package com.tencent.slugsdk.newest.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.tencent.slugsdk.util.SlugLog;

public class BackButton extends ImageButton implements View.OnTouchListener, View.OnClickListener {
    private static final String TAG = "BackButton";
    private Context ctx;
    /**
     * Delay in milliseconds before showDelayed makes the button visible.
     */
    private static final int TIMEOUT = 3000;
    /**
     * Overwritten by every constructor call, so the static methods always act on the newest
     * button.
     */
    public static BackButton instance;
    private Callback callback;
    /**
     * Raw position from the previous touch event, refreshed on each move so every move applies
     * only the new delta.
     */
    private int lastX = 0, lastY = 0;
    /**
     * Raw position at press time, used on release to measure total travel.
     */
    private int downX = 0, downY = 0;
    /**
     * isShow is the intended visibility, which can be true while the view is still invisible
     * during the showDelayed wait; isClick decides whether onClick forwards to the callback.
     */
    private boolean isShow, isClick;

    /**
     * Base64 image data decoded into the button's bitmap in the constructor.
     */
    private final String BASE64IMG="iVBORw0KGgoAAAANSUhEUgAAAGQAAABkCAYAAABw4pVUAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyFpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDE0IDc5LjE1MTQ4MSwgMjAxMy8wMy8xMy0xMjowOToxNSAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENDIChXaW5kb3dzKSIgeG1wTU06SW5zdGFuY2VJRD0ieG1wLmlpZDoyODI2NjcyNUZFM0UxMUU2OTQ0Q0UyMjk2RDY3ODBDMSIgeG1wTU06RG9jdW1lbnRJRD0ieG1wLmRpZDoyODI2NjcyNkZFM0UxMUU2OTQ0Q0UyMjk2RDY3ODBDMSI+IDx4bXBNTTpEZXJpdmVkRnJvbSBzdFJlZjppbnN0YW5jZUlEPSJ4bXAuaWlkOjI4MjY2NzIzRkUzRTExRTY5NDRDRTIyOTZENjc4MEMxIiBzdFJlZjpkb2N1bWVudElEPSJ4bXAuZGlkOjI4MjY2NzI0RkUzRTExRTY5NDRDRTIyOTZENjc4MEMxIi8+IDwvcmRmOkRlc2NyaXB0aW9uPiA8L3JkZjpSREY+IDwveDp4bXBtZXRhPiA8P3hwYWNrZXQgZW5kPSJyIj8+jCVhnAAABENJREFUeNrsndtLk2Ecx99tzhllamQGRe6m6ZVBk4QUNEHvqtGFoHfd1N8U3XS4GF1Z86IhoS9lwSAvRKJ0QdqFzIxU8sCabv1+9Wys2MHNHZ7D9wNfeDcdjN+H533e33vY47DKw0HxUroonZQOSivFQ2mwzOKAEqdsUdYpq5QlygolVU5hS6GNMkTpE9sgP5uUCMUW2xUVcpJyizJg4AioxAiao4Qou5UQ0ksZp5xCbY/FDiVIeV/on1wF/uakTFDuUBpRz2PDNfRTWigf8s0vrgIfvk+5hjpWHD4IukRZoBweRQiPjHuUK6hd1eCj0guU+f9HSi4hE+IoClSX85TTlMVCQnrFnAFqt/vi3mUte/eUfWg7jhrVHK55cy4hARza1oV0j/ePkDOUftSmbvQLBxkhg0V6ElBdXMLBHyEOHFVJATtwsBCvhROFMsAOvCykG7WQhi6naOOBJH2JU3SMQJLunYW0oA7S0MJCPKiDNHhYCK4AykODEzWQCwiBEAAhEAIgBEIAhJSB2+12hEKhgeXl5UBPT4/0V0T5WsgDnWWEw+HB4eFhH7+ORqPffD7fc4wQCWQIId+lb9U1ljFEMi6n37NtOxoIBN5iDpFExujoqJ1IJFIQAhlmCtFBhjZCdJGhhRCdZCgvRDcZSgvRUYayQnSVoaQQnWUoJ0R3GUoJMUGGMkJMkcE0qCBjenp6iNBehvQjxDQZUgsxUYa0QkyVIa0QU2UwUl5T39/fv9vU1OTm7Y2NjZ9er/fZ3t5e0jIAKUdIJBJZSW+3t7c3T01NDfJuDELqxMjICO2l7M/p19x/cB9ighQphfBcQXPGrIlSpD3sNVWK1I2hiVKkP5dlmhQlTi5mSYnqLkWZ0+9Ciq27FKUuUJkgRblLuLpLUfImB52lKHsbkK5SlL5RTkcpyt9KqpsULW621kmKNo8j6CJFqwd2dJCi3SNtqkvR8incfFImJyf7IaTOUmZmZjJSfD7fWdm/N/+i8k1dpSSTSSsYDK76/f4T9DI1Njb2KhaL/ZL5O2v9Sw5oDAGEQAiAEAgBEAIgBELA0YQcoAzScMBC4qiDNMRZyDbqIA3bLCSGOkhDjIV8RR2kYZWFLKEO0rDEQr5QNlGLusMOVlgIP2ocQT3qDjtIpRtDG/1IffsP4SDTqfNwmUNd6sa79LSRfeokRNlFbWoO1zyzQED2kt0Jyg/KVdSopjzlyTyXEGbN+rvyZyfqVBPeUF5mv5FrUfuPlIsW1sitNguUx5RkMSFJ8c+8ivQ51K0qLFIeimnCKiaEOaTMU5qx+6o4rymP8rUZrgIfTAmT6xRepaYRtTwWO5QnlLCobU6Oejc4L6Z1m3LdwmLG5TR93Ge8EFIKUurt+W2UG5Q+SitqXZAt6+/pkFmrhHOF5T4vwZ/zUrrF5N8hZHmK7AZ1hOfbuCg67975csYn0VuU/JOEvwUYAIuLUB1MJrntAAAAAElFTkSuQmCC";

    public BackButton(Context context,Callback c) {
        super(context);
        try {
            // Set first, so the static methods target this button even if a later set-up step
            // throws.
            instance = this;
            this.ctx = context;
            this.isClick = true;
            this.callback = c;
            // Makes the default button background transparent so only the bitmap is seen.
            this.getBackground().setAlpha(0);
            byte[] imageBytes = Base64.decode(BASE64IMG, Base64.DEFAULT);   //将字符串转换为byte数组
            // The bitmap is sized for a density of 3: at density 3, scale is 1 and size is 100 px;
            // at density 2, 100 * 0.667 + 0.5 = 67.17, cast to 67 px.
            float scale=getResources().getDisplayMetrics().density/3.f;
            Bitmap image = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            int size=(int)(100*scale+0.5f);
            setImageBitmap(Bitmap.createScaledBitmap(image,size,size,true));
            this.setOnTouchListener(this);
            this.setOnClickListener(this);
            // The button starts hidden; show or showDelayed reveal it.
            hide();
        } catch (Exception e) {
            // Any set-up failure is logged, not rethrown, so the button may lack its image or
            // listeners.
            SlugLog.e(TAG, e);
        }
    }

    public static void show() {
        try {
            SlugLog.i(TAG, "start show");
            if (instance == null) {
                return;
            }
            // isShow is set here too, so a later showDelayed sees the button as shown and
            // schedules nothing.
            instance.isShow = true;
            instance.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public static void hide() {
        try {
            if (instance == null) {
                return;
            }
            instance.isShow = false;
            // INVISIBLE still keeps the button's space in the layout, unlike GONE.
            instance.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Replaced on each showDelayed call; new Handler() binds to the calling thread's Looper, so
     * showDelayed must run on a Looper thread such as the main thread, or the constructor throws
     * and the error is logged.
     */
    public static Handler backButtonHandler ;

    public static void showDelayed() {
        try {
            if (instance == null) {
                return;
            }
            // Returns early when already shown or pending, so repeated calls within 3000 ms
            // schedule a single reveal.
            if(instance.isShow){
                return;
            }
            instance.isShow=true;
            backButtonHandler = new Handler();
            backButtonHandler.postDelayed(
                    new Runnable() {
                        public void run() {
                            if (instance == null) {
                                return;
                            }
                            // A hide() between scheduling and firing clears isShow, which cancels
                            // the reveal.
                            if(instance.isShow)
                            show();
                        }
                    }
                    , TIMEOUT
            );
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // A drag drops its own click in onTouch (ACTION_UP), so taps and the back key reach
            // the callback.
            if (!this.isClick) {
                return;
            }
            if (this.callback != null)
                this.callback.onClick(view);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        try {
            // Real metrics give the full physical display size, including areas under system bars,
            // which bounds the drag.
            DisplayMetrics metric = new DisplayMetrics();
            // The context must be an Activity; otherwise the cast throws, is logged, and the touch
            // passes on unhandled.
            Activity a = (Activity) this.ctx;
            a.getWindowManager().getDefaultDisplay().getRealMetrics(metric);
            int width = metric.widthPixels;  // 屏幕宽度
            int height = metric.heightPixels;  // 屏幕高度

            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) motionEvent.getRawX();
                    lastY = (int) motionEvent.getRawY();
                    downX = lastX;
                    downY = lastY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Movement since the previous event, not since the press.
                    int dx = (int) motionEvent.getRawX() - lastX;
                    int dy = (int) motionEvent.getRawY() - lastY;
                    int l = view.getLeft() + dx;
                    int b = view.getBottom() + dy;
                    int r = view.getRight() + dx;
                    int t = view.getTop() + dy;

                    // Each edge clamp keeps the width or height: for left 10, width 100 and dx
                    // -30, l becomes -20, so l is set to 0 and r to 100.
                    if (l < 0) {
                        l = 0;
                        r = l + view.getWidth();
                    }
                    if (r > width) {
                        r = width;
                        l = r - view.getWidth();
                    }
                    if (t < 0) {
                        t = 0;
                        b = t + view.getHeight();
                    }
                    if (b > height) {
                        b = height;
                        t = b - view.getHeight();
                    }
                    // Moves the view directly, without changing its layout parameters.
                    view.layout(l, t, r, b);
                    lastX = (int) motionEvent.getRawX();
                    lastY = (int) motionEvent.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    // Travel from the press point: moving from (200, 300) to (206, 302) gives
                    // offsetX 6 > 5, so the gesture counts as a drag.
                    int offsetX = (int) (motionEvent.getRawX() - downX);
                    offsetX = Math.abs(offsetX);
                    int offsetY = (int) (motionEvent.getRawY() - downY);
                    offsetY = Math.abs(offsetY);
                    // 移动超过5像素时不视为点击
                    this.isClick = !(offsetX > 5 || offsetY > 5);
                    // 拖动不触发点击；之后的点击（返回键）照常
                    if (!this.isClick) {
                        // Clearing the pressed state keeps the button's own release handling from
                        // firing a click for this drag; isClick is then reset so later taps go
                        // through.
                        view.setPressed(false);
                        this.isClick = true;
                    }
                    break;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        // Returning false lets ImageButton's own touch handling run, which draws the pressed state
        // and fires onClick on release.
        return false;
    }

    /**
     * Receives taps that were not drags.
     */
    public interface Callback {
        public void onClick(View view);
    }
}
