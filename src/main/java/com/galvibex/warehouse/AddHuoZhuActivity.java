/*
 * Collects an owner's name, phone and address plus the region chosen in a RegionPicker, checks
 * that the three text fields are filled, and posts all of it as one JSON object. The shared App
 * progress dialog shows while the request runs. On success the screen sets App.HZM_FLAG and
 * closes; on failure the status code picks the message.
 */
package com.galvibex.warehouse;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galvibex.warehouse.view.RegionPicker;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

/**
 * Adds an owner of goods: name, phone, address and region, posted to owner/create.
 */
public class AddHuoZhuActivity extends BaseActivity implements View.OnClickListener {
	Button left_bt, right_bt;
	TextView title_tx;
	EditText name_edt, phone_edt, address_edt;
	/**
	 * Its proId, cityId and areaId are read as they stand when saving, and the region is not among
	 * the checked fields.
	 */
	RegionPicker region;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addhuozhu);
		left_bt = (Button) findViewById(R.id.head_left_bt);
		right_bt = (Button) findViewById(R.id.head_right_bt);
		title_tx = (TextView) findViewById(R.id.head_tx);
		name_edt = (EditText) findViewById(R.id.house_name_edt);
		phone_edt = (EditText) findViewById(R.id.house_phone_edt);
		address_edt = (EditText) findViewById(R.id.house_address_edt);
		region = new RegionPicker(this, (Button) findViewById(R.id.goods_city_bt),
				(Button) findViewById(R.id.goods_quyu_bt), (Button) findViewById(R.id.goods_xian_bt));
		title_tx.setText(R.string.huozhu_add);
		right_bt.setText("保存");
		visibleView(left_bt);
		visibleView(right_bt);
	}

	@Override
	public void onClick(View v) {
		if (v == left_bt) {
			finish();
		}
		if (v == right_bt) {
			// Only the three text fields must be non-empty; whitespace counts as content, so a
			// single space passes.
			if (name_edt.getText().length() == 0 || phone_edt.getText().length() == 0
					|| address_edt.getText().length() == 0) {
				showToast(this, getResources().getString(R.string.sumbit_error));
				return;
			}
			// The keys are the JSON field names sent to the server. Gson leaves out null values by
			// default, so a region id that is null is absent from the JSON rather than sent as
			// null.
			Map<String, String> map = new HashMap<String, String>();
			map.put("ownername", name_edt.getText().toString());
			map.put("ownerphone", phone_edt.getText().toString());
			map.put("owneraddress", address_edt.getText().toString());
			map.put("province", region.proId);
			map.put("city", region.cityId);
			map.put("area", region.areaId);
			StringEntity se = new StringEntity(new Gson().toJson(map), "utf-8");
			App.fb.post("http://service.example/app_dev.php/api/owner/create", se, "text/xml", new AjaxCallBack<Object>() {
				@Override
				public void onStart() {
					App.showDialog(AddHuoZhuActivity.this);
				}

				@Override
				public void onSuccess(Object t) {
					App.closeDialog();
					showToast(AddHuoZhuActivity.this, "添加成功");
					// Set before finish so the flag is already in place when the owners list shows
					// again and decides whether to reload.
					App.HZM_FLAG = true;
					finish();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					App.closeDialog();
					// 400 shows the submit-error text and 403 its own message; any other code
					// falls back to the generic one.
					if (errorNo == 400) {
						showToast(AddHuoZhuActivity.this, getResources().getString(R.string.sumbit_error));
					} else if (errorNo == 403) {
						showToast(AddHuoZhuActivity.this, getResources().getString(R.string.error_403));
					} else {
						showToast(AddHuoZhuActivity.this, getResources().getString(R.string.no_not));
					}
				}
			});
		}
	}
}
