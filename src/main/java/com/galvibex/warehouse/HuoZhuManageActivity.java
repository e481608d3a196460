/*
 * Shows a paged list of cargo owners, fetched by POST from the owner list endpoint, with
 * pull-to-refresh, load-more, keyword search and tap-to-dial. initDatas sends a paging request,
 * and its callback either appends to or replaces rows in the shared datas list. It also caches
 * each good reply under the URL plus the request JSON, and replays that cache when the error code
 * is 0. The seacher field switches between paging mode (0) and search mode (1). DataAdpter reads
 * datas directly, so the view is updated by notifying the adapter or setting a new one. A reload
 * of page one is triggered by onRestart when App.HZM_FLAG is set, or by result 111 from the login
 * screen.
 */
package com.galvibex.warehouse;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galvibex.warehouse.bean.HuoZhu;
import com.galvibex.warehouse.bean.PromoRq;
import com.galvibex.warehouse.util.ACache;
import com.galvibex.warehouse.view.CustomListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 货主管理
 *
 */
public class HuoZhuManageActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * show_bt is relabelled as the search button in onCreate and shares the Enter-key logic in
	 * onClick; myhuozhu_add opens the add-owner screen.
	 */
	Button show_bt, myhuozhu_add;
	CustomListView dataList;
	private DataAdpter dataAdpter;
	List<HuoZhu> datas;
	EditText show_edt;
	private PromoRq promoRq;
	/**
	 * count is the page size; start is never reassigned, so refreshes and reloads always ask for
	 * offset 0, while load-more passes datas.size() as the offset.
	 */
	private int count = 10, start = 0;
	/**
	 * 0 means paging mode and 1 means search mode; it is set by the search triggers and read by
	 * the refresh and load-more listeners.
	 */
	private int seacher = 0;
	/**
	 * Holds raw list replies keyed by URL plus request JSON, used as the offline fallback in
	 * initDatas.
	 */
	private ACache mCache;
	TextView huozhu_tx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myhuozhu);
		show_bt = (Button) findViewById(R.id.show_bt);
		myhuozhu_add = (Button) findViewById(R.id.myhuozhu_add);
		dataList = (CustomListView) findViewById(R.id.huozhu_list);
		show_edt = (EditText) findViewById(R.id.show_edt);
		huozhu_tx = (TextView) findViewById(R.id.huozhu_tx);
		mCache = ACache.get(this);
		show_bt.setText("查找");
		hiddenView(show_bt);
		show_edt.setHint("输入搜索关键字(货主名称)");
		try {
			datas = new ArrayList<HuoZhu>();
			// Both flags are false, so this is an initial load: the blocking dialog is shown and a
			// new adapter is set on success.
			initDatas(start, count, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		dataList.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// In search mode the spinner is only stopped, so search results are not replaced
				// by page one.
				if (seacher == 0) {
					try {
						initDatas(start, count, false, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					dataList.onRefreshComplete();
				}

			}
		});
		dataList.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				if (seacher == 0) {
					try {
						// The offset is the current row count: with 10 rows loaded, the request
						// asks for begin "10" and sum "10".
						initDatas(datas.size(), count, true, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					dataList.onLoadMoreComplete();
				}
			}
		});
		dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (datas.size() > 0) {
					Intent intent = new Intent(HuoZhuManageActivity.this,
							HuoZhuActivity.class);
					// The clicked position is shifted down by one before indexing datas, so
					// position 1 opens the first owner; the id is passed as a string extra.
					intent.putExtra("id",
							datas.get(arg2 - 1).getId() + "");
					startActivity(intent);
				}
			}
		});
		show_edt.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts only on the key-down half of Enter and returns true to consume it. The
				// keyboard is hidden, then non-empty text starts a search and empty text returns
				// to paging with a clearing reload of page one.
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					 InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					 if (imm.isActive()) {
						 imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					 }
					 if (show_edt.getText().toString().length() > 0) {
							try {
								seacher = 1;
								seacher(show_edt.getText().toString());
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						} else {
							try {
								seacher = 0;
								// refresh_load is true, so datas is cleared once a reply parses
								// and is not appended to the current rows.
								initDatas(start, count, false, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					 return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();// 当activity已经被实例化并且已经处于后台，并没有被销毁，而再一次激活这个activity时会调用onRestart()方法。
		// The flag is reset after the reload, so later restarts do not reload again unless it is
		// set anew.
		if (App.HZM_FLAG) {
			try {
				hiddenView(huozhu_tx);
				// The list is replaced rather than cleared. The adapter reads the datas field on
				// every call and is told of the change, and a new adapter is set on success.
				datas = new ArrayList<HuoZhu>();
				if (dataAdpter != null) {
					dataAdpter.notifyDataSetChanged();
				}
				// Leaves search mode, so refresh and load-more fetch pages again after the reload.
				seacher = 0;
				initDatas(start, count, false, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			App.HZM_FLAG = false;
		}

	}

	@SuppressWarnings({ "rawtypes", "unused" })
	private void addCart(String id, String count) throws Exception {
		Map map = new HashMap();
		map.put("promoid", id);
		map.put("amount", count);
		Gson gson = new Gson();
		StringEntity se = new StringEntity(gson.toJson(map), "utf-8");
		System.out.println("--->json_---" + gson.toJson(map));
		App.fb.post("http://service.example/app_dev.php/api/promo/cart", se, "text/xml",
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (App.isShowing()) {
							App.closeDialog();
						}
						if (errorNo == 400) {
							showToast(HuoZhuManageActivity.this, getResources()
									.getString(R.string.error_400));
						}
						if (errorNo == 403) {
							showToast(HuoZhuManageActivity.this, getResources()
									.getString(R.string.error_403));
						}
						if (errorNo == 500) {
							showToast(HuoZhuManageActivity.this, getResources()
									.getString(R.string.error_500));
						}
						System.out.println("---->error" + t.toString() + "no-->"
								+ errorNo + "str-->" + strMsg);
					}

					@Override
					public void onStart() {
						super.onStart();
						if (!App.isShowing()) {
							App.showDialog(HuoZhuManageActivity.this);
						}
					}

					@SuppressLint("NewApi")
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						if (App.isShowing()) {
							App.closeDialog();
						}
						new AlertDialog.Builder(HuoZhuManageActivity.this, AlertDialog.THEME_HOLO_LIGHT)
								.setTitle("提示").setMessage("新的货主，添加成功!")
								.setNegativeButton("确认", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();

					}

				});
	}

	/**
	 * more_add appends rows and keeps the adapter. refresh_load clears the list once a reply
	 * parses. With both false it is an initial load that shows the blocking dialog and sets a new
	 * adapter.
	 */
	private void initDatas(int start, int count, final boolean more_add,
			final boolean refresh_load) throws Exception {
		promoRq = getPromo();
		promoRq.setBegin(start + "");
		promoRq.setSum(count + "");

		final Gson gson = new Gson();
		// Kept final because it forms part of the cache key in both callbacks, so each offset and
		// page size gets its own cache entry.
		final String jsonStr = gson.toJson(promoRq);

		StringEntity se = new StringEntity(jsonStr, "utf-8");
		App.fb.post("http://service.example/app_dev.php/api/owner/list", se, "text/xml",
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// The dialog is only closed here for initial loads, matching onStart,
						// which only opens it for them.
						if (!more_add && !refresh_load) {
							if (App.isShowing()) {
								App.closeDialog();
							}
						}

						// On an initial load a 400 shows the empty-state text; during refresh or
						// paging it is read as the end of the data.
						if (errorNo == 400) {
							if (!more_add && !refresh_load) {
								visibleView(huozhu_tx);
							} else {
								showToast(HuoZhuManageActivity.this, "没有更多数据");
							}
						}
						if (errorNo == 403) {
							showToast(HuoZhuManageActivity.this, "登录超时，请重新登录!");
							Intent i = new Intent(HuoZhuManageActivity.this,
									LoginActivity.class);
							i.putExtra("login_time", true);
							// Request code 110 is matched in onActivityResult to reload after
							// login.
							startActivityForResult(i, 110);
						}
						if (errorNo == 500) {
							showToast(HuoZhuManageActivity.this, "服务器错误");
						}
						if (more_add) {
							dataList.onLoadMoreComplete();
						}
						if (refresh_load) {
							dataList.onRefreshComplete();
						}
						System.out.println("---->error" + t.toString() + "no-->"
								+ errorNo + "str-->" + strMsg);
						// No connection: fall back to the cached response for this request
						if (errorNo == 0) {
							try {
								// Any failure to read or parse the cached entry is swallowed by
								// the empty catch, leaving datas as it was.
								JSONArray array = new JSONArray(
										mCache.getAsString("http://service.example/app_dev.php/api/owner/list"
												+ jsonStr));
								if (refresh_load) {
									datas.clear();
								}
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									HuoZhu machineRs = gson.fromJson(
											obj.toString(), HuoZhu.class);
									datas.add(machineRs);
								}
							} catch (Exception e) {
							}
							// As on success, non-append loads install a new adapter, or hide the
							// list when it is empty; append loads only notify.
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
							// This toast appears whether or not the cache supplied rows.
							showToast(HuoZhuManageActivity.this, getResources()
									.getString(R.string.no_not));
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						// Refresh and load-more rely on the list's own indicators, so only initial
						// loads show the dialog.
						if (!more_add && !refresh_load && !App.isShowing()) {
							App.showDialog(HuoZhuManageActivity.this);
						}
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						if (!more_add && !refresh_load) {
							if (App.isShowing()) {
								App.closeDialog();
							}
						}
						try {
							// The list is cleared only once a readable reply has arrived, so a
							// failed refresh keeps the old rows on screen.
							JSONArray array = new JSONArray(t.toString());
							if (refresh_load) {
								datas.clear();
							}
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								HuoZhu machineRs = gson.fromJson(
										obj.toString(), HuoZhu.class);
								datas.add(machineRs);
							}
							// Stored only after the whole array parsed, so the cache never holds a
							// reply that failed here.
							mCache.put("http://service.example/app_dev.php/api/owner/list" + jsonStr,
									t.toString());
							// Append keeps the existing adapter so the scroll position survives.
							// Other modes set a new adapter, which redraws from the top.
							if (more_add) {
								System.out.println(datas.size() + "----load");
								dataAdpter.notifyDataSetChanged();
								dataList.onLoadMoreComplete();
							} else {
								dataAdpter = new DataAdpter();
								dataList.setAdapter(dataAdpter);
								if (refresh_load) {
									dataList.onRefreshComplete();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Spinners are ended even on a parse error so the list is not left
							// waiting.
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

	@SuppressWarnings("rawtypes")
	private void seacher(String name) throws UnsupportedEncodingException {
		Map map = new HashMap();
		map.put("numberorname", name);
		Gson gson = new Gson();
		StringEntity se = new StringEntity(gson.toJson(map), "utf-8");
		System.out.println("--->json_---" + gson.toJson(map));
		App.fb.post("http://service.example/app_dev.php/api/owner/list", se, "text/xml",
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (App.isShowing()) {
							App.closeDialog();
						}
						if (errorNo == 400) {
							showToast(HuoZhuManageActivity.this, getResources()
									.getString(R.string.error_400));
						}
						if (errorNo == 403) {
							showToast(HuoZhuManageActivity.this, getResources()
									.getString(R.string.error_403));
						}
						if (errorNo == 500) {
							showToast(HuoZhuManageActivity.this, getResources()
									.getString(R.string.error_500));
						}
						System.out.println("---->error" + t.toString() + "no-->"
								+ errorNo + "str-->" + strMsg);
						// Emptying and rebinding on failure keeps earlier page rows from looking
						// like search results.
						datas.clear();
						dataAdpter = new DataAdpter();
						dataList.setAdapter(dataAdpter);
					}

					@Override
					public void onStart() {
						super.onStart();
						if (!App.isShowing()) {
							App.showDialog(HuoZhuManageActivity.this);
						}

					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						if (App.isShowing()) {
							App.closeDialog();
						}
						System.out.println(t.toString() + "--->");
						Gson gson = new Gson();
						try {
							// The list is cleared before the reply is parsed, so a malformed reply
							// leaves no rows from the earlier list.
							datas.clear();
							JSONArray array = new JSONArray(t.toString());
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								HuoZhu machineRs = gson.fromJson(
										obj.toString(), HuoZhu.class);
								datas.add(machineRs);
							}
							visibleView(dataList);
							dataAdpter = new DataAdpter();
							dataList.setAdapter(dataAdpter);
						} catch (Exception e) {
						}
					}

				});

	}

	/**
	 * A new request object on each call stops begin and sum from an earlier call from carrying
	 * over.
	 */
	private PromoRq getPromo() {
		PromoRq promo = new PromoRq();
		return promo;
	}

	/**
	 * Reads the outer datas field on every call, so a reassigned list is seen after
	 * notifyDataSetChanged. getItem and getItemId are not relied on, because clicks index datas
	 * directly.
	 */
	private class DataAdpter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			// A new row is inflated on each call; convertView is not reused.
			View view = View.inflate(HuoZhuManageActivity.this,
					R.layout.me_call_item, null);
			TextView name_tx = (TextView) view
					.findViewById(R.id.show_item_name_tx);
			TextView phone_tx = (TextView) view
					.findViewById(R.id.me_call_time_tx);
			TextView address_tx = (TextView) view
					.findViewById(R.id.me_follow_phone_tx);
			name_tx.setText(datas.get(position).getOwnername());
			phone_tx.setText(datas.get(position).getOwnerphone());
			address_tx.setText("地址:" + datas.get(position).getOwneraddress());

			View rv = view.findViewById(R.id.me_call_rv);
			// The final position is captured so tapping this row area opens the dialer with that
			// owner's phone number through a tel: ACTION_VIEW intent.
			rv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("tel:" + datas.get(position).getOwnerphone()));// 创建Uri对象
					startActivity(intent);// 启动Intent
				}
			});
			return view;
		}
	}

	@Override
	public void onClick(View v) {
		// The checks are separate ifs, so a click is matched against each id in turn.
		if (R.id.head_left_bt == v.getId()) {
			finish();
		}
		if (R.id.head_right_bt == v.getId()) {
			toActivity(HuoZhuManageActivity.this, ShoppingActivity.class);
		}
		if (v.getId() == R.id.myhuozhu_add) {
			toActivity(HuoZhuManageActivity.this, AddHuoZhuActivity.class);
		}
		// Unlike show_bt, this button refuses empty text with a toast and does not fall back to
		// paging.
		if (v.getId() == R.id.seacher_bt) {
			if (show_edt.getText().toString().length() > 0) {
				try {
					seacher = 1;
					seacher(show_edt.getText().toString());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				showToast(HuoZhuManageActivity.this, "请输入搜索关键字!");
			}
		}
		if (v == show_bt) {
			if (show_edt.getText().toString().length() > 0) {
				try {
					seacher = 1;
					seacher(show_edt.getText().toString());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				try {
					seacher = 0;
					initDatas(start, count, false, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// firstTime comes from the base class. A press more than 2000 ms after the last
			// recorded one shows a toast and records the time; a press within 2000 ms ends the
			// process. For example, presses at 0 and 1500 ms exit, while a press at 2500 ms only
			// shows the toast again.
			if (System.currentTimeMillis() - firstTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				firstTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 111 from the login screen started with code 110 triggers the reload; seacher
		// is left as it is.
		if (requestCode == 110 && resultCode == 111) {
			try {
				datas = new ArrayList<HuoZhu>();
				if (dataAdpter != null) {
					dataAdpter.notifyDataSetChanged();
				}
				initDatas(start, count, false, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
