package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.meiqia.meiqiasdk.util.MQIntentBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the Meiqia chat SDK's chat screen (an outside customer-service service, no registry
 * serves it). It opens on the action com.meiqia.meiqiasdk.action.CHAT (declared in the manifest)
 * and shows the client id and the client info the app set; no chat server is reached, so no
 * messages come or go.
 */
public class MQConversationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder("clientId: ")
                .append(getIntent().getStringExtra(MQIntentBuilder.EXTRA_CLIENT_ID));
        HashMap<?, ?> info = (HashMap<?, ?>) getIntent().getSerializableExtra(MQIntentBuilder.EXTRA_CLIENT_INFO);
        if (info != null) {
            for (Map.Entry<?, ?> entry : new TreeMap<Object, Object>(info).entrySet()) {
                text.append('\n').append(entry.getKey()).append(": ").append(entry.getValue());
            }
        }
        TextView view = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText(text);
        setContentView(view);
    }
}
