/*
 * Runs a registration screen for a new warehouse owner. It first fetches a status, a balance and
 * two item lists from the server. The user then picks a province, city and area from local
 * database lists and chooses whether to register by using up a stock item or by paying for one.
 * Finally the form is validated and posted. Every selection goes into one shared string map:
 * onClick and the picker dialogs fill it step by step, and regirst turns it into the JSON body of
 * the registration POST. The pickers must be used in order (province, then city, then area),
 * because each one reads the id set by the previous one and clears the ones after it.
 */
package com.galvibex.warehouse;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galvibex.warehouse.bean.MyKuCun;
import com.galvibex.warehouse.db.DBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the screen's controls. onClick compares the clicked view with the
 * stored fields, so those fields must be assigned in onCreate before any click arrives.
 */
@SuppressLint("NewApi")
public class AddWareHouseActivity extends BaseActivity implements View.OnClickListener{

    EditText house_name_edt;
    EditText house_phone_edt;
    EditText house_pwd_edt;
    EditText house_card_edt;
    EditText house_address_edt;
    EditText house_pwdre_edt;
    EditText house_s_name_edt;
    /**
     * Message text for the confirmation dialog, built in onClick from choosePrice or chooseSum
     * just before the dialog is shown.
     */
    private String str;
    EditText house_s_address_edt;
    EditText house_s_phone_edt;
    Button left_bt;
    TextView house_yue_tx;
    Button right_bt;
    TextView title_tx;
    TextView house_kucun_tx;
    Button house_kucun_bt_1;
    Button house_kucun_bt;
    View addhoust_lv;
    /**
     * Tracks the item choice. It is -1 at start and whenever the registration mode changes, 1
     * after a stock item is picked, 2 after a paid item is picked, and -2 when the server reports
     * status 0. Submission requires it to differ from -1.
     */
    private int ku=-1;
    Button goods_city_bt;
    Button goods_quyu_bt;
    Button goods_xian_bt;
    /**
     * Status from initDatas. 1 fills both item lists, 2 fills only datas2, 3 fills only datas and
     * 0 fills neither; the mode picker uses it to decide which modes to offer.
     */
    private int status;
    /**
     * Registration mode picked in the mode dialog: 0 draws an item from datas, 1 buys one from
     * datas2, and -1 means no mode yet, in which case the item picker refuses to open.
     */
    private int choose=-1;
    List<MyKuCun> datas;
    List<MyKuCun> datas2;
    /**
     * Price of the item picked from datas2. It is compared with the balance only when choose is 1,
     * and submission already needs an item picked, so this starting value is never what gets
     * compared.
     */
    private float price=-2000;
    /**
     * After an item is picked, exactly one of choosePrice and chooseSum is non-empty, because the
     * picker clears the other. The confirmation dialog only appears when one of them is set.
     */
    private String choosePrice="";
    private String chooseSum="";
    /**
     * Ids of the chosen province, city and area, where empty means not chosen. Submission needs
     * all three non-empty, and the city and area pickers each need the id of the level above.
     */
    String pro_id = "";
    String city_id = "";
    String aero_id = "";
    DBManager dbManager;
    /**
     * Request body fields. Pickers and dialogs fill them as the user acts; the text fields are
     * copied in only on final confirmation. regirst serializes the whole map.
     */
    Map<String, String> map;
    /**
     * Balance text from the server, shown with a currency sign and parsed as a float for the price
     * check. It stays null until initDatas parses a response.
     */
    String balance;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        // Binds every view, sets the header labels and starts the server fetch. The DBManager and
        // the map are created here, before any picker or fetch callback can use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addhouse);
        title_tx= (TextView) findViewById(R.id.head_tx);
        left_bt = (Button) findViewById(R.id.head_left_bt);
        right_bt = (Button) findViewById(R.id.head_right_bt);
        house_kucun_tx= (TextView) findViewById(R.id.house_kucun_tx);
        house_pwd_edt= (EditText) findViewById(R.id.house_pwd_edt);
        house_card_edt= (EditText) findViewById(R.id.house_card_edt);
        house_s_name_edt= (EditText) findViewById(R.id.house_s_name_edt);
        house_s_phone_edt= (EditText) findViewById(R.id.house_s_phone_edt);
        house_s_address_edt= (EditText) findViewById(R.id.house_s_address_edt);
        house_kucun_bt= (Button) findViewById(R.id.house_kucun_bt);
        house_kucun_bt_1= (Button) findViewById(R.id.house_kucun_bt_1);
        house_address_edt= (EditText) findViewById(R.id.house_address_edt);
        house_phone_edt= (EditText) findViewById(R.id.house_phone_edt);
        house_name_edt= (EditText) findViewById(R.id.house_name_edt);
        house_yue_tx= (TextView) findViewById(R.id.house_yue_tx);
        house_pwdre_edt= (EditText) findViewById(R.id.house_pwdre_edt);
        goods_xian_bt= (Button) findViewById(R.id.goods_xian_bt);
        goods_city_bt= (Button) findViewById(R.id.goods_city_bt);
        goods_quyu_bt= (Button) findViewById(R.id.goods_quyu_bt);
        addhoust_lv=findViewById(R.id.addhoust_lv);


        visibleView(left_bt);
        visibleView(right_bt);

        // Local database that supplies the province, city and area lists read by the pickers.
        dbManager = new DBManager(this);
        right_bt.setText("注册");
        title_tx.setText("注册仓主");
        map=new HashMap<String, String>();
        initDatas();
    }

    /**
     * Posts the map as the request body. On success it reads the issued user name from the
     * cznumber field, shows it in a dialog and closes the screen once that dialog is confirmed; on
     * failure it turns known error numbers into messages.
     */
    private void regirst() throws Exception {


        Gson mson = new Gson();

        // Gson writes the map as one flat JSON object of string values, such as
        // {"province":"...","status":"0",...}. A key that was never put into the map is simply
        // absent from the body.
        StringEntity se = new StringEntity(mson.toJson(map), "utf-8");
        App.fb.post("https://api.warehouse.example/app_dev.php/userregister", se, "text/xml",

                new AjaxCallBack<Object>() {

                    @Override
                    public void onFailure(Throwable t, final int errorNo,
                                          String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        System.out.println("---->error" + t.toString()
                                + "no-->" + errorNo + "str-->"
                                + strMsg);
                        // Error numbers 400, 424 and 0 get their own messages. Any other number
                        // shows the library's message text followed by a retry hint.
                        if (errorNo==400){
                            showToast(AddWareHouseActivity.this, "此号码已存在");
                        }
                        else if(errorNo==424){
                            showToast(AddWareHouseActivity.this,getResources().getString(R.string.error_40002));
                        }else if(errorNo==0){
                            showToast(AddWareHouseActivity.this,getResources().getString(R.string.no_not));
                        }else
                            showToast(AddWareHouseActivity.this, strMsg + "请稍后重试");
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        // Starts empty, so a response that lacks cznumber or is not JSON still
                        // shows the success dialog, just with an empty user name.
                        String cznumber = "";
                        try {
                            JSONObject json=new JSONObject(t.toString());
                            cznumber = json.getString("cznumber");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        new AlertDialog.Builder(AddWareHouseActivity.this,

                                AlertDialog.THEME_HOLO_LIGHT)
                                .setTitle("提示").setMessage("注册成功\n用户名为：" + cznumber).setNegativeButton("确认",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        // Hides the soft keyboard using the decor view's window
                                        // token, then finishes the activity.
                                        InputMethodManager manager=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                        manager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                                        finish();
                                    }
                                }).show();


                        System.out.println(t.toString() + "----");

                    }
                });
    }

    /**
     * Lists every province from the local database. findByid_pro is called again for each index
     * and again in the click handler, so the positions only line up with the shown names while
     * that list stays the same.
     */
    private void showPro() {

        final String[] str=new String[dbManager.findByid_pro().size()];
        for (int i = 0; i < dbManager.findByid_pro().size(); i++) {
            str[i] = dbManager.findByid_pro().get(i).getProvince();
        }

        new AlertDialog.Builder(this,
                R.style.dialog_theme2).setTitle("请选择").setItems(
                str, new DialogInterface.OnClickListener() {


                    @Override
                    public void onClick(DialogInterface dialog, int position) {


                        goods_city_bt.setText(str[position]);
                        map.put("province",
                                dbManager.findByid_pro().get(
                                        position).getProvinceid());
                        pro_id = dbManager.findByid_pro().get(
                                position).getProvinceid();
                        // Choosing a province invalidates any earlier city and area, so both ids
                        // and both map entries are cleared and their buttons go back to the prompt
                        // text.
                        goods_quyu_bt.setText("请选择");
                        goods_xian_bt.setText("请选择");
                        map.put("area", "");
                        map.put("city", "");
                        city_id = "";
                        aero_id = "";

                        // These three province ids have no lower levels. city_id and aero_id
                        // become "0" so the non-empty check in onClick passes, and both lower
                        // pickers are disabled. The map entries for city and area stay empty
                        // strings in this case.
                        if ((dbManager.findByid_pro().get(position)
                                .getProvinceid().equals("710000"))
                                || (dbManager.findByid_pro().get(position)
                                .getProvinceid().equals("810000"))
                                || (dbManager.findByid_pro().get(position)
                                .getProvinceid().equals("820000"))) {
                            city_id = "0";
                            aero_id = "0";
                            goods_quyu_bt.setText("暂无");
                            goods_xian_bt.setText("暂无");
                            goods_quyu_bt.setEnabled(false);
                            goods_xian_bt.setEnabled(false);
                        } else {
                            // Any other province re-enables the pickers that an earlier special
                            // province may have disabled.
                            goods_quyu_bt.setEnabled(true);
                            goods_xian_bt.setEnabled(true);
                        }


                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Lists the cities for pro_id. onClick only calls this once pro_id is non-empty.
     */
    private void showCity() {
        final String[] str=new String[dbManager.findByid_city(pro_id).size()];
        for (int i = 0; i < dbManager.findByid_city(pro_id).size(); i++) {
            str[i] = dbManager.findByid_city(pro_id).get(i)
                    .getCity();
        }

        new AlertDialog.Builder(this,
                R.style.dialog_theme2).setTitle("请选择").setItems(
                str, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int position) {


                        goods_quyu_bt.setText(str[position]);
                        // Areas belong to a city, so picking a city clears the area id, its map
                        // entry and its button text; the area must then be picked again.
                        goods_xian_bt.setText("请选择");
                        map.put("city",
                                dbManager.findByid_city(pro_id)
                                        .get(position).getCityid() + "");
                        city_id = dbManager.findByid_city(pro_id)
                                .get(position).getCityid();
                        aero_id = "";
                        map.put("area", "");
                        dialog.dismiss();
                    }
                }).show();

    }

    /**
     * Lists the areas for city_id and stores the chosen area id in both aero_id and the map. No
     * other selection is reset.
     */
    private void showQuxian() {
        final String[] str=new String[dbManager.findByid_areo(city_id).size()];
        for (int i = 0; i < dbManager.findByid_areo(city_id).size(); i++) {
            str[i] = dbManager.findByid_areo(city_id).get(i)
                    .getArea();
        }

        new AlertDialog.Builder(this,
                R.style.dialog_theme2).setTitle("请选择").setItems(
                str, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int position) {

                        goods_xian_bt.setText(str[position]);
                        map.put("area",
                                dbManager.findByid_areo(city_id).get(
                                        position).getAreaid());
                        aero_id = dbManager.findByid_areo(city_id)
                                .get(position).getAreaid();
                        dialog.dismiss();
                    }
                }).show();

    }
    /**
     * Fetches the registration status, the balance and the item lists with a GET. The callbacks
     * open a shared progress dialog on start and close it on either outcome.
     */
    private void initDatas() {
        AjaxCallBack<Object> callBack=new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // The progress dialog is shared through App, so it is closed only if one is
                // showing.
                if (App.isShowing()) {
                    App.closeDialog();
                }
                // Error numbers 403, 500 and 0 each show a message; every failure is also printed.
                if (errorNo==403){
                    showToast(AddWareHouseActivity.this, "没有权限,请登录");
                }

                if (errorNo==500)
                    showToast(AddWareHouseActivity.this, "服务器错误");
                if (errorNo==0){
                    showToast(AddWareHouseActivity.this, getResources().getString(R.string.no_not));
                }
                    System.out.println("---->error" + t.toString()
                        + "no-->" + errorNo + "str-->" + strMsg);
            }

            @Override
            public void onStart() {
                super.onStart();
                if (!App.isShowing())
                    App.showDialog(AddWareHouseActivity.this);
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                if (App.isShowing()){
                    App.closeDialog();
                }

                System.out.println(t.toString() + "----");
                try {
                    // The response is expected to hold status, a balance string and, depending on
                    // status, arrays named mylist and allist. Each array element is read as a JSON
                    // string and mapped onto MyKuCun by Gson.
                    JSONObject objJson = new JSONObject(t.toString());

                    // getInt and getString throw JSONException when a field is missing, which
                    // jumps to the catch block and skips everything below.
                    status = objJson.getInt("status");
                    balance = objJson.getString("balance");
                    house_yue_tx.setText("￥"+balance);
                    // Both lists are recreated before branching, so after a parsed response they
                    // are non-null, even when the status fills neither of them.
                    datas=new ArrayList<MyKuCun>();
                    datas2=new ArrayList<MyKuCun>();
                    final Gson obj = new Gson();
                    if(status==1){
                        house_kucun_tx.setText("有");
                        JSONArray mylist = objJson.getJSONArray("mylist");
                        for (int i=0;i<mylist.length();i++){
                            MyKuCun bean=obj.fromJson(mylist.getString(i), MyKuCun.class);
                            datas.add(bean);
                        }
                        JSONArray allist= objJson.getJSONArray("allist");
                        for (int i=0;i<allist.length();i++){
                            MyKuCun bean=obj.fromJson(allist.getString(i), MyKuCun.class);
                            datas2.add(bean);
                        }
                    }else if(status==0){
                        house_kucun_tx.setText("无");
                        // Setting ku to -2 lets the ku != -1 part of the submit check pass without
                        // any item being picked.
                        ku=-2;
                    }
                    else if(status==2){
                        JSONArray allist= objJson.getJSONArray("allist");
                        for (int i=0;i<allist.length();i++){
                            MyKuCun bean=obj.fromJson(allist.getString(i), MyKuCun.class);
                            datas2.add(bean);
                        }
                        house_kucun_tx.setText("无");

                    }else if(status==3){
                        house_kucun_tx.setText("有");
                        JSONArray mylist = objJson.getJSONArray("mylist");
                        for (int i=0;i<mylist.length();i++){
                            MyKuCun bean=obj.fromJson(mylist.getString(i), MyKuCun.class);
                            datas.add(bean);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
            App.fb.get("http://api.warehouse.example/app_dev.php/api/promo/whethereg",callBack);

    }

    @Override
    public void onClick(View v) {

        // Each view is tested in its own if rather than an else-if chain. The controls are
        // distinct views, so at most one branch matches a click.
        if (v==left_bt){
            InputMethodManager manager=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
            finish();
        }
        if (v==right_bt){
            // The checks run in a fixed order and stop at the first failure, each with its own
            // message: required fields and selections, both password fields not blank, phone
            // format, matching passwords, password length, card number format, then balance. Only
            // after all of them is the confirmation shown.
            if(ku!=-1
                    && house_address_edt.getText().toString().length()>0 && house_card_edt.getText().toString().length()>0
                    && house_name_edt.getText().toString().length()>0 && house_phone_edt.getText().toString().length()>0
                    && pro_id.length()>0 &&
                    city_id.length()>0 && aero_id.length()>0 ){
                if (house_pwd_edt.getText().toString().trim().length()>0&&
                        house_pwdre_edt.getText().toString().trim().length()>0){
                    Pattern p = Pattern
                            .compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
                    Matcher m = p.matcher(house_phone_edt.getText().toString());
                    if (m.matches()){
                        if (house_pwdre_edt.getText().toString().equals(house_pwd_edt.getText().toString())){
                                    // Length is counted on the untrimmed text, so spaces count.
                                    // The earlier trim test only rejects input that is entirely
                                    // blank. A 5-character password fails; 6 to 16 characters
                                    // pass.
                                    if (house_pwd_edt.getText().toString().length()<=16 &&house_pwd_edt.getText().length()>=6 ){
                                        // Accepts either 15 characters (14 digits plus one word
                                        // character) or 18 characters (17 digits plus one word
                                        // character). For example, 17 digits followed by X match,
                                        // while 16 digits followed by X do not.
                                        String regex = "(\\d{14}\\w)|\\d{17}\\w";
                                        Pattern regular= Pattern.compile(regex);
                                        Matcher matcher=regular.matcher(house_card_edt.getText().toString());
                                        if (matcher.matches()){
                                            // Only a paid registration (choose 1) is compared with
                                            // the balance. With price 300 and balance "250.00",
                                            // 300 > 250 blocks submission. For a stock
                                            // registration the && short-circuits, so balance is
                                            // never parsed.
                                            if (!(choose==1&&(price>Float.parseFloat(balance)))){
                                                System.out.println(price+"----price----"+balance);
                                                // The message uses the price when one is set; the
                                                // stock wording is used only when no price is set.
                                                if(choosePrice.length()>0)
                                                    str="此操作将从您的账户中扣除"+choosePrice +"元";
                                                else if( chooseSum.length()>0){
                                                    str="此操作将从您的库存中扣除一件"+chooseSum;
                                                }

                                                // Confirm only once a price or a stock item has been chosen
                                                if (choosePrice.length()>0 || chooseSum.length()>0)
                                                    new AlertDialog.Builder(this,R.style.dialog_theme2).setMessage(str).setTitle("提示")
                                                        .setNegativeButton("确认", new DialogInterface.OnClickListener() {

                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // Text fields are copied into the map only here, so
                                                                // the values posted are the ones present when
                                                                // confirm is tapped.
                                                                map.put("address",house_address_edt.getText().toString());
                                                                map.put("number",house_card_edt.getText().toString());
                                                                map.put("name",house_name_edt.getText().toString());
                                                                map.put("phone", house_phone_edt.getText().toString());
                                                                map.put("password", house_pwd_edt.getText().toString());
                                                                map.put("getname", house_s_name_edt.getText().toString());
                                                                map.put("getphone", house_s_phone_edt.getText().toString());
                                                                map.put("getaddress", house_s_address_edt.getText().toString());
                                                                // An exception from building the request is printed
                                                                // and swallowed, and the dialog is dismissed either
                                                                // way.
                                                                try {
                                                                    regirst();
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                                dialog.dismiss();

                                                            }
                                                        }).setPositiveButton("取消", new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();

                                                    }
                                                }).show();
                                                else
                                                    showToast(this, "余额不足");

                                            }else{
                                                showToast(this, "余额不足");
                                            }
                                        }else
                                            showToast(AddWareHouseActivity.this, "请输入正确的身份证号码");

                                 } else{
                                            showToast(AddWareHouseActivity.this, "密码应在6-16位之间");
                            }
                        }else {
                            showToast(AddWareHouseActivity.this, "两次密码输入不一致!");
                        }
                    }else{
                        showToast(AddWareHouseActivity.this, "请输入正确的手机号");
                    }
                }else {
                    // Reached when a password field is blank. If ku is -2, the balance message is
                    // shown instead of the blank-password message.
                    if (ku==-2)
                        showToast(AddWareHouseActivity.this, "余额不足");
                    else{
                        showToast(AddWareHouseActivity.this, "密码不能为空格!");
                    }
                }
            }else{
                showToast(this,getResources().getString(R.string.sumbit_error));
            }
        }
        if (v==goods_city_bt){
            showPro();
        }
        if (v==goods_quyu_bt){
            // The city picker needs a province first; without one, a prompt is shown instead.
            if (pro_id!=null && pro_id.length()>0) {
                showCity();
            }
            else{
                showToast(AddWareHouseActivity.this,
                        getResources().getString(R.string.login_quyu_pro));
            }
        }
        if (v==goods_xian_bt){
            // The area picker needs a city id first. After one of the special provinces this
            // picker is disabled, even though city_id is "0".
            if (city_id!=null && city_id.length()>0) {
                showQuxian();
            }
            else{
                showToast(AddWareHouseActivity.this,
                        getResources().getString(R.string.login_quyu_city));
            }
        }
        // Matched by id rather than by reference. The options depend on status: 0 only shows a
        // message, 1 offers both modes, 2 only the paid mode and 3 only the stock mode.
        if (v.getId() == R.id.house_kucun_bt_1){
            if (status==0){
                showToast(this, "当前无法注册");
            }
            if (status==1){
                new AlertDialog.Builder(this,R.style.dialog_theme2)
                        .setItems(new String[]{"使用库存注册","不使用库存注册"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                if (i==0){
                                    house_kucun_bt_1.setText("使用库存注册");
                                    // Every mode change resets ku to -1 and resets the item label,
                                    // so an item matching the new mode must be picked again. With
                                    // status 1, addhoust_lv is hidden for stock mode and shown for
                                    // paid mode.
                                    choose=0;
                                    map.put("status", "0");
                                    house_kucun_bt.setText("请选择");
                                    ku=-1;
                                    addhoust_lv.setVisibility(View.GONE);
                                }
                                if (i==1){
                                    house_kucun_bt_1.setText("不使用库存注册");
                                    choose=1;
                                    map.put("status", "1");
                                    house_kucun_bt.setText("请选择");
                                    ku=-1;
                                    addhoust_lv.setVisibility(View.VISIBLE);
                                }

                            }
                        }).show();
            }
            if (status==2){
                new AlertDialog.Builder(this,R.style.dialog_theme2)
                        .setItems(new String[]{"不使用库存注册"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                if (i==0){
                                    house_kucun_bt_1.setText("不使用库存注册");
                                    choose=1;
                                    map.put("status", "1");
                                    // In this single-option dialog the item label is cleared
                                    // instead of being set to the prompt, and the visibility of
                                    // addhoust_lv is left unchanged.
                                    house_kucun_bt.setText("");
                                    ku=-1;
                                }

                            }
                        }).show();
            }
            if (status==3){
                new AlertDialog.Builder(this,R.style.dialog_theme2)
                        .setItems(new String[]{"使用库存注册"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                if (i==0) {
                                    house_kucun_bt_1.setText("使用库存注册");
                                    choose = 0;
                                    map.put("status", "0");
                                    house_kucun_bt.setText("");
                                    ku = -1;
                                    addhoust_lv.setVisibility(View.GONE);
                                }
                            }
                        }).show();
            }

        }

        // Opens the item list for the current mode: datas for stock, datas2 for paid, or a prompt
        // to pick a mode first while choose is still -1.
        if (v==house_kucun_bt){
            if (choose==0){
                final String[] strs=new String[datas.size()];
                for (int i=0;i<strs.length;i++){
                    // For stock items, the getPrice value is displayed under a quantity label.
                    strs[i]=datas.get(i).getPromoname()+" 数量:"+datas.get(i).getPrice();
                }
                new AlertDialog.Builder(this,R.style.dialog_theme2)
                .setItems(strs, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Records the item id under pro_id for the request. The item name goes
                        // into chooseSum and choosePrice is cleared, so the confirmation uses the
                        // stock wording.
                        map.put("pro_id", datas.get(i).getMyid());
                        ku = 1;
                        house_kucun_bt.setText(datas.get(i).getPromoname()+" 数量:"+datas.get(i).getPrice());
                        chooseSum=datas.get(i).getPromoname();
                        choosePrice="";
                        System.out.println("---->"+map.get("pro_id"));

                    }
                }).show();
            }
            else if (choose==1){
                final String[] strs=new String[datas2.size()];
                for (int i=0;i<strs.length;i++){
                    strs[i]=datas2.get(i).getPromoname()+" 价格:"+datas2.get(i).getPrice();
                }
                new AlertDialog.Builder(this,R.style.dialog_theme2)
                        .setItems(strs, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                map.put("pro_id", datas2.get(i).getMyid());
                                ku = 2;
                                // The price text is parsed here. For "300", price becomes 300.0
                                // and choosePrice becomes "300.0", which is the amount shown in
                                // the confirmation message.
                                price=Float.parseFloat(datas2.get(i).getPrice());
                                choosePrice=price+"";
                                chooseSum="";
                                house_kucun_bt.setText(datas2.get(i).getPromoname()+" 价格:"+datas2.get(i).getPrice());
                            }
                        }).show();
            }else
                showToast(this, "请选择左侧选项");
        }
    }
}
