/*
 * Lists the user's own stock page by page and lets each row transfer part of its quantity to the
 * backend. initDatas posts a PromoRq with a begin offset and a sum page size, then appends the
 * parsed MyKuCun rows to datas. It caches the raw reply under the URL plus the exact request JSON,
 * so each offset has its own entry. Pull-to-refresh reloads from start and replaces the rows,
 * while load-more asks from datas.size() and appends. DataAdpter reads datas on each getView, and
 * a row's button calls addCart and at once lowers that row's stored amount.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.galvibex.warehouse.bean.MyKuCun;
import com.galvibex.warehouse.bean.PromoRq;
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

/*
 * 查看我自己的库存
 */
public class MyKuCunActivity extends BaseActivity implements View.OnClickListener{
	TextView title_tx;
	Button left_bt,right_bt;
	CustomListView dataList;
	private DataAdpter dataAdpter;
	BitmapUtils bitmapUtils;
	private ACache mCache;
	/**
	 * Page size, sent as sum on every request.
	 */
	private int count=10;
	/**
	 * Offset of the first page; it is only read, so a refresh always asks from offset 0.
	 */
	private int start=0;
	/**
	 * Holds the latest request object; initDatas overwrites it on each call.
	 */
	private PromoRq promoRq;
	List<MyKuCun>datas;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage);
		title_tx=(TextView)findViewById(R.id.head_tx);
		left_bt=(Button)findViewById(R.id.head_left_bt);
		right_bt=(Button)findViewById(R.id.head_right_bt);
		dataList=(CustomListView)findViewById(R.id.manage_list);
		left_bt.setVisibility(View.VISIBLE);
		title_tx.setText("查看库存");
		visibleView(right_bt);
		right_bt.setText("转让");
		bitmapUtils=BitmapHelp.getBitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.qzone_qun_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.qzone_qun_default);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		mCache=ACache.get(this);
		try {
			datas=new ArrayList<MyKuCun>();
			// The initial load is the only call with both flags false, so only it shows the
			// progress dialog.
			initDatas(start, count, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		dataList.setOnRefreshListener(new CustomListView.OnRefreshListener() {			
			@Override
			public void onRefresh() {			
				try {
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
					// The row count is the next offset, e.g. 20 rows loaded sends begin 20 and sum
					// 10.
					initDatas(datas.size(), count, true, false);
				} catch (Exception e) {					
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Posts the row's myid and the entered amount as one JSON object with a text/xml content type.
	 * The dialog opens only if not already showing and is closed on either outcome. A 400, 403 or
	 * 500 gives its own toast, and success opens a confirmation dialog whose button also hides the
	 * soft keyboard.
	 */
	private void addCart(String id,String count) throws Exception
	{
		Map<String, String> map=new HashMap<String, String>();
		map.put("myid", id);
		map.put("amount", count);
		Gson gson=new Gson();
		StringEntity se=new StringEntity(gson.toJson(map), "utf-8");
		System.out.println("--->json_---"+gson.toJson(map));
		App.fb.post("http://backend.example/app_dev.php/api/promo/tansfer", se, "text/xml", new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if(App.isShowing())
				{
					App.closeDialog();
				}
				if(errorNo==400)
				{
					showToast(MyKuCunActivity.this, getResources().getString(R.string.error_400));
				}
				if(errorNo==403)
				{
					showToast(MyKuCunActivity.this, getResources().getString(R.string.error_403));
				}
				if(errorNo==500)
				{
					showToast(MyKuCunActivity.this, getResources().getString(R.string.error_500));
				}
				System.out.println("---->error"+t.toString()+"no-->"+errorNo+"str-->"+strMsg);
			}	
			
			@Override
			public void onStart() {
				super.onStart();
				if(!App.isShowing())
				{
				App.showDialog(MyKuCunActivity.this);
				}
			}
			
			@SuppressLint("NewApi") @Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if(App.isShowing())
				{
				App.closeDialog();
				}
				new AlertDialog.Builder(MyKuCunActivity.this, AlertDialog.THEME_HOLO_LIGHT).setTitle("提示").setMessage("添加成功").setNegativeButton("确认", new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}).show();
			}
		});
	}
	
	/**
	 * more_add appends and keeps the current adapter, and refresh_load clears datas on success
	 * before appending. Either flag suppresses the progress dialog and completes the matching list
	 * indicator. start and count go into the request as strings.
	 */
	private void initDatas(int start,int count,final boolean more_add,final boolean refresh_load) throws Exception
	{
			promoRq=getPromo();
			promoRq.setBegin(start+"");
			promoRq.setSum(count+"");
			Gson gson=new Gson();
			// The callback captures this final string as part of the cache key, so a failure reads
			// back the reply to exactly this request.
			final String jsonStr=gson.toJson(promoRq);
			StringEntity se=new StringEntity(jsonStr, "utf-8");
			System.out.println("--->json_---"+gson.toJson(promoRq));
			App.fb.post("http://backend.example/app_dev.php/api/promo/mystock", se, "text/xml", new AjaxCallBack<Object>(){
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// Only the plain load opened the dialog, so only it closes it here.
					if(!refresh_load&&!more_add&&App.isShowing())
					{
					   App.closeDialog();
					}
					if(errorNo==400)
					{
						showToast(MyKuCunActivity.this, "没有更多数据");
					}
					if(errorNo==500)
					{
						showToast(MyKuCunActivity.this, "服务器错误");
					}
					if(more_add)
					{
						dataList.onLoadMoreComplete();
					}
					if(refresh_load)
					{
						dataList.onRefreshComplete();
					}
					System.out.println("---->error"+t.toString()+"no-->"+errorNo+"str-->"+strMsg);
					if(errorNo==0)
					{
						// no connection: fall back to the cached response for this request
						try {
							// A refresh replaces the rows with the cached page. A missing or
							// unparseable entry is ignored.
							JSONArray array=new JSONArray(mCache.getAsString("http://backend.example/app_dev.php/api/promo/mystock"+jsonStr));
							if(refresh_load)
							{
								datas.clear();
							}
							for(int i=0;i<array.length();i++)
							{
								JSONObject obj=array.getJSONObject(i);
								MyKuCun machineRs=gson.fromJson(obj.toString(), MyKuCun.class);
								datas.add(machineRs);
							}
						} catch (Exception e) {							
						}
						// Load-more only notifies the existing adapter. Other loads rebind and
						// hide the list when datas is empty, e.g. a failed first load with no
						// cache entry hides it.
						if(!more_add)
						{
							if(datas.size()>0)
							{
								visibleView(dataList);
								dataAdpter=new DataAdpter();
								dataList.setAdapter(dataAdpter);
							}else
							{
								hiddenView(dataList);
							}
						}else
						{
							dataAdpter.notifyDataSetChanged();
						}
							showToast(MyKuCunActivity.this, getResources().getString(R.string.no_not));				
					}
				}	
				@Override
				public void onStart() {
					super.onStart();
					if(!refresh_load&&!more_add)
					{
					 if(!App.isShowing())
					 {
					  App.showDialog(MyKuCunActivity.this);
					 }
					}
				}
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					System.out.println(t.toString()+"----load");
					if(!refresh_load&&!more_add)
					{
					 if(App.isShowing())
					 {
					  App.closeDialog();
					 }
					}
					try {
						JSONArray array=new JSONArray(t.toString());
						if(refresh_load)
						{
							datas.clear();
						}
						for(int i=0;i<array.length();i++)
						{
							JSONObject obj=array.getJSONObject(i);
							MyKuCun machineRs=gson.fromJson(obj.toString(), MyKuCun.class);
							datas.add(machineRs);
						}
						// Every successful page is cached, load-more pages included, each under
						// its own offset-specific key.
						mCache.put("http://backend.example/app_dev.php/api/promo/mystock"+jsonStr, t.toString());
						if(more_add)
						{
							System.out.println(datas.size()+"----load");				
							dataAdpter.notifyDataSetChanged();
							dataList.onLoadMoreComplete();
						}else
						{
							// Initial loads and refreshes bind a new adapter over datas.
							dataAdpter=new DataAdpter();
							dataList.setAdapter(dataAdpter);
							if(refresh_load)
							{
							  dataList.onRefreshComplete();
							}
						}
					} catch (JSONException e) {
						// A reply that is not a JSON array of objects still closes the open
						// indicator; rows added before the failing element stay in datas.
						e.printStackTrace();
						if(more_add){
							dataList.onLoadMoreComplete();
						}
						if(refresh_load){
							dataList.onRefreshComplete();
						}
					}
				}
			});
	}
	
	private PromoRq getPromo() {
		PromoRq promo=new PromoRq();
		return promo;
	}
	
	private class DataAdpter extends BaseAdapter
	{
		
		public int getCount() {
			return datas.size();
		}

		
		public Object getItem(int position) {
			return null;
		}

		
		public long getItemId(int position) {
			return 0;
		}

		
		/**
		 * Each call inflates a new row and wires listeners that capture position and that row's
		 * own views.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view=View.inflate(MyKuCunActivity.this, R.layout.inventory_item2, null);
			ImageView img=(ImageView)view.findViewById(R.id.show_item_img);
			TextView name_tx=(TextView)view.findViewById(R.id.show_item_content_tx);
			TextView content_tx=(TextView)view.findViewById(R.id.show_item_content_tx2);
			TextView price_tx=(TextView)view.findViewById(R.id.show_item_price_tx);
			final TextView count_tx=(TextView)view.findViewById(R.id.inventory_count_tx);
			final EditText amount_tx=(EditText)view.findViewById(R.id.inventory_count_edt);
			final Button kucun_bt=(Button)view.findViewById(R.id.inventory_bt);
			TextView show_item_zhuce=(TextView)view.findViewById(R.id.show_item_zhuce);
			
			bitmapUtils.display(img, "http://backend.example"+datas.get(position).getImageUrl());
			name_tx.setText(datas.get(position).getPromoname());
			content_tx.setText(datas.get(position).getDescrption());
			price_tx.setText("￥"+datas.get(position).getPrice());
			count_tx.setText(datas.get(position).getAmount()+"");
			kucun_bt.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// At most nine digits keeps parseInt in int range, since 999999999 is below
					// Integer.MAX_VALUE; an empty field fails the match.
					if(amount_tx.getText().toString().matches("\\d{1,9}"))
					{
					   // The amount must be nonzero and at most the row's stored stock, e.g. 5
					   // against 12 passes while 13 or 0 does not.
					   if(Integer.parseInt(amount_tx.getText().toString())<=Integer.parseInt(datas.get(position).getAmount())&&Integer.parseInt(amount_tx.getText().toString())!=0)
					   {
						   // The remaining stock is computed locally, e.g. stock 12 minus 5 shows
						   // 7, and kept in datas, so the next transfer is checked against it.
						   final int i=Integer.parseInt(datas.get(position).getAmount())-Integer.parseInt(amount_tx.getText().toString());
						   try {
							 addCart(datas.get(position).getMyid(), amount_tx.getText().toString());
						   } catch (Exception e) {
							  e.printStackTrace();
						   }
						   // addCart only starts the request, so the stored amount and label
						   // change before any reply and whatever it says; the field is cleared
						   // for the next entry.
						   datas.get(position).setAmount(""+i);
						   count_tx.setText(""+i);
						   amount_tx.setText("");
					   }else
					   {
						   showToast(MyKuCunActivity.this, "数量不符合");
					   }
					}else
					{
						showToast(MyKuCunActivity.this, "请填写数量");
					}		    				
				}
			});
			// Tapping the image opens PromoDetailActivity with this MyKuCun serialized under
			// detail and the my flag set to true.
			img.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(MyKuCunActivity.this,PromoDetailActivity.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("detail", datas.get(position));
					intent.putExtras(bundle);
					intent.putExtra("my", true);
					startActivity(intent);
				}
			});
			// Any promostatus other than 0 reveals the show_item_zhuce label.
			if(!datas.get(position).getPromostatus().equals("0"))
			{
				visibleView(show_item_zhuce);
			}
			return view;
		}
	}

	
	/**
	 * Back hides the soft keyboard first when rows exist, then closes the screen; the right button
	 * opens ZhuanLangActivity.
	 */
	public void onClick(View v) {
		if(v.getId()==R.id.head_left_bt)
		{
			if(datas.size()>0)
			{
				((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			finish();
		}
		if(v==right_bt)
		{
			toActivity(MyKuCunActivity.this, ZhuanLangActivity.class);
		}
	}
	
}
