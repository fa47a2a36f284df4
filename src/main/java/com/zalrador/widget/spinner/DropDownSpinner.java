/*
 * Makes an AutoCompleteTextView behave as a click-to-open drop-down: a click hides the keyboard
 * and opens the list unless it is already open. isShowing tracks whether the list is open. To
 * notice dismissals made by the popup itself, reflection reads the superclass's private "mPopup"
 * field and attaches a dismiss listener that clears isShowing 100 ms later. Before Honeycomb that
 * field is treated as a PopupWindow, from Honeycomb on as a ListPopupWindow.
 */
package com.zalrador.widget.spinner;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import java.lang.reflect.Field;

import org.pack.utils.ImeUtil;

public class DropDownSpinner extends AutoCompleteTextView implements View.OnClickListener{
    
    private static final String POPUP_FIELD_NAME = "mPopup";
    
    /**
     * Set by the show and dismiss overrides, and cleared by the delayed dismiss callback.
     */
    private boolean isShowing = false;
    Context mContext;
    Activity mActivity;
    
    public DropDownSpinner(Context context) {
        super(context);
        this.mContext = context;
        init();
    }
    
    public DropDownSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }
    
    public DropDownSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
    }
    
    /**
     * mActivity stays null until this is called, and onClick passes it to ImeUtil.hideIme.
     */
    public void setActivity(Activity act){
        mActivity = act;
    }

    public void dismissDropDown() {
        super.dismissDropDown();
        isShowing = false;
    }
    
    public void showDropDown() {
        super.showDropDown();
        isShowing = true;
    }

    @Override
    public void onClick(View v) {
        ImeUtil.hideIme(mActivity);
        // Clicks while the list is open do nothing, so it is not shown again.
        if (!isShowing) {
            showDropDown();
        }
    }
    
    private void init() {
        setPopupListenner();
        setOnClickListener(this);
    }
    
    private void setPopupListenner() {
        try {
            // The lookup uses the direct superclass of the runtime class, which is
            // AutoCompleteTextView only when the instance is exactly a DropDownSpinner.
            Field popup = this.getClass().getSuperclass().getDeclaredField(POPUP_FIELD_NAME);
            if (popup != null) {
                popup.setAccessible(true);
                Object popupWindow = popup.get(this);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    setOnDismissListenner(popupWindow);
                } else {
                    setOnListDismissListenner(popupWindow);
                }
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void setOnDismissListenner(Object object) {
        PopupWindow window = null;
        // Any other type leaves window null and no listener is attached.
        if (object instanceof PopupWindow) {
            window = (PopupWindow)object;
        }
        if (window != null) {
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    postDismiss();
                }
            });
        }
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setOnListDismissListenner(Object object) {
        ListPopupWindow window = null;
        if (object instanceof ListPopupWindow) {
            window = (ListPopupWindow)object;
        }
        if (window != null) {
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    postDismiss();
                }
            });
        }
    }
    
    /**
     * A click arriving within 100 ms of the dismiss still sees isShowing true, so the tap that
     * closed the list does not reopen it at once.
     */
    private void postDismiss() {
        postDelayed(new Runnable() {
            public void run() {
                isShowing = false;
            }
        }, 100);
    }
}
