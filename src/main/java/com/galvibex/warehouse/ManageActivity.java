/*
 * Shows a paged list of promotional goods fetched from a server and lets the user add a chosen
 * quantity of an item to a shopping cart. onCreate loads the first page through initDatas, and the
 * list's pull-to-refresh and load-more callbacks call it again with other offsets and flags. Each
 * successful page response is stored in ACache under the request URL plus the request JSON, and
 * that copy is read back when a request fails with no connection. The shared datas list backs
 * DataAdpter, whose rows post add-to-cart requests through addCart. A 403 from addCart opens
 * login, and a matching result from login reloads the list.
 */
package com.galvibex.warehouse;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.galvibex.warehouse.bean.PromoRq;
import com.galvibex.warehouse.bean.PromoRs;
import com.galvibex.warehouse.util.ACache;
import com.galvibex.warehouse.util.BitmapHelp;
import com.galvibex.warehouse.view.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageActivity extends BaseActivity implements View.OnClickListener {

	TextView title_tx;
	Button left_bt, right_bt;
	CustomListView dataList;

	/**
	 * Holds every promo row loaded so far. DataAdpter reads this field on each call, so replacing
	 * or clearing it changes what the list shows after the next notify or setAdapter.
	 */
	List<PromoRs> datas;
	BitmapUtils bitmapUtils;
	private DataAdpter dataAdpter;
	private ACache mCache;
	private PromoRq promoRq;
	/**
	 * Page size, sent as the sum field of each list request.
	 */
	private int count = 10;
	/**
	 * Offset of the first page. It is never changed in this class, so the initial load and every
	 * refresh ask from 0.
	 */
	private int start = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage);
		title_tx = (TextView) findViewById(R.id.head_tx);
		left_bt = (Button) findViewById(R.id.head_left_bt);
		right_bt = (Button) findViewById(R.id.head_right_bt);
		dataList = (CustomListView) findViewById(R.id.manage_list);
		left_bt.setVisibility(View.VISIBLE);
		right_bt.setVisibility(View.VISIBLE);
		right_bt.setText("购物车");
		title_tx.setText("我要进货");
		mCache = ACache.get(this);
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.qzone_qun_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.qzone_qun_default);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		try {
			datas = new ArrayList<PromoRs>();
			// Initial load: both flags are false, so the progress dialog is shown and a fresh
			// adapter is set on success.
			initDatas(start, count, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		dataList.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				try {
					// Refresh asks for the first page again with refresh_load set, which clears
					// datas before the new rows are appended. Rows added by earlier load-more
					// calls are dropped.
					initDatas(start, count, false, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		dataList.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				try {
					// Uses the current row count as the offset. For example, after one page of 10
					// rows this asks for begin 10, sum 10, and the new rows are appended.
					initDatas(datas.size(), count, true, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Posts a JSON body with the promo id and amount, both as strings. The result is reported only
	 * through a dialog or toast, and the list is not reloaded.
	 */
	private void addCart(String id, String count) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("promoid", id);
		map.put("amount", count);
		Gson gson = new Gson();
		StringEntity se = new StringEntity(gson.toJson(map), "utf-8");
		System.out.println("--->json_---" + gson.toJson(map));
		App.fb.post("http://bg.supplier.example/app_dev.php/api/promo/cart", se, "text/xml",
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (App.isShowing()) {
							App.closeDialog();
						}
						// Each known status code gets its own toast; any other code only prints
						// the log line.
						if (errorNo == 400) {
							showToast(ManageActivity.this, "添加失败，请重试");
						}
						// A 403 sends the user to login with request code 110, and
						// onActivityResult reloads the list when that activity returns result 111.
						if (errorNo == 403) {
							showToast(ManageActivity.this, "登录超时，请重新登录!");
							Intent intent = new Intent(ManageActivity.this,
									LoginActivity.class);
							intent.putExtra("login_time", true);
							startActivityForResult(intent, 110);
						}
						if (errorNo == 500) {
							showToast(ManageActivity.this, "服务器错误");
						}
						System.out.println("---->error" + t.toString() + "no-->"
								+ errorNo + "str-->" + strMsg);
					}

					@Override
					public void onStart() {
						super.onStart();
						if (!App.isShowing()) {
							App.showDialog(ManageActivity.this);
						}
					}

					@Override
					@SuppressLint("NewApi")
					public void onSuccess(Object t) {
						super.onSuccess(t);
						if (App.isShowing()) {
							App.closeDialog();
						}
						// Confirmation dialog. Pressing its button also hides the soft keyboard
						// that the quantity field may have opened.
						new AlertDialog.Builder(ManageActivity.this, R.style.dialog_theme2)
								.setTitle("提示")
								.setMessage("成功添加一件货品到购物车！")
								.setNegativeButton("确认",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												dialog.dismiss();
												InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
												inputMethodManager.hideSoftInputFromWindow(
														getWindow().getDecorView().getWindowToken(),
														InputMethodManager.HIDE_NOT_ALWAYS);
											}
										}).show();
					}
				});
	}

	/**
	 * Builds a PromoRq with begin and sum as strings and posts it. more_add marks an append from
	 * load-more, refresh_load marks a pull-to-refresh, and both false mean an initial load. The
	 * flags decide whether the progress dialog is used, whether datas is cleared, whether the
	 * adapter is recreated or only notified, and which list completion callback fires.
	 */
	private void initDatas(final int start, final int count,
			final boolean more_add, final boolean refresh_load) throws Exception {
		promoRq = getPromo();
		promoRq.setBegin(start + "");
		promoRq.setSum(count + "");
		final Gson gson = new Gson();
		// The request JSON is kept because it is also part of the cache key, so each begin/sum
		// pair has its own cached entry.
		final String jsonStr = gson.toJson(promoRq);
		StringEntity se = new StringEntity(jsonStr, "utf-8");
		App.fb.post("http://bg.supplier.example/app_dev.php/api/promo/list", se, "text/xml",
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// Only an initial load opens the progress dialog in onStart, so only it
						// closes the dialog here. Refresh and load-more report completion through
						// the list instead.
						if (!refresh_load && !more_add) {
							if (App.isShowing()) {
								App.closeDialog();
							}
						}
						if (errorNo == 400) {
							showToast(
									ManageActivity.this,
									getResources().getString(R.string.error_400));
						}
						if (errorNo == 403) {
							showToast(
									ManageActivity.this,
									getResources().getString(R.string.error_403));
						}
						if (errorNo == 500) {
							showToast(
									ManageActivity.this,
									getResources().getString(R.string.error_500));
						}
						// The completion callbacks fire on every failure, so the list's refresh or
						// load-more indicator does not stay active.
						if (more_add)
							dataList.onLoadMoreComplete();
						if (refresh_load)
							dataList.onRefreshComplete();
						System.out.println("---->error" + t.toString() + "no-->"
								+ errorNo + "str-->" + strMsg);
						// no connection: fall back to the cached list
						if (errorNo == 0) {
							try {
								// Reads the body that onSuccess cached for exactly this request.
								// If nothing was cached or the body does not parse, the exception
								// is swallowed and the list is rebuilt from whatever datas already
								// holds.
								JSONArray array = new JSONArray(mCache.getAsString("http://bg.supplier.example/app_dev.php/api/promo/list"
										+ jsonStr));
								if (refresh_load) {
									datas.clear();
								}
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									PromoRs machineRs = gson.fromJson(obj.toString(),
											PromoRs.class);
									datas.add(machineRs);
								}
							} catch (Exception e) {
							}
							// Non-append loads create a new adapter, or hide the list when no rows
							// are available; appends only notify the existing adapter.
							if (!more_add) {
								if (datas.size() > 0) {
									visibleView(dataList);
									dataAdpter = new DataAdpter();
									dataList.setAdapter(dataAdpter);
								} else {
									hiddenView(dataList);
								}
							} else {
								dataAdpter.notifyDataSetChanged();
							}
							showToast(
									ManageActivity.this,
									getResources().getString(R.string.no_not));
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						if (!refresh_load && !more_add) {
							if (!App.isShowing()) {
								App.showDialog(ManageActivity.this);
							}
						}
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						if (!refresh_load && !more_add) {
							if (App.isShowing()) {
								App.closeDialog();
							}
						}
						try {
							// The response body is parsed as a JSON array of promo objects, and
							// each one is mapped to PromoRs through Gson.
							JSONArray array = new JSONArray(t.toString());
							if (refresh_load) {
								datas.clear();
							}
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								PromoRs machineRs = gson.fromJson(obj.toString(),
										PromoRs.class);
								datas.add(machineRs);
							}
							// The body is cached only after the whole array parsed, so the offline
							// fallback only reads a body that parsed here.
							mCache.put("http://bg.supplier.example/app_dev.php/api/promo/list" + jsonStr,
									t.toString());
							// Load-more keeps the adapter and notifies it. Initial load and
							// refresh create a new adapter, which resets the list to the current
							// contents of datas.
							if (more_add) {
								System.out.println(datas.size() + "----load");
								dataAdpter.notifyDataSetChanged();
								dataList.onLoadMoreComplete();
							} else {
								dataAdpter = new DataAdpter();
								dataList.setAdapter(dataAdpter);
								if (refresh_load)
									dataList.onRefreshComplete();
							}
						} catch (JSONException e) {
							// On a parse failure only the list's progress callbacks are finished;
							// the adapter is neither replaced nor notified.
							e.printStackTrace();
							if (more_add) {
								dataList.onLoadMoreComplete();
							}
							if (refresh_load) {
								dataList.onRefreshComplete();
							}
						}
					}
				});
	}

	/**
	 * Returns an empty request each time; initDatas fills in begin and sum.
	 */
	private PromoRq getPromo() {
		PromoRq promo = new PromoRq();
		return promo;
	}

	/**
	 * The left header button hides the keyboard and closes the screen; the right one opens
	 * ShoppingActivity.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.head_left_bt) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			finish();
		}
		if (v.getId() == R.id.head_right_bt) {
			toActivity(ManageActivity.this, ShoppingActivity.class);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Matches the request code used by addCart's 403 path; any other result leaves the list
		// unchanged.
		if (requestCode == 110 && resultCode == 111) {
			try {
				// An empty list is assigned before reloading. The notify makes the existing
				// adapter show zero rows until the initial load sets a fresh adapter.
				datas = new ArrayList<PromoRs>();
				if (dataAdpter != null) {
					dataAdpter.notifyDataSetChanged();
				}
				initDatas(start, count, false, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adapter over datas. getItem and getItemId return placeholders, so rows are only addressed by
	 * position into datas.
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
			View itemView = View.inflate(ManageActivity.this, R.layout.manage_item,
					null);
			TextView name_tx = (TextView) itemView
					.findViewById(R.id.show_item_content_tx);
			TextView price_tx = (TextView) itemView
					.findViewById(R.id.show_item_name_tx);
			TextView content_tx = (TextView) itemView
					.findViewById(R.id.show_item_content_tx2);
			ImageView item_img = (ImageView) itemView.findViewById(R.id.show_item_img);
			Button content_add_bt = (Button) itemView
					.findViewById(R.id.show_item_add_bt);
			TextView show_item_content_tx3 = (TextView) itemView
					.findViewById(R.id.show_item_content_tx3);
			final EditText content_num_edt = (EditText) itemView
					.findViewById(R.id.show_num_edt);
			name_tx.setText(datas.get(position).getPromoName());
			// The price is prefixed with a currency sign, and the image URL is the server host
			// followed by the item's relative path.
			price_tx.setText("￥" + datas.get(position).getPromoPrice());
			content_tx.setText(datas.get(position).getPromoDescrption());
			bitmapUtils.display(item_img, "http://bg.supplier.example"
					+ datas.get(position).getPromoImgsUrl());
			// The extra label is made visible for any status other than "0"; otherwise it keeps
			// the layout's default visibility.
			if(!datas.get(position).getPromostatus().equals("0")){
				visibleView(show_item_content_tx3);
			}
			content_add_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The regex limits input to one to nine digits, so parseInt cannot overflow,
					// and the value must be at least 5. For example, "4" or an empty field shows
					// the toast, while "12" is sent.
					if (content_num_edt.getText().toString().matches("\\d{1,9}")
							&& Integer.parseInt(content_num_edt.getText()
									.toString()) >= 5) {
						try {
							addCart(datas.get(position).getPromoId(), content_num_edt
									.getText().toString());
							// The field is cleared right after the request starts, before its
							// result is known.
							content_num_edt.setText("");
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						showToast(ManageActivity.this, "提示：数量5个起订!");
					}
				}
			});
			item_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ManageActivity.this,
							PromoDetailActivity.class);
					Bundle bundle = new Bundle();
					// Passes the whole PromoRs as a Serializable extra under "detail".
					bundle.putSerializable("detail", datas.get(position));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			return itemView;
		}

	}
}
