/*
 * Collects a recipient name, number, amount and pay password, then posts them as a JSON transfer
 * request. onClick checks that all four fields are filled, copies them into the shared map field,
 * and calls zhuanzhang, which serializes that map. The request's start shows a global progress
 * dialog, and both success and failure close it. App.ZHUANG_ZHANG is reset to 0 when the screen is
 * created and set to 1 only on a successful post.
 */
package com.galvibex.warehouse;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

public class ZhuanZhangActivity extends BaseActivity implements View.OnClickListener {
	TextView title_tx;
	Button left_bt;
	Button right_bt;
	EditText zz_name_edt;
	EditText zz_num_edt;
	EditText zz_price_edt;
	EditText zz_psd_edt;
	/**
	 * Reused across submissions; the same four keys are overwritten each time, so no stale entries
	 * remain.
	 */
	Map<String, String> map = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhunzhang);
		title_tx = (TextView) findViewById(R.id.head_tx);
		left_bt = (Button) findViewById(R.id.head_left_bt);
		right_bt = (Button) findViewById(R.id.head_right_bt);
		zz_psd_edt = (EditText) findViewById(R.id.zz_psd_edt);
		zz_num_edt = (EditText) findViewById(R.id.zz_num_edt);
		zz_name_edt = (EditText) findViewById(R.id.zz_name_edt);
		zz_price_edt = (EditText) findViewById(R.id.zz_price_edt);
		visibleView(left_bt);
		visibleView(right_bt);
		title_tx.setText("转账");
		right_bt.setText("确认");
		// Stays 0 unless a transfer succeeds while this screen is open.
		App.ZHUANG_ZHANG=0;
	}
	
	private void zhuanzhang() throws Exception {
		Gson gson = new Gson();
		StringEntity se = new StringEntity(gson.toJson(map), "utf-8");

		App.fb.post("https://api.warehouse.example/app_dev.php/createbill", se, "text/xml", new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// The progress dialog is closed on every failure; only the listed codes get a
				// toast, and others are only logged.
				if (App.isShowing()) {
					App.closeDialog();
				}

				if (errorNo == 400) {
					showToast(ZhuanZhangActivity.this, getResources().getString(R.string.error_400));
				}
				if (errorNo == 415) {
					showToast(ZhuanZhangActivity.this, "该仓主已被禁止交易,交易失败");
				}
				if (errorNo == 401) {
					showToast(ZhuanZhangActivity.this, "货款不能转给自己，交易失败");
				}
				if (errorNo == 421) {
					showToast(ZhuanZhangActivity.this, getResources().getString(R.string.error_40001));
				}
				
				if (errorNo == 403) {
					showToast(ZhuanZhangActivity.this, getResources().getString(R.string.error_403));
				}
				if (errorNo == 424) {
					showToast(ZhuanZhangActivity.this, getResources().getString(R.string.error_40002));
				}
				if (errorNo == 500) {
					showToast(ZhuanZhangActivity.this, getResources().getString(R.string.error_500));
				}

				System.out.println("---->error" + t.toString() + "no-->" + errorNo + "str-->" + strMsg);

			}

			@Override
			public void onStart() {
				super.onStart();
				// The guard keeps a second dialog from being stacked on one that is already
				// showing.
				if (!App.isShowing()) {
					App.showDialog(ZhuanZhangActivity.this);
				}
			}

			@SuppressLint("NewApi")
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (App.isShowing()) {
					App.closeDialog();
				}
				// Set before the confirmation dialog appears, so it is 1 even if the user leaves
				// without tapping the button.
				App.ZHUANG_ZHANG=1;
				AlertDialog.Builder b = new AlertDialog.Builder(ZhuanZhangActivity.this,R.style.dialog_theme2)
						.setTitle("提示")
						.setMessage("您的转账操作已生效!")
						.setNegativeButton("确认", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						});

				b.show();

			}

		});

	}

	@Override
	public void onClick(View v) {
		if (v == left_bt) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			finish();
		}
		if (v == right_bt) {
			// All four fields must be non-empty; otherwise a toast is shown and the map is left
			// unchanged.
			if (zz_name_edt.getText().toString().length() > 0 && zz_num_edt.getText().toString().length() > 0
					&& zz_price_edt.getText().toString().length() > 0 && zz_psd_edt.getText().toString().length() > 0) {

				map.put("number", zz_num_edt.getText().toString());
				map.put("name", zz_name_edt.getText().toString());
				map.put("money", zz_price_edt.getText().toString());
				map.put("paypassword", zz_psd_edt.getText().toString());
				try {
					zhuanzhang();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				showToast(ZhuanZhangActivity.this, getResources().getString(R.string.sumbit_error));
			}
		}
	}

}
