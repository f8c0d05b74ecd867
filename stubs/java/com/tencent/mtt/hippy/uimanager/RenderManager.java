package com.tencent.mtt.hippy.uimanager;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.hippy.HippyAPIProvider;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.HippyRootView;
import com.tencent.mtt.hippy.annotation.HippyController;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.views.image.HippyImageViewController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hippy stand-in: builds the native views that JS asks for. Each component name maps to the controller registered
 * for it (the last one registered wins), views are kept by the id JS gives them and are added under their parent
 * (the root view when the parent id is the root's instance id).
 */
public class RenderManager {
    private final HippyEngineContext context;
    private final Map<String, HippyViewController> controllers = new HashMap<>();
    private final SparseArray<View> views = new SparseArray<>();
    private final SparseArray<HippyViewController> owners = new SparseArray<>();

    public RenderManager(HippyEngineContext context, List<HippyAPIProvider> providers) {
        this.context = context;
        List<Class<? extends HippyViewController>> classes = new ArrayList<>();
        // Image is the only built-in component in this stub. Hippy itself also registers its other
        // built-in controllers, such as View and Text, besides those from the providers.
        classes.add(HippyImageViewController.class);
        if (providers != null) {
            for (HippyAPIProvider p : providers) {
                if (p.getControllers() != null) {
                    classes.addAll(p.getControllers());
                }
            }
        }
        for (Class<? extends HippyViewController> c : classes) {
            HippyController a = c.getAnnotation(HippyController.class);
            try {
                controllers.put(a != null ? a.name() : c.getSimpleName(), c.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("controller " + c.getName(), e);
            }
        }
    }

    public HippyViewController getController(String name) {
        return controllers.get(name);
    }

    @SuppressWarnings("unchecked")
    public View createView(int rootId, int parentId, int id, String className, HippyMap props) {
        HippyRootView root = context.getInstance(rootId);
        HippyViewController controller = controllers.get(className);
        if (root == null || controller == null) {
            throw new IllegalArgumentException("no root " + rootId + " or no controller for " + className);
        }
        View view = controller.createViewImpl(root.getContext());
        if (view == null) {
            return null;
        }
        view.setId(id);
        if (view instanceof HippyViewBase) {
            ((HippyViewBase) view).setGestureDispatcher(new NativeGestureDispatcher(context, id));
        }
        controller.updateProps(view, props);
        View parent = parentId == rootId ? root : views.get(parentId);
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).addView(view);
        }
        views.put(id, view);
        owners.put(id, controller);
        return view;
    }

    public void updateView(int id, HippyMap props) {
        owners.get(id).updateProps(views.get(id), props);
    }

    public View findView(int id) {
        return views.get(id);
    }

    @SuppressWarnings("unchecked")
    public void dispatchUIFunction(int id, String functionName, HippyArray params, Promise promise) {
        View view = views.get(id);
        HippyViewController controller = owners.get(id);
        if (view == null) {
            return;
        }
        if (promise == null) {
            controller.dispatchFunction(view, functionName, params);
        } else {
            controller.dispatchFunction(view, functionName, params, promise);
        }
    }

    @SuppressWarnings("unchecked")
    public void deleteView(int id) {
        View view = views.get(id);
        if (view == null) {
            return;
        }
        owners.get(id).onViewDestroy(view);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        views.remove(id);
        owners.remove(id);
    }

    /** Destroys every view under the root view. */
    public void deleteViews(HippyRootView root) {
        for (int i = views.size() - 1; i >= 0; i--) {
            View v = views.valueAt(i);
            for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
                if (p == root) {
                    deleteView(views.keyAt(i));
                    break;
                }
            }
        }
    }
}
