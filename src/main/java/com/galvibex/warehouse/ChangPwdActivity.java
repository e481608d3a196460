/*
 * Lets the user change either the login password or the payment password and sends the change to a
 * server. Two toggle buttons set the login_pwd and zhifu_pwd flags. The header's right button
 * checks the matching set of three EditTexts (old, new, confirm), puts the old and new password
 * into the shared map and calls changPwd. changPwd turns that map into JSON and posts it to one of
 * two endpoints through App.fb, showing a progress dialog while the request runs. On success a
 * confirmation dialog closes the screen; on failure the HTTP status picks a toast.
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

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

//修改密码
public class ChangPwdActivity extends BaseActivity implements View.OnClickListener{
	TextView title_tx;
	Button left_bt,right_bt;
	
	Button login_pwd_bt,zhifu_pwd_bt;//登录修改支付修改
	
	EditText old_psd_edt,psd_edt,psd2_edt,
	         old_psd_edt_2,psd_edt_2,psd2_edt_2;
	
	/**
	 * Selection flags for the two toggle buttons; a submit needs exactly one of them to be true.
	 * Login starts selected and payment starts cleared.
	 */
	boolean login_pwd=true,zhifu_pwd=false;
	
	/**
	 * Request body reused across submits. Each submit overwrites the oldpassword and password
	 * keys, so these two keys are the only ones ever sent.
	 */
	Map<String, String> map=new HashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_changpwd);
		
		title_tx=(TextView)findViewById(R.id.head_tx);
		left_bt=(Button)findViewById(R.id.head_left_bt);
		right_bt=(Button)findViewById(R.id.head_right_bt);
		
		login_pwd_bt=(Button)findViewById(R.id.change_login_pwd_bt);
		zhifu_pwd_bt=(Button)findViewById(R.id.change_zhifu_pwd_bt);
		
		old_psd_edt=(EditText)findViewById(R.id.oldpassword_edt);
		psd_edt=(EditText)findViewById(R.id.password_edt);
		psd2_edt=(EditText)findViewById(R.id.password2_edt);
		
		old_psd_edt_2=(EditText)findViewById(R.id.oldpassword_2_edt);
		psd_edt_2=(EditText)findViewById(R.id.password_2_edt);
		psd2_edt_2=(EditText)findViewById(R.id.password_2_2_edt);
		
		visibleView(left_bt);
		visibleView(right_bt);
		
		right_bt.setText(R.string.changpwd_chang);
		title_tx.setText(R.string.center_item_9);
	}
	
	//f:1 登录密码修改  2 支付密码修改
	private void changPwd(int f) throws UnsupportedEncodingException {
		Gson gson=new Gson();
		// Any f other than 1 or 2 leaves url empty; onClick passes only 1 or 2.
		String url="";
		if (f==1) {
			url="https://api.warehouse.example/app_dev.php/userchangepassword";
		}
		if (f==2) {
			url="https://api.warehouse.example/app_dev.php/userchangepaypassword";
		}
		// Gson turns the map into a JSON object encoded as UTF-8. The callback below drives the
		// progress dialog and the feedback to the user.
		StringEntity se=new StringEntity(gson.toJson(map), "utf-8");
		App.fb.post(url, se, "text/xml",new AjaxCallBack<Object>() {
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (App.isShowing()) {
					App.closeDialog();
				}
				
				// Only 400, 403 and 500 produce a toast; any other errorNo is only printed to
				// stdout.
				if (errorNo==400) {
					showToast(ChangPwdActivity.this, getResources().getString(R.string.error_400));
				}
				if (errorNo==403) {
					showToast(ChangPwdActivity.this, "密码错误，请重试!");
				}
				if (errorNo==500) {
					showToast(ChangPwdActivity.this, getResources().getString(R.string.error_500));
				}
				
				System.out.println("---->error"+t.toString()+"no-->"+errorNo+"str-->"+strMsg);
			}

			
			@Override
			public void onStart() {
				super.onStart();
				// The isShowing check stops a second dialog from opening when one is already up.
				if (!App.isShowing()) {
					App.showDialog(ChangPwdActivity.this);
				}
			}

			
			@SuppressLint("NewApi")
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (App.isShowing()) {
					App.closeDialog();
				}
				System.out.println(""+t.toString()+"--->");
				
				new AlertDialog.Builder(ChangPwdActivity.this,R.style.dialog_theme2).
				setTitle("提示").setMessage("修改成功").
				setNegativeButton("确认", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface d, int arg1) {
						d.dismiss();
						// The soft keyboard is hidden from this window's token before the activity
						// finishes.
						InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService (Context.INPUT_METHOD_SERVICE ); 
						mInputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						finish();
					}
				}).show();
			}
		});
	}
	
	
	@Override
	public void onClick(View bt) {
		if (bt==left_bt) {
			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService (Context.INPUT_METHOD_SERVICE ); 
			mInputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			finish();
		}
		
		if (bt==right_bt) {
			// Exactly one option must be selected. Both or neither gives a toast and sends no
			// request, so only one of the two blocks below runs.
			if ((login_pwd&&zhifu_pwd)) {
				showToast(this, "一次只能修改一项");
			}else if (!login_pwd&&!zhifu_pwd) {
				showToast(this, "请勾选要修改的选项");
			}else {
				if (login_pwd) {
					// Emptiness is judged on trimmed text, but the length check and the sent
					// values use the raw text. So "  abc" passes this check, then fails the 6-16
					// check with length 5.
					if (old_psd_edt.getText().toString().trim().length()<=0||psd_edt.getText().toString().trim().length()<=0||
							psd2_edt.getText().toString().trim().length()<=0) {
						showToast(this, "请填写旧密码和新密码，提交");
					}else {
						if (psd_edt.getText().toString().equals(psd2_edt.getText().toString())) {
							// Bounds are inclusive: 6 and 16 characters pass, while 5 or 17 are
							// rejected.
							if (psd_edt.getText().toString().length()>16||psd_edt.getText().toString().length()<6) {
								showToast(this, "密码长度应在6-16位之间");
							}else {
								try {
									// The catch covers the encoding error that changPwd can throw
									// when it builds the StringEntity.
									map.put("oldpassword", old_psd_edt.getText().toString());
									map.put("password", psd_edt.getText().toString());
									changPwd(1);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
						}else {
							showToast(this, "两次输入的密码不一致");
						}
					}
				}
		
				if (zhifu_pwd) {
					// Same checks as the login branch, applied to the payment-password fields and
					// sent with f=2.
					if (old_psd_edt_2.getText().toString().trim().length()<=0||psd_edt_2.getText().toString().trim().length()<=0
							||psd2_edt_2.getText().toString().trim().length()<=0) {
						showToast(this, "请填写旧密码和新密码，提交");
					}else {
						if (psd_edt_2.getText().toString().equals(psd2_edt_2.getText().toString())) {
							if (psd_edt_2.getText().toString().length()>16||psd_edt_2.getText().toString().length()<6) {
								showToast(this, "密码长度应在6-16位之间");
							}else {
								try {
									map.put("oldpassword", old_psd_edt_2.getText().toString());
									map.put("password", psd_edt_2.getText().toString());
									changPwd(2);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
						}else {
							showToast(this, "两次输入的密码不一致");
						}
					}
				}
			}		
		}
		
		// Each toggle button flips its flag and swaps its drawable: check_ed when it is now
		// selected, check_nomal when it is now cleared. The flag is read only at the next submit.
		if (bt.getId()==R.id.change_login_pwd_bt) {
			if (login_pwd) {
				login_pwd_bt.setBackgroundResource(R.drawable.check_nomal);
				login_pwd = !login_pwd;
			}else{
				login_pwd_bt.setBackgroundResource(R.drawable.check_ed);
				login_pwd = !login_pwd;
			}
		}
		
		if (bt.getId()==R.id.change_zhifu_pwd_bt) {
			if (zhifu_pwd) {
				zhifu_pwd_bt.setBackgroundResource(R.drawable.check_nomal);
				zhifu_pwd = !zhifu_pwd;
			}else{
				zhifu_pwd_bt.setBackgroundResource(R.drawable.check_ed);
				zhifu_pwd = !zhifu_pwd;
			}
		}
		
	}
}
