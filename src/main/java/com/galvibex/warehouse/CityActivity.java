/*
 * Shows provinces in one list and the cities of the selected province in another, both read from
 * App.proListdata. Tapping a province highlights it, stores its position in p_id and gives the
 * city list a new CityAdapter for that province. Tapping a city writes its id and name into App
 * static fields: with the "city" extra equal to 100 it sets the S_CITY pair and result 101,
 * otherwise the CITY pair, result 200, and saves both in ACache. If App.proListdata is null, init
 * is never called and neither list gets an adapter.
 */
package com.galvibex.warehouse;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galvibex.warehouse.bean.City;
import com.galvibex.warehouse.bean.Province;
import com.galvibex.warehouse.bean.ProvinceList;
import com.galvibex.warehouse.util.ACache;

import java.util.List;

public class CityActivity extends BaseActivity implements View.OnClickListener{

	private ImageButton button_x;	 // x
	private ListView proList;
	private ListView cityList;
	private CityAdapter cityAdapter;
	private ProvinceAdapter proAdapter;
	private ProvinceList proListdata;
	private ACache mCache;
	/**
	 * Starts at 0 to match init, which first shows the cities of the province at index 0.
	 */
	private int p_id = 0;//当前选中省的位置
	/**
	 * Mode from the "city" extra, 0 when absent; 100 selects the S_CITY fields.
	 */
	private int s_id;
	AdapterView.OnItemClickListener cityClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			System.out.println("-----sid"+s_id);
			if(s_id==100){
				System.out.println("-----sid"+s_id);
				// arg2 indexes the cities of province p_id, which are the ones the city list is
				// showing.
				App.S_CITY_ID = proListdata.getArea().get(p_id).getCitys().get(arg2).getCity_id();
				App.S_CITY_NAME = proListdata.getArea().get(p_id).getCitys().get(arg2).getName();
				setResult(101);
				CityActivity.this.finish();
			}else{
				App.CITY_ID = proListdata.getArea().get(p_id).getCitys().get(arg2).getCity_id();
				App.CITY_NAME = proListdata.getArea().get(p_id).getCitys().get(arg2).getName();
				setResult(200);
				//保存城市ID和名称
				mCache.put("city_id", String.valueOf(App.CITY_ID));
				mCache.put("city_name", String.valueOf(App.CITY_NAME));
				CityActivity.this.finish();
			}

		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city);

		button_x = (ImageButton)findViewById(R.id.cityTop_x);
		proList = (ListView)findViewById(R.id.province_listView);
		mCache = ACache.get(this);
		s_id = getIntent().getIntExtra("city",0);
		// Both lists are set up only when the province data is already loaded.
		if(App.proListdata!=null){
			proListdata = App.proListdata;
			init();
		}

	}

	/**
	 * 初始化
	 */
	public void init(){
		proAdapter = new ProvinceAdapter();
		proList.setAdapter(proAdapter);
		cityList = (ListView)findViewById(R.id.city_listView);
		// Reads index 0, so init needs at least one province.
		cityAdapter = new CityAdapter(proListdata.getArea().get(0).getCitys());
		cityList.setAdapter(cityAdapter);
		proList.setOnItemClickListener(listener);
		cityList.setOnItemClickListener(cityClickListener);
	}
	/**
	 * 省级点击事件
	 */
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			System.out.println("--->"+arg2);
			// index drives the highlight; redrawing makes only the tapped row white.
			proAdapter.index = arg2;
			proAdapter.notifyDataSetChanged();
			p_id = arg2;
			// A fresh adapter replaces the old one instead of changing its data.
			cityList.setAdapter(new CityAdapter(proListdata.getArea().get(arg2).getCitys()));
		}
	};

	@Override
	public void onClick(View v) {
		if(v==button_x){
			CityActivity.this.finish();
		}
	}

	class ProvinceAdapter extends BaseAdapter{
		/**
		 * -1 highlights no row, so at start no province is marked even though the first province's
		 * cities are shown.
		 */
		private int index = -1;
		@Override
		public int getCount() {
			return proListdata.getArea().size();
		}
		@Override
		public Object getItem(int arg0) {
			return proListdata.getArea().get(arg0);
		}
		
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		
		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			View view = LayoutInflater.from(CityActivity.this).inflate(R.layout.pro_list, null);
			TextView proTxt = (TextView) view.findViewById(R.id.pro_textView);
			// Rows are inflated new each time, so rows other than index keep the layout's own
			// background.
			if(index == arg0){
				view.setBackgroundColor(Color.WHITE);
			}
			proTxt.setText(proListdata.getArea().get(arg0).getName());
			return view;
		}
	}
	class CityAdapter extends BaseAdapter{
		List<City> data ;
		public CityAdapter(List<City> data){
			this.data = data;
		}
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return data.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View convertView, ViewGroup arg2) {
			// Rows are recycled: the ViewHolder kept in the tag saves the lookup on reuse.
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(CityActivity.this, R.layout.city_list,null);
				vh.cityTxt = (TextView) convertView.findViewById(R.id.city_textView);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.cityTxt.setText(data.get(arg0).getName());
			return convertView;
		}

		public class ViewHolder {
			TextView cityTxt;

		}

	}


}
