package com.belrobex.cloud.projectcloud.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.belrobex.cloud.projectcloud.R;

/**
 * Shows the text of a tapped chat message, from the "txt" extra. A tap closes it.
 */
public class MsgPreview extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_preview);

        TextView txt = (TextView) findViewById(R.id.txt_msg_preview);
        txt.setText(getIntent().getStringExtra("txt"));
        txt.setOnClickListener(v -> finish());
    }
}
