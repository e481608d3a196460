/*
 * Lets the user pick a province, then a city within it, then an area within that city, each from a
 * list dialog filled through DBManager. The shared type field (0 province, 1 city, 2 area) decides
 * which list showDialog loads, what BrandAdpter shows and which fields the item tap sets, so
 * onClick sets it before opening the dialog. Each pick clears the levels below it, and city or
 * area can only be opened once their parent is picked. The right header button hands the picked
 * ids and names back with result code 101 and finishes.
 */
package com.galvibex.warehouse;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galvibex.warehouse.db.DBManager;
import com.galvibex.warehouse.test.Areo;
import com.galvibex.warehouse.test.City;
import com.galvibex.warehouse.test.Province;

import java.util.ArrayList;
import java.util.List;

public class ChooseCityActivity extends BaseActivity implements View.OnClickListener {

	private TextView choose_city_pro;
	private TextView choose_city_city;
	private TextView choose_city_aero;
	private Button head_left_bt;
	private Button head_right_bt;
	private TextView head_tx;

	DBManager dbManager;

	/**
	 * Level of the open dialog: 0 province, 1 city, 2 area; the adapter and the item listener read
	 * it at use time, so they follow whichever level onClick set last.
	 */
	private int type =0;
	private String pro_id;
	private String pro_name;
	private String city_id;
	private String city_name;
	private String aero_id;
	private String aero_name;
	/**
	 * Name of the deepest level picked so far; every pick overwrites it, so after a province then
	 * a city it holds the city name.
	 */
	private String nameStr;

	List<Province> proLists;
	List<City> cityLists;
	List<Areo> areoLists;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_choose);
		choose_city_pro = (TextView) findViewById(R.id.choose_city_pro);
		choose_city_city  = (TextView) findViewById(R.id.choose_city_city);
		choose_city_aero = (TextView) findViewById(R.id.choose_city_aero);
		head_left_bt = (Button) findViewById(R.id.head_left_bt);
		head_right_bt = (Button) findViewById(R.id.head_right_bt);
		head_tx = (TextView) findViewById(R.id.head_tx);
		choose_city_pro.setOnClickListener(this);
		choose_city_city.setOnClickListener(this);
		choose_city_aero.setOnClickListener(this);
		// Start empty so the adapter has lists to size before any query has run.
		proLists = new ArrayList<Province>();
		cityLists = new ArrayList<City>();
		areoLists = new ArrayList<Areo>();
		visibleView(head_left_bt);
		visibleView(head_right_bt);
		head_tx.setText("选择区域");

		// showDialog runs its queries through this same instance.
		dbManager = new DBManager(this);
		dbManager.openDatabase();
		dbManager.closeDatabase();

	}

	@Override
	public void onClick(View v) {
		if(v==choose_city_pro){
			type =0;
			showDialog();
		}
		if(v==choose_city_city){
			// City choice needs a non-empty province id; otherwise a toast asks for the province
			// first.
			if(pro_id!=null&&pro_id.length()>0){
				type =1;
				showDialog();
			}else{
				showToast(this,getResources().getString(R.string.login_quyu_pro));
			}
		}
		if(v==choose_city_aero){
			if(city_id!=null&&city_id.length()>0){
				type =2;
				showDialog();
			}else{
				showToast(this,getResources().getString(R.string.login_quyu_city));
			}
		}
		if(v==head_left_bt){
			finish();
		}
		if(v==head_right_bt){
			// nameStr is set by every pick, so this catches the case where nothing has been picked
			// yet.
			if(nameStr==null||pro_id==null){
				showToast(this,"请选择区域");
			}else{
				// For these three province ids the result is returned with only the province
				// picked, so city_id and aero_id in the extras may be null.
				if(pro_id.equals("710000")||pro_id.equals("810000")||pro_id.equals("820000")){
					Intent intent=new Intent();
					intent.putExtra("pro_id",pro_id );
					intent.putExtra("city_id", city_id);
					intent.putExtra("aero_id", aero_id);
					intent.putExtra("nameStr", nameStr);
					intent.putExtra("pro_name",pro_name);
					intent.putExtra("city_name",city_name);
					intent.putExtra("aero_name",aero_name);
					// The caller reads the extras by these keys under result code 101.
					setResult(101, intent);
					finish();
				}else{
					// Other provinces need both city and area: with a province and city but no
					// area, the toast shows and the screen stays open.
					if(city_id==null||aero_id==null){
						showToast(this,"请选择区域");
					}else{
						Intent intent=new Intent();
						intent.putExtra("pro_id",pro_id );
						intent.putExtra("city_id", city_id);
						intent.putExtra("aero_id", aero_id);
						intent.putExtra("nameStr", nameStr);
						intent.putExtra("pro_name",pro_name);
						intent.putExtra("city_name",city_name);
						intent.putExtra("aero_name",aero_name);
						setResult(101, intent);
						finish();
					}
				}
			}


		}
	}

	/**
	 * 根据type显示省、市或区的选择对话框
	 */
	private void showDialog(){
		// Each opening reloads the list for the current level; the city and area queries are keyed
		// by the parent id picked earlier.
		if(type==0){

			proLists=dbManager.findByid_pro();

		}
		if(type==1){
			cityLists=dbManager.findByid_city(pro_id);

		}
		if(type==2){
			areoLists=dbManager.findByid_areo(city_id);

		}

		Dialog dialog = new Dialog(ChooseCityActivity.this, R.style.dialog_theme);
		dialog.setTitle("请选择");
		View v  = View.inflate(ChooseCityActivity.this, R.layout.seacher_popupwindow, null);
		ListView listview1 = (ListView) v.findViewById(R.id.seacher_pop_list1);
		ListView listview2 = (ListView) v.findViewById(R.id.seacher_pop_list2);
		// Only the first list is used; the second list in the shared layout is hidden.
		hiddenView(listview2);
		listview1.setAdapter(new BrandAdpter());
		listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// position indexes the list for the level that was open when the row was tapped.
				if(type==0){
					choose_city_pro.setText(proLists.get(position).getProvince());
					pro_id = proLists.get(position).getProvinceid();
					pro_name = proLists.get(position).getProvince();
					nameStr = proLists.get(position).getProvince();
					// Picking a province resets the city and area picks and their labels.
					city_id = null;
					city_name = null;
					aero_id = null;
					aero_name = null;
					choose_city_city.setText(getResources().getString(R.string.login_quyu_city));
					choose_city_aero.setText(getResources().getString(R.string.login_quyu_aero));
				}
				if(type==1){
					choose_city_city.setText(cityLists.get(position).getCity());
					city_id = cityLists.get(position).getCityid();
					city_name = cityLists.get(position).getCity();
					nameStr = cityLists.get(position).getCity();
					// Picking a city resets only the area pick and its label.
					aero_id = null;
					aero_name = null;
					choose_city_aero.setText(getResources().getString(R.string.login_quyu_aero));
				}
				if(type==2){
					choose_city_aero.setText(areoLists.get(position).getArea());
					aero_id = areoLists.get(position).getAreaid();
					aero_name = areoLists.get(position).getArea();
					nameStr = areoLists.get(position).getArea();
				}
				dialog.dismiss();
			}
		});
		dialog.setContentView(v);
		dialog.show();
	}

	/**
	 * Row count and text follow the type field; with type 1 and 12 cities, getCount gives 12 and
	 * each row shows one city name.
	 */
	private class BrandAdpter extends BaseAdapter{
		@Override
		public int getCount() {
			// Any type other than 0 or 1 counts areas.
			return (type==0?proLists.size():(type==1?cityLists.size():areoLists.size()));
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
		public View getView(int position, View arg1, ViewGroup arg2) {
			// A new row is inflated on every call; the recycled view argument is not reused.
			View view = View.inflate(ChooseCityActivity.this, R.layout.popupwindow_item2,null);
			TextView tx = (TextView) view.findViewById(R.id.pop_tx);
			if(type==0){
				tx.setText(proLists.get(position).getProvince());
			}else if(type==1){
				tx.setText(cityLists.get(position).getCity());
			}else if(type==2){
				tx.setText(areoLists.get(position).getArea());
			}
			return view;
		}
		
	}

}
