/*
 * Signs the user in with three chained requests. GET_NAME checks that the user name exists, its
 * success calls GetToken to fetch a token, and that success calls login, which posts the form with
 * the token. GET_NAME and GetToken each replace App.fb with a new client, so login reads cookies
 * from the same client that fetched the token. After sign-in, getCookie saves the cookies and the
 * chosen region to the cache and the App globals, then rebuilds the client's cookie store through
 * SetFb before moving on. A region must first be picked in ChooseCityActivity, whose result fills
 * the id and name fields.
 */
package com.galvibex.warehouse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galvibex.warehouse.db.DBManager;
import com.galvibex.warehouse.util.ACache;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.ClientCookie;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;

@SuppressWarnings("deprecation")
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    Button right_bt;
    TextView title_tx;
    EditText login_name_edt, login_pwd_edt;
    TextView login_tx_quyu;
    /**
     * Region ids as returned by the chooser; pro_id is parsed as an integer after sign-in, so it
     * must hold a number by then.
     */
    String aero_id, city_id, pro_id;
    ACache aCache;
    /**
     * True when the caller passed the "login_time" extra; the screen then returns result 111
     * instead of opening the main screen.
     */
    boolean login_time;
    private String pro_name;
    private String aero_name;
    private String city_name;
    /**
     * Display name of the chosen region; onClick refuses to sign in while it is null or empty.
     */
    String nameStr;
    /**
     * Filled by GetToken with the whole response body and sent as _csrf_token by login.
     */
    String token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        right_bt = (Button) findViewById(R.id.head_right_bt);
        title_tx = (TextView) findViewById(R.id.head_tx);
        login_pwd_edt = (EditText) findViewById(R.id.login_pwd_edt);
        login_name_edt = (EditText) findViewById(R.id.login_name_edt);
        login_tx_quyu = (TextView) findViewById(R.id.login_tx_quyu);
        visibleView(right_bt);
        aCache = ACache.get(this);
        title_tx.setText(R.string.app_name);
        login_tx_quyu.setOnClickListener(this);
        right_bt.setText(R.string.login_sumbit);
        App.aCache = ACache.get(this);
        DBManager dbManager = new DBManager(this);
        dbManager.openDatabase();
        dbManager.closeDatabase();
        login_time = getIntent().getBooleanExtra("login_time", false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 101 for request 100, which onClick sends, is accepted; anything else leaves
        // the chosen region unchanged.
        if (requestCode == 100 && resultCode == 101 && data != null) {
            pro_id = data.getStringExtra("pro_id");
            city_id = data.getStringExtra("city_id");
            aero_id = data.getStringExtra("aero_id");
            pro_name = data.getStringExtra("pro_name");
            city_name = data.getStringExtra("city_name");
            aero_name = data.getStringExtra("aero_name");
            nameStr = data.getStringExtra("nameStr");

            login_tx_quyu.setText(nameStr + "");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onClick(View v) {
        if (v == right_bt) {
            // Checks run in order: empty name or password first, then a missing region, and only
            // then the network chain.
            if (login_name_edt.getText().toString().length() <= 0 || login_pwd_edt.getText().toString().length() <= 0) {
                showToast(this, getResources().getString(R.string.login_error_1));
            } else {
                if (nameStr != null && nameStr.length() > 0) {
                    try {
                        GET_NAME();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast(this, "请选择区域!");
                }

            }
        }
        if (v == login_tx_quyu) {
            Intent intent = new Intent(this, ChooseCityActivity.class);
            startActivityForResult(intent, 100);
        }
    }

    /**
     * Second step of the chain. On failure it closes the progress dialog that GET_NAME opened; on
     * success it stores the token and calls login.
     */
    private void GetToken() {
        App.fb = new FinalHttp();
        App.fb.get("http://server.example/app_dev.php/gettoken", new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (App.isShowing()) {
                    App.closeDialog();
                }
                showToast(LoginActivity.this, getResources().getString(R.string.no_not));
            }

            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                token = t.toString();
                login();
            }

        });
    }

    /**
     * First step: posts {"username": ...} as JSON text with content type text/xml. onStart opens
     * the shared progress dialog; every failure path closes it, and on success it stays open until
     * login ends. An HTTP 400 is read as an unknown user, and any other error shows the generic
     * network message. The UnsupportedEncodingException can come from building the entity with a
     * charset.
     */
    private void GET_NAME() throws UnsupportedEncodingException {
        App.fb = new FinalHttp();
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", login_name_edt.getText().toString());
        Gson gson = new Gson();
        StringEntity se = new StringEntity(gson.toJson(map), "utf-8");
        System.out.println("--->json_---" + gson.toJson(map));
        App.fb.post("http://server.example/app_dev.php/api/user/usercheck", se, "text/xml", new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (App.isShowing()) {
                    App.closeDialog();
                }

                if (errorNo == 400) {
                    showToast(LoginActivity.this, "用户名不存在，请核对后提交!");
                } else {
                    showToast(LoginActivity.this, getResources().getString(R.string.no_not));
                }
                System.out.println("---exist_fail" + errorNo + "--->" + t.toString());
            }

            @Override
            public void onStart() {
                super.onStart();
                App.showDialog(LoginActivity.this);
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                System.out.println("---exist" + t.toString());
                GetToken();
            }

        });
    }

    /**
     * Posts the login form on the client that fetched the token. It turns off circular redirects
     * and adds a fixed User-Agent header first.
     */
    private void login() {
        AjaxParams params = new AjaxParams();
        params.put("_csrf_token", token);
        params.put("_username", login_name_edt.getText().toString());
        params.put("_password", login_pwd_edt.getText().toString());

        App.fb.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", false);
        App.fb.addHeader("User-Agent",
                "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; QQDownload 1.7; .NET CLR 1.1.4322; CIBA; .NET CLR 2.0.50727)");

        App.fb.post("https://server.example/app_dev.php/login_check", params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                if (App.isShowing()) {
                    App.closeDialog();
                }

                // Sign-in is judged by the cookie count, not the callback: more than one cookie in
                // the client's store counts as signed in. Both callbacks apply the same test, so 2
                // cookies lead to getCookie and 0 or 1 to an error toast.
                List<Cookie> cookies = ((DefaultHttpClient) App.fb.getHttpClient()).getCookieStore().getCookies();

                if (cookies.size() > 1) {
                    getCookie((DefaultHttpClient) App.fb.getHttpClient());
                } else {
                    showToast(LoginActivity.this, "密码错误，请核对后提交!");
                }

                System.out.println(t.toString());
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (App.isShowing()) {
                    App.closeDialog();
                }

                List<Cookie> cookies = ((DefaultHttpClient) App.fb.getHttpClient()).getCookieStore().getCookies();

                if (cookies.size() > 1) {
                    getCookie((DefaultHttpClient) App.fb.getHttpClient());
                } else {
                    // On this path the toast shows the generic login error, while the success path
                    // reports a wrong password.
                    showToast(LoginActivity.this, getResources().getString(R.string.login_error));
                }

                System.out.println(t.toString() + "、" + errorNo + "、" + strMsg);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

        });
    }

    /**
     * Turns the cached "name=value;" text into version-0 cookies with a fixed domain and installs
     * them as a fresh store on App.fb. "a=1;b=2;" yields cookies a=1 and b=2, because split drops
     * the trailing empty piece. Each piece must contain "=".
     */
    private void SetFb() {
        CookieStore cookieJar = new BasicCookieStore();
        String _cookie = aCache.getAsString("cookie");
        if (_cookie != null && !_cookie.equals("")) {
            String[] cookies = _cookie.split(";");
            for (int i = 0; i < cookies.length; i++) {
                String[] nvp = cookies[i].split("=");
                BasicClientCookie c = new BasicClientCookie(nvp[0], nvp[1]);
                c.setVersion(0);
                c.setDomain(".example");
                c.setAttribute(ClientCookie.DOMAIN_ATTR, ".example");
                cookieJar.addCookie(c);
            }
        }
        App.fb.configCookieStore(cookieJar);
    }

    /**
     * Builds "name=value;" text from cookies whose name and value are both non-empty; two cookies
     * a=1 and b=2 give "a=1;b=2;". It caches that text and re-installs it through SetFb before
     * saving the region.
     */
    private void getCookie(DefaultHttpClient httpClient) {
        List<Cookie> cookies = httpClient.getCookieStore().getCookies();

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < cookies.size(); i++) {

            Cookie cookie = cookies.get(i);
            String cookieName = cookie.getName();
            String cookieValue = cookie.getValue();
            if (cookieName.length() > 0 && cookieValue.length() > 0) {
                sb.append(cookieName + "=");
                sb.append(cookieValue + ";");
            }
        }
        aCache.put("cookie", sb.toString());
        SetFb();

        aCache.put("pro_id", pro_id);
        aCache.put("city_name", nameStr);

        // Unlike city and area, pro_id is parsed without a check, so a province must always come
        // back from the chooser.
        App.PRO_ID = Integer.parseInt(pro_id);

        // City and area are optional: when they are empty, the earlier App values and cached
        // entries are left as they were.
        if (city_id != null && city_id.length() > 0) {
            App.CITY_ID = Integer.parseInt(city_id);
            aCache.put("city_id", city_id);
        }
        if (aero_id != null && aero_id.length() > 0) {
            App.AERO_ID = Integer.parseInt(aero_id);
            aCache.put("aero_id", aero_id);
        }

        App.CITY_NAME = nameStr;

        // When the caller was waiting for a result, it gets 111; otherwise the main screen opens.
        // In both cases the keyboard is hidden and this screen is closed.
        if (login_time) {
            setResult(111);
            finish();
        } else {
            toActivity(this, MainActivity.class);

        }
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(LoginActivity.this
                .getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        finish();
    }
}
