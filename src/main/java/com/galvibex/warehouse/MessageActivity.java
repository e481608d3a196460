/*
 * Shows the user's pushed messages as a paged list, ten at a time. The first load shows a progress
 * dialog, replaces the list, installs a fresh adapter and caches the raw JSON response under
 * "pushMsg". Later pages are requested from the list's load-more callback and appended to the same
 * `datas` list, which `DataAdpter` reads directly. When a first load fails with error code 0, the
 * cached response is parsed instead. Tapping a row opens `PushMsg` with that message's content.
 */
package com.galvibex.warehouse;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galvibex.warehouse.bean.PushMessage;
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

public class MessageActivity extends BaseActivity implements View.OnClickListener{
	Button head_left_bt,head_right_bt;
	TextView title_tx;
	CustomListView customListView;
	List<PushMessage>datas;
	DataAdpter dataAdpter;
	/**
	 * Page size, sent as "sum" in every request; the load-more callback reuses it so every page
	 * has the same size.
	 */
	int count=10;
	ProgressDialog dialog;
	ACache aCache;
	long firstTime=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		title_tx=(TextView) findViewById(R.id.head_tx);
		head_left_bt=(Button) findViewById(R.id.head_left_bt);
		head_right_bt=(Button) findViewById(R.id.head_right_bt);
		customListView=(CustomListView) findViewById(R.id.msg_list);
		title_tx.setText("我的消息");
		visibleView(head_left_bt);
		dialog=new ProgressDialog(this,ProgressDialog.THEME_HOLO_LIGHT);
		dialog.setMessage("加载中..");
		datas=new ArrayList<PushMessage>();
		aCache= ACache.get(this);
		try {
			// First page: begin is 0 and moreload is false, so the dialog is shown and any old
			// rows are cleared.
			initDatas(0, count,false);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		customListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore(){
				try {
					// The offset is the number of rows already held. For example, after a first
					// page of 10, this asks for begin 10 and sum 10.
					initDatas(datas.size(), count,true);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
		customListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// list positions are offset by one for the header row
				Intent intent=new Intent(MessageActivity.this, PushMsg.class);
				intent.putExtra("msg",datas.get(arg2-1).getContent());
				startActivity(intent);
			}
		});
	}
	@Override
	public void onClick(View v) {
		if(v==head_left_bt){
			finish();
		}
	}
	@SuppressWarnings("unchecked")
	private void initDatas(int beign,int count,final boolean moreload) throws UnsupportedEncodingException{
		Map<String, String>map=new HashMap<String, String>();
		map.put("begin", beign+"");
		map.put("sum", count+"");
		Gson gson=new Gson();
		StringEntity se=new StringEntity(gson.toJson(map),"utf-8");
		System.out.println("--->json_---"+ gson.toJson(map));
		App.fb.post("http://bg.example/app_dev.php/api/push/messagelistinfo",se, "text/xml", new AjaxCallBack(){
			@Override
			public void onStart() {
				super.onStart();
				if (!moreload) {
					dialog.show();
				}
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (!moreload) {
					dialog.dismiss();
				}
				System.out.println("---->"+t.toString());
				if(!moreload){
					// Only a full reload discards old rows; a load-more reply is appended after
					// them, in server order.
					datas.clear();
				}
				try {
					JSONArray array=new JSONArray(t.toString());
					Gson gson=new Gson();
					for (int i = 0; i < array.length(); i++) {
						datas.add(gson.fromJson(array.getJSONObject(i).toString(), PushMessage.class));
					}
					
					// Both branches end the list's loading state or rebind it. Only a full reload
					// writes the cache, so the cache always holds a first page, never an appended
					// one.
					if(moreload){
						dataAdpter.notifyDataSetChanged();
						customListView.onLoadMoreComplete();
					}else{
						dataAdpter=new DataAdpter();
						customListView.setAdapter(dataAdpter);
						aCache.put("pushMsg", t.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Ending the load-more state even on bad JSON lets the list trigger another
					// load instead of staying stuck in loading.
					if(moreload){
						customListView.onLoadMoreComplete();
					}
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (!moreload) {
					dialog.dismiss();
				}
				if(moreload){
					customListView.onLoadMoreComplete();
				}
				// A 400 reply is reported as no more data, so the end of paging is signalled by an
				// error code rather than an empty array.
				if(errorNo==400){
					Toast.makeText(MessageActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
				}
				if(errorNo==0){
					Toast.makeText(MessageActivity.this, "请求错误，请检查您的网络状态", Toast.LENGTH_SHORT).show();
					// fall back to the cached message list when offline
					if(!moreload&&aCache.getAsString("pushMsg")!=null&&aCache.getAsString("pushMsg").length()>0){
						try {
							// The cache holds the last successful first-page reply, so it is
							// parsed exactly as a live response would be.
							JSONArray array=new JSONArray(aCache.getAsString("pushMsg"));
							Gson gson=new Gson();
							for (int i = 0; i < array.length(); i++) {
								datas.add(gson.fromJson(array.getJSONObject(i).toString(), PushMessage.class));
							}
							dataAdpter=new DataAdpter();
							customListView.setAdapter(dataAdpter);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}
	/**
	 * Binds each row to `datas` by position. Every call inflates a new row view instead of reusing
	 * `convertView`. The item click listener indexes `datas` itself, so it does not depend on
	 * `getItem` or `getItemId`.
	 */
	private class DataAdpter extends BaseAdapter{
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
			View view=View.inflate(MessageActivity.this, R.layout.follow_dynamic_item, null);
			TextView follow_tx_1=(TextView) view.findViewById(R.id.dynamic_name_tx);
			TextView follow_tx_2=(TextView) view.findViewById(R.id.dynamic_content_tx);
			TextView follow_tx_3=(TextView) view.findViewById(R.id.dynamic_time_tx);
			follow_tx_1.setText(datas.get(position).getTitle());
			follow_tx_2.setText(datas.get(position).getContent());
			follow_tx_3.setText(datas.get(position).getCreateDate());
			return view;
		}
	}
}
