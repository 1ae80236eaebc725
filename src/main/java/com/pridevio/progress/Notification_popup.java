package com.pridevio.progress;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows a pushed message (the "msg" extra) with an OK button that closes it.
 */
public class Notification_popup extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_notification_popup);
        TextView text = findViewById(R.id.push_popup_text);
        text.setText(getIntent().getStringExtra("msg"));
        findViewById(R.id.push_popup_ok).setOnClickListener(v -> finish());
    }
}
