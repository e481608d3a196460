/*
 * Shows one owner's goods as a paged list with pull-to-refresh and load-more, and lets the user
 * view, edit or delete each item. onCreate reads the owner id from the intent and loads the first
 * page through initDatas. The refresh and load-more listeners call the same method with flags that
 * decide whether the shared datas list is cleared or appended to, and whether a fresh DataAdpter
 * is bound. Each successful list response is cached under the request URL plus its JSON body, and
 * a failure with error number 0 replays that cache. Row buttons open ProductActivity or
 * GoodsAddActivity, or confirm and call delGoods, which removes the row only after the server
 * reports success.
 */
package com.galvibex.warehouse;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.galvibex.warehouse.bean.Good;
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

public class GoodsManageByHZActivity extends BaseActivity implements View.OnClickListener {

	Button head_left_bt;
	CustomListView dataList;
	/**
	 * Holds raw JSON list responses keyed by endpoint plus request body, so an identical page
	 * request can be served when the network call fails with error number 0.
	 */
	private ACache mCache;
	BitmapUtils bitmapUtils;
	TextView head_tx;// 头部标题
	TextView huozhu_tx;// 没有数据提示
	private PromoRq promoRq;
	/**
	 * Set only when the intent carries a non-zero "hz_id"; it is sent as the owner filter of every
	 * list request.
	 */
	String owner_id;// 货主id

	/**
	 * A new instance is bound on first load and refresh, while load-more only notifies the
	 * existing one; getView reads datas directly.
	 */
	private DataAdpter dataAdpter;
	/**
	 * Page size: the first request asks for 10 items from offset 0, and load-more passes
	 * datas.size() as the next offset, for example 10 after one full page.
	 */
	private int count = 10;
	/**
	 * Never changed, so refresh always reloads from the first page.
	 */
	private int start = 0;

	// 货品列表
	List<Good> datas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		head_left_bt = (Button) findViewById(R.id.head_left_bt);
		dataList = (CustomListView) findViewById(R.id.msg_list);
		head_tx = (TextView) findViewById(R.id.head_tx);
		huozhu_tx = (TextView) findViewById(R.id.huozhu_tx);
		mCache = ACache.get(GoodsManageByHZActivity.this);
		visibleView(head_left_bt);
		head_tx.setText("货品列表");
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.qzone_qun_default);
		bitmapUtils
				.configDefaultLoadFailedImage(R.drawable.qzone_qun_default);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// A missing extra yields 0, which skips the initial load and leaves datas unset.
		int hz_id = getIntent().getIntExtra("hz_id", 0);
		if (hz_id != 0) {
			owner_id = hz_id + "";

			try {
				datas = new ArrayList<Good>();
				initDatas(start, count, false, false);// 加载数据
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		dataList.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				try {
					// In refresh mode, datas is cleared only after the new page parses, and the
					// adapter is then rebuilt.
					initDatas(start, count, false, true);// 加载数据
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		dataList.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				try {
					// The offset is the number of rows already held, so successive pages follow on
					// from the rows already loaded.
					initDatas(datas.size(), count, true, false);// 加载数据
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 删除指定货品
	private void delGoods(String id,int position) throws Exception {
		// Posts the good id as a JSON object; position is carried into the success handler so the
		// same row can be dropped from datas.
		Map<String, String> map = new HashMap<String, String>();
		map.put("goodid", id);
		Gson gson = new Gson();
		StringEntity se = new StringEntity(gson.toJson(map), "utf-8");
		System.out.println("--->json_---" + gson.toJson(map));
		String url_getway = "http://api.warehouse.example/app_dev.php/api/goods/delete";
		App.fb.post(url_getway, se, "text/xml", new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (App.isShowing()) {
					App.closeDialog();
				}
				// Only 400, 403 and 500 produce a toast; any other error number just closes the
				// progress dialog and logs.
				if (errorNo == 400) {
					showToast(
							GoodsManageByHZActivity.this,
							getResources().getString(
									R.string.error_400));
				}
				if (errorNo == 403) {
					showToast(
							GoodsManageByHZActivity.this,
							getResources().getString(
									R.string.error_403));
				}
				if (errorNo == 500) {
					showToast(
							GoodsManageByHZActivity.this,
							getResources().getString(
									R.string.error_500));
				}
				System.out.println("---->error" + t.toString() + "no-->" + errorNo
						+ "str-->" + strMsg);
			}

			@Override
			public void onStart() {
				super.onStart();
				if (!App.isShowing()) {
					App.showDialog(GoodsManageByHZActivity.this);
				}
			}

			@Override
			@SuppressLint("NewApi")
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (App.isShowing()) {
					App.closeDialog();
				}
				
				new AlertDialog.Builder(GoodsManageByHZActivity.this,AlertDialog.THEME_HOLO_LIGHT).setTitle("提示")
						.setMessage("删除成功")
						.setNegativeButton("确认", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The row leaves datas only when the user acknowledges the success
								// dialog, so the list stays unchanged until then; the adapter is
								// then notified and rebound.
								datas.remove(position);
								dataAdpter.notifyDataSetChanged();
								dataList.setAdapter(dataAdpter);
								dialog.dismiss();
							}
						}).show();
			}
		});
	}

	// 加载货主的货品数据
	private void initDatas(int start, int count, boolean more_add,
			boolean refresh_load) throws Exception {
		// Three modes: first load (both flags false) shows a blocking dialog and binds a new
		// adapter, refresh clears datas and rebinds, and load-more appends and only notifies the
		// adapter.
		promoRq = getPromo();
		promoRq.setBegin(start + "");
		promoRq.setSum(count + "");
		promoRq.setOwnerid(owner_id);
		Gson gson = new Gson();
		// Kept final so the asynchronous callbacks can rebuild the same cache key from it.
		final String jsonStr = gson.toJson(promoRq);
		StringEntity se = new StringEntity(jsonStr, "utf-8");
		String url_getway = "http://api.warehouse.example/app_dev.php/api/goods/ownergoods";
		App.fb.post(url_getway, se, "text/xml", new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart();
				// Only the first load shows the modal dialog; refresh and load-more use the list's
				// own indicators, which are ended through onRefreshComplete or onLoadMoreComplete.
				if (!refresh_load && !more_add) {
					if (!App.isShowing()) {
						App.showDialog(GoodsManageByHZActivity.this);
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
					// The body must be a JSON array of good objects; each element is converted
					// into a Good through Gson.
					JSONArray array = new JSONArray(t.toString());
					if (refresh_load) {
						// Clearing happens only after the array parsed, so a malformed refresh
						// response keeps the old rows.
						datas.clear();
					}
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						Good machineRs = gson.fromJson(obj.toString(),
								Good.class);
						datas.add(machineRs);
					}
					// A later request with the same begin, sum and owner produces the same key and
					// can read this body back.
					mCache.put(
							url_getway + jsonStr,
							t.toString());
					// The existing adapter already reads datas, so notifying it is enough after
					// appending.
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
					// Parse failures still end the pending list gesture, so the header or footer
					// indicator does not stay visible.
					if (more_add) {
						dataList.onLoadMoreComplete();
					}
					if (refresh_load) {
						dataList.onRefreshComplete();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (!refresh_load && !more_add) {
					if (App.isShowing()) {
						App.closeDialog();
					}
				}

				// A 400 is treated as no data: on first load it reveals the empty-list hint, and
				// on refresh or load-more it shows a no-more-goods toast.
				if (errorNo == 400) {
					if (!refresh_load && !more_add) {
						visibleView(huozhu_tx);
					} else {
						showToast(GoodsManageByHZActivity.this, "没有更多货品信息");
					}
				}
				if (errorNo == 500) {
					showToast(GoodsManageByHZActivity.this, "服务器错误");
				}

				if (more_add) {
					dataList.onLoadMoreComplete();
				}

				if (refresh_load) {
					dataList.onRefreshComplete();
				}

				System.out.println("---->error" + t.toString() + "no-->" + errorNo
						+ "str-->" + strMsg);
				// 无网络时从缓存读取
				if (errorNo == 0) {
					// Any failure while reading or parsing the cached array is swallowed, leaving
					// datas as it was before the replay.
					try {
						JSONArray array = new JSONArray(mCache
								.getAsString(url_getway
										+ jsonStr));
						if (refresh_load) {
							datas.clear();
						}
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							Good machineRs = gson.fromJson(obj.toString(),
									Good.class);
							datas.add(machineRs);
						}
					} catch (Exception e) {
					}
					// After a cache replay, first load and refresh bind a new adapter, or hide the
					// list when nothing was recovered; load-more only notifies. The no_not toast
					// shows in every replay case.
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
							GoodsManageByHZActivity.this,
							getResources()
									.getString(R.string.no_not));
				}
			}
		});
	}

	/**
	 * Searches goods by name and replaces the whole list with the results.
	 */
	private void seacher(String name) throws UnsupportedEncodingException {
		Map<String, String> map = new HashMap<String, String>();
		map.put("goodname", name);
		Gson gson = new Gson();
		StringEntity se = new StringEntity(gson.toJson(map), "utf-8");
		System.out.println("--->json_---" + gson.toJson(map));
		String url_getway = "http://api.warehouse.example/app_dev.php/api/goods/search";
		App.fb.post(url_getway, se, "text/xml", new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (App.isShowing()) {
					App.closeDialog();
				}
				if (errorNo == 400) {
					showToast(
							GoodsManageByHZActivity.this,
							getResources().getString(
									R.string.error_400));
				}
				if (errorNo == 403) {
					showToast(
							GoodsManageByHZActivity.this,
							getResources().getString(
									R.string.error_403));
				}
				if (errorNo == 500) {
					showToast(
							GoodsManageByHZActivity.this,
							getResources().getString(
									R.string.error_500));
				}
				System.out.println("---->error" + t.toString() + "no-->" + errorNo
						+ "str-->" + strMsg);
				// A failed search leaves an empty list bound rather than the previous page.
				datas.clear();
				dataAdpter = new DataAdpter();
				dataList.setAdapter(dataAdpter);
			}

			@Override
			public void onStart() {
				super.onStart();
				if (!App.isShowing()) {
					App.showDialog(GoodsManageByHZActivity.this);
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
					// datas is cleared before parsing, so search results never mix with the
					// previously loaded page.
					datas.clear();
					JSONArray array = new JSONArray(t.toString());
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						Good machineRs = gson.fromJson(obj.toString(),
								Good.class);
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
	 * Returns a fresh request each time, so begin, sum and owner from earlier calls never carry
	 * over.
	 */
	private PromoRq getPromo() {
		PromoRq promo = new PromoRq();
		return promo;
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled; it finishes this screen.
		switch (v.getId()) {
		case R.id.head_left_bt:
			finish();
			break;
		}
	}

	// 货品主Adpter
	@SuppressLint("NewApi")
	private class DataAdpter extends BaseAdapter {

		/**
		 * The row count mirrors datas; getItem and getItemId return placeholders, so code needing
		 * a row's data must index datas itself.
		 */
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
		public View getView(final int position, View view, ViewGroup arg2) {
			ViewHolder holder = null;
			// A row view is inflated, and its child views cached in a ViewHolder tag, only when
			// the list offers none to reuse.
			if (view == null) {
				holder = new ViewHolder();
				view = View.inflate(GoodsManageByHZActivity.this,
						R.layout.goods_item2, null);
				holder.name_tx = (TextView) view
						.findViewById(R.id.goods_item_name_tx);
				holder.price_jin_tx = (TextView) view
						.findViewById(R.id.goods_item_jin_tx);
				holder.price_gong_tx = (TextView) view
						.findViewById(R.id.goods_item_gong_tx);
				holder.price_shou_tx = (TextView) view
						.findViewById(R.id.goods_item_shou_tx);
				holder.des_tx = (TextView) view
						.findViewById(R.id.goods_item_des_tx);
				holder.time_tx = (TextView) view
						.findViewById(R.id.goods_item_time_tx);
				holder.item_img = (ImageView) view
						.findViewById(R.id.show_item_img);
				holder.del_bt = (Button) view.findViewById(R.id.goods_del_bt);
				holder.edt_bt = (Button) view.findViewById(R.id.goods_edt_bt);
				holder.look_bt = (Button) view.findViewById(R.id.goods_look_bt);
				holder.lv = (View) view.findViewById(R.id.lv);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// The image path from the server is prefixed with the server host; bitmapUtils falls
			// back to the default image set in onCreate when loading fails.
			bitmapUtils.display(holder.item_img,
					"http://api.warehouse.example" + datas.get(position).getImgs());
			holder.name_tx.setText(datas.get(position).getName());
			holder.price_jin_tx
					.setText("进货价:￥" + datas.get(position).getFactoryPrice());
			holder.price_gong_tx
					.setText("供货价:￥" + datas.get(position).getSupplyPrice());
			holder.price_shou_tx
					.setText("销售价:￥" + datas.get(position).getSellPrice());
			holder.time_tx.setText(datas.get(position).getTime());
			holder.des_tx.setText(datas.get(position).getDescription());
			// Listeners are attached again on every bind, so each one captures the position the
			// recycled row now shows.
			holder.look_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
					// Copies the shown fields into a serializable ShowGood passed as "detail" with
					// "edit" set to 1; tapping the row area lv below does the same.
					Intent intent = new Intent(GoodsManageByHZActivity.this,
							ProductActivity.class);
					ShowGood showGood=new ShowGood();
					Good good = datas.get(position);
					showGood.setCzname(good.getCzname());
					showGood.setCzphone(good.getCzphone());
					showGood.setDescription(good.getDescription());
					showGood.setGood_id(good.getGood_id());
					showGood.setImgs(good.getImgs());
					showGood.setName(good.getName());
					showGood.setSellPrice(good.getSellPrice());
					showGood.setSupplyPrice(good.getSupplyPrice());
					showGood.setGoodnumber(good.getGoodnumber());
					
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("detail", showGood);
					intent.putExtras(mBundle);
					intent.putExtra("edit", 1);
					
					startActivity(intent);
				}
			});
			/* 添加点击监听 **/
			holder.lv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(GoodsManageByHZActivity.this,
							ProductActivity.class);
					ShowGood showGood=new ShowGood();
					Good good = datas.get(position);
					showGood.setCzname(good.getCzname());
					showGood.setCzphone(good.getCzphone());
					showGood.setDescription(good.getDescription());
					showGood.setGood_id(good.getGood_id());
					showGood.setImgs(good.getImgs());
					showGood.setName(good.getName());
					showGood.setSellPrice(good.getSellPrice());
					showGood.setSupplyPrice(good.getSupplyPrice());
					showGood.setGoodnumber(good.getGoodnumber());
					
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("detail", showGood);
					intent.putExtras(mBundle);
					intent.putExtra("edit", 1);
					startActivity(intent);
				}
			});
			holder.edt_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					Intent intent = new Intent(GoodsManageByHZActivity.this,
							GoodsAddActivity.class);
					// The edit screen receives only the good id and the "edit" flag, not the row's
					// other fields.
					intent.putExtra("edit", 1);
					intent.putExtra("id", datas.get(position).getGood_id());
					startActivity(intent);
				}
			});
			holder.del_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					// Deletion needs confirmation: "确认" calls delGoods with the row's id and
					// position, and "取消" only closes the dialog.
					new AlertDialog.Builder(GoodsManageByHZActivity.this,AlertDialog.THEME_HOLO_LIGHT).setTitle("提示")
							.setMessage("是否删除这个货品？")
							.setNegativeButton("确认", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										delGoods(datas.get(position).getGood_id()+"",position);
									} catch (Exception e) {
										e.printStackTrace();
									}
									dialog.dismiss();
								}
							}).setPositiveButton("取消",new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
				}
			});
			return view;
		}

		/**
		 * Holds one row's child views so getView can skip findViewById on recycled rows.
		 */
		final class ViewHolder {
			public TextView name_tx;// 货品名称
			public TextView price_jin_tx;// 进货价
			public TextView price_gong_tx;// 供应价
			public TextView price_shou_tx;// 销售价
			public TextView des_tx;// 描述
			public TextView time_tx;// 时间
			public ImageView item_img;// 货品图片
			public Button del_bt;
			public Button edt_bt;
			public Button look_bt;
			public View lv;
		}
	}
}
