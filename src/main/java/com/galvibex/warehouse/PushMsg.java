/*
 * Shows a pushed message as text and closes when the text is tapped. A missing msg extra appears
 * as the text null, because the extra is concatenated with an empty string.
 */
package com.galvibex.warehouse;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class PushMsg extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.activity_pushmsg_tx, null);
		TextView tx = (TextView) view.findViewById(R.id.push_msg_tx);
		tx.setText(getIntent().getStringExtra("msg") + "");
		tx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(view);
	}

}
