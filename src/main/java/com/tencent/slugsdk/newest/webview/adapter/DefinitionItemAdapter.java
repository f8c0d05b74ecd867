/*
 * List adapter that shows definition names as centered text rows and highlights the row at the
 * selected index. getCount reads the list size, and getView builds a fresh TextView on every call
 * without reusing convertView. Binding the selected row also reports its name to the listener, so
 * setListener has to be called before the list renders; otherwise the exception is logged and the
 * row keeps its default color.
 */
package com.tencent.slugsdk.newest.webview.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

import java.util.List;

public class DefinitionItemAdapter extends BaseAdapter {
    private Context context;
    /**
     * Index into defnInfos; an index outside the list highlights nothing and fires no onSelect.
     */
    private int selectedItem;
    private List<String> defnInfos;
    private OnSelectListener listener = null;
    private String TAG = "DefinitionItemAdapter";

    public DefinitionItemAdapter(Context context, int selectedItem, List<String> defnInfo ) {
        try {
            this.context = context;
            this.selectedItem = selectedItem;
            this.defnInfos = defnInfo;
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }
    }

    @Override
    public int getCount() {
        try {
            SlugLog.i(TAG,"start getCount");
            // A null list yields zero rows rather than an exception.
            if (defnInfos != null) {
                return defnInfos.size();
            }
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }

        return 0;
    }

    /**
     * Returns the position itself, not the definition string.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView textView = new TextView(context);
        try {
            textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            textView.setGravity(Gravity.CENTER);
            // 28dp, converted to pixels, is applied above and below the text to give each row its
            // height.
            textView.setPadding(0, SlugUtil.dp2px(context, 28), 0, SlugUtil.dp2px(context, 28));
            String defn = defnInfos.get(position);
            textView.setText(defn);
            textView.setTextSize(14f);
            // onSelect fires every time the selected row is bound, so redraws and scrolling can
            // report the same name repeatedly.
            if (selectedItem == position) {
                listener.onSelect(defn);
                textView.setTextColor(Color.rgb(0x55, 0x95, 0xff));
            } else {
                textView.setTextColor(Color.rgb(0xff, 0xff, 0xff));
            }
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }
        return textView;
    }

    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the index; the highlight moves the next time the list calls getView.
     */
    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    public interface OnSelectListener {
        void onSelect(String defnName);
    }
}
