/*
 * Shows registration records from one of two backend lists, picked from a dialog, in a
 * CustomListView backed by the shared datas list. onCreate and both dialog choices call initDatas.
 * Its callback appends parsed MyBusiness rows to datas and rebinds a DataAdpter, which reads datas
 * on every getView. Each successful response that is not a load-more is stored in ACache under a
 * key ending in the list number, and a failure with error number 0 reads that entry back.
 * initDatas never clears datas for these calls, so the dialog clears it before each request.
 */
package com.galvibex.warehouse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galvibex.warehouse.bean.MyBusiness;
import com.galvibex.warehouse.util.ACache;
import com.galvibex.warehouse.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBusinessActivity extends BaseActivity implements View.OnClickListener{
	TextView title_tx;
	Button left_bt;
	ACache mCache;
	TextView business_tx;
	DataAdpter dataAdpter;
	CustomListView dataList;
	/**
	 * Shared by the adapter and the request callbacks; every path appends to it, and it is emptied
	 * only by a dialog choice or by a success with refresh_load or shuai set.
	 */
	List<MyBusiness> datas;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business);
		title_tx=(TextView)findViewById(R.id.head_tx);
		left_bt=(Button)findViewById(R.id.head_left_bt);
		business_tx=(TextView)findViewById(R.id.business_tx);
		title_tx.setText("业务查询");
		visibleView(left_bt);
		mCache=ACache.get(this);
		business_tx.setOnClickListener(this);
		dataList=(CustomListView)findViewById(R.id.business_list);
		try {
			datas=new ArrayList<MyBusiness>();
			dataAdpter=new DataAdpter();
			// List 0 is loaded first, so num 0 also selects the cache key data_business_info0.
			initDatas("http://backend.example/app_dev.php/api/customer/regcusrecord", 0, false, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * num picks the cache entry, more_add and refresh_load say which CustomListView indicator to
	 * close, and shuai only makes a success clear datas before appending. The request is
	 * asynchronous, so this returns before datas changes.
	 */
	private void initDatas(String url,final int num,final boolean more_add,final boolean refresh_load,final boolean shuai) throws Exception
	{
			Gson gson=new Gson();
			App.fb.get(url, new AjaxCallBack<Object>(){
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					App.closeDialog();
					if(errorNo==400)
					{
						showToast(MyBusinessActivity.this, getResources().getString(R.string.error_400));
					}
					if(errorNo==500)
					{
						showToast(MyBusinessActivity.this, getResources().getString(R.string.error_500));
					}
					if(more_add)
					{
						dataList.onLoadMoreComplete();
					}
					if(refresh_load)
					{
						dataList.onRefreshComplete();
					}
					// The list is rebound on every failure, so it shows whatever datas already
					// holds.
					dataAdpter=new DataAdpter();
					dataList.setAdapter(dataAdpter);
					System.out.println("---->error"+t.toString()+"no-->"+errorNo+"str-->"+strMsg);
					// Only a plain load reads the cache here; a refresh or load-more with error
					// number 0 just shows the toast.
					if(errorNo==0)
					{
						if(refresh_load||more_add)
						{
							showToast(MyBusinessActivity.this, getResources().getString(R.string.no_not));
						}else
						{
							// no connection: fall back to the cached list
							try {
								// A missing or malformed entry throws and is swallowed, leaving
								// datas as it was; the toast below is shown either way.
								JSONArray array=new JSONArray(mCache.getAsString("data_business_info"+num));
								for(int i=0;i<array.length();i++)
								{
									JSONObject obj=array.getJSONObject(i);
									MyBusiness machineRs=gson.fromJson(obj.toString(), MyBusiness.class);
									datas.add(machineRs);
								}
								dataAdpter.notifyDataSetChanged();
								dataList.setAdapter(dataAdpter);
							} catch (Exception e) {								
							}
							showToast(MyBusinessActivity.this, getResources().getString(R.string.no_not));
						}
					}
				}	
				
				@Override
				public void onStart() {
					super.onStart();
					App.showDialog(MyBusinessActivity.this);
				}
				
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					App.closeDialog();	
					System.out.println(t.toString());
					try {
						JSONArray array=new JSONArray(t.toString());
						// Otherwise new rows are appended, e.g. 5 held rows plus a 3-row reply
						// gives 8.
						if(refresh_load||shuai)
						{
							datas.clear();
						}
						for(int i=0;i<array.length();i++)
						{
							JSONObject obj=array.getJSONObject(i);
							MyBusiness machineRs=gson.fromJson(obj.toString(), MyBusiness.class);
							datas.add(machineRs);
						}
						// Load-more keeps the current adapter; the other paths bind a fresh one
						// and cache the raw reply, so only full loads are stored.
						if(more_add)
						{
							System.out.println(datas.size()+"----load");				
							dataAdpter.notifyDataSetChanged();
							dataList.onLoadMoreComplete();
						}else
						{
							dataAdpter=new DataAdpter();
							dataList.setAdapter(dataAdpter);
							dataAdpter.notifyDataSetChanged();
							if(refresh_load)
							{
								dataList.onRefreshComplete();
							}
							mCache.put("data_business_info"+num, t.toString());
						}
					} catch (JSONException e) {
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
	
	public void onClick(View v) {
		if(v==left_bt)
		{
			finish();
		}
		if(v==business_tx)
		{
			// Choice 0 reloads the first list as num 0, choice 1 loads a different path as num 1,
			// each with its own cache entry.
			new AlertDialog.Builder(this, R.style.dialog_theme2).setItems(new String[]{"注册的Ci用户","注册的仓主"}, new DialogInterface.OnClickListener() {	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if(which==0)
					{
						business_tx.setText("注册的Ci用户");
						try {
							// Cleared first because initDatas runs with all flags false and would
							// otherwise append the new list to the old one; the notify empties the
							// screen while the request runs.
							datas.clear();
							dataAdpter.notifyDataSetChanged();
							initDatas("http://backend.example/app_dev.php/api/customer/regcusrecord", 0, false, false, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if(which==1)
					{
						business_tx.setText("注册的仓主");
						try {
							datas.clear();
							dataAdpter.notifyDataSetChanged();
							initDatas("http://backend.example/app_dev.php/regrecord", 1, false, false, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}).show();
		}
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
		 * A new row view is inflated on each call and convertView is not reused.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view=View.inflate(MyBusinessActivity.this, R.layout.business_item, null);
			TextView name_tx=(TextView)view.findViewById(R.id.business_name);
			TextView num_tx=(TextView)view.findViewById(R.id.business_num);
			TextView time_tx=(TextView)view.findViewById(R.id.business_time);
			TextView address_tx=(TextView)view.findViewById(R.id.business_address);
			TextView business_phone=(TextView)view.findViewById(R.id.business_phone);
			TextView business_price=(TextView)view.findViewById(R.id.business_price);
			
			address_tx.setText("地址:"+datas.get(position).getAddress());
			business_phone.setText("电话:"+datas.get(position).getPhone());
			name_tx.setText("姓名:"+datas.get(position).getName());
			time_tx.setText("注册时间:"+datas.get(position).getCreate_date());
			num_tx.setText("编号:"+datas.get(position).getPhone());
			// Status 1 labels moneyorname as goods used and status 0 as an amount paid; a null or
			// other status hides the price field. With status 1 or 0 but no moneyorname, the field
			// keeps its layout text.
			if(datas.get(position).getStatus() !=null&&datas.get(position).getStatus().equals("1"))
			{
				if(datas.get(position).getMoneyorname()!=null)
				{
					business_price.setText("使用货品："+datas.get(position).getMoneyorname());
				}
			}else if(datas.get(position).getStatus() !=null&&datas.get(position).getStatus().equals("0"))
			{
				if(datas.get(position).getMoneyorname()!=null)
				{
					business_price.setText("支付金额：￥"+datas.get(position).getMoneyorname());
				}
			}else
			{
				business_price.setVisibility(View.GONE);
			}
			return view;
		}
	}
	
}
