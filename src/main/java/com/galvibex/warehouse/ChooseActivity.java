/*
 * Lets the user build a goods filter request step by step and hands it back to the screen that
 * opened it. Each picker shows a list dialog, and the choice both updates its label and sets one
 * field of the shared PromoRq. Price ranges and categories come from the server, while provinces,
 * cities and districts come from the local database through DBManager. Some pickers depend on
 * earlier ones: second-level categories need a first-level one, cities need a province, and
 * districts need a city. Choosing a higher level clears the lower fields in the request.
 */
package com.galvibex.warehouse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galvibex.warehouse.bean.Price;
import com.galvibex.warehouse.bean.PromoRq;
import com.galvibex.warehouse.bean.TypeGood;
import com.galvibex.warehouse.db.DBManager;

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
 * 筛选
 */
public class ChooseActivity extends BaseActivity implements View.OnClickListener{
	RadioGroup radioGroup;
	TextView type_tx,price_tx;
	TextView choose_s_sheng,choose_s_xian,choose_s_type_2,choose_s_shi,choose_s_new;
	Button left_bt,right_bt;
	TextView title_tx;
	private List<TypeGood> goodTypes;//一级品类
	private List<TypeGood> goodTypesTwo;//二级品类
	List<Price> datas;
	/**
	 * pro_id and city_id hold the ids last picked from the province and city lists. onClick checks
	 * them before it opens the city or district picker, and they are the keys for those database
	 * queries.
	 */
	String pro_id,city_id,aero_id;
	DBManager dbManager;
	/**
	 * Id of the chosen first-level category. If it is non-empty, the second-level picker may open,
	 * and it is parsed to an int to be sent as the parent id.
	 */
	String typeOneId;
	/**
	 * Filter request that the pickers fill in one field at a time and that confirm returns. Any
	 * field the user never picks keeps the value a new PromoRq starts with.
	 */
	private PromoRq promoRq;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose);
		title_tx=(TextView) findViewById(R.id.head_tx);
		right_bt=(Button) findViewById(R.id.head_right_bt);
		left_bt=(Button) findViewById(R.id.head_left_bt);
		type_tx=(TextView) findViewById(R.id.choose_s_type);
		radioGroup=(RadioGroup) findViewById(R.id.choose_group);
		price_tx=(TextView) findViewById(R.id.choose_s_price);
		choose_s_sheng=(TextView) findViewById(R.id.choose_s_sheng);
		choose_s_xian=(TextView) findViewById(R.id.choose_s_xian);
		choose_s_type_2=(TextView) findViewById(R.id.choose_s_type_2);
		choose_s_shi=(TextView) findViewById(R.id.choose_s_shi);
		choose_s_new=(TextView) findViewById(R.id.choose_s_new);
		
		title_tx.setText("筛选");
		right_bt.setText("确认");
		visibleView(left_bt);
		visibleView(right_bt);

		type_tx.setOnClickListener(this);
		price_tx.setOnClickListener(this);
		choose_s_sheng.setOnClickListener(this);
		choose_s_xian.setOnClickListener(this);
		choose_s_shi.setOnClickListener(this);
		choose_s_new.setOnClickListener(this);
		choose_s_type_2.setOnClickListener(this);
		promoRq=new PromoRq();
		dbManager=new DBManager(this);
		// choose_from_my sets form to "0" and choose_from_you sets it to "1". Any other checked id
		// leaves form unchanged.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.choose_from_my){
					promoRq.setForm("0");
				}
				if(checkedId==R.id.choose_from_you){
					promoRq.setForm("1");
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Views are matched by identity, and the branches are separate ifs, so only the branch for
		// the clicked view runs.
		if(v==right_bt){
			Intent intent = new Intent(ChooseActivity.this, ShowGoodsActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("detail", promoRq);
			intent.putExtras(mBundle);
			// The caller must read result code 102 and the serializable extra "detail" to get the
			// filter.
			setResult(102, intent);
			finish();
		}
		if(v==left_bt){
			finish();
		}
		
		if(v==choose_s_new){
			// Dialog index 0 maps to type "0" (全新) and index 1 to type "1" (二手).
			new AlertDialog.Builder(ChooseActivity.this,R.style.dialog_theme2).setItems(new String[]{"全新","二手"}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which==0){
						choose_s_new.setText("全新");
						promoRq.setType("0");
					}
					if(which==1){
						choose_s_new.setText("二手");
						promoRq.setType("1");
					}
				}
			}).show();
		}
		
		if(v==price_tx){
			getPrice();
		}
		if(v==type_tx){
			try {
				getType(0);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if(v==choose_s_type_2){
			// Without a first-level id there is no parent to ask the server about, so the user is
			// told to pick one first.
			if(typeOneId!=null&&typeOneId.length()>0){
				try {
					// A non-numeric id throws NumberFormatException, which is only logged, and no
					// dialog opens.
					getType(Integer.parseInt(typeOneId));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}else{
				showToast(ChooseActivity.this, "请先选择一级品类");
			}
		}
		if(v==choose_s_sheng){
			showPro();
		}
		if(v==choose_s_shi){
			// The city query is keyed by pro_id, so the province must be picked first.
			if(pro_id!=null&&pro_id.length()>0){
				showCity();
			}else{
				showToast(ChooseActivity.this, getResources().getString(R.string.login_quyu_pro));
			}
		}
		if(v==choose_s_xian){
			// Likewise, the district query is keyed by city_id.
			if(city_id!=null&&city_id.length()>0){
				showQuxian();
			}else{
				showToast(ChooseActivity.this, getResources().getString(R.string.login_quyu_city));
			}
		}
		
		
	}
	/**
	 * Posts with no body. onStart shows the shared App progress dialog only if it is not already
	 * up, and both success and failure close it.
	 */
	private void getPrice(){
		App.fb.post("http://api.warehouse.example/app_dev.php/api/goodprice/list", new AjaxCallBack<Object>(){
	
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if(App.isShowing()){
					App.closeDialog();
				}
				// Only 400, 403 and 500 produce a toast. Any other failure code is only printed.
				if(errorNo==400){
					showToast(ChooseActivity.this, getResources().getString(R.string.error_400));
				}
				if(errorNo==403){
					showToast(ChooseActivity.this, getResources().getString(R.string.error_403));
				}
				if(errorNo==500){
					showToast(ChooseActivity.this, getResources().getString(R.string.error_500));
				}
				System.out.println("---->error"+t.toString()+"no-->"+errorNo+"str-->"+strMsg);
			}
	
			@Override
			public void onStart() {
				super.onStart();
				if(!App.isShowing()){
					App.showDialog(ChooseActivity.this);
				}
			}
	
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if(App.isShowing()){
					App.closeDialog();
				}
				Gson gson=new Gson();
				// datas is replaced on every response, so the indexes in showPrice always refer to
				// the latest list.
				datas=new ArrayList<Price>();
				try {
					// The response must be a JSON array of Price objects. If parsing fails, no dialog
					// opens and the user is told.
					JSONArray array=new JSONArray(t.toString());
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj=array.getJSONObject(i);
						Price machineRs = gson.fromJson(obj.toString(), Price.class);
						datas.add(machineRs);
					}
					showPrice();
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(ChooseActivity.this, getResources().getString(R.string.no_error));
				}
				
			}
		});
	}
	
	private void showPrice(){
		
		// Labels are built in the same order as datas, so the dialog's which index selects the
		// matching Price. An empty response opens a dialog with no items.
		String[] str=new String[datas.size()];
		for (int i = 0; i < datas.size(); i++) {
			str[i]=datas.get(i).getPricename();
		}
		new AlertDialog.Builder(ChooseActivity.this,R.style.dialog_theme2).setItems(str, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				price_tx.setText(str[which]);
				// Both bounds come from the one chosen Price entry, so min and max always belong
				// to the same range.
				promoRq.setPrice_max(datas.get(which).getMaxprice());
				promoRq.setPrice_min(datas.get(which).getMinprice());
			}
		}).show();
	}
	
	/**
	 * id 0 asks for first-level categories; any other id asks for the second-level categories
	 * under that parent. The body is JSON, for example id 12 gives {"onetypeid":"12"}, and UTF-8
	 * encoding is why the checked exception can occur.
	 */
	private void getType(int id) throws UnsupportedEncodingException{
		String url;
		if(id==0){
			url="http://api.warehouse.example/app_dev.php/api/onegoodtypes/list";
		}else{
			url="http://api.warehouse.example/app_dev.php/api/twogoodtypes/list";
		}
		Map<String, String> map=new HashMap<String, String>();
		map.put("onetypeid", String.valueOf(id));
		Gson gson=new Gson();
		StringEntity se = new StringEntity(gson.toJson(map),"utf-8");
		System.out.println("--->json_---"+gson.toJson(map));
		App.fb.post(url,se,"text/xml",new AjaxCallBack<Object>(){
			
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if(App.isShowing()){
						App.closeDialog();
					}
					if(errorNo==400){
						showToast(ChooseActivity.this, getResources().getString(R.string.error_400));
					}
					if(errorNo==403){
						showToast(ChooseActivity.this, getResources().getString(R.string.error_403));
					}
					if(errorNo==500){
						showToast(ChooseActivity.this, getResources().getString(R.string.error_500));
					}
					System.out.println("---->error"+t.toString()+"no-->"+errorNo+"str-->"+strMsg);
				}

				@Override
				public void onStart() {
					super.onStart();
					if(!App.isShowing()){
						App.showDialog(ChooseActivity.this);
					}
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					if(App.isShowing()){
						App.closeDialog();
					}
					Gson gson=new Gson();
					System.out.println("--->"+t.toString());
					// id is captured from the call that made the request, so each response fills
					// the list that matches its request. Unlike getPrice, a JSON parse failure
					// here is only logged, with no toast.
					if(id==0){
						goodTypes=new ArrayList<TypeGood>();
						try {
							JSONArray array=new JSONArray(t.toString());
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj=array.getJSONObject(i);
								TypeGood machineRs = gson.fromJson(obj.toString(), TypeGood.class);
								goodTypes.add(machineRs);
							}
							showTypeOne();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						goodTypesTwo=new ArrayList<TypeGood>();
						try {
							JSONArray array=new JSONArray(t.toString());
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj=array.getJSONObject(i);
								TypeGood machineRs = gson.fromJson(obj.toString(), TypeGood.class);
								goodTypesTwo.add(machineRs);
							}
							showTypeTwo();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}
			});
	}
	
	private void showTypeOne(){
		String[] str=new String[goodTypes.size()];
		for (int i = 0; i < goodTypes.size(); i++) {
			str[i]=goodTypes.get(i).getTypename();
		}
		// An empty category list opens no dialog and shows no message.
		if(str.length>0){
			new AlertDialog.Builder(ChooseActivity.this,R.style.dialog_theme2).setTitle("请选择")
			.setItems(str, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int position) {
					type_tx.setText(str[position]);
					// Changing the first-level category resets the second-level label and clears
					// Twotype, so a subcategory from the previous parent is never sent with the
					// new one.
					choose_s_type_2.setText("二级品类");
					promoRq.setOnetype(String.valueOf(goodTypes.get(position).getId()));
					promoRq.setTwotype("");
					// Stored so that a later tap on the second-level picker knows which parent to
					// request.
					typeOneId=goodTypes.get(position).getId();
					dialog.dismiss();
				}
			}).show();
		}
	}
	
	private void showTypeTwo(){
		// Labels follow the order of goodTypesTwo, so position indexes both.
		final String[] str=new String[goodTypesTwo.size()];
		for (int i = 0; i < goodTypesTwo.size(); i++) {
			str[i]=goodTypesTwo.get(i).getTypename();
		}
		if(str.length>0){
			new AlertDialog.Builder(ChooseActivity.this,R.style.dialog_theme2).setTitle("请选择")
			.setItems(str, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int position) {
					choose_s_type_2.setText(str[position]);
					promoRq.setTwotype(String.valueOf(goodTypesTwo.get(position).getId()));
					dialog.dismiss();
				}
			}).show();
		}
		
	}
	
	private void showPro(){
		// Every access runs findByid_pro again. The dialog position is applied to a fresh query
		// result, which relies on the query returning the same rows in the same order each time.
		String[] str=new String[dbManager.findByid_pro().size()];
		for (int i = 0; i < dbManager.findByid_pro().size(); i++) {
			str[i]=dbManager.findByid_pro().get(i).getProvince();
		}
		new AlertDialog.Builder(ChooseActivity.this,R.style.dialog_theme2).setTitle("请选择省份").setItems(str, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int position) {
				choose_s_sheng.setText(str[position]);
				promoRq.setPro(String.valueOf(dbManager.findByid_pro().get(position).getProvinceid()));
				// Picking a province clears city and area in the request and resets their labels,
				// so no city from another province is sent.
				pro_id=dbManager.findByid_pro().get(position).getProvinceid();
				choose_s_shi.setText("请选择市");
				choose_s_xian.setText("请选择区县");
				promoRq.setCity("");
				promoRq.setArea("");
				dialog.dismiss();
			}
		}).show();
	}
		
	
	private void showCity(){
		// Same pattern as showPro, keyed by pro_id: each access re-queries the cities of the
		// chosen province.
		String[] str=new String[dbManager.findByid_city(pro_id).size()];
		for (int i = 0; i < dbManager.findByid_city(pro_id).size(); i++) {
			str[i]=dbManager.findByid_city(pro_id).get(i).getCity();
		}
		new AlertDialog.Builder(ChooseActivity.this,R.style.dialog_theme2).setTitle("请选择市").setItems(str, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int position) {
				choose_s_shi.setText(str[position]);
				promoRq.setCity(String.valueOf(dbManager.findByid_city(pro_id).get(position).getCityid()));
				// city_id is what lets the district picker open and is its query key. Area is
				// cleared because any earlier district belonged to the previous city.
				city_id=dbManager.findByid_city(pro_id).get(position).getCityid();
				choose_s_xian.setText("请选择区县");
				promoRq.setArea("");
				dialog.dismiss();
			}
		}).show();
	}
	private void showQuxian(){
		// Districts are queried by city_id, with the same re-query-per-access pattern as the
		// province and city lists.
		String[] str=new String[dbManager.findByid_areo(city_id).size()];
		for (int i = 0; i < dbManager.findByid_areo(city_id).size(); i++) {
			str[i]=dbManager.findByid_areo(city_id).get(i).getArea();
		}
		new AlertDialog.Builder(ChooseActivity.this,R.style.dialog_theme2).setTitle("请选择区县").setItems(str, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int position) {
				
				choose_s_xian.setText(str[position]);
				// District is the last level, so there are no lower fields to clear here.
				promoRq.setArea(String.valueOf(dbManager.findByid_areo(city_id).get(position).getAreaid()));
				aero_id=dbManager.findByid_areo(city_id).get(position).getAreaid();
				dialog.dismiss();
			}
		}).show();
	}
}
