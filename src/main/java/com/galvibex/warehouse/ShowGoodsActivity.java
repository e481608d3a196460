/*
 * Lists warehouse goods from a paged JSON POST endpoint, with pull-to-refresh, load-more, keyword
 * search and a filter screen. One PromoRq holds the query (region, optional type, begin and sum).
 * initDatas sends that query and appends to or replaces entries in the shared datas list, which
 * DataAdpter renders. The serialized request, appended to the endpoint string, is a cache key:
 * parsed responses are stored under it and read back when a request fails with error number 0. The
 * seacher flag switches between paged-list mode (0) and search mode (1), in which load-more is
 * ignored.
 */
package com.galvibex.warehouse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.galvibex.warehouse.bean.PromoRq;
import com.galvibex.warehouse.bean.ShowGood;
import com.galvibex.warehouse.util.ACache;
import com.galvibex.warehouse.util.BitmapHelp;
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

public class ShowGoodsActivity extends BaseActivity implements View.OnClickListener {
	Button left_bt;
	Button show_bt;
	private DataAdpter dataAdpter;
	CustomListView dataList;
	/**
	 * Page size sent as sum; load-more asks for the next page starting at offset datas.size().
	 */
	private int count = 10;
	BitmapUtils bitmapUtils;
	/**
	 * Offset for first-page loads; it is never reassigned, so refreshes and reloads always begin
	 * at 0.
	 */
	private int start = 0;
	List<ShowGood> datas;
	EditText show_edt;
	private PromoRq promoRq;
	private ACache mCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show);
		left_bt = (Button) findViewById(R.id.left_bt);
		show_bt = (Button) findViewById(R.id.show_bt);
		dataList = (CustomListView) findViewById(R.id.show_list);
		show_edt = (EditText) findViewById(R.id.show_edt);
		mCache = ACache.get(this);
		show_bt.setText("筛选");
		// Optional category from the launching Intent; -1 means none was passed, and the request
		// then carries no type.
		type = getIntent().getIntExtra("type", -1);
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		// The same drawable serves as placeholder while loading and on failure; RGB_565 stores two
		// bytes per pixel instead of four.
		bitmapUtils.configDefaultLoadingImage(R.drawable.qzone_qun_default);
		bitmapUtils
				.configDefaultLoadFailedImage(R.drawable.qzone_qun_default);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		try {
			datas = new ArrayList<ShowGood>();
			// The request must exist before initDatas runs, because initDatas writes begin and sum
			// into it.
			promoRq = getPromo();
			if (type != -1) {
				promoRq.setType(type + "");
			}
			initDatas(start, count, false, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		dataList.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				try {
					// Refresh reloads from offset 0; refresh_load makes onSuccess clear datas
					// before appending, so the list is replaced rather than extended.
					initDatas(start, count, false, true, false);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		dataList.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Search results are not paged, so in search mode load-more only stops the footer
				// indicator.
				if (seacher == 0) {
				try {
					// Example: with 10 items loaded and count 10, this requests begin 10, sum 10.
					initDatas(datas.size(), count, true, false, false);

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
				Intent intent = new Intent(ShowGoodsActivity.this,
						ProductActivity.class);
				Bundle mBundle = new Bundle();
				// Rows sit one position ahead of datas, so position 1 opens datas[0]; the whole
				// item is passed as a Serializable.
				mBundle.putSerializable("detail", datas.get(arg2 - 1));
				intent.putExtras(mBundle);
				startActivity(intent);

			}
		});
		show_edt.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter is handled; returning true consumes the event.
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
					InputMethodManager inputMgr = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					if (inputMgr.isActive()) {
						inputMgr.hideSoftInputFromWindow(
								v.getApplicationWindowToken(), 0);
					}
					// 隐藏软键盘
					if (show_edt.getText().toString().length() > 0) {
						try {
							seacher(show_edt.getText().toString());
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						// Empty input leaves search mode: seacher returns to 0, the query is
						// rebuilt from the default region and the list is cleared first, because a
						// plain load appends.
						seacher = 0;
						try {
							promoRq = getPromo();
							if (type != -1) {
								promoRq.setType(type + "");
							}
							datas.clear();
							if (dataAdpter != null) {
								dataAdpter.notifyDataSetChanged();
							}
							initDatas(start, count, false, false, false);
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

	/***
	 * 
	 * @param start
	 *            起始位置
	 * @param count
	 *            条数
	 * @param more_add
	 *            上啦更多
	 * @param refresh_load
	 *            刷新
	 * @param shuai
	 *            筛选后重新加载
	 * @throws Exception
	 */
	private void initDatas(int start, int count, final boolean more_add,
			final boolean refresh_load, final boolean shuai) throws Exception {
		// Begin and sum are set before serializing, so the JSON string, and therefore the cache
		// key, differs per page.
		promoRq.setBegin(start + "");
		promoRq.setSum(count + "");

		Gson gson = new Gson();
		final String jsonStr = gson.toJson(promoRq);
		System.out.println(jsonStr);
		StringEntity se = new StringEntity(jsonStr, "utf-8");
		App.fb.post("http://api.example/app_dev.php/api/goods/list", se, "text/xml",
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// The blocking dialog is used only for plain loads; refresh and load-more
						// rely on the list's own indicators.
						if (!refresh_load && !more_add) {
							App.closeDialog();
						}

						// 400 is treated as no more data: a first load or refresh empties and
						// hides the list, while load-more keeps what it already has.
						if (errorNo == 400) {
							showToast(ShowGoodsActivity.this, "没有更多数据");
							if (!more_add) {
								datas.clear();
								dataAdpter = new DataAdpter();
								dataList.setAdapter(dataAdpter);
								hiddenView(dataList);
							}
						}
						if (errorNo == 403) {
							showToast(ShowGoodsActivity.this, "登录超时，请重新登录!");
							Intent intent = new Intent(ShowGoodsActivity.this,
									LoginActivity.class);
							intent.putExtra("login_time", true);
							// Request code 110 returns to onActivityResult, which reloads after a
							// login that answers 111.
							startActivityForResult(intent, 110);
						}
						if (errorNo == 500) {
							showToast(ShowGoodsActivity.this, "服务器错误");
						}
						if (more_add) {
							dataList.onLoadMoreComplete();
						}
						if (refresh_load) {
							dataList.onRefreshComplete();
						}
						System.out.println("---->error" + t.toString() + "no-->"
								+ errorNo + "str-->" + strMsg);
						// Error number 0 falls back to the cached response for this exact request;
						// any parse problem, including a missing cache entry, is swallowed and the
						// list keeps its current content.
						if (errorNo == 0) {
							try {
								JSONArray array = new JSONArray(mCache
										.getAsString("http://api.example/app_dev.php/api/goods/list"
												+ jsonStr));
								if (refresh_load) {
									datas.clear();
								}
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									ShowGood machineRs = gson.fromJson(
											obj.toString(), ShowGood.class);
									datas.add(machineRs);

								}
							} catch (Exception e) {

							}
							// Load-more only notifies the existing adapter; other loads install a
							// fresh adapter, or hide the list when datas is empty.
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
									ShowGoodsActivity.this,
									getResources().getString(
											R.string.no_not));

						}
					}

					@Override
					public void onStart() {
						super.onStart();
						if (!refresh_load && !more_add) {
							App.showDialog(ShowGoodsActivity.this);
						}

					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						visibleView(dataList);
						if (!refresh_load && !more_add) {
							App.closeDialog();
						}

						try {
							JSONArray array = new JSONArray(t.toString());
							// Refresh and filter reloads (shuai) replace the list; plain first
							// loads and load-more append, so callers clear datas themselves when
							// they want a reset.
							if (refresh_load || shuai) {
								datas.clear();
							}

							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								ShowGood machineRs = gson.fromJson(obj
										.toString(), ShowGood.class);
								datas.add(machineRs);
							}

							// Only a response that parsed as a JSON array is cached, under the
							// same key the failure path reads.
							mCache.put("http://api.example/app_dev.php/api/goods/list" + jsonStr,
									t.toString());
							System.out.println(datas.size() + "----load");
							if (more_add) {
								dataAdpter.notifyDataSetChanged();
								dataList.onLoadMoreComplete();
							} else {
								// Non-load-more paths set a new adapter over the updated datas and
								// stop the refresh indicator if one was running.
								dataAdpter = new DataAdpter();
								dataList.setAdapter(dataAdpter);
								if (refresh_load) {
									dataList.onRefreshComplete();
								}
							}
						} catch (JSONException e) {
							// Indicators are still stopped on malformed JSON so the list does not
							// stay in a loading state.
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

	int type;
	/**
	 * 0 means paged-list mode and 1 means search results are shown; it becomes 1 only after a
	 * successful search.
	 */
	int seacher = 0;

	/**
	 * Posts {"goodname": name} to a separate search endpoint; unlike initDatas it always shows the
	 * dialog, sends no paging or region, and replaces the whole list.
	 */
	private void seacher(String name) throws UnsupportedEncodingException {
		Map<String, String> map = new HashMap<String, String>();
		map.put("goodname", name);
		Gson gson = new Gson();
		StringEntity se = new StringEntity(gson.toJson(map), "utf-8");
		System.out.println("--->json_---" + gson.toJson(map));
		App.fb.post("http://api.example/app_dev.php/api/goods/allsearch", se, "text/xml",
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						App.closeDialog();
						if (errorNo == 400) {
							showToast(ShowGoodsActivity.this,
									getResources().getString(R.string.error_400));
						}
						if (errorNo == 403) {
							showToast(ShowGoodsActivity.this,
									getResources().getString(R.string.error_403));
						}
						if (errorNo == 500) {
							showToast(ShowGoodsActivity.this,
									getResources().getString(R.string.error_500));
						}

						System.out.println("---->error" + t.toString() + "no-->"
								+ errorNo + "str-->" + strMsg);
						// A failed search empties the list but leaves seacher unchanged.
						datas.clear();
						dataAdpter = new DataAdpter();
						dataList.setAdapter(dataAdpter);
					}

					@Override
					public void onStart() {
						super.onStart();
						App.showDialog(ShowGoodsActivity.this);
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						App.closeDialog();
						System.out.println(t.toString() + "--->");
						Gson gson = new Gson();
						try {
							datas.clear();
							JSONArray array = new JSONArray(t.toString());
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								ShowGood machineRs = gson.fromJson(obj
										.toString(), ShowGood.class);
								datas.add(machineRs);
							}
							dataAdpter = new DataAdpter();
							dataList.setAdapter(dataAdpter);
							visibleView(dataList);
							// Search mode disables load-more until Enter on an empty field resets
							// the flag.
							seacher = 1;
						} catch (Exception e) {
						}

					}
				});
	}

	/**
	 * Builds the default query from the region ids in App, converted to strings; type, begin and
	 * sum are left to callers.
	 */
	private PromoRq getPromo() {
		PromoRq promo = new PromoRq();
		promo.setCity(App.CITY_ID + "");
		promo.setArea(App.AERO_ID + "");
		promo.setPro(App.PRO_ID + "");
		return promo;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_bt) {
			finish();
		}
		if (v.getId() == R.id.head_right_bt) {
			toActivity(this, ShoppingActivity.class);
		}
		if (v.getId() == R.id.myhuozhu_add) {
			toActivity(this, AddHuoZhuActivity.class);
		}
		if (v.getId() == R.id.seacher_bt) {
			if (show_edt.getText().toString().length() > 0) {
				try {
					seacher(show_edt.getText().toString());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				showToast(this, "请输入搜索关键字!");
			}

		}
		// 筛选按钮点击
		if (v == show_bt) {
			Intent intent = new Intent(this, ChooseActivity.class);
			// Request 101 brings a filter PromoRq back through onActivityResult.
			startActivityForResult(intent, 101);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 102 with a PromoRq under detail applies a filter; the returned object
		// replaces the query entirely, so the launch type is not reapplied.
		if (requestCode == 101 && resultCode == 102 && data != null) {
			if (data != null && data.getSerializableExtra("detail") != null) {
				promoRq = (PromoRq) data.getSerializableExtra("detail");
				// With no province the whole region falls back to the App defaults; a missing city
				// or area while a province is set is left as returned.
				if (promoRq.getPro() == null || promoRq.getPro().length() <= 0) {
					promoRq.setPro(App.PRO_ID + "");
					promoRq.setCity(App.CITY_ID + "");
					promoRq.setArea(App.AERO_ID + "");
				} else if (promoRq.getCity() == null
						|| promoRq.getCity().length() <= 0) {

				} else if (promoRq.getArea() == null
						|| promoRq.getArea().length() <= 0) {

				}
				// 请求网络

				try {
					datas.clear();
					if (dataAdpter != null) {
						dataAdpter.notifyDataSetChanged();
					}
					// shuai=true makes onSuccess clear datas again before adding the filtered
					// results.
					initDatas(start, count, false, false, true);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		if (requestCode == 110 && resultCode == 111) {
			try {
				datas.clear();
				if (dataAdpter != null) {
					dataAdpter.notifyDataSetChanged();
				}
				// After re-login the current query is reloaded from offset 0 with the list
				// cleared.
				initDatas(start, count, false, false, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@SuppressLint("NewApi") 
	private class DataAdpter extends BaseAdapter {

		@Override
		public int getCount() {
			// The adapter reads datas live, so it must be notified or replaced whenever datas
			// changes.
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
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder holder = null;
			// Each row is inflated once, and its child views are cached in a ViewHolder tag and
			// reused when the row is recycled.
			if (view == null) {
				holder = new ViewHolder();
				view = View.inflate(ShowGoodsActivity.this,
						R.layout.seacher_item3, null);
				holder.name_tx = (TextView) view
						.findViewById(R.id.seacher_tx_1);
				holder.cz_name = (TextView) view
						.findViewById(R.id.seacher_tx_3);

				holder.price_tx = (TextView) view
						.findViewById(R.id.seacher_tx_4);
				holder.des_tx = (TextView) view.findViewById(R.id.seacher_tx_2);
				holder.item_img = (ImageView) view
						.findViewById(R.id.seacher_img);
				holder.pro_tx = (TextView) view.findViewById(R.id.seacher_tx_pro);
				holder.quyu_tx = (TextView) view.findViewById(R.id.seacher_quyu_tx);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Image paths from the server are relative and are joined to the fixed host string
			// before loading.
			bitmapUtils
					.display(holder.item_img, "http://api.example"
							+ datas.get(position).getImgs());
			holder.name_tx.setText(datas.get(position).getName());
			holder.cz_name.setText("仓主:" + datas.get(position).getCzname());
			holder.price_tx.setText("￥" + datas.get(position).getSellPrice());
			holder.des_tx.setText(datas.get(position).getDescription());
			holder.pro_tx.setText(datas.get(position).getPandC());
			holder.quyu_tx.setText("所在地:"+datas.get(position).getArea1());
			return view;
		}

		final class ViewHolder {
			public TextView pro_tx;
			public TextView quyu_tx;
			public TextView name_tx;
			public TextView cz_name;
			public TextView des_tx;
			public TextView price_tx;
			public ImageView item_img;
		}
	}
}
