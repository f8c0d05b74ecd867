/*
 * Makes a Hippy view group that can be dragged around its parent once startDragging has been
 * called. dispatchTouchEvent records the raw touch point and the view's position on every
 * ACTION_DOWN, and hands events to the children while no drag is active. Once dragging, each
 * ACTION_MOVE delta goes to offsetPos, which may clamp it to the parent's bounds, moves the view
 * and emits a dragOffset event in dp. ACTION_UP or ACTION_CANCEL emits dragEnd with the total
 * displacement and then clears the dragging flag.
 */
package com.tencent.grobot.nb.component;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.tencent.grobot_hippy.mtt.hippy.uimanager.HippyViewBase;
import com.tencent.grobot_hippy.mtt.hippy.uimanager.HippyViewEvent;
import com.tencent.grobot_hippy.mtt.hippy.uimanager.NativeGestureDispatcher;
import com.tencent.grobot_hippy.mtt.hippy.utils.PixelUtil;
import com.tencent.grobot_hippy.mtt.hippy.views.view.HippyViewGroup;

import java.util.HashMap;
import java.util.Map;

public class XYDraggableClient extends HippyViewGroup implements HippyViewBase {

    /**
     * When true, offsetPos clamps every move so the view stays inside the parent's width and
     * height; it is set through setBoundaryLimit.
     */
    private boolean hasBoundaryLimit = false;

    /**
     * Set only by startDragging and cleared by the up or cancel that ends a drag; while it is
     * true, touch events no longer go to the children first.
     */
    private boolean isDragging = false;
    /**
     * View position captured at ACTION_DOWN; onDragStop subtracts it to get the displacement for
     * the whole gesture.
     */
    private float startX = 0;
    private float startY = 0;

    /**
     * Raw screen coordinates of the previous event, so each delta is unaffected by the view itself
     * moving under the finger.
     */
    private float lastRawX = 0;
    private float lastRawY = 0;

    public XYDraggableClient(@NonNull Context context) {
        super(context);
    }

    private void offsetPos(int offsetX, int offsetY) {
        float x = getX();
        float y = getY();
        if (hasBoundaryLimit) {
            // 限制不能拖出父视图
            int minX = (int) -x;
            int minY = (int) -y;
            int maxX = Integer.MAX_VALUE;
            int maxY = Integer.MAX_VALUE;
            View parent = (View) getParent();
            if (parent != null) {
                int parentWidth = parent.getWidth();
                int parentHeight = parent.getHeight();
                int childWidth = getWidth();
                int childHeight = getHeight();
                // A zero size means layout has not happened yet, so that axis keeps
                // Integer.MAX_VALUE and is limited only on the low side; Math.max(0, ...) pins a
                // child wider or taller than its parent at position 0.
                if (parentWidth > 0 && childWidth > 0) {
                    maxX = (int) (Math.max(0, parentWidth - childWidth) - x);
                }
                if (parentHeight > 0 && childHeight > 0) {
                    maxY = (int) (Math.max(0, parentHeight - childHeight) - y);
                }
            }
            offsetX = Math.max(minX, Math.min(maxX, offsetX));
            offsetY = Math.max(minY, Math.min(maxY, offsetY));
        }
        // These calls shift the laid-out left and top directly, so getX and getY reflect the move
        // at once, and the next clamp and onDragStop see it.
        if (offsetX != 0) {
            offsetLeftAndRight(offsetX);
        }
        if (offsetY != 0) {
            offsetTopAndBottom(offsetY);
        }

        // The event carries this step's clamped delta, converted from px to dp, not the
        // accumulated position; it is sent even when both deltas are zero.
        Map<String, Object> offsetValue = new HashMap<>();
        offsetValue.put("x", PixelUtil.px2dp(offsetX));
        offsetValue.put("y", PixelUtil.px2dp(offsetY));
        Map<String, Object> params = new HashMap<>();
        params.put("dragOffset", offsetValue);
        HippyViewEvent event = new HippyViewEvent("dragOffset");
        event.send(this, params);
    }

    private void onDragStop() {
        // Does nothing unless a drag is active; dispatchTouchEvent calls it before clearing
        // isDragging.
        if (!isDragging) {
            return;
        }

        Map<String, Object> offsetValue = new HashMap<>();
        // Total movement since ACTION_DOWN, in dp.
        offsetValue.put("x", PixelUtil.px2dp(getX() - startX));
        offsetValue.put("y", PixelUtil.px2dp(getY() - startY));
        Map<String, Object> params = new HashMap<>();
        params.put("dragOffset", offsetValue);
        HippyViewEvent event = new HippyViewEvent("dragEnd");
        event.send(this, params);
    }

    /**
     * 拖拽中自行处理触摸事件，否则先交给子视图分发
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Captured on every down, even without a drag, so a drag started later in the same gesture
        // measures from the touch-down point.
        if (action == MotionEvent.ACTION_DOWN) {
            this.lastRawX = event.getRawX();
            this.lastRawY = event.getRawY();
            startX = getX();
            startY = getY();
        }
        // Children see the event first only while not dragging; if a child consumes it, this view
        // does nothing more with that event.
        if (!isDragging) {
            boolean handle = super.dispatchTouchEvent(event);
            if (handle) {
                return true;
            }
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    float x = event.getRawX();
                    float y = event.getRawY();
                    // The raw delta is truncated to whole pixels before clamping.
                    offsetPos((int) (x - lastRawX), (int) (y - lastRawY));
                    this.lastRawX = x;
                    this.lastRawY = y;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    onDragStop();
                    isDragging = false;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public NativeGestureDispatcher getGestureDispatcher() {
        // Returns no dispatcher, and the setter below discards its argument, so this view holds no
        // NativeGestureDispatcher.
        return null;
    }

    @Override
    public void setGestureDispatcher(NativeGestureDispatcher gestureDispatcher) {

    }

    public void setBoundaryLimit(boolean boundaryLimit) {
        this.hasBoundaryLimit = boundaryLimit;
    }

    /**
     * Only arms the drag; the next ACTION_MOVE this view receives moves it, measured from the last
     * recorded raw position.
     */
    public void startDragging() {
        isDragging = true;
    }
}
