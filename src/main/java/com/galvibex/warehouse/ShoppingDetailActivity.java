/*
 * Shows an order's total and the user's available balance, then pays for the order with a
 * password. The order id and total come as the "id" and "price" extras from ShoppingActivity. The
 * balance is fetched once, in onCreate. Pressing the deal button with a non-empty password calls
 * pay. After success, confirming the dialog goes back to ShopInfoActivity and closes this screen.
 */
package com.galvibex.warehouse;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingDetailActivity extends BaseActivity implements View.OnClickListener {
	Button left_bt,shop_deal_bt;
	TextView title_tx,shop_deal_all_tx,shop_deal_yu_tx;
	/**
	 * Set once from the intent in onCreate; pay sends it as the order to charge.
	 */
	String orderid;
	EditText shop_deal_pwd_edt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoppingdetail);
		title_tx = (TextView) findViewById(R.id.head_tx);
		left_bt = (Button) findViewById(R.id.head_left_bt);
		shop_deal_all_tx = (TextView) findViewById(R.id.shop_deal_all_tx);
		shop_deal_yu_tx = (TextView) findViewById(R.id.shop_deal_yu_tx);
		shop_deal_pwd_edt = (EditText) findViewById(R.id.shop_deal_pwd_edt);
		shop_deal_bt = (Button) findViewById(R.id.shop_deal_bt);
		
		title_tx.setText("订单详情");
		visibleView(left_bt);
		orderid = getIntent().getStringExtra("id");
		// Concatenating with "" means a missing extra shows as the text "null".
		shop_deal_all_tx.setText(""+getIntent().getStringExtra("price"));
		initDatas();
	}
	private void initDatas() {
		// Expects an "account" key; if it is absent, the exception is only printed and the balance
		// text stays unset.
		App.fb.get("https://shop-server.example/app_dev.php/api/promo/balance",new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				App.closeDialog();
				if(errorNo == 400)showToast(ShoppingDetailActivity.this, getResources().getString(R.string.error_400));
				if(errorNo == 403)showToast(ShoppingDetailActivity.this, getResources().getString(R.string.error_403));
				if(errorNo == 500)showToast(ShoppingDetailActivity.this, getResources().getString(R.string.error_500));
			}

			@Override
			public void onStart() {
				super.onStart();
				App.showDialog(ShoppingDetailActivity.this);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				App.closeDialog();
					try {
						JSONObject obj = new JSONObject(t.toString());
						shop_deal_yu_tx.setText("可用余额：￥"+obj.getString("account"));
					} catch (JSONException e) {
						e.printStackTrace();
					}			
			}
			
		});
	}
	/**
	 * Sends the order id and the typed password as {"orderid", "password"}, encoded as UTF-8.
	 */
	private void pay() throws UnsupportedEncodingException{
		Gson g = new Gson();
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderid", orderid);
		map.put("password", shop_deal_pwd_edt.getText().toString());
		StringEntity se =  new StringEntity(g.toJson(map), "utf-8");
		App.fb.post("https://shop-server.example/app_dev.php/api/promo/changetostock", se,"text/xml",new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				App.closeDialog();
				System.out.println("---->error"+t.toString()+"no-->"+errorNo+"str-->"+strMsg);	
				// Codes 424 and 421 have their own messages; codes other than these and 403 or 500
				// are only logged.
				if(errorNo == 424)showToast(ShoppingDetailActivity.this, getResources().getString(R.string.error_40002));
				if(errorNo == 421)showToast(ShoppingDetailActivity.this, getResources().getString(R.string.error_40001));
				if(errorNo == 403)showToast(ShoppingDetailActivity.this, getResources().getString(R.string.error_403));
				if(errorNo == 500)showToast(ShoppingDetailActivity.this, getResources().getString(R.string.error_500));
						
			}
			@Override
			public void onStart() {
				super.onStart();
				App.showDialog(ShoppingDetailActivity.this);
			}
			@SuppressLint("NewApi")
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				App.closeDialog();		
				new AlertDialog.Builder(ShoppingDetailActivity.this,R.style.dialog_theme2).setTitle("提示").setMessage("购买成功，请到进货记录查看详情")
				.setNegativeButton("确认",new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();					
						Intent it = new Intent(ShoppingDetailActivity.this, ShopInfoActivity.class);
						// With CLEAR_TOP and SINGLE_TOP together, if ShopInfoActivity is already
						// in the back stack, every screen above it is closed and that instance
						// gets the intent through onNewIntent instead of being recreated.
						it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);  
						it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
						startActivity(it);
						finish();
					}
				}).show();
				System.out.println(t.toString()+"---->");	
			}
		});
	}
	@Override
	public void onClick(View v) {
		if(v==left_bt){
			finish();
		}
		if(v==shop_deal_bt){
			// Only an empty password is stopped here; the server decides whether it is right.
			if(shop_deal_pwd_edt.getText().toString().length()>0){
				try {
					pay();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}else{
				showToast(this, getResources().getString(R.string.sumbit_error));
			}
		}
	}
}
