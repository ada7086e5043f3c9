/*
 * SurfaceView subclass that, when inflated from XML, registers itself as the callback for its own
 * surface holder. The three surface callbacks are empty, and onDraw only logs a message before
 * drawing as the base class does.
 */
package com.belrobex.cloud.projectcloud.screenkit;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 *
 * 自定义Surfaceview
 */

public class LwSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder sh=null;

    public LwSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        sh = getHolder();
        sh.addCallback(this);

    }

    /**
     * Instances built in code skip the holder registration, so sh stays null and this class
     * receives no surface callbacks.
     */
    public LwSurfaceView(Context context){
        super(context);
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.i("info", "调用自定义draw");
        super.onDraw(canvas);

    }

}
