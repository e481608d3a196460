/*
 * Shows the installed app's version name under a fixed title, with a back button that closes the
 * screen.
 */
package com.galvibex.warehouse;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class VersionActivity extends BaseActivity implements View.OnClickListener {
	Button left_bt;
	TextView title_tx,version_tx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version);
		title_tx = (TextView) findViewById(R.id.head_tx);
		left_bt = (Button) findViewById(R.id.head_left_bt);
		version_tx=(TextView) findViewById(R.id.version_tx);
		title_tx.setText("版本信息");
		visibleView(left_bt);
		// An empty version name still produces the surrounding text.
		version_tx.setText("For Android "+getVersionInfo()+"版");
	}

	@Override
	public void onClick(View v) {
		// 返回按钮的点击事件
		if (v == left_bt) {
			finish();
		}

	}
	/**
	 * Reads versionName for this package from PackageManager; the result is an empty string if the
	 * lookup throws NameNotFoundException.
	 */
	private String getVersionInfo() {
		String mVersionName = "";
		PackageManager manager = this.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			mVersionName = info.versionName;
			System.out.println(info.versionName + info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return mVersionName;
	}

}
