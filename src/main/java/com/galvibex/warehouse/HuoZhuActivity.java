/*
 * Shows one owner by asking owner/list for a one-entry page filtered by ownerid, then reading the
 * first element of the returned array. The id arrives as a string extra. It is parsed to an int
 * when that owner's goods list is opened.
 */
package com.galvibex.warehouse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galvibex.warehouse.bean.HuoZhu;
import com.galvibex.warehouse.bean.PromoRq;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * One owner (extra "id"): name, phone and address from owner/list, and the way to the owner's
 * goods.
 */
public class HuoZhuActivity extends BaseActivity implements View.OnClickListener {
	Button left_bt;
	TextView title_tx, name_tx, phone_tx, address_tx;
	/**
	 * Owner id from the string extra "id"; it is null when the extra is absent, and parseInt then
	 * throws when the goods link is tapped.
	 */
	String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huozhu);
		left_bt = (Button) findViewById(R.id.head_left_bt);
		title_tx = (TextView) findViewById(R.id.head_tx);
		name_tx = (TextView) findViewById(R.id.huozhu_name);
		phone_tx = (TextView) findViewById(R.id.huozhu_phone);
		address_tx = (TextView) findViewById(R.id.huozhu_address);
		title_tx.setText("货主信息");
		visibleView(left_bt);
		id = getIntent().getStringExtra("id");
		PromoRq promoRq = new PromoRq();
		promoRq.setOwnerid(id);
		promoRq.setBegin("0");
		// Offset 0 and page size 1, since only the first match is needed.
		promoRq.setSum("1");
		StringEntity se = new StringEntity(new Gson().toJson(promoRq), "utf-8");
		App.fb.post("http://service.example/app_dev.php/api/owner/list", se, "text/xml", new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				App.showDialog(HuoZhuActivity.this);
			}

			@Override
			public void onSuccess(Object t) {
				App.closeDialog();
				try {
					// The body is a JSON array whose element 0 is re-read as an owner. An empty
					// array makes getString(0) throw JSONException, which is caught and leaves the
					// fields blank.
					HuoZhu huoZhu = new Gson().fromJson(new JSONArray(t.toString()).getString(0), HuoZhu.class);
					name_tx.setText(huoZhu.getOwnername());
					phone_tx.setText(huoZhu.getOwnerphone());
					address_tx.setText(huoZhu.getOwneraddress());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				App.closeDialog();
				// Only 403 has its own message; every other failure shows the 400 text.
				showToast(HuoZhuActivity.this, getResources().getString(errorNo == 403 ? R.string.error_403 : R.string.error_400));
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == left_bt) {
			finish();
		}
		if (v.getId() == R.id.huozhu_ls) {
			Intent intent = new Intent(this, GoodsManageByHZActivity.class);
			// The goods screen expects an int extra, so the string id is parsed here.
			intent.putExtra("hz_id", Integer.parseInt(id));
			startActivity(intent);
		}
	}
}
