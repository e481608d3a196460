/*
 * Builds the five-tab main screen. Each tab hosts a whole activity launched from its Intent, with
 * a custom indicator made of an icon and a label.
 */
package com.galvibex.warehouse;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

/**
 * The main tabs: home, my goods, owners, stock and the personal centre.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		TabHost tabHost = getTabHost();
		// Tabs appear in the order they are added, and the first one is shown at start.
		addTab(tabHost, "index", R.string.tab_item_tx_1, R.drawable.ic_tab_1, IndexActivity.class);
		addTab(tabHost, "goods", R.string.tab_item_tx_2, R.drawable.ic_tab_2, GoodsManageActivity.class);
		addTab(tabHost, "owners", R.string.tab_item_tx_3, R.drawable.ic_tab_3, HuoZhuManageActivity.class);
		addTab(tabHost, "stock", R.string.tab_item_tx_4, R.drawable.ic_tab_4, Item4Activity.class);
		addTab(tabHost, "center", R.string.tab_item_tx_5, R.drawable.ic_tab_5, CenterActivity.class);
	}

	private void addTab(TabHost tabHost, String tag, int text, int icon, Class<?> activity) {
		// Each tab gets its own freshly inflated indicator. The view is inflated without a parent
		// because the tab host places it.
		View indicator = View.inflate(this, R.layout.tabwidget, null);
		((ImageView) indicator.findViewById(R.id.tab_img)).setImageResource(icon);
		((TextView) indicator.findViewById(R.id.tab_tx)).setText(text);
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator).setContent(new Intent(this, activity)));
	}
}
