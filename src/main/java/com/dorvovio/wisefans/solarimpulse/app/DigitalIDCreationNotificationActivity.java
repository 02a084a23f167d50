/*
 * Tells the user that a digital ID was issued to the current account's email. On Continue it
 * either returns RESULT_OK to its caller at once, or, when WFAccountProxy.loggedFromStart is set,
 * first opens HomeActivity and finishes with RESULT_OK once that activity returns.
 */
package com.dorvovio.wisefans.solarimpulse.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.model.WFAccountProxy;

public class DigitalIDCreationNotificationActivity extends ActivityBase {

    final private int REQUEST_CODE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.digital_id_creation_notice);

        Button btnContinue = (Button) findViewById(R.id.btn_continue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag decides whether this screen leads into HomeActivity or simply hands
                // control back to its caller.
                if (WFAccountProxy.loggedFromStart) {
                    final Intent intent = new Intent(DigitalIDCreationNotificationActivity.this, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityForResult(intent, REQUEST_CODE);

                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });

        /**
         * Load UI here
         */

        TextView tvIssuer = (TextView) findViewById(R.id.tv_issuer);
        tvIssuer.setText(getString(R.string.label_digital_id_issued_to) + " " + WFAccountProxy.getInstance().getCurrentUser().email);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code from HomeActivity ends this screen with RESULT_OK.
        if (requestCode == REQUEST_CODE) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
