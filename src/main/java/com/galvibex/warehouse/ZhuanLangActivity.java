/*
 * Lists the user's transferable items fetched from the server, lets each row be deleted, and
 * submits a transfer-out form. onResume calls initDatas, whose GET callback fills the shared datas
 * list and installs a fresh DataAdpter. Every adapter call reads datas, so the list and the
 * adapter must stay in step. A row's delete button calls delCart, whose success dialog reloads the
 * list through initDatas. The header right button checks the three form fields before addCart
 * posts them, and a successful post closes the screen after a confirmation dialog.
 */
package com.galvibex.warehouse;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galvibex.warehouse.bean.CardRs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;

public class ZhuanLangActivity extends BaseActivity implements View.OnClickListener {
	Button left_bt;
	Button right_bt;
	ListView listView;
	TextView title_tx;
	/**
	 * Replaced, not cleared, at the start of each initDatas; the adapter reads this field
	 * directly, so it always sees the current list.
	 */
	List<CardRs> datas;
	DataAdpter dataAdpter;
	/**
	 * Container that is revealed only after a list download succeeds.
	 */
	View shop_lv;
	EditText shopping_phone_edt;
	EditText shopping_address_edt;
	EditText shopping_name_edt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zlang);

		left_bt = (Button) findViewById(R.id.head_left_bt);
		right_bt = (Button) findViewById(R.id.head_right_bt);
		title_tx = (TextView) findViewById(R.id.head_tx);
		listView = (ListView) findViewById(R.id.card_list);
		shop_lv = findViewById(R.id.shop_lv);
		shopping_name_edt = (EditText) findViewById(R.id.shopping_name_edt);
		shopping_phone_edt = (EditText) findViewById(R.id.shopping_phone_edt);
		shopping_address_edt = (EditText) findViewById(R.id.shopping_address_edt);

		title_tx.setText("转让列表");
		right_bt.setText("确认转出");
		visibleView(left_bt);
		visibleView(right_bt);
	}

	@Override
	public void onClick(View v) {
		// All three form fields must be non-empty before posting; if one is empty, a toast is
		// shown and nothing is sent.
		if (v == right_bt) {
			if (shopping_address_edt.getText().toString().length() > 0
					&& shopping_name_edt.getText().toString().length() > 0
					&& shopping_phone_edt.getText().toString().length() > 0) {
				try {
					addCart();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				showToast(ZhuanLangActivity.this, getResources().getString(R.string.sumbit_error));
			}

		}
		if (v == left_bt) {
			// Hides the soft keyboard before finishing so it does not stay open over the previous
			// screen.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			// 正常情况下关闭当前页面
			finish();
		}
	}

	private void initDatas() {
		// A new empty list is assigned and any existing adapter is notified, so the old rows
		// vanish while the request is in flight; getCount reads the field and reports 0.
		datas = new ArrayList<CardRs>();
		if (dataAdpter != null) {
			dataAdpter.notifyDataSetChanged();
		}
		App.fb.get("http://api.warehouse.example/app_dev.php/api/promo/tansferlist",
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// A 400 reply is treated as an empty list: the rows are cleared and the
						// adapter reattached, but only if an adapter exists from an earlier
						// success. Any other error code shows a toast and leaves the list as it
						// is.
						if (errorNo == 400) {
							if (dataAdpter != null) {
								datas.clear();
								dataAdpter.notifyDataSetChanged();
								listView.setAdapter(dataAdpter);
							}
							
						} else {
							showToast(ZhuanLangActivity.this, getResources().getString(R.string.no_not));
						}

						System.out.println(errorNo + "----");

					}

					@Override
					public void onStart() {
						super.onStart();

					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						System.out.println(t.toString() + "----shopping");
						visibleView(shop_lv);
						JSONArray json;
						try {
							Gson gson = new Gson();
							// Cleared first so that, if two loads overlap, the later response
							// replaces the rows in the shared list instead of appending to them.
							datas.clear();
							// The body must be a JSON array. Each element is turned back into a
							// string and mapped by Gson onto CardRs, so an array of two objects
							// gives two rows. A body that is not an array lands in the catch and
							// shows an error toast.
							json = new JSONArray(t.toString());
							for (int i = 0; i < json.length(); i++) {
								CardRs cr = gson
										.fromJson(json.getString(i), CardRs.class);
								datas.add(cr);
							}
							// A new adapter is set on every success, so the list view rebinds from
							// the first row.
							dataAdpter = new DataAdpter();
							listView.setAdapter(dataAdpter);
						} catch (JSONException e) {
							e.printStackTrace();
							showToast(ZhuanLangActivity.this, getResources().getString(R.string.no_error));
						}

					}

				});
	}

	/**
	 * Posts the row id as a one-key JSON object, for example {"tansferid":"12"}.
	 */
	private void delCart(String id) throws Exception {
		Map<String , String> map = new HashMap<String,String>();
		map.put("tansferid", id);
		Gson gson = new Gson();
		StringEntity se = new StringEntity(gson.toJson(map), "utf-8");
		System.out.println("--->json_---"+gson.toJson(map));
		App.fb.post("http://api.warehouse.example/app_dev.php/api/promo/tansdelone", se, "text/xml",
				new AjaxCallBack<Object>() {



					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// Only 400, 403 and 500 produce a toast; other failure codes are only
						// logged.
						if (errorNo == 400) {
							showToast(ZhuanLangActivity.this, "删除失败，请重试");
						}
						if (errorNo == 403) {
							showToast(ZhuanLangActivity.this, getResources().getString(R.string.error_403));
						}
						if (errorNo == 500) {
							showToast(ZhuanLangActivity.this, getResources().getString(R.string.error_500));
						}

						System.out.println("---->error" + t.toString() + "no-->"
								+ errorNo + "str-->" + strMsg);

					}

					@Override
					public void onStart() {
						super.onStart();

					}

					@SuppressLint("NewApi")
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);



						AlertDialog.Builder	b = new AlertDialog.Builder(ZhuanLangActivity.this, R.style.dialog_theme2)
						.setTitle("提示")
						.setMessage("删除成功")
						.setNegativeButton(
								"确认",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										// Reloading after the user confirms refreshes the list so
										// the deleted row disappears.
										initDatas();
										
										dialog.dismiss();
										
									}
								});
			

						b.show();
					}

				});
	}
	
	
/**
 * Sends the three form field texts as one JSON object under the keys phone, username and
 * paypassword. Each failure code handled below has its own message; codes not listed are only
 * logged.
 */
private void addCart() throws Exception {
		
	Map<String , String> map = new HashMap<String,String>();
	map.put("phone", shopping_name_edt.getText().toString());
	map.put("username", shopping_phone_edt.getText().toString());
	map.put("paypassword", shopping_address_edt.getText().toString());
		
		Gson gson = new Gson();
		StringEntity se = new StringEntity(gson.toJson(map), "utf-8");
		App.fb.post("https://api.warehouse.example/app_dev.php/api/promo/totansfer", se, "text/xml",
				new AjaxCallBack<Object>() {

	

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (errorNo == 400) {
							showToast(ZhuanLangActivity.this, "该仓主不存在,请核对!");
						}
						if (errorNo == 415) {
							showToast(ZhuanLangActivity.this, "该仓主已被禁止交易,交易失败");
						}
						if (errorNo == 401) {
							showToast(ZhuanLangActivity.this, "货品不能转给自己，交易失败");
						}
						if (errorNo == 403) {
							showToast(ZhuanLangActivity.this, getResources().getString(R.string.error_403));
						}
						if (errorNo == 421) {
							showToast(ZhuanLangActivity.this, "支付密码错误!");
						}
						if (errorNo == 500) {
							showToast(ZhuanLangActivity.this, getResources().getString(R.string.error_500));
						}

						System.out.println("---->error" + t.toString() + "no-->"
								+ errorNo + "str-->" + strMsg);

					}

					@Override
					public void onStart() {
						super.onStart();

					}

					@SuppressLint("NewApi")
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);

						System.out.println(t.toString() + "---->");

						AlertDialog.Builder	b = new AlertDialog.Builder(ZhuanLangActivity.this, AlertDialog.THEME_HOLO_LIGHT)
						.setTitle("提示")
						.setMessage("您的转出操作已生效!")
						.setNegativeButton(
								"确认",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// Closes the screen once the user acknowledges the
										// transfer; there is no list reload on this path.
										finish();
									}
								});
			

						b.show();

					}

				});

	}



	/**
	 * Row adapter over datas; getItem and getItemId carry no data, so rows are addressed only by
	 * position.
	 */
	private class DataAdpter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call. The quantity box is swapped for a read-only
			// label, so rows only display amounts.
			View view = View.inflate(ZhuanLangActivity.this, R.layout.manage_item, null);
			TextView name_tx = (TextView) view.findViewById(R.id.show_item_content_tx);
			TextView price_tx = (TextView) view.findViewById(R.id.show_item_name_tx);
			TextView content_tx = (TextView) view.findViewById(R.id.show_item_content_tx2);
			ImageView item_img = (ImageView) view.findViewById(R.id.show_item_img);
			Button content_add_bt = (Button) view.findViewById(R.id.show_item_add_bt);
			EditText content_num_edt = (EditText) view.findViewById(R.id.show_num_edt);
			TextView num_tx = (TextView) view.findViewById(R.id.show_num_tx);
			hiddenView(content_num_edt);
			visibleView(num_tx);
			num_tx.setText("数量:"+datas.get(position).getAmount());
			name_tx.setText(datas.get(position).getPromoName());
			price_tx.setText("￥" + datas.get(position).getPrice());
			content_tx.setText(datas.get(position).getDescrption());
			// Image URLs from the server are paths appended to the host; the default drawable
			// shows while loading and when a load fails.
			FinalBitmap fb = FinalBitmap.create(ZhuanLangActivity.this);
			fb.configLoadfailImage(R.drawable.qzone_qun_default);
			fb.configLoadingImage(R.drawable.qzone_qun_default);
			fb.display(item_img, "http://api.warehouse.example"+datas.get(position).getImgUrl());
			content_add_bt.setText("删除");
			content_add_bt.setBackgroundResource(R.color.transparent);
			content_add_bt.setTextColor(getResources().getColor(R.color.red));

			content_add_bt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						// position is captured when the row is built, but the id is looked up from
						// datas as it stands at click time.
						delCart(datas.get(position).getId());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			return view;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here refreshes the list whenever the screen becomes visible again, including
		// on first display.
		initDatas();
	}

}
