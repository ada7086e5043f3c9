/*
 * Inflates the error_view layout into itself and keeps its tip TextView, so setTips can change the
 * text at any time after construction.
 */
package com.belrobex.cloud.projectcloud.view.head;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrobex.cloud.projectcloud.R;

/**
 * Empty-state view: an icon with a tip below it.
 */
public class ErrorView extends LinearLayout {

    private TextView tips;

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.error_view, this, true);
        tips = (TextView) findViewById(R.id.error_view_tips);
    }

    /**
     * Needs the layout to contain error_view_tips; otherwise tips is null here.
     */
    public void setTips(String text) {
        tips.setText(text);
    }
}
