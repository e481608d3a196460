/*
 * Shows an account summary plus a list of records of one of five kinds picked from a dialog.
 * `initDatas` fetches the totals and username; `ZH` fetches records for a status. The field `type`
 * links the two halves of the record flow: it is set to the chosen index before `ZH` sends that
 * index as "status", and `DataAdpter` reads it to decide how to label and format every row. After
 * returning from another screen, both requests run again when `App.ZHUANG_ZHANG` is non-zero.
 */
package com.galvibex.warehouse;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galvibex.warehouse.bean.ZZJL;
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

@SuppressLint("NewApi")
public class MyAccountActivity extends BaseActivity implements View.OnClickListener{
	Button left_bt,right_bt;
	TextView title_tx,accout_choose_tx,accout_yu_tx,accout_keyong_tx,accout_dongjie_tx;
	CustomListView dataList;
	List<ZZJL>datas;
	DataAdpter dataAdpter;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		title_tx=(TextView) findViewById(R.id.head_tx);
		left_bt=(Button) findViewById(R.id.head_left_bt);
		right_bt=(Button) findViewById(R.id.head_right_bt);
		dataList=(CustomListView) findViewById(R.id.account_list);
		accout_yu_tx=(TextView) findViewById(R.id.accout_yu_tx);
		accout_keyong_tx=(TextView) findViewById(R.id.accout_keyong_tx);
		accout_dongjie_tx=(TextView) findViewById(R.id.accout_dongjie_tx);
		accout_choose_tx=(TextView) findViewById(R.id.accout_choose_tx);
		visibleView(left_bt);
		visibleView(right_bt);
		left_bt.setText("返回");
		right_bt.setText("转账");
		title_tx.setText("");
		// The totals request and the record request run independently; neither waits for the
		// other.
		initDatas();
		try {
			// The adapter must exist before `ZH`, because `ZH` calls `notifyDataSetChanged` on it
			// immediately.
			dataAdpter=new DataAdpter();
			type=0;
			ZH("0");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		accout_choose_tx.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if(v==left_bt){
			finish();
		}
		if(v==right_bt){
			toActivity(this, ZhuanZhangActivity.class);
		}
		if(v==accout_choose_tx){
			// The order of these labels defines the kind numbers: index 0 through 4 becomes both
			// `type` and the "status" value sent to the server.
			final String [] items=new String[]{"转账记录","注册记录","转让记录","销售记录","计酬记录"};
			new AlertDialog.Builder(this,R.style.dialog_theme2).setTitle("请选择").setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// `type` must be set before `ZH` runs; otherwise rows arriving for the new
					// kind would be formatted with the previous kind's rules.
					type=which;
					if(type==0){
						accout_choose_tx.setText("转账记录");
					}
					if(type==1){
						accout_choose_tx.setText("注册记录");
					}
					if(type==2){
						accout_choose_tx.setText("转让记录");
					}
					if(type==3){
						accout_choose_tx.setText("销售记录");
					}
					if(type==4){
						accout_choose_tx.setText("计酬记录");
					}
					dialog.dismiss();
					try {
						ZH(which+"");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}).show();
		}
	}
	/**
	 * Fills the three amount labels from "account", "balance" and "lockaccount", and the title
	 * from "username". A missing key throws `JSONException`, which is caught, so labels set before
	 * the missing key keep their new text and the rest stay unchanged.
	 */
	private void initDatas(){
		App.fb.get("http://bg.example/app_dev.php/api/promo/balance",new AjaxCallBack(){
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					JSONObject obj=new JSONObject(t.toString());
					accout_yu_tx.setText("账户总额：￥"+obj.getString("account"));
					accout_keyong_tx.setText("可用余额：￥"+obj.getString("balance"));
					accout_dongjie_tx.setText("冻结余额：￥"+obj.getString("lockaccount"));
					title_tx.setText(""+obj.getString("username"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Only codes 400, 403 and 500 produce a message; any other failure code, including
				// network errors, is silent.
				if(errorNo==400){
					showToast(MyAccountActivity.this,getResources().getString(R.string.error_400));
				}
				if(errorNo==403){
					showToast(MyAccountActivity.this,getResources().getString(R.string.error_403));
				}
				if(errorNo==500){
					showToast(MyAccountActivity.this,getResources().getString(R.string.error_500));
				}
			}
		});
	}
	/**
	 * Holds -1 until `onCreate` sets it to 0; for -1 no formatting branch in `getView` matches.
	 */
	int type=-1;
	/**
	 * Swaps in a new empty list and notifies at once, so old rows disappear while the request is
	 * in flight. It then posts {"status": status}, and the reply fills whichever list the field
	 * holds when it arrives.
	 */
	private void ZH(String status) throws UnsupportedEncodingException{
		datas=new ArrayList<ZZJL>();
		dataAdpter.notifyDataSetChanged();
		Gson gson=new Gson();
		Map<String, String>map=new HashMap<String, String>();
		map.put("status", status);
		StringEntity se=new StringEntity(gson.toJson(map),"utf-8");
		App.fb.post("http://bg.example/app_dev.php/billist",se,"text/xml",new AjaxCallBack(){
			@Override
			public void onStart() {
				super.onStart();
				App.showDialog(MyAccountActivity.this);
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				App.closeDialog();
				System.out.println(t.toString()+"---->");
				// Callbacks add to the field, not to a captured list, so this clear removes rows
				// that an earlier, slower request may already have added.
				datas.clear();
				try {
					// the server answers [""] when there are no records
					if(!t.toString().equals("[\"\"]")){
						JSONArray array=new JSONArray(t.toString());
						for (int i = 0; i < array.length(); i++) {
							// `getString` returns each element's JSON text, which Gson maps onto a
							// `ZZJL`. An array of two objects therefore yields two rows.
							ZZJL zzjl=gson.fromJson(array.getString(i), ZZJL.class);
							datas.add(zzjl);	
						}
					}
					dataAdpter.notifyDataSetChanged();
					dataList.setAdapter(dataAdpter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				App.closeDialog();
				// Besides the message, a 400 reply leaves the list empty and rebinds it, so no
				// stale rows of another kind remain.
				if(errorNo==400){
					showToast(MyAccountActivity.this,getResources().getString(R.string.error_400));
					datas.clear();
					dataAdpter.notifyDataSetChanged();
					dataList.setAdapter(dataAdpter);
				}
				if(errorNo==403){
					showToast(MyAccountActivity.this,getResources().getString(R.string.error_403));
				}
				if(errorNo==500){
					showToast(MyAccountActivity.this,getResources().getString(R.string.error_500));
				}
			}
		});
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// The refresh runs only when the flag is non-zero. It also resets the selector to the
		// first kind, so the label, `type` and the request status all agree on 0.
		if(App.ZHUANG_ZHANG!=0){
			initDatas();
			try {
				type=0;
				accout_choose_tx.setText("转账记录");
				ZH("0");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Formats each row according to the current `type`. The same `ZZJL` getters carry different
	 * meanings per kind; for example, in kind 1 `getListsum` is shown as a name. Like the other
	 * adapter, it inflates a new view on every call.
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

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			View view=View.inflate(MyAccountActivity.this, R.layout.account, null);
			TextView num_tx=(TextView) view.findViewById(R.id.account_num_tx);
			TextView time_tx=(TextView) view.findViewById(R.id.account_time_tx);
			TextView price_tx=(TextView) view.findViewById(R.id.account_price_tx);
			TextView type_tx=(TextView) view.findViewById(R.id.account_type_tx);
			num_tx.setText("交易号："+datas.get(position).getListid());
			time_tx.setText("时间:"+datas.get(position).getListtime());
			// In kind 0, direction comes from `getListstatus`: "0" is shown as outgoing, "1" as
			// incoming. Any other value leaves `type_tx` at the layout's default text.
			if(type==0){
				if(datas.get(position).getListstatus().equals("0")){
					type_tx.setText("类型:转出");
				}
				if(datas.get(position).getListstatus().equals("1")){
					type_tx.setText("类型:转入");
				}
				price_tx.setText("交易方:"+datas.get(position).getListpeple()+"\t\t金额:￥"+datas.get(position).getListsum());
			}
			if(type==1){
				type_tx.setText("类型:注册仓主");
				// In kind 1, `getMoneyorname` is shown as a goods name when the list status is "1"
				// and as a paid amount when it is "0".
				if(datas.get(position).getListstatus().equals("1")){
					price_tx.setText("姓名:"+datas.get(position).getListsum()+"\t货品名称:"+datas.get(position).getMoneyorname());
				}
				if(datas.get(position).getListstatus().equals("0")){
					price_tx.setText("姓名:"+datas.get(position).getListsum()+"\t支付金额:￥"+datas.get(position).getMoneyorname());
				}
			}
			if(type==2){
				// Kinds 2 and 4 read direction from `getStatus` instead of `getListstatus`.
				if(datas.get(position).getStatus().equals("0")){
					type_tx.setText("类型:转出");
				}
				if(datas.get(position).getStatus().equals("1")){
					type_tx.setText("类型:转入");
				}
				price_tx.setText("交易方："+datas.get(position).getListpeple()+"\t\t金额:￥"+datas.get(position).getListsum()+"\n名称:"+datas.get(position).getListpromoname()+"\t\t数量:"+datas.get(position).getListpromosum()+"");
			}
			if(type==3){
				StringBuffer bf=new StringBuffer();
				type_tx.setText("类型:销售记录");
				// In kind 3, `getStatus` is shown as a member number, not a direction. The text is
				// built with a `StringBuffer` because its line count varies.
				bf.append("会员编号："+datas.get(position).getStatus()+"\t\t金额：￥"+datas.get(position).getListsum());
				bf.append("\n");
				bf.append("\n");
				bf.append("扣点支出金额：￥"+datas.get(position).getJclist().getListsum());
				bf.append("\t\t");
				bf.append("交易方：财务帐号");
				// The member block with phone, name and address is appended only when `getHyzc` is
				// present; otherwise the row ends after the fee line.
				if(datas.get(position).getHyzc()!=null){
					bf.append("\n");
					bf.append("\n");
					bf.append("Ci用户编号："+datas.get(position).getHyzc().getPhone());
					bf.append("\n");
					bf.append("姓名："+datas.get(position).getHyzc().getName());
					bf.append("\t\t\t");
					bf.append("电话："+datas.get(position).getHyzc().getPhone());
					bf.append("\n");
					bf.append("地址："+datas.get(position).getHyzc().getAddress());
				}
				price_tx.setText(bf.toString());
			}
			if(type==4){
				if(datas.get(position).getStatus().equals("0")){
					type_tx.setText("类型:业绩计酬");
				}
				if(datas.get(position).getStatus().equals("1")){
					type_tx.setText("类型:业绩计酬");
				}
				price_tx.setText("交易方:"+datas.get(position).getListpeple()+"\t\t金额:￥"+datas.get(position).getListsum()
						+ "\n业绩来源："+datas.get(position).getListpromoname());
			}
			return view;
		}
		
	}

}
