/*
 * Records a sale, and can register a new customer first. On creation it fetches the available
 * balance into sales_yu_e. The submit button checks the form and requires that 20% of the total
 * not exceed that balance. With biaohao at -1 the sale is posted straight away for an existing
 * customer number through SALES. With biaohao at 1 the registration fields are checked and ADD_CI
 * is called, and its success handler puts the returned id into map2 and chains into SALES. Both
 * maps are fields reused across attempts, and a successful sale closes the screen.
 */
package com.galvibex.warehouse;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Form inputs; the sales_ci_* fields other than sales_ci_num_edt are only read in registration
	 * mode.
	 */
	EditText sales_name_edt, sales_price_edt, sales_count_edt, sales_zong_edt,
			sales_ci_num_edt, sales_ci_name_edt, sales_ci_phone_edt,
			sales_ci_code_edt, sales_ci_address_edt, sales_ci_pwd_edt,
			sales_ci_pwd2_edt;
	Button left_bt, right_bt;
	TextView title_tx, sales_yu_e_tx, sales_number_tx;
	View sales_lv;
	/**
	 * -1 submits against an existing customer number (the default) and 1 registers a new customer
	 * first; only the chooser dialog in onClick changes it.
	 */
	int biaohao = -1;// 是否点击Ci用户编号
	/**
	 * Registration payload for ADD_CI; keys are overwritten on each attempt and the map is never
	 * cleared.
	 */
	Map<String, String> map = new HashMap<String, String>();
	/**
	 * Sale payload for SALES, filled either from the form directly or in ADD_CI's success handler
	 * with the server-issued id.
	 */
	Map<String, String> map2 = new HashMap<String, String>();
	/**
	 * Until initDatas succeeds the balance is "0", so the 20% check fails for any positive total:
	 * a total of 50 needs 10, and 0 < 10.
	 */
	String sales_yu_e = "0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sales);
		left_bt = (Button) findViewById(R.id.head_left_bt);
		right_bt = (Button) findViewById(R.id.head_right_bt);
		title_tx = (TextView) findViewById(R.id.head_tx);

		sales_name_edt = (EditText) findViewById(R.id.sales_name_edt);
		sales_price_edt = (EditText) findViewById(R.id.sales_price_edt);
		sales_count_edt = (EditText) findViewById(R.id.sales_count_edt);
		sales_zong_edt = (EditText) findViewById(R.id.sales_zong_edt);

		sales_ci_num_edt = (EditText) findViewById(R.id.sales_ci_num_edt);
		sales_yu_e_tx = (TextView) findViewById(R.id.sales_yu_e_tx);
		sales_ci_name_edt = (EditText) findViewById(R.id.sales_ci_name_edt);
		sales_ci_phone_edt = (EditText) findViewById(R.id.sales_ci_phone_edt);
		sales_ci_code_edt = (EditText) findViewById(R.id.sales_ci_code_edt);
		sales_ci_address_edt = (EditText) findViewById(R.id.sales_ci_address_edt);
		sales_ci_pwd_edt = (EditText) findViewById(R.id.sales_ci_pwd_edt);
		sales_ci_pwd2_edt = (EditText) findViewById(R.id.sales_ci_pwd2_edt);

		sales_number_tx = (TextView) findViewById(R.id.sales_number_tx);

		sales_lv = findViewById(R.id.sales_lv);

		title_tx.setText("货品销售");
		right_bt.setText("提交");
		visibleView(left_bt);
		sales_number_tx.setOnClickListener(this);
		visibleView(right_bt);
		// The balance request is asynchronous, so the user may press submit before sales_yu_e is
		// updated.
		initDatas();
	}

	@Override
	public void onClick(View v) {
		if (v == left_bt) {
			// The keyboard is hidden before finish so it is not left open over the previous
			// screen.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);//隐藏键盘
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),  
					    InputMethodManager.HIDE_NOT_ALWAYS);
			finish();
		}
		if (v == sales_number_tx) {
			new AlertDialog.Builder(this,R.style.dialog_theme2)
					.setItems(new String[] { "Ci用户编号", "注册Ci用户" },
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (which == 0) {
										// Option 0 returns to existing-customer mode: it shows the
										// number field, hides the registration block and resets
										// biaohao.
										visibleView(sales_ci_num_edt);
										hiddenView(sales_lv);
										sales_number_tx.setText("Ci用户编号");
										biaohao = -1;
									}
									if (which == 1) {
										// 注册Ci用户
										biaohao = 1;
										sales_number_tx.setText("注册Ci用户");
										hiddenView(sales_ci_num_edt);
										visibleView(sales_lv);
									}
								}
							}).show();
		}
		if (v == right_bt) {
			// All four sale fields are required; only the exact text "0" is rejected as a total
			// here.
			if (sales_name_edt.getText().toString().length() > 0
					&& sales_count_edt.getText().toString().length() > 0
					&& sales_price_edt.getText().toString().length() > 0
					&& sales_zong_edt.getText().toString().length() > 0
					&& !sales_zong_edt.getText().toString().equals("0")) {
				// The 20% rule: with a balance of 30, a total of 100 needs 20 and passes, while a
				// total of 200 needs 40 and fails.
				if (Double.parseDouble(sales_yu_e)>= Double.parseDouble(sales_zong_edt
						.getText().toString())*0.2) {
					// 销售记录提交API
					if (biaohao == -1) {
						// Existing-customer mode needs a customer number; otherwise the generic
						// submit error is shown.
						if (sales_ci_num_edt.getText().toString().length() > 0) {
							map2.put("customerid", sales_ci_num_edt.getText().toString());
							map2.put("description", sales_name_edt.getText().toString());
							map2.put("price", sales_price_edt.getText().toString());
							map2.put("amount", sales_zong_edt.getText().toString());
							map2.put("count", sales_count_edt.getText().toString());
							try {
								// SALES only starts the request, so an exception caught here comes
								// from building the request, not from the server reply.
								SALES();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							showToast(this, getResources().getString(
									R.string.sumbit_error));
						}
					} else {
						// Registration adds a minimum total of 10 on top of the balance rule, so a
						// total of 9.5 is rejected however large the balance.
						if (Double.parseDouble(sales_zong_edt.getText().toString()) >= 10
								&&Double.parseDouble(sales_yu_e)>= Double.parseDouble(sales_zong_edt
								.getText().toString())*0.2) {
							if (sales_ci_name_edt.getText().toString().length() > 0
									&& sales_ci_phone_edt.getText().toString()
											.length() > 0) {
								// The trimmed check rejects passwords made only of spaces; the
								// comparison and the length check below use the untrimmed text.
								if(sales_ci_pwd2_edt.getText().toString().trim().length()>0&&
										sales_ci_pwd_edt.getText().toString().trim().length()>0){
									
									// Accepts 11 digits starting with 13, 14, 15, 17, 18 or 19,
									// with the third digit after 15 anything but 4. For example
									// 13812345678 matches and 15412345678 does not.
									Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");  
								    Matcher m = p.matcher(sales_ci_phone_edt.getText().toString());  
								    if(m.matches()){
								    	if(sales_ci_pwd2_edt.getText().toString().equals(sales_ci_pwd_edt.getText().toString())){
								        	// Length must be 6 to 16 characters inclusive; since
								        	// both entries are already equal, checking one is
								        	// enough.
								        	if(sales_ci_pwd2_edt.getText().toString().length()>=6&&sales_ci_pwd2_edt.getText().toString().length()<=16){
								        		// 注册Ci用户
												map.put("allPrice", sales_zong_edt.getText().toString());
												map.put("member_card", sales_ci_code_edt.getText().toString());
												map.put("name", sales_ci_name_edt.getText().toString());
												map.put("phone", sales_ci_phone_edt.getText().toString());
												map.put("address", sales_ci_address_edt.getText().toString());
												map.put("password", sales_ci_pwd_edt.getText().toString());
												try {
													ADD_CI();
												} catch (Exception e) {
													e.printStackTrace();
												}
								        	}else{
								        		showToast(this,"密码应在6-16位之间");
								        	}
								        	
								        }else{
								        	showToast(this,"两次输入的密码不一致,请检查后提交");
								        }
								    }else{
								    	showToast(this,"请输入正确的手机号!");
								    }
								    
								}else{
									showToast(this, "密码不能为空格!");
								}
							} else {
								showToast(this, getResources().getString(
										R.string.sumbit_error));
							}
						} else {
							showToast(this, "注册Ci用户，需要最低10元，且扣点金额(总计金额*20%)应小于可用余额");
						}
					}
				} else {
					showToast(this, "扣点金额(总计金额*20%)小于可用余额，提交失败！");
				}
			} else {
				showToast(this, getResources()
						.getString(R.string.sumbit_error));
			}
		}
	}
    private void SALES() throws Exception{
    	Gson gson=new Gson();
		// map2 is serialized to JSON and encoded as UTF-8 for the request body.
		StringEntity se=new StringEntity(gson.toJson(map2), "utf-8");
	    System.out.println("--->json_---"+gson.toJson(map2));
		// onStart shows the shared loading dialog, and both onFailure and onSuccess close it.
		App.fb.post("http://warehouse-api.example/app_dev.php/api/salesrecord/create", se,"text/xml", new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				App.closeDialog();
				// Only 400, 403 and 500 get a message; any other failure is only printed.
				if (errorNo==400) {
					showToast(SalesActivity.this, "没有此Ci用户!");
				}
				if (errorNo==403) {
					showToast(SalesActivity.this, getResources().getString(R.string.error_403));
				}
				if (errorNo==500) {
					showToast(SalesActivity.this, getResources().getString(R.string.error_500));
				}
				System.out.println("---->error"+t.toString()+"no-->"+errorNo+"str-->"+strMsg);
			}


			@Override
			public void onStart() {
				super.onStart();
				App.showDialog(SalesActivity.this);
			}

			@SuppressLint("NewApi")
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				App.closeDialog();
				// Confirming dismisses the dialog, hides the keyboard and finishes the activity,
				// so a recorded sale cannot be resubmitted from this screen.
				new AlertDialog.Builder(SalesActivity.this,R.style.dialog_theme2)
				.setTitle("提示")
				.setMessage("您的销售信息，提交成功!").setNegativeButton("确认", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
						InputMethodManager imm = (InputMethodManager)
								getSystemService(Context.INPUT_METHOD_SERVICE);//隐藏键盘
						imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),  
								    InputMethodManager.HIDE_NOT_ALWAYS);
						finish();
					}
				}).show();
				
				System.out.println(t.toString()+"--->");
			}	
		});
    
    }

	private void ADD_CI() throws Exception{
		
		
		Gson gson=new Gson();
		// The request body is built from the full map, password included; only the printed copy
		// drops it.
		StringEntity se=new StringEntity(gson.toJson(map), "utf-8");
		// 日志中不输出密码
		Map<String, String> logged = new HashMap<String, String>(map);
		logged.remove("password");
		System.out.println("--->json_---"+gson.toJson(logged));
		App.fb.post("https://warehouse-api.example/app_dev.php/api/customer/create", se,"text/xml",new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				App.closeDialog();
				if (errorNo==400) {
					showToast(SalesActivity.this, "此Ci用户手机号已存在，请检查!");
				}
				if (errorNo==403) {
					showToast(SalesActivity.this, getResources().getString(R.string.error_403));
				}
				// 424 reuses the local minimum-total and balance message.
				if (errorNo==424) {
					showToast(SalesActivity.this, "注册Ci用户，需要最低10元，且扣点金额(总计金额*20%)应小于可用余额");
				}
				if (errorNo==500) {
					showToast(SalesActivity.this, getResources().getString(R.string.error_500));
				}
				System.out.println("---->error"+t.toString()+"no-->"+errorNo+"str-->"+strMsg);
			}

			@Override
			public void onStart() {
				super.onStart();
				App.showDialog(SalesActivity.this);
			}

			@SuppressLint("NewApi")
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				App.closeDialog();
				
				System.out.println(t.toString()+"--->");
				try {
					// The reply must be a JSON object with an "id"; without one, JSONException is
					// caught and no sale is posted.
					JSONObject obj=new JSONObject(t.toString());
					// The new customer's id becomes customerid. If the chained sale then fails,
					// the customer already exists, and a retry in registration mode posts the
					// registration again.
					map2.put("customerid", obj.getString("id"));
					map2.put("description", sales_name_edt.getText().toString());
					map2.put("price", sales_price_edt.getText().toString());
					map2.put("amount", sales_zong_edt.getText().toString());
					map2.put("count", sales_count_edt.getText().toString());
					// The loading dialog was just closed; SALES's own onStart shows it again for
					// the second request.
					SALES();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	private void initDatas() {
		// The balance request shows no loading dialog, because onStart only calls super.
		App.fb.get("http://warehouse-api.example/app_dev.php/api/promo/balance",
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// On any failure sales_yu_e stays at its previous value, which is "0" on
						// first load.
						if(errorNo==400){
							showToast(SalesActivity.this, getResources().getString(R.string.error_400));
						}
						if (errorNo==403) {
							showToast(SalesActivity.this, getResources().getString(R.string.error_403));
						}
						if(errorNo==500){
							showToast(SalesActivity.this, getResources().getString(R.string.error_500));
						}
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						try {
							JSONObject obj = new JSONObject(t.toString());
							// The balance is kept as a string and parsed again on each submit in
							// onClick.
							sales_yu_e = obj.getString("account");
							sales_yu_e_tx.setText("可用余额："+"￥"+obj.getString("account"));
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}
}
