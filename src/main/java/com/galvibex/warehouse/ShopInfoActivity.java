/*
 * Shows the user's purchase orders as a paged list fetched from the server, and lets the user pay
 * for an order or confirm its receipt from each row. onCreate builds the header and list, then
 * calls initDatas for the first page; pull-to-refresh and load-more call initDatas again with two
 * flags that decide whether rows are cleared, appended or rebuilt, and which list indicator to
 * stop. The shared datas list is filled by the network callbacks and read directly by DataAdpter.
 * Confirming receipt goes through shouCart, whose success clears the list and reloads it from the
 * first page.
 */
package com.galvibex.warehouse;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galvibex.warehouse.bean.PromoRq;
import com.galvibex.warehouse.bean.ShopInfo;
import com.galvibex.warehouse.util.ACache;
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

public class ShopInfoActivity extends BaseActivity implements View.OnClickListener {
	TextView title_tx;
	Button left_bt, right_bt;
	CustomListView dataList;
	private PromoRq promoRq;
	List<ShopInfo> datas;
	private DataAdpter dataAdpter;
	/**
	 * count is the page size sent as "sum"; start is never reassigned in this class, so the first
	 * load and every refresh request offset 0.
	 */
	private int count = 10;
	private int start = 0;
	private ACache mCache;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage);
		title_tx = (TextView) findViewById(R.id.head_tx);
		left_bt = (Button) findViewById(R.id.head_left_bt);
		right_bt = (Button) findViewById(R.id.head_right_bt);
		dataList = (CustomListView) findViewById(R.id.manage_list);
		left_bt.setVisibility(View.VISIBLE);
		title_tx.setText("进货记录");
		// The cache must exist before the first initDatas call, because that call's failure path
		// reads the saved list from it.
		mCache=ACache.get(ShopInfoActivity.this);
	try {
			// datas must exist before any request, since both the success and cache paths add to
			// it and the adapter reads it.
			datas = new ArrayList<ShopInfo>();
			// Both flags false marks an initial load: a blocking dialog is shown, and a new
			// adapter is built on success.
			initDatas(start, count, false,false);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		dataList.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				try {
					// A refresh shows no dialog; on success it clears the old rows before adding
					// the new page and stops the refresh indicator.
					initDatas(start, count, false,true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		dataList.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				try {
					// The current row count is the next offset, e.g. after 10 rows it sends
					// begin=10, sum=10; the results are appended to the existing adapter.
					initDatas(datas.size(), count, true,false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Posts {"orderid": id} as a UTF-8 JSON body; the progress dialog opens in onStart and is
	 * closed on both success and failure.
	 */
	private void shouCart(String id) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderid", id);
		Gson gson = new Gson();
		StringEntity se = new StringEntity(gson.toJson(map), "utf-8");
		System.out.println("--->json_---" + gson.toJson(map));
		App.fb.post("http://bg.warehouse.example/app_dev.php/api/promo/receiptpromo", se, "text/xml",
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						App.closeDialog();
						// Only 400, 403 and 500 produce a toast; every other failure code is just
						// printed.
						if (errorNo == 400) {
							showToast(ShopInfoActivity.this,
									getResources().getString(R.string.error_400));
						}
						if (errorNo == 403) {
							showToast(ShopInfoActivity.this,
									getResources().getString(R.string.error_403));
						}
						if (errorNo == 500) {
							showToast(ShopInfoActivity.this,
									getResources().getString(R.string.error_500));
						}
						System.out.println("---->error" + t.toString() + "no-->"
								+ errorNo + "str-->" + strMsg);
					};

					public void onStart() {
						super.onStart();
						App.showDialog(ShopInfoActivity.this);
					};

					@SuppressLint("NewApi")
					public void onSuccess(Object t) {
						super.onSuccess(t);
						App.closeDialog();
						// Pressing confirm clears the rows and reloads the first page as an
						// initial load, so the order's updated status replaces the old one.
						new AlertDialog.Builder(ShopInfoActivity.this,
								AlertDialog.THEME_HOLO_LIGHT).setTitle("提示")
								.setMessage("收货成功")
								.setNegativeButton("确认", 
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												try {
													datas.clear();
													dataAdpter.notifyDataSetChanged();
													initDatas(start, count, false, false);
												} catch (Exception e) {
													e.printStackTrace();
												}
												dialog.dismiss();
											}
										}).show();
					}
				});
	}

	/**
	 * 我的进货单
	 */
	private void initDatas(int start,int count, final boolean more_add, final boolean refresh_load) throws Exception {
		// Each call builds a fresh request with only begin and sum set, both as strings.
		promoRq = getPromo();
		promoRq.setBegin(start+"");
		promoRq.setSum(count+"");
		Gson gson = new Gson();
		StringEntity se = new StringEntity(gson.toJson(promoRq), "utf-8");
		App.fb.post("http://bg.warehouse.example/app_dev.php/api/promo/myorders", se, "text/xml",
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// Only initial loads own the blocking dialog; refresh and load-more use
						// the list's own indicators, which are stopped below.
						if(!more_add&&!refresh_load){
							App.closeDialog();
						}
						if (errorNo == 400) {
							showToast(ShopInfoActivity.this,
									getResources().getString(R.string.error_400));
						}
						if (errorNo == 403) {
							showToast(ShopInfoActivity.this,
									getResources().getString(R.string.error_403));
						}
						if (errorNo == 500) {
							showToast(ShopInfoActivity.this,
									getResources().getString(R.string.error_500));
						}
						if(more_add){
							dataList.onLoadMoreComplete();
						}
						if(refresh_load){
							dataList.onRefreshComplete();
						}
						System.out.println("---->error" + t.toString() + "no-->"
								+ errorNo + "str-->" + strMsg);
						if(errorNo==0){
							// no connection: on the first load fall back to the cached list
							if (!refresh_load&&!more_add) {
								try {
									// Reads the raw JSON saved by the last successful initial load
									// or refresh; if nothing is cached or it fails to parse, the
									// exception is swallowed and only the toast follows.
									JSONArray array=new JSONArray(mCache.getAsString("data_shop_info"));
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array.getJSONObject(i);
										ShopInfo machineRs = gson.fromJson(obj.toString(),ShopInfo.class);
										datas.add(machineRs);
									}
									dataAdpter = new DataAdpter();
									dataList.setAdapter(dataAdpter);
								} catch (Exception e) {
								}
								showToast(ShopInfoActivity.this,
										getResources().getString(R.string.no_not));
							}else{
								showToast(ShopInfoActivity.this,
										getResources().getString(R.string.no_not));
							}
						}
					};

					public void onStart() {
						super.onStart();
						if(!more_add&&!refresh_load){
							App.showDialog(ShopInfoActivity.this);
						}
					};

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						if(!more_add&&!refresh_load){
							App.closeDialog();
						}
						try {
							// The response must be a JSON array of order objects, each mapped to
							// ShopInfo with Gson.
							JSONArray array = new JSONArray(t.toString());
							// Clearing happens only after the array has parsed, so an unparseable
							// refresh response keeps the old rows.
							if (refresh_load) {
								datas.clear();
							}
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								ShopInfo machineRs = gson.fromJson(obj.toString(),
										ShopInfo.class);
								datas.add(machineRs);
							}
							// Load-more returns before the cache write, so the cache only ever
							// holds the first-page response.
							if(more_add){
								System.out.println(datas.size()+"----load");
								dataAdpter.notifyDataSetChanged();
								dataList.onLoadMoreComplete();
								return;
							}
							// Initial loads and refreshes replace the adapter outright, then store
							// the raw response for use when a later first load fails with error
							// code 0.
							dataAdpter = new DataAdpter();
							dataList.setAdapter(dataAdpter);
							if (refresh_load) {
								dataList.onRefreshComplete();
							}
							mCache.put("data_shop_info", t.toString());
						} catch (JSONException e) {
							e.printStackTrace();
							if (more_add) {
								dataList.onLoadMoreComplete();
							}
							if (refresh_load) {
								dataList.onRefreshComplete();
							}
						}
					};
				});
	}

	private PromoRq getPromo() {
		PromoRq promo = new PromoRq();
		return promo;
	}

	/**
	 * The back button finishes the activity; the right header button opens ShoppingActivity.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.head_left_bt) {
			finish();
		}
		if (v.getId() == R.id.head_right_bt) {
			toActivity(ShopInfoActivity.this, ShoppingActivity.class);
		}
	}

	/**
	 * Reads rows straight from datas by position; getItem and getItemId return fixed placeholders,
	 * so row identity comes only from the position.
	 */
	@SuppressLint("NewApi")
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
			// A new row is inflated on every call and convertView is ignored, so no stale state
			// from a recycled row can leak into another.
			View view = View.inflate(ShopInfoActivity.this, R.layout.shop_item, null);
			TextView id_tx = (TextView) view.findViewById(R.id.shop_item_id_tx);
			TextView price_tx = (TextView) view.findViewById(R.id.shop_item_price_tx);
			TextView time_tx = (TextView) view.findViewById(R.id.shop_item_time_tx);
			TextView shop_item_status_tx = (TextView) view.findViewById(R.id.shop_item_status_tx);
			TextView shop_item_nameP_tx = (TextView) view.findViewById(R.id.shop_item_nameP_tx);
			Button content_add_bt = (Button) view.findViewById(R.id.shop_item_bt);
			id_tx.setText("交易号:" + datas.get(position).getId());
			price_tx.setText("金额：￥" + datas.get(position).getPrice());
			time_tx.setText("时间:" + datas.get(position).getTime());
			shop_item_nameP_tx.setText("货品名称："+datas.get(position).getPromoname());
			// Status 0 (awaiting payment) shows a pay button and status 3 (awaiting receipt) a
			// confirm-receipt button; statuses 1, 2 and 4 hide the button, and any other value
			// leaves both the button and the status text as the layout defines them.
			if(datas.get(position).getStatus()==0){
				content_add_bt.setText("确认支付");
				shop_item_status_tx.setText("交易状态:待支付");
			}
			if(datas.get(position).getStatus()==1){
				hiddenView(content_add_bt);
				shop_item_status_tx.setText("交易状态:待发货");
			}
			if(datas.get(position).getStatus()==2){
				hiddenView(content_add_bt);
				shop_item_status_tx.setText("交易状态:已完成");
			}
			if(datas.get(position).getStatus()==3){
				content_add_bt.setText("确认收货");
				shop_item_status_tx.setText("交易状态:待收货");
			}
			if(datas.get(position).getStatus()==4){
				hiddenView(content_add_bt);
				shop_item_status_tx.setText("交易状态:取消订单");
			}
			
			// The status is read again at click time from datas by the captured position; statuses
			// 1, 2 and 4 hide the button, so only 0 and 3 act.
			content_add_bt.setOnClickListener(new View.OnClickListener() {
				 
				@Override
				public void onClick(View v) {
					if(datas.get(position).getStatus()==0){
						// For an unpaid order, passes the price and the id as a string to
						// ShoppingDetailActivity.
						Intent intent=new Intent(ShopInfoActivity.this, ShoppingDetailActivity.class);
						intent.putExtra("price", datas.get(position).getPrice());
						intent.putExtra("id", datas.get(position).getId()+"");
						startActivity(intent);
					}
					if(datas.get(position).getStatus()==3){
						new AlertDialog.Builder(ShopInfoActivity.this,
								R.style.dialog_theme2).setTitle("提示")
								.setMessage("是否收货?")
								.setNegativeButton("确认", 
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												try {
													// The id is sent as a string; a successful receipt
													// triggers a full reload through the success dialog
													// in shouCart.
													shouCart(datas.get(position).getId()+"");
												} catch (Exception e) {
													e.printStackTrace();
												}
												dialog.dismiss();
											}
										}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).show();
					}
				}
			});
			return view;
		}
	}

	
}
