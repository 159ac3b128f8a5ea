/*
 * Base class for a list-based popup menu. The constructor gets the content view, adapter and list
 * from the subclass hooks, wires item clicks and the menu key, and wraps the content in a
 * focusable PopupWindow sized by popWidth and popHeight. Showing dims the host activity's window
 * to half alpha. Whenever the window is dismissed, full alpha is restored and the listener's
 * onDismiss runs.
 */
package com.lannedex.mesh.ble.ui.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

public abstract class PopMenu {
    private PopupWindow mPopupWindow;
    private ListView mListView;
    protected BaseAdapter mAdapter;
    protected Activity mAct;
    protected Context mContext;
    private OnItemSelectedListener mListener;

    /**
     * mContext must be set before onCreateView because subclass hooks use it to inflate and read
     * resources. The hooks run before any subclass constructor body or field initializer.
     */
    public PopMenu(Activity activity) {
        mAct = activity;
        mContext = activity.getBaseContext();
        View contentView = onCreateView();

        // Lets the content view take focus in touch mode, so its key listener below can receive
        // the menu key.
        contentView.setFocusableInTouchMode(true);

        mAdapter = onCreateAdapter();
        mListView = findListView(contentView);
        mListView.setAdapter(mAdapter);
        // The listener receives the adapter item at the clicked position before the window closes.
        // onItemSelected therefore always runs before the onDismiss that follows it.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object data = mAdapter.getItem(position);
                if (mListener != null)
                    mListener.onItemSelected(view, data, position);
                mPopupWindow.dismiss();
            }
        });

        // The menu key closes an open menu and is consumed. Every other key returns false and is
        // handled normally.
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        // popWidth and popHeight are overridable, so a subclass value such as MenuPop's fixed
        // width is used here.
        mPopupWindow = new PopupWindow(contentView, popWidth(), popHeight(), true);

        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(1));
        mPopupWindow.update();

        // Outside-touch events are consumed here by returning true; all other touch events pass
        // through unchanged.
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    return true;
                }
                return false;
            }
        });

        // Undoes the 0.5 alpha set by showAsDropDown, whichever path closed the window.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = mAct.getWindow().getAttributes();
                params.alpha = 1f;
                mAct.getWindow().setAttributes(params);
                if (mListener != null)
                    mListener.onDismiss();
            }
        });
    }

    /**
     * Dims the activity to half alpha before showing the popup below parent. The overload below
     * differs only in passing x and y offsets to PopupWindow.
     */
    public void showAsDropDown(View parent) {
        WindowManager.LayoutParams params = mAct.getWindow().getAttributes();
        params.alpha = 0.5f;
        mAct.getWindow().setAttributes(params);
        mPopupWindow.showAsDropDown(parent);
    }

    public void showAsDropDown(View parent, int xoff, int yoff) {
        WindowManager.LayoutParams params = mAct.getWindow().getAttributes();
        params.alpha = 0.5f;
        mAct.getWindow().setAttributes(params);
        mPopupWindow.showAsDropDown(parent, xoff, yoff);
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    protected abstract View onCreateView();

    protected abstract ListView findListView(View view);

    protected abstract BaseAdapter onCreateAdapter();

    /**
     * Defaults used for the window size: height wraps its content and width matches the parent.
     */
    public int popHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public int popWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * onDismiss fires after every dismissal, including the one right after onItemSelected.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(View view, Object data, int position);
        void onDismiss();
    }
}
