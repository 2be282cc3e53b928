// Part of the stand-in for the Intercom chat SDK: the messenger screen opened by
// Intercom.displayMessenger(), built in code. It shows a title and the registered chat user.
package io.intercom.android.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IntercomMessengerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText("Messages");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        layout.addView(title);

        Intercom intercom = Intercom.client();
        Object name = intercom.getAttribute("name");
        String userId = intercom.getUserId();
        TextView user = new TextView(this);
        if (userId == null) user.setText("No user registered");
        else if (name == null || name.toString().isEmpty()) user.setText("User: " + userId);
        else user.setText("User: " + name + " (" + userId + ")");
        user.setPadding(0, padding, 0, 0);
        layout.addView(user);

        setContentView(layout);
    }
}
