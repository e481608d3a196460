/*
 * Shows the personal centre and opens one sub-screen for each tapped item, chosen by view id.
 */
package com.galvibex.warehouse;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * The personal centre tab: account, business records, personal info, passwords and version.
 */
public class CenterActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_center);
		((TextView) findViewById(R.id.head_tx)).setText(R.string.tab_item_tx_5);
	}

	@Override
	public void onClick(View v) {
		// Routing is by view id, so the layout must send an item's clicks to this method; an id
		// without a case is ignored.
		switch (v.getId()) {
		case R.id.center_item_1:
			toActivity(this, MyAccountActivity.class);
			break;
		case R.id.center_item_2:
			toActivity(this, MyBusinessActivity.class);
			break;
		case R.id.center_item_4:
			toActivity(this, PersonInfoActivity.class);
			break;
		case R.id.center_item_9:
			toActivity(this, ChangPwdActivity.class);
			break;
		case R.id.center_item_version:
			toActivity(this, VersionActivity.class);
			break;
		}
	}
}
