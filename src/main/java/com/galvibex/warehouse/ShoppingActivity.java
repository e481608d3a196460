/*
 * Loads the user's cart from the server, lists its rows with a delete button on each, and turns
 * the cart into an order once name, phone and address are filled in. onResume calls initDatas
 * every time the screen comes to the front. initDatas replaces the shared datas list, parses the
 * reply into CardRs rows and attaches a fresh DataAdpter. A row's delete button calls delCart,
 * whose success dialog calls initDatas again. The buy button calls addCart, which posts the
 * contact details and hands the returned order id and the shown total to ShoppingDetailActivity.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.galvibex.warehouse.bean.CardRs;
import com.galvibex.warehouse.util.BitmapHelp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingActivity extends BaseActivity implements View.OnClickListener{
	Button left_bt,right_bt;
	TextView title_tx;
	View shop_lv;
	ListView listView;
	DataAdpter dataAdpter;
	/**
	 * Replaced by initDatas on each load; DataAdpter reads this outer field on every call, so it
	 * always counts and shows whichever list is current.
	 */
	List<CardRs> datas;
	BitmapUtils bitmapUtils;
	/**
	 * Filled from the reply's allPrice, then read back by addCart as the "price" extra, so what is
	 * passed on includes the ￥ prefix.
	 */
	TextView shopping_money_tx;
	EditText shopping_name_edt,shopping_phone_edt,shopping_address_edt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only binds views and sets up image loading; the cart itself is fetched in onResume,
		// which runs after onCreate.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping);
		left_bt = (Button) findViewById(R.id.head_left_bt);
		right_bt = (Button) findViewById(R.id.head_right_bt);
		title_tx = (TextView) findViewById(R.id.head_tx);
		listView = (ListView) findViewById(R.id.card_list);
		shop_lv = (View) findViewById(R.id.shop_lv);
		shopping_money_tx = (TextView) findViewById(R.id.shopping_money_tx);
		shopping_name_edt = (EditText) findViewById(R.id.shopping_name_edt);
		shopping_phone_edt = (EditText) findViewById(R.id.shopping_phone_edt);
		shopping_address_edt = (EditText) findViewById(R.id.shopping_address_edt);
		title_tx.setText("创业工具购物车");
		right_bt.setText("购买");
		visibleView(left_bt);
		visibleView(right_bt);
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.qzone_qun_default);	
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.qzone_qun_default);
		// RGB_565 stores 2 bytes per pixel instead of 4, halving the memory used by each row
		// image.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		
	}

	@Override
	public void onClick(View v) {
		if(v==right_bt){
			// Each of the three fields needs only length > 0, so whitespace counts as filled; e.g.
			// name "A", phone "" and address "B" gives the error toast.
			if(shopping_address_edt.getText().toString().length()>0
					&&shopping_name_edt.getText().toString().length()>0
					&&shopping_phone_edt.getText().toString().length()>0){
				// Anything thrown while building the request is only printed, so the user sees no
				// message.
				try {
					addCart();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				showToast(this, getResources().getString(R.string.sumbit_error));
			}
		}
		if(v==left_bt){
			finish();
		}
	}

	/**
	 * Shows a progress dialog in onStart and closes it in both onSuccess and onFailure.
	 */
	private void initDatas() {
		// A new list is made on each load, so rows from an earlier load never pile up. The adapter
		// reads this field, and is told of the new list at once.
		datas = new ArrayList<CardRs>();
		if(dataAdpter!=null){
			dataAdpter.notifyDataSetChanged();
		}
		App.fb.get("https://shop-server.example/app_dev.php/api/promo/mycart",new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				App.closeDialog();
				// 400: the cart has nothing in it
				if (errorNo == 400) {
					// The cart section stays hidden until a later successful load makes it visible
					// again.
					hiddenView(shop_lv);
					showToast(ShoppingActivity.this, "选个商品去吧");
				}else {
					showToast(ShoppingActivity.this, getResources().getString(R.string.no_not));
				}	
				
				System.out.println(errorNo+"----");
			}

			@Override
			public void onStart() {
				super.onStart();
				App.showDialog(ShoppingActivity.this);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println(t.toString()+"----shopping");
				// The cart section is shown as soon as a reply arrives, before parsing.
				visibleView(shop_lv);
				App.closeDialog();
					try {
						// The reply must hold allPrice and cartAll; if either is missing, a
						// JSONException goes to the catch below and the list keeps the empty one
						// set at the start of initDatas.
						JSONObject obj = new JSONObject(t.toString());
						shopping_money_tx.setText("￥"+obj.getString("allPrice"));
						Gson g = new Gson();
						JSONArray jar = obj.getJSONArray("cartAll");
						CardRs rs;
						for (int i = 0; i < jar.length(); i++) {
							// Each array element is read back as a JSON string and mapped onto
							// CardRs by Gson.
							rs = g.fromJson(jar.getString(i), CardRs.class);
							datas.add(rs);
						}	
						// A new adapter is attached after each successful load instead of
						// notifying the old one.
						dataAdpter = new DataAdpter();
						listView.setAdapter(dataAdpter);
					} catch (JSONException e) {
						e.printStackTrace();
						showToast(ShoppingActivity.this, getResources().getString(R.string.no_error));
					}	
			}
			
		});
	}
	/**
	 * Sends {"cartid": id} to remove one cart row. The list is updated only when the user confirms
	 * the success dialog, which reloads the whole cart. Failures give a toast only for 400, 403
	 * and 500; any other code is just logged.
	 */
	private void delCart(String id) throws Exception{
		Map<String, String> map = new HashMap<String,String>();
		map.put("cartid", id);
		Gson gson = new Gson();
		// Encoding the body as UTF-8 keeps non-ASCII values intact.
		StringEntity se =  new StringEntity(gson.toJson(map), "utf-8");
		System.out.println("--->json_---"+gson.toJson(map));
		 App.fb.post("https://shop-server.example/app_dev.php/api/promo/deloneofmycart"
				 , se,"text/xml",new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if(errorNo == 400)showToast(ShoppingActivity.this, "删除失败，请重试");
				if(errorNo == 403)showToast(ShoppingActivity.this, getResources().getString(R.string.error_403));
				if(errorNo == 500)showToast(ShoppingActivity.this, getResources().getString(R.string.error_500));
				System.out.println("---->error"+t.toString()+"no-->"+errorNo+"str-->"+strMsg);				
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@SuppressLint("NewApi")
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);	
				// The Builder constructor that takes a theme needs API 11, which is why NewApi
				// lint is suppressed.
				new AlertDialog.Builder(ShoppingActivity.this,AlertDialog.THEME_HOLO_LIGHT).setTitle("提示").setMessage("成功从购物车删除一件货品!")
				.setNegativeButton("确认",new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reloading here is what drops the deleted row from the list.
						initDatas();
						dialog.dismiss();				
					}
				}).show();
			}
		});
	}
	/**
	 * Posts name, phone and address as one JSON object. The success reply must carry an orderid;
	 * without it a JSONException is printed and the screen stays open.
	 */
	private void addCart() throws Exception{
		Map<String, String> map = new HashMap<String,String>();
		map.put("name",shopping_name_edt.getText().toString());
		map.put("phone",shopping_phone_edt.getText().toString());
		map.put("address",shopping_address_edt.getText().toString());
		Gson gson = new Gson();
		StringEntity se =  new StringEntity(gson.toJson(map), "utf-8");
		System.out.println("--->json_---"+gson.toJson(map));		
		 App.fb.post("https://shop-server.example/app_dev.php/api/promo/my", se,"text/xml",new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if(errorNo == 400)showToast(ShoppingActivity.this, getResources().getString(R.string.error_400));
				if(errorNo == 403)showToast(ShoppingActivity.this, getResources().getString(R.string.error_403));
				if(errorNo == 500)showToast(ShoppingActivity.this, getResources().getString(R.string.error_500));
				System.out.println("---->error"+t.toString()+"no-->"+errorNo+"str-->"+strMsg);				
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@SuppressLint("NewApi")
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println(t.toString()+"---->");
				try {
					JSONObject obj = new JSONObject(t.toString());
					Intent it = new Intent(ShoppingActivity.this, ShoppingDetailActivity.class);
					// Copies the shown text, so an allPrice of "12.50" arrives as "￥12.50".
					it.putExtra("price", shopping_money_tx.getText().toString());
					it.putExtra("id", obj.getString("orderid"));
					startActivity(it);
					// Closing the cart means Back from the order screen does not return to it.
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}		
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the screen, so changes made elsewhere show up.
		initDatas();
	}
	/**
	 * Builds each row from datas by position, reusing the manage_item layout as a read-only cart
	 * row with a delete button.
	 */
	private class DataAdpter extends BaseAdapter{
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
			// A new row is inflated on every call, so no recycled view carries another row's
			// delete listener.
			convertView = View.inflate(ShoppingActivity.this, R.layout.manage_item, null);
			TextView name_tx = (TextView) convertView.findViewById(R.id.show_item_content_tx);
			// The promo name goes into show_item_content_tx and the price into show_item_name_tx;
			// keep this pairing if the layout changes.
			TextView price_tx = (TextView) convertView.findViewById(R.id.show_item_name_tx);
			TextView content_tx = (TextView) convertView.findViewById(R.id.show_item_content_tx2);
			ImageView item_img = (ImageView) convertView.findViewById(R.id.show_item_img);
			Button content_add_bt = (Button) convertView.findViewById(R.id.show_item_add_bt);
			EditText content_num_edt = (EditText) convertView.findViewById(R.id.show_num_edt);
			TextView num_tx = (TextView) convertView.findViewById(R.id.show_num_tx);
			// The quantity input is swapped for plain text because cart amounts are shown here,
			// not edited.
			hiddenView(content_num_edt);
			visibleView(num_tx);
			num_tx.setText("数量:"+datas.get(position).getAmount());
			name_tx.setText(datas.get(position).getPromoName());
			price_tx.setText("￥"+datas.get(position).getPrice());
			content_tx.setText(datas.get(position).getDescrption());
			// The image path from the server is appended to the host; BitmapUtils shows the
			// placeholder while loading or on failure.
			bitmapUtils.display(item_img, "https://shop-server.example"+datas.get(position).getImgUrl());
			content_add_bt.setText("删除");
			content_add_bt.setBackgroundResource(R.color.transparent);
			content_add_bt.setTextColor(getResources().getColor(R.color.red));
			content_add_bt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {	
					try {
						// position is final, so each listener deletes the cart id of the row it
						// was built for.
						delCart(datas.get(position).getCartListId());
					} catch (Exception e) {
						e.printStackTrace();
					}			
				}
			});
			return convertView;
		}
		
	}
}
