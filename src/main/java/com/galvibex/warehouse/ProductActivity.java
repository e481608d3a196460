/*
 * Shows a product's detail page in a WebView and lets the user mark it as a local favourite. The
 * ShowGood in the intent supplies the page id, and the fav and edit extras choose which page
 * variant loads. Favourite state lives in both saveBoolean and App.db. onCreate checks whether a
 * row with the same good_id exists, and the header button then deletes or saves that row and flips
 * the flag. Page scripts call back into the activity through the interface named data to open the
 * dialer, a map screen or a picture viewer.
 */
package com.galvibex.warehouse;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.galvibex.warehouse.bean.ShowGood;
import com.galvibex.warehouse.util.ACache;

import org.json.JSONException;

public class ProductActivity extends BaseActivity implements View.OnClickListener {
	Button left_bt, right_bt;
	TextView title_tx;
	WebView webView;
	ACache aCache;
	ShowGood showGood;
	/**
	 * Set to true when the first page finishes, so the progress dialog appears only for the
	 * initial load and not for later navigation inside the WebView.
	 */
	private boolean flag = false;
	// 收藏
	private boolean saveBoolean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product);
		left_bt = (Button) findViewById(R.id.head_left_bt);
		right_bt = (Button) findViewById(R.id.head_right_bt);
		title_tx = (TextView) findViewById(R.id.head_tx);
		webView = (WebView) findViewById(R.id.detail_webview);
		title_tx.setText("产品详情");
		right_bt.setText("收藏");
		visibleView(left_bt);
		visibleView(right_bt);
		aCache = ACache.get(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setUseWideViewPort(true);
		// Exposes this activity's @JavascriptInterface methods to page scripts as window.data.
		webView.addJavascriptInterface(this, "data");
		// 获取传过来的地址
		if (getIntent().getSerializableExtra("detail") != null) {
			showGood = (ShowGood) getIntent().getSerializableExtra("detail");
			// fav is checked before edit, so if both are 1 only the favourite variant loads; that
			// variant also hides the favourite button.
			if (getIntent().getIntExtra("fav", 0) == 1) {

				webView.loadUrl("http://shop.example/ui/wpxq/fav_1/"
						+ showGood.getGood_id());
				hiddenView(right_bt);
				System.out.println("---fav---");
			} else if (getIntent().getIntExtra("edit", 0) == 1) {

				webView.loadUrl("http://shop.example/ui/wpxq/manage_2/"
						+ showGood.getGood_id());
				System.out.println("---manage---");
			} else {
				webView.loadUrl("http://shop.example/ui/wpxq/normal_3/"
						+ showGood.getGood_id());
				System.out.println("---normal---");
			}
			// 将收藏的商品显示出来
			if (App.db.findAllByWhere(ShowGood.class,
					"good_id=" + showGood.getGood_id()).size() > 0) {
				showGood = App.db
						.findAllByWhere(ShowGood.class,
								"good_id=" + showGood.getGood_id()).get(0);

				right_bt.setText("已收藏");
				saveBoolean = true;
			} else {
				right_bt.setText("收藏");
			}
		}

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// http or https links on the shop host stay in the WebView. Everything else,
				// including other hosts and schemes such as tel:, goes to the system through
				// ACTION_VIEW and returns true so the WebView does not load it. If no app handles
				// the link, the exception is only printed.
				if (isShopUrl(url)) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(url)));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					return true;
				}
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (!flag) {
					App.showDialog(ProductActivity.this);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (!flag) {
					App.closeDialog();
					flag = true;
				}

			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				System.out.println("----->" + errorCode);
				showToast(ProductActivity.this, errorCode + "----" + description);
			}
		});
	}

	/**
	 * Scheme and host are compared ignoring case, so an upper-case HTTPS link to the shop host
	 * passes. A subdomain, another host or a URL without a scheme fails.
	 */
	private static boolean isShopUrl(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		return ("http".equalsIgnoreCase(scheme) || "https"
				.equalsIgnoreCase(scheme))
				&& "shop.example".equalsIgnoreCase(uri.getHost());
	}

	@JavascriptInterface
	public void callPhone(String phone) throws JSONException {
		System.out.println(phone + "-----------发布界面");
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phone));
		startActivity(intent);
	}

	@JavascriptInterface
	public void showMap(String lat, String lng) {
		System.out.println("-----map" + lat + "--lng" + lng);
		Intent intent = new Intent(this, MapControlDemo2.class);
		intent.putExtra("lat", lat);
		intent.putExtra("lng", lng);
		startActivity(intent);
	}

	@JavascriptInterface
	public void picShow2(String json, String num) throws JSONException {
		System.out.println(json + "-->" + num);
		Intent intent = new Intent(this, GuestPicActivity.class);
		intent.putExtra("path", json);
		// num is optional, and an empty or null value leaves out the extra; non-numeric text makes
		// parseInt throw NumberFormatException.
		if (num != null && num.length() > 0) {
			intent.putExtra("num", Integer.parseInt(num));
		}
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v == left_bt) {
			finish();
		}
		if (v == right_bt) {
			if (saveBoolean) {
				App.db.delete(showGood);
				showToast(this, "已取消收藏");
				right_bt.setText("收藏");
				saveBoolean = false;
			} else {
				// After saving, the row is read back from App.db so that a later delete is given
				// the stored copy rather than the intent's object.
				App.db.save(showGood);
				showGood = App.db.findAllByWhere(ShowGood.class,
						"good_id=" + showGood.getGood_id()).get(0);
				showToast(this, "收藏成功");
				right_bt.setText("已收藏");
				saveBoolean = true;
			}

		}
	}

}
