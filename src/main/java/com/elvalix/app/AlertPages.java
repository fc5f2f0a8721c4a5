/*
 * Shows a fixed informational page. Its title, text and back-button image are chosen by the
 * integer alert_value extra from the starting intent.
 */
package com.elvalix.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;

public class AlertPages extends Activity {

    ImageButton back, other;
    TextView title, content;
    int alrt_val = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BugSenseHandler.initAndStartSession(AlertPages.this, "BUGSENSE_API_KEY");
        setContentView(R.layout.alert_pages);

        // The starting intent must carry extras. A missing alert_value key reads as 0, which
        // matches neither branch, so the layout's own title and text remain.
        alrt_val = getIntent().getExtras().getInt("alert_value");

        back = (ImageButton) findViewById(R.id.titlelayout_relativelayout1_imagebutton1);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        other = (ImageButton) findViewById(R.id.titlelayout_relativelayout1_imagebtn3);
        // GONE removes the second title button from the layout entirely, freeing its space.
        other.setVisibility(View.GONE);


        title = (TextView) findViewById(R.id.alert_title_textView1);
        content = (TextView) findViewById(R.id.alert_content_textView1);

        // Values 4 and 5 each swap the back button's image as well as both texts. The button still
        // only navigates back.
        if (alrt_val == 4) {
            back.setBackgroundResource(R.drawable.home_button_sel);
            title.setText("Guest Account");
            content.setText(R.string.alert_photo);
        } else if (alrt_val == 5) {
            back.setBackgroundResource(R.drawable.tools);
            title.setText("Access Code Model");
            content.setText(R.string.alert_tools);
        }
    }
}
