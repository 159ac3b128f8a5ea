/*
 * Base for popup windows whose content comes from a layout chosen by a subclass. Every constructor
 * ends in initView. initView inflates getlayoutId() into window, sets it as the content, and sizes
 * it from onMeasureWidth and onMeasuereHeight, which wrap the content unless overridden. It makes
 * the popup focusable and closable by an outside touch or the back key, and finally calls the init
 * hook. Because this runs during the superclass constructor, subclass overrides of these methods
 * execute before the subclass's own field initializers. onClick forwards clicks to the optional
 * listener.
 */
package com.lannedex.mesh.ble.ui.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public abstract class BasePopupWindow extends PopupWindow implements View.OnClickListener
{
    /**
     * Optional receiver for the clicks forwarded by onClick.
     */
    protected PopupViewClickListener listener;
    protected Context context;
    protected View window;

    @Override
    public void onClick(View view)
    {
        // With no listener set, clicks are ignored.
        if(listener != null) listener.onPopupClickView(view);
    }


    public interface PopupViewClickListener{
        public void onPopupClickView(View view);
    }


    public void setListener(PopupViewClickListener listener) {
        this.listener = listener;
    }

    public BasePopupWindow(Context context)
    {
        super(context);
        initView(context);
    }

    public BasePopupWindow(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public BasePopupWindow(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public BasePopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context){
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getSystemService can return null; this fails fast and puts the class name in the
        // message.
        if (layoutInflater == null) throw new NullPointerException(getClass().getName() + "LayoutInflater is null");
        int layoutId = getlayoutId();
        // Only negative ids are rejected here; any other value goes on to inflate.
        if (layoutId < 0) throw new IllegalArgumentException(getClass().getName() + "参数异常");
        // Inflating with a null root means the layout_ attributes on the layout's root element are
        // not applied.
        window = layoutInflater.inflate(layoutId, null);
        setContentView(window);
        setWidth(onMeasureWidth());
        setHeight(onMeasuereHeight());
        // Focusable is needed so the content view receives key events such as back.
        setFocusable(true);
        setOutsideTouchable(true);
        //必须设置，要不然OutsideTouchable无效
        setBackgroundDrawable(new ColorDrawable(1));

        //添加返回键监听
        window.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Back closes the popup and consumes the event; every other key is passed on.
                if (keyCode == KeyEvent.KEYCODE_BACK){
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        // init runs last, so an override already sees window inflated and the size set.
        init();
    }

    protected void init(){}

    protected int onMeasureWidth(){
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    protected int onMeasuereHeight(){
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }


    /**
     * Returns the layout resource for the popup; it is called during construction, before subclass
     * fields are initialised.
     */
    public abstract int getlayoutId();

}
