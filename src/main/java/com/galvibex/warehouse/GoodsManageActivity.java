/*
 * Shows a list of goods fetched page by page from the server, with pull-to-refresh, load-more,
 * keyword search and per-row view, edit and delete actions. initDatas posts a paging request
 * (begin, sum) and then does one of three things: it appends the page for load-more, clears and
 * refills the list for refresh, or rebuilds the adapter for a plain load. Each successful page is
 * cached under the URL plus the request JSON, and error code 0 replays that cache entry. The
 * seacher field switches between paging mode and search mode; in search mode refresh and load-more
 * only end their spinners. The datas list is shared by every callback and by the adapter, which
 * reads the field on each call.
 */
package com.galvibex.warehouse;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

public class GoodsManageActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * List view with its own pull-to-refresh and load-more callbacks; both spinners must be ended
	 * with onRefreshComplete or onLoadMoreComplete.
	 */
	CustomListView dataList;
	Button show_bt;
	private ACache mCache ;
	/**
	 * Page size: every paging request asks for 10 goods.
	 */
	private int count = 10;
	/**
	 * Never reassigned here, so plain loads, refreshes and resets always request from offset 0;
	 * load-more uses datas.size() instead.
	 */
	private int start = 0;
	Button myhuozhu_add;
	/**
	 * 0 is paging mode and 1 is search mode; a non-empty keyword sets 1 and an empty submit sets
	 * 0.
	 */
	private int seacher = 0;
	EditText show_edt;
	TextView huozhu_tx;
	private DataAdpter dataAdpter;
	/**
	 * Replaced with a new list on resets, cleared on refresh and search, appended to on load-more.
	 */
	List<Good> datas;
	/**
	 * Request body of the latest paging call; initDatas builds a fresh one each time.
	 */
	PromoRq promoRq;
	BitmapUtils bitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myhuozhu);
		show_bt=(Button)findViewById(R.id.show_bt);
		myhuozhu_add=(Button)findViewById(R.id.myhuozhu_add);
		dataList=(CustomListView)findViewById(R.id.huozhu_list);
		show_edt=(EditText)findViewById(R.id.show_edt);
		huozhu_tx=(TextView)findViewById(R.id.huozhu_tx);
		mCache=ACache.get(GoodsManageActivity.this);
		show_bt.setText("查找");
		myhuozhu_add.setText("添加货品");

		bitmapUtils=BitmapHelp.getBitmapUtils(this);
		    //设置默认加载的图片
		bitmapUtils.configDefaultLoadingImage(R.drawable.qzone_qun_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.qzone_qun_default);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// The search button starts hidden; the enter-key listener below submits the keyword.
		hiddenView(show_bt);
		try {
			// Must exist before the first load, because the load's callbacks add to it.
			datas=new ArrayList<Good>();
			// Plain first load (offset 0, 10 items, both flags false), so the progress dialog is
			// shown.
			initDatas(start, count, false,false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		dataList.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// In search mode nothing is reloaded, and the spinner is ended at once so it does
				// not stay up.
				if(seacher==0){
				try {
					initDatas(start, count, false,true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				}else{
					dataList.onRefreshComplete();
				}
			}
		});
	    dataList.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				
				if(seacher==0){
			try {
				// The offset is the number of rows already held: with 10 rows loaded this requests
				// begin=10, sum=10.
				initDatas(datas.size(), count, true,false);
			} catch (Exception e) {
				e.printStackTrace();
			}
				}else{
					dataList.onLoadMoreComplete();
				}
			}
		});
		show_edt.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
					// Hide the keyboard
					InputMethodManager imm = (InputMethodManager) v.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the keyboard only when the input method reports itself active.
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}

					// A non-empty keyword switches to search mode; an empty one returns to paging
					// from offset 0 with a fresh list.
					if (show_edt.getText().toString()
							.length() > 0) {
						seacher = 1;
						try {
							seacher( show_edt.getText().toString());
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						seacher = 0;
						try {
							// A new list is assigned rather than the old one cleared. The adapter
							// reads the datas field on every call, so it is told of the new list.
							datas=new ArrayList<Good>();
							if(dataAdpter!=null){
								dataAdpter.notifyDataSetChanged();
							}
							initDatas(start, count, false,false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Returning true consumes the enter key-down so the field does not handle it
					// as well.
					return true;
				}
				return false;
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Posts {"goodid": id} as UTF-8 JSON. On success it shows a message dialog, and the row at
	 * position is removed only when the user taps that dialog's button. Codes 400, 403 and 500
	 * show resource messages; any other code is only logged.
	 */
	private void delGoods(String id,final int position) throws Exception{
		Map<String, String> map = new HashMap<String, String>();
		map.put("goodid", id);
		
		Gson gson = new Gson();
		String jsonStr = gson.toJson(map);
		// The charset form of StringEntity can throw UnsupportedEncodingException, which is why
		// the method declares throws.
		StringEntity se = new StringEntity(jsonStr, "utf-8");
		System.out.println("--->json_---" + jsonStr);
		App.fb.post("http://shop.example/app_dev.php/api/goods/delete",se, "text/xml", new AjaxCallBack<Object>(){
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (App.isShowing()) {
					App.closeDialog();
				}
				if(errorNo==400){
					showToast(GoodsManageActivity.this, getResources().getString(R.string.error_400));
				}
				if(errorNo==403){
					showToast(GoodsManageActivity.this, getResources().getString(R.string.error_403));
				}
				if(errorNo==500){
					showToast(GoodsManageActivity.this, getResources().getString(R.string.error_500));
				}
				System.out.println("---->error" + t.toString() + "no-->" + errorNo+"str-->"+strMsg);
			}
			
			@Override
			public void onStart() {
				super.onStart();
				// Opens the progress dialog unless App reports that one is already showing.
				if (!App.isShowing()) {
					App.showDialog(GoodsManageActivity.this);
				}
			}
			
			@SuppressLint("NewApi")
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (App.isShowing()) {
					App.closeDialog();
				}
				new AlertDialog.Builder(GoodsManageActivity.this,AlertDialog.THEME_HOLO_LIGHT).setTitle("提示")
				.setMessage("删除成功").setNegativeButton("确认",  new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// position is the index the row had when it was bound, and it is removed
						// from datas only after the user acknowledges success.
						datas.remove(position);
						dataAdpter.notifyDataSetChanged();
						dataList.setAdapter(dataAdpter);
						dialog.dismiss();
					}
				}).show();
			}
		});
	}
	
	
	/**
	 * more_add appends a page, refresh_load clears and refills, and both false is a plain load or
	 * reset. Only a plain load uses the modal progress dialog, since the other two modes use the
	 * list's own spinners. The serialized request JSON, jsonStr, is also part of the cache key.
	 */
	private void initDatas(int start,int count,final boolean more_add,final boolean refresh_load) throws Exception{
		
		promoRq=getPromo();
		// begin and sum are sent as strings, for example "0" and "10".
		promoRq.setBegin(""+start);
		promoRq.setSum(""+count);
		Gson gson = new Gson();
		String jsonStr = gson.toJson(promoRq);
		StringEntity se = new StringEntity(jsonStr, "utf-8");
		
		App.fb.post("http://shop.example/app_dev.php/api/goods/userretrieve", se, "text/xml",new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart();
				// Refresh and load-more already show a spinner in the list, so the modal dialog is
				// limited to plain loads.
				if (!refresh_load&&!more_add) {
					if (!App.isShowing()) {
						App.showDialog(GoodsManageActivity.this);
					}
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (!refresh_load&&!more_add) {
					if (App.isShowing()) {
						App.closeDialog();
					}
				}
				// On a plain load a 400 reveals huozhu_tx; during refresh or load-more it shows a
				// toast instead.
				if(errorNo==400){
					if (!refresh_load&&!more_add) {
						visibleView(huozhu_tx);
					}else{
						showToast(GoodsManageActivity.this, "没有更多货品信息");
					}
				}
				// A 403 opens LoginActivity with request code 110; onActivityResult reloads the
				// first page when it returns 111.
				if(errorNo==403){
					showToast(GoodsManageActivity.this, "登录超时，请重新登录!");
					Intent intent=new Intent(GoodsManageActivity.this, LoginActivity.class);
					intent.putExtra("login_time", true);
		   		    startActivityForResult(intent,110);
				}
				if(errorNo==500){
					showToast(GoodsManageActivity.this, "服务器错误");
				}
				// Both list spinners are ended for every error code, not only the ones handled
				// above.
				if (more_add) {
					dataList.onLoadMoreComplete();
				}
				if(refresh_load){
					dataList.onRefreshComplete();
				}
				System.out.println("---->error" + t.toString() + "no-->" + errorNo+"str-->"+strMsg);
				// The cache key is the URL plus the exact request JSON, so only a page fetched
				// earlier with the same begin and sum is found. For example, an offline load-more
				// at begin=10 reads only the entry saved by a previous successful begin=10
				// request.
				if(Integer.parseInt(errorNo+"")==0)
				{
					JSONArray array;
					try {
						array = new JSONArray(mCache.getAsString("http://shop.example/app_dev.php/api/goods/userretrieve"+jsonStr));
						// Refresh clears only after the cached text has been read and parsed into
						// an array; if reading or parsing fails, the empty catch leaves datas
						// unchanged.
						if(refresh_load){
							datas.clear();
						}
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj=array.getJSONObject(i);
						Good machineRs=gson.fromJson(obj.toString(), Good.class);
						datas.add(machineRs);
					}
					} catch (Exception e) {
					}    //错误码为0时本机无网络，从缓存中拿出上次存的数据
							
					// Plain and refresh loads rebuild the adapter and show the list only when rows
					// exist; load-more just notifies the existing adapter.
					if(!more_add){
				    if(datas.size()>0){
					visibleView(dataList);
					dataAdpter=new DataAdpter();
					dataList.setAdapter(dataAdpter);
				    }else{
					hiddenView(dataList);
				    }
					}else{
					dataAdpter.notifyDataSetChanged();
				}
	                
				// This toast follows every error-0 path, whether or not cached rows were found.
				showToast(GoodsManageActivity.this, getResources().getString(R.string.no_not));
				}
				
				
			}
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (!refresh_load&&!more_add) {
					if (App.isShowing()) {
						App.closeDialog();
					}
				}
				try {
					// The body must be a JSON array of goods objects; anything else lands in the
					// JSONException branch.
					JSONArray array=new JSONArray(t.toString());
					// Clearing happens after parsing succeeds, so a malformed refresh response
					// keeps the old rows.
					if(refresh_load){
						datas.clear();
					}
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj=array.getJSONObject(i);
					Good machineRs=gson.fromJson(obj.toString(), Good.class);
					datas.add(machineRs);
				}
				
				// Saves the raw body under the same key the error-0 path reads, so this exact page
				// can be replayed offline.
				mCache.put("http://shop.example/app_dev.php/api/goods/userretrieve"+jsonStr, t.toString());
				// Load-more keeps the current adapter and notifies it; the other modes attach a
				// new adapter over the refilled list.
				if(more_add){
					
					System.out.println(datas.size()+"----load");
					dataAdpter.notifyDataSetChanged();  //加载完毕刷新adapter
					dataList.onLoadMoreComplete();
				}else{
					dataAdpter=new DataAdpter();
					dataList.setAdapter(dataAdpter);
					if(refresh_load){
					dataList.onRefreshComplete();
					}
				}
				} catch (JSONException e) {
					e.printStackTrace();
					// The spinners still have to be ended when parsing fails, or the list would
					// stay in its loading state.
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

	@Override
	protected void onRestart() {
		super.onRestart();
		// When App.HPM_FLAG is true on returning to this screen, the list is reset and reloaded
		// from offset 0. The flag is then cleared so the reload happens once.
		if(App.HPM_FLAG){
			try {
				hiddenView(huozhu_tx);
				datas=new ArrayList<Good>();
				if(dataAdpter!=null){
					dataAdpter.notifyDataSetChanged();
				}
				initDatas(start, count, false,false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			App.HPM_FLAG=false;
		}
		System.out.println("---->start");
	}
	/**
	 * Posts {"numberorname": name} to the same retrieve endpoint without begin or sum, and the
	 * results replace the whole list. The progress dialog is shown for every search.
	 */
	private void seacher(String name) throws UnsupportedEncodingException{
		Map<String, String> map = new HashMap<String, String>();
		map.put("numberorname",name);
		
		Gson gson = new Gson();
		StringEntity se = new StringEntity(gson.toJson(map), "utf-8");
		System.out.println("--->json_---" + gson.toJson(map));
		App.fb.post("http://shop.example/app_dev.php/api/goods/userretrieve",se, "text/xml", new AjaxCallBack<Object>(){
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (App.isShowing()) {
					App.closeDialog();
				}
				if(errorNo==400){
					showToast(GoodsManageActivity.this, getResources().getString(R.string.error_400));
				}
				if(errorNo==403){
					showToast(GoodsManageActivity.this, getResources().getString(R.string.error_403));
				}
				if(errorNo==500){
					showToast(GoodsManageActivity.this, getResources().getString(R.string.error_500));
				}
				System.out.println("---->error" + t.toString() + "no-->" + errorNo+"str-->"+strMsg);
				// On failure the list is emptied and a new adapter is attached, so an error shows
				// no rows rather than earlier ones.
				datas.clear();dataAdpter=new DataAdpter();dataList.setAdapter(dataAdpter);
			}
			
			@Override
			public void onStart() {
				super.onStart();
				if (!App.isShowing()) {
					App.showDialog(GoodsManageActivity.this);
				}
			}
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (App.isShowing()) {
					App.closeDialog();
				}
				System.out.println(t.toString()+"--->");
				Gson gson = new Gson();
				try {
					// Cleared before parsing, so a parse failure leaves datas empty.
					datas.clear();
					JSONArray array=new JSONArray(t.toString());
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj=array.getJSONObject(i);
					Good machineRs=gson.fromJson(obj.toString(), Good.class);
					datas.add(machineRs);
				}
				visibleView(dataList);
				dataAdpter=new DataAdpter();
				dataList.setAdapter(dataAdpter);
		
				} catch (Exception e) {
				}
				
			}
		});
	}
	/**
	 * A new, empty request per call, so values set by an earlier call do not carry over.
	 */
	private PromoRq getPromo(){
		PromoRq promo=new PromoRq();
		return promo;
	}
	@Override
	public void onClick(View v) {

		// The checks are independent ifs rather than else-ifs; a view id matches at most one of
		// them.
		if(v.getId()==R.id.head_left_bt){
			finish();
		}
		if(v.getId()==R.id.head_right_bt){
			toActivity(GoodsManageActivity.this,ShoppingActivity.class);
		}
		if(v.getId()==R.id.myhuozhu_add){
			toActivity(GoodsManageActivity.this,GoodsAddActivity.class);
		}
		// With an empty keyword this button only prompts, while show_bt below resets to paging as
		// the enter key does.
		if(v.getId()==R.id.seacher_bt){
			if(show_edt.getText().toString().length()>0){
				seacher=1;
				try {
					seacher(show_edt.getText().toString());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}else{
				showToast(this, "请输入搜索关键字!");
			}
		}
		if(v==show_bt){
			if(show_edt.getText().toString().length()>0){
				seacher=1;
				try {
					seacher(show_edt.getText().toString());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}else{
				seacher=0;
				try {
					datas=new ArrayList<Good>();
					if(dataAdpter!=null){
						dataAdpter.notifyDataSetChanged();
					}
				initDatas(start, count, false,false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Double-press to exit. A back press more than 2000 ms after the recorded firstTime shows
		 // a toast and records the time; a second press within 2000 ms finishes and ends the
		 // process. For example, presses at 5000 ms and 6500 ms are 1500 ms apart, so the second
		 // one exits.
		 if (keyCode == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN) {
			 if(System.currentTimeMillis()-firstTime>2000){
				 Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				 firstTime=System.currentTimeMillis();
			 }else{
				 finish();
				 System.exit(0);
			 }
			// Consuming the event stops the default back handling from finishing the activity on
			// the first press.
			return true;
		 }
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 110 is the login request started on a 403, and 111 is the result that triggers a fresh
		// first-page load.
		if(requestCode==110&&resultCode==111){
			try {
				datas=new ArrayList<Good>();
				if(dataAdpter!=null){
					dataAdpter.notifyDataSetChanged();
				}
			initDatas(start, count, false,false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Reads the datas field on every call, so a replaced list is seen on the next notify or
	 * setAdapter. getItem and getItemId return fixed values, and rows are resolved by position
	 * inside the click listeners.
	 */
	@SuppressLint("NewApi") private class DataAdpter extends BaseAdapter{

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
			ViewHolder holder;
			// Inflates and caches the child views only for a new row; recycled rows take their
			// holder from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(GoodsManageActivity.this, R.layout.goods_item2, null);

				holder.name_tx=(TextView)convertView.findViewById(R.id.goods_item_name_tx);
				holder.price_jin_tx=(TextView)convertView.findViewById(R.id.goods_item_jin_tx); 
				holder.price_gong_tx=(TextView)convertView.findViewById(R.id.goods_item_gong_tx); 
				holder.price_shou_tx=(TextView)convertView.findViewById(R.id.goods_item_shou_tx); 
				holder.des_tx=(TextView)convertView.findViewById(R.id.goods_item_des_tx); 
				holder.time_tx=(TextView)convertView.findViewById(R.id.goods_item_time_tx); 
				holder.item_img=(ImageView)convertView.findViewById(R.id.show_item_img);
				holder.del_bt   =(Button)convertView.findViewById(R.id.goods_del_bt);
				holder.edt_bt   =(Button)convertView.findViewById(R.id.goods_edt_bt);
				holder.look_bt=(Button)convertView.findViewById(R.id.goods_look_bt);
				holder.lv=convertView.findViewById(R.id.lv);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The good's image path is appended to the host prefix; the loading and failure images
			// configured in onCreate fill in meanwhile.
			bitmapUtils.display(holder.item_img, "http://shop.example"+datas.get(position).getImgs());
			
			
			holder.name_tx.setText(datas.get(position).getName());
			holder.price_jin_tx.setText("进货价:￥"+datas.get(position).getFactoryPrice());
			holder.price_gong_tx.setText("供货价:￥"+datas.get(position).getSupplyPrice());
			holder.price_shou_tx.setText("销售价:￥"+datas.get(position).getSellPrice());
			holder.time_tx.setText(datas.get(position).getTime());
			holder.des_tx.setText(datas.get(position).getDescription());
			// Listeners are reattached on every bind, so a recycled row acts on the position it
			// currently shows.
			holder.look_bt.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Copies selected fields of the good into a serializable ShowGood passed as
					// "detail", with edit=1; the row click below does the same.
					Intent intent = new Intent(GoodsManageActivity.this, ProductActivity.class);
					ShowGood showGood=new ShowGood();
					Good good=datas.get(position);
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
					mBundle.putSerializable("detail",  showGood);
					intent.putExtras(mBundle);
					intent.putExtra("edit", 1);
					startActivity(intent);
				}
			});
			holder.lv.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GoodsManageActivity.this, ProductActivity.class);
						ShowGood showGood=new ShowGood();
						Good good=datas.get(position);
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
						mBundle.putSerializable("detail",  showGood);
						intent.putExtras(mBundle);
						intent.putExtra("edit", 1);
						startActivity(intent);
				}
			});
			holder.edt_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The editor receives edit=1 and the good's id.
					Intent intent = new Intent(GoodsManageActivity.this, GoodsAddActivity.class);
					intent.putExtra("edit", 1);
					intent.putExtra("id", datas.get(position).getGood_id());
					startActivity(intent);
				}
			});
			holder.del_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The negative button carries the confirm label and triggers the delete; the
					// positive one only dismisses.
					new AlertDialog.Builder(GoodsManageActivity.this,AlertDialog.THEME_HOLO_LIGHT).setTitle("提示")
				    .setMessage("是否删除这个货品？").setNegativeButton("确认",  new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// The id is turned into a string with +"" for the request map.
							delGoods(datas.get(position).getGood_id()+"",position);
						} catch (Exception e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}
				    }).setPositiveButton("取消",  new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				    }).show();
				}
			});
			
			return convertView;
		}

		/**
		 * Holds the row's child views so that recycled rows skip findViewById.
		 */
		final class ViewHolder {
			public TextView name_tx;
			public TextView price_jin_tx;
			public TextView price_gong_tx;
			public TextView price_shou_tx;
			public TextView time_tx;
			public TextView des_tx;
			public View lv; 
			
			public Button del_bt;
			public Button look_bt;
			public Button edt_bt;
			public ImageView item_img;
		}
		
	}

}
