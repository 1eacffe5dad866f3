/*
 * Wraps the navigation bar views of the activity it is given, looking each view up by id on every
 * call instead of caching it. The constructor wires the left image button to finish the activity.
 * Later calls can hide that button, replace its listener, set the title, or set the right button's
 * text and listener. A missing view is tolerated: left-button calls silently do nothing, and the
 * others log an error.
 */
package com.example.ejiefangandroid.navbar;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ejiefangandroid.R;

public class NavBar {
    
    /**
     * Used for every view lookup and by the default back listener. Construct a NavBar only after
     * the activity's content view is set; before that the left button lookup finds nothing, so no
     * back listener is attached.
     */
    Activity mActivity;
    
    public NavBar(Activity activity) {
        mActivity = activity;
        ImageView btn = (ImageView)mActivity.findViewById(R.id.buttonNavLeft);
        if (btn!=null) {
            // backListener is a field initializer, so it is already assigned when this constructor
            // body runs.
            btn.setOnClickListener(backListener);
        }
    }
    
    /**
     * 默认的左方按钮事件，点击之后返回上一级(调用finish方法)
     */
    View.OnClickListener backListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            mActivity.finish();
        }
    };
    
    /**
     * 设置标题
     */
    public void setTitle(String title) {
        TextView tv = (TextView)mActivity.findViewById(R.id.content1_tv);
        if (tv==null) {
            Log.e("Ufood", "Cannot find title button");
        } else {
            // A null title leaves the view's text and visibility as they were; otherwise the view
            // is forced visible before its text is set.
            if (title!=null) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(title);
            }
        }
    }
    
    public void setTitle(int rscId) {
        TextView tv = (TextView)mActivity.findViewById(R.id.content1_tv);
        if (tv==null) {
            Log.e("Ufood", "Cannot find title button");
        } else {
            // Zero is never a valid resource id, so it is treated like a null title and ignored.
            if (rscId!=0) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(rscId);
            }
        }
    }
    
    /**
     * 设置右方按钮点击时间
     */
    public void setRightBtnOnClickListener(View.OnClickListener onClickListener) {
        TextView btn = (TextView)mActivity.findViewById(R.id.buttonNavRight);
        if (btn==null) {
            Log.e("Ufood", "Cannot find title button");
        } else {
            btn.setOnClickListener(onClickListener);
        }
    }
    
    /**
     * 设置右方按钮
     * @param title 按钮标题
     */
    public void setRightText(String title) {
        TextView tv = (TextView)mActivity.findViewById(R.id.buttonNavRight);
        if (tv==null) {
            Log.e("Ufood", "Cannot find title button");
        } else {
            if (title!=null) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(title);
            }
        }
    }
    
    
    /**
     * 显示左方按钮，默认显示
     */
    public void showLeftButton(boolean b) {
        ImageView btn = (ImageView)mActivity.findViewById(R.id.buttonNavLeft);
        if (btn!=null) {
            // GONE rather than INVISIBLE, so the hidden button takes no layout space.
            btn.setVisibility(b ? View.VISIBLE : View.GONE);
        }
    }
    
    
    /**
     * 设置左方按钮点击时间
     */
    public void setLeftBtnOnClickListener(View.OnClickListener onClickListener) {
        ImageView btn = (ImageView)mActivity.findViewById(R.id.buttonNavLeft);
        if (btn!=null) {
            // This replaces the default back listener; with null, clicks on the button do nothing.
            btn.setOnClickListener(onClickListener);
        }
    }
    
    
}
