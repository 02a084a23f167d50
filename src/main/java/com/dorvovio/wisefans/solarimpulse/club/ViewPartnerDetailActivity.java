/*
 * Displays one partner from three intent string extras, whose keys are the constants
 * PartnerActivity fills. The biography is rendered as HTML, the URL as plain text, and the name in
 * a header view.
 */
package com.dorvovio.wisefans.solarimpulse.club;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dorvovio.wisefans.solarimpulse.R;

public class ViewPartnerDetailActivity extends Activity {

	/**
	 * These keys must match the ones PartnerActivity uses when it builds the intent.
	 */
	public static final String PARTNER_NAME_VIEW = "partnerNameView";
	public static final String PARTNER_INFO_KEY = "partnerInfo";
	public static final String PARTNER_URL = "partnerUrl";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_partner_detail);
		View backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String partnerInof = getIntent().getStringExtra(PARTNER_INFO_KEY);
		String urlInfo = getIntent().getStringExtra(PARTNER_URL);
		String nameView = getIntent().getStringExtra(PARTNER_NAME_VIEW);
		TextView topicInfo = (TextView) findViewById(R.id.infoView);
		topicInfo.setText(Html.fromHtml(partnerInof));
		
		TextView linkView = (TextView)findViewById(R.id.linkView);
		linkView.setText(urlInfo);
		
		TextView topicParName = (TextView) findViewById(R.id.partnerNameView);
		// A TextView must be selected for marquee ellipsizing to scroll, if the layout enables it.
		topicParName.setSelected(true);
		topicParName.setText(nameView);

	}
}
