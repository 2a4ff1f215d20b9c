/*
 * Screen that shows the text passed in the "detail" extra under a fixed title; its only button is
 * back, which finishes the activity.
 */
package android.yjy.connectall.function.contact;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.yjy.connectall.R;

/**
 * Shows the project detail text passed in the "detail" extra.
 */
public class ContactDetailActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);

        ((TextView) findViewById(R.id.title)).setText(R.string.edit_detail);
        // The shared title bar's right button has no action on this page, so it is hidden.
        findViewById(R.id.rightbtn).setVisibility(View.GONE);
        findViewById(R.id.leftbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.tv_detail)).setText(getIntent().getStringExtra("detail"));
    }
}
