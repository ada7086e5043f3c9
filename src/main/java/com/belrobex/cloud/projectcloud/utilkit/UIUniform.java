/*
 * Shared window setup and navigation for activities. InitUI makes the status and navigation bars
 * translucent and, on Lollipop and later, lets content lay out behind a transparent status bar.
 * NavigateTo starts an activity without a transition animation.
 */
package com.belrobex.cloud.projectcloud.utilkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * 界面统一通用类
 */
public class UIUniform {

    /**
     * 界面统一设置（状态栏与顶部栏）
     * @param activity
     */
    public static void InitUI(Activity activity){
        //打印当前显示的activity
        System.out.println(activity.getClass().getName());
        activity.getWindow().addFlags(WindowManager.LayoutParams. FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams. FLAG_TRANSLUCENT_NAVIGATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // LAYOUT_FULLSCREEN lets content extend under the status bar, and LAYOUT_STABLE keeps
            // the reported insets constant as the bars show or hide.
            activity.getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * 页面跳转
     * @param from
     * @param to
     */
    public static void NavigateTo(Context from, Class<?> to){
        // The caller's Context is both the source of the explicit Intent and the object that
        // starts the target class.
        Intent intent = new Intent(from, to);
        //去除切换过渡动画
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        from.startActivity(intent);
    }
}
