/*
 * Shows the current account's profile and lets the user edit nickname, phone and address. On
 * creation it fetches the profile with a GET through App.fb and fills the views from the JSON
 * reply. The right header button checks the three editable fields and posts them back as a JSON
 * body. Both requests show App's progress dialog in onStart and close it in onSuccess or
 * onFailure, so every request path must reach one of those callbacks. The left header button hides
 * the soft keyboard before finishing.
 */
package com.galvibex.warehouse;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Views are bound once in onCreate and written later from the async callbacks, so they must be
	 * assigned before getInfo runs.
	 */
	TextView title_tx, meuser_tx, cznumber_tx, address_tx;
	Button left_bt, right_bt;
	EditText nickname_edt, phone_edt, number_edt, address_edt, level_edt,
			yh_zu_edt;
	ImageView level_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personinfo);
		title_tx = (TextView) findViewById(R.id.head_tx);
		left_bt = (Button) findViewById(R.id.head_left_bt);
		right_bt = (Button) findViewById(R.id.head_right_bt);

		meuser_tx = (TextView) findViewById(R.id.meuser_tx);
		cznumber_tx = (TextView) findViewById(R.id.cznumber_tx);
		nickname_edt = (EditText) findViewById(R.id.nickname_edt);
		phone_edt = (EditText) findViewById(R.id.phone_edt);
		number_edt = (EditText) findViewById(R.id.number_edt);
		address_edt = (EditText) findViewById(R.id.address_edt);
		level_edt = (EditText) findViewById(R.id.level_edt);
		level_img = (ImageView) findViewById(R.id.level_img);
		yh_zu_edt = (EditText) findViewById(R.id.yh_zu_edt);
		address_tx = (TextView) findViewById(R.id.address_tx);
		visibleView(left_bt);
		visibleView(right_bt);
		title_tx.setText(R.string.center_item_4);
		right_bt.setText("修改");
		// getInfo only starts the asynchronous request; the views are filled later in the
		// callback, and the declared encoding exception is only printed.
		try {
			getInfo();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == left_bt) {
			// Hides the keyboard using the decor view's window token so it does not stay open
			// after finish.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			finish();
		}
		if (v == right_bt) {
			// All three editable fields must be non-empty, and whitespace-only text counts as
			// filled because only the length is checked; otherwise a toast is shown and no request
			// is sent.
			if (nickname_edt.getText().toString().length() > 0
					&& phone_edt.getText().toString().length() > 0
					&& address_edt.getText().toString().length() > 0) {
				try {
					updateInfo();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				showToast(PersonInfoActivity.this, "请填写完整信息");
			}

		}
	}

	private void getInfo() throws UnsupportedEncodingException {

		App.fb.get("http://shop.example/app_dev.php/czinfo", new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				App.closeDialog();
				// Only 400, 403 and 500 get a user-facing message; any other errorNo, such as a
				// connection failure, is only printed.
				if (errorNo == 400) {
					showToast(PersonInfoActivity.this,
							getResources()
									.getString(R.string.error_400));
				}
				if (errorNo == 403) {
					showToast(PersonInfoActivity.this,
							getResources()
									.getString(R.string.error_403));
				}
				if (errorNo == 500) {
					showToast(PersonInfoActivity.this,
							getResources()
									.getString(R.string.error_500));
				}
				System.out.println("---->error" + t.toString() + "no-->"
						+ errorNo + "str-->" + strMsg);
			}

			@Override
			public void onStart() {
				super.onStart();
				App.showDialog(PersonInfoActivity.this);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				App.closeDialog();
				System.out.println(t.toString());
				try {
					// Every key is read with getString, which throws JSONException if a key is
					// missing. All the lookups run before any setText, so a reply missing even one
					// key, such as area, leaves every view unchanged.
					JSONObject obj = new JSONObject(t.toString());
					String meuser = obj.getString("meuser");
					String cznumber = obj.getString("cznumber");
					String nickname = obj.getString("nickname");
					String phone = obj.getString("phone");
					String number = obj.getString("number");
					String level = obj.getString("level");
					String address = obj.getString("address");
					String address_str = obj.getString("area");
					meuser_tx.setText(meuser);
					cznumber_tx.setText(cznumber);
					nickname_edt.setText(nickname);
					phone_edt.setText(phone);
					address_tx.setText("经营区域：" + address_str);
					number_edt.setText(number);
					address_edt.setText(address);
					// The group field always gets the same fixed label and is not taken from the
					// reply.
					yh_zu_edt.setText("仓主");
					// level selects the title text and the badge image
					if (level.equals("0")) {
						// Levels 0 to 3 share one title and differ only in the badge drawable;
						// level 4 gets its own title and badge.
						level_edt.setText("渠道商");
						level_img
								.setImageResource(R.drawable.no_light_3);
					}
					if (level.equals("1")) {
						level_edt.setText("渠道商");
						level_img
								.setImageResource(R.drawable.star_yellow);
					}
					if (level.equals("2")) {
						level_edt.setText("渠道商");
						level_img
								.setImageResource(R.drawable.light_2);
					}
					if (level.equals("3")) {
						level_edt.setText("渠道商");
						level_img
								.setImageResource(R.drawable.light_3);
					}
					// A level outside 0 to 4 matches none of these checks and leaves level_edt and
					// level_img as they were.
					if (level.equals("4")) {
						level_edt.setText("渠道经理");
						level_img
								.setImageResource(R.drawable.huangguan);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	private void updateInfo() throws UnsupportedEncodingException {
		// Only the three editable fields are sent; the read-only values from the profile are not
		// included. Gson turns the map into a flat object such as
		// {"nickname":"a","phone":"1","address":"b"}, with the keys in HashMap iteration order.
		Map<String, String> map = new HashMap<String, String>();
		map.put("nickname", nickname_edt.getText().toString());
		map.put("phone", phone_edt.getText().toString());
		map.put("address", address_edt.getText().toString());
		Gson gson = new Gson();
		// The UTF-8 charset is given explicitly so that non-ASCII names and addresses keep their
		// characters; this constructor is the source of the declared UnsupportedEncodingException.
		StringEntity se = new StringEntity(gson.toJson(map), "utf-8");
		System.out.println("--->json_---" + gson.toJson(map));

		App.fb.post("http://shop.example/app_dev.php/editczinfo", se, "text/xml",
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						App.closeDialog();
						if (errorNo == 400) {
							showToast(PersonInfoActivity.this,
									getResources().getString(
											R.string.error_400));
						}
						if (errorNo == 403) {
							showToast(PersonInfoActivity.this,
									getResources().getString(
											R.string.error_403));
						}
						if (errorNo == 500) {
							showToast(PersonInfoActivity.this,
									getResources().getString(
											R.string.error_500));
						}
						System.out.println("---->error" + t.toString()
								+ "no-->" + errorNo + "str-->" + strMsg);
					}

					@Override
					public void onStart() {
						super.onStart();
						App.showDialog(PersonInfoActivity.this);
					}

					@Override
					public void onSuccess(Object t) {
						// The reply body is ignored: any successful response is reported as saved,
						// and the screen stays open showing the edited values.
						App.closeDialog();

						showToast(PersonInfoActivity.this, "修改成功");

					}

				});
	}
}
