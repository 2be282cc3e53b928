/*
 * Shows only the fixed no-service layout and has no other behavior or state.
 */
package mobi.oblevex.app.ui.activities;

import android.app.Activity;
import android.os.Bundle;

import mobi.oblevex.app.R;

public class NoServiceActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_no_service);
    }

}
