/*
 * Shows a full-width popup of six share buttons inflated from the bottom_share layout, all
 * forwarding clicks to the one listener the caller passes in, which tells them apart by view id. A
 * release above the pop_layout2 view dismisses the popup.
 */
package com.session.myapp.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.session.myapp.R;

public class SelectPicPopupWindow extends PopupWindow {
    private ImageButton btn_qq, btn_wx, btn_wxq, btn_qzone, btn_txwb, btn_slwb;
    /**
     * Root of the inflated layout; the touch listener reads pop_layout2 from it.
     */
    private View mMenuView;

    public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the root's own layout parameters are not applied; width
        // and height are set on the popup below.
        mMenuView = inflater.inflate(R.layout.bottom_share, null);

        btn_qq = mMenuView.findViewById(R.id.btn_qq);
        btn_wx = mMenuView.findViewById(R.id.btn_wx);
        btn_qzone = mMenuView.findViewById(R.id.btn_qzone);
        btn_wxq = mMenuView.findViewById(R.id.btn_wxq);
        btn_txwb = mMenuView.findViewById(R.id.btn_txwb);
        btn_slwb = mMenuView.findViewById(R.id.btn_slwb);

        btn_qq.setOnClickListener(itemsOnClick);
        btn_qzone.setOnClickListener(itemsOnClick);
        btn_wx.setOnClickListener(itemsOnClick);
        btn_wxq.setOnClickListener(itemsOnClick);
        btn_txwb.setOnClickListener(itemsOnClick);
        btn_slwb.setOnClickListener(itemsOnClick);

        // 设置SelectPicPopupWindow的View
        this.setContentView(mMenuView);
        // 设置SelectPicPopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置SelectPicPopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置SelectPicPopupWindow弹出窗体可点击
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置SelectPicPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // getTop is pop_layout2's top within its parent, compared with the touch y within
                // mMenuView. Example: top 400 and a release at y 250 dismisses; at y 500 the popup
                // stays.
                int height = mMenuView.findViewById(R.id.pop_layout2).getTop();
                int y = (int) event.getY();
                // Only the release position counts, so a drag ending below that top does not
                // dismiss.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root view.
                return true;
            }
        });

    }

}
