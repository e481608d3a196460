/*
 * Keeps the whole goods form's state in goodsRs. The condition, type, second-type and owner
 * pickers write straight into it, and save copies the text fields and the region in before
 * checking the required values. In edit mode the good is fetched first and show replaces goodsRs
 * with it, so values the form never displays, such as the owner id and type ids, carry over into
 * the save. Every request goes through post, which shows the shared progress dialog and turns a
 * failure into a toast; each success callback must close the dialog itself.
 */
package com.galvibex.warehouse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.galvibex.warehouse.bean.GoodsRs;
import com.galvibex.warehouse.bean.HuoZhu;
import com.galvibex.warehouse.bean.PromoRq;
import com.galvibex.warehouse.bean.TypeGood;
import com.galvibex.warehouse.view.RegionPicker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

/**
 * Adds a good, or with extra edit=1 edits the good of extra "id": loads it from goods/detail and
 * saves with goods/edit, else goods/create. A save sets App.HPM_FLAG so that My goods reloads.
 */
public class GoodsAddActivity extends BaseActivity implements View.OnClickListener {
	Button left_bt, right_bt, type_bt, type_bt_2, huozhu_bt;
	TextView title_tx, new_tx;
	EditText name_edt, jin_edt, gong_edt, xiao_edt, yanse_edt, zhongliang_edt, guige_edt, yunfei_edt, kucun_edt, des_edt;
	RegionPicker region;
	/**
	 * Starts empty for a new good; values the user never sets stay null and fail the required
	 * check in save.
	 */
	GoodsRs goodsRs = new GoodsRs();
	/**
	 * Id of the good being edited, 0 when the extra is absent; only edit mode uses it.
	 */
	int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_add);
		left_bt = (Button) findViewById(R.id.head_left_bt);
		right_bt = (Button) findViewById(R.id.head_right_bt);
		title_tx = (TextView) findViewById(R.id.head_tx);
		name_edt = (EditText) findViewById(R.id.goods_name_edt);
		jin_edt = (EditText) findViewById(R.id.goods_jin_edt);
		gong_edt = (EditText) findViewById(R.id.goods_gong_edt);
		xiao_edt = (EditText) findViewById(R.id.goods_xiao_edt);
		new_tx = (TextView) findViewById(R.id.choose_s_new);
		type_bt = (Button) findViewById(R.id.goods_type_bt);
		type_bt_2 = (Button) findViewById(R.id.goods_type_bt_2);
		yanse_edt = (EditText) findViewById(R.id.goods_yanse_edt);
		zhongliang_edt = (EditText) findViewById(R.id.goods_zhongliang_edt);
		guige_edt = (EditText) findViewById(R.id.goods_guige_edt);
		yunfei_edt = (EditText) findViewById(R.id.goods_yunfei_edt);
		kucun_edt = (EditText) findViewById(R.id.goods_kucun_bt);
		des_edt = (EditText) findViewById(R.id.goods_des_edt);
		huozhu_bt = (Button) findViewById(R.id.goods_huozhu_bt);
		region = new RegionPicker(this, (Button) findViewById(R.id.goods_city_bt),
				(Button) findViewById(R.id.goods_quyu_bt), (Button) findViewById(R.id.goods_xian_bt));
		visibleView(left_bt);
		visibleView(right_bt);
		right_bt.setText("保存");
		title_tx.setText(R.string.goods_add);
		id = getIntent().getIntExtra("id", 0);
		// Edit mode fills the form asynchronously; until the detail arrives, goodsRs is still the
		// empty one.
		if (getIntent().getIntExtra("edit", 0) == 1) {
			title_tx.setText("编辑货品");
			Map<String, String> map = new HashMap<String, String>();
			map.put("goodid", id + "");
			post("http://shop.example/app_dev.php/api/goods/detail", new Gson().toJson(map), new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					App.closeDialog();
					// The body is parsed as a single GoodsRs object, which show then takes over.
					show(new Gson().fromJson(t.toString(), GoodsRs.class));
				}
			});
		}
	}

	/** Fills the form with a good loaded for editing. */
	private void show(GoodsRs rs) {
		// The loaded good replaces goodsRs rather than merging into it. Picks made before the
		// detail arrived are dropped, and server values such as ownerid and the type ids are kept
		// for save.
		goodsRs = rs;
		name_edt.setText(rs.getGoodname());
		jin_edt.setText(rs.getGoodsfactory_price());
		gong_edt.setText(rs.getGoodssupply_price());
		xiao_edt.setText(rs.getGoodsell_price());
		// Code "1" shows the second label; anything else, null included, shows the first. This
		// matches the picker, where index 0 is the first label and 1 the second.
		new_tx.setText("1".equals(rs.getGoodtype()) ? "二手" : "全新");
		type_bt.setText(rs.getGoodonetypename());
		type_bt_2.setText(rs.getGoodtwotypename());
		yanse_edt.setText(rs.getGoodcolor());
		zhongliang_edt.setText(rs.getGoodweight());
		guige_edt.setText(rs.getGoodspecifications());
		yunfei_edt.setText(rs.getGoodfreight());
		kucun_edt.setText(rs.getGoodenough());
		des_edt.setText(rs.getGooddescription());
		huozhu_bt.setText(rs.getOwnername());
		// Passes the stored ids and names on to the region picker; save later reads its region
		// values back from that picker.
		region.set(rs.getGoodprovince(), rs.getGoodprovincename(), rs.getGoodcity(), rs.getGoodcityname(),
				rs.getGoodarea(), rs.getGoodareaname());
	}

	@Override
	public void onClick(View v) {
		// These are separate ifs, but each compares against a different view, so only one matches
		// a click.
		if (v == left_bt) {
			finish();
		}
		if (v == right_bt) {
			save();
		}
		if (v == new_tx) {
			choose(new String[] { "全新", "二手" }, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The tapped index becomes the condition code: "0" for the first item, "1" for
					// the second, as show reads it back.
					goodsRs.setGoodtype(which + "");
					new_tx.setText(which == 0 ? "全新" : "二手");
				}
			});
		}
		if (v == type_bt) {
			// Parent id "0" asks for the first-level list.
			getTypes("http://api.warehouse.example/app_dev.php/api/onegoodtypes/list", "0", true);
		}
		if (v == type_bt_2) {
			// A second-level list needs a chosen first level, because that level's id is sent as
			// the parent.
			if (goodsRs.getGoodonetype() == null || goodsRs.getGoodonetype().length() == 0) {
				showToast(this, "请先选择一级品类");
			} else {
				getTypes("http://api.warehouse.example/app_dev.php/api/twogoodtypes/list", goodsRs.getGoodonetype(), false);
			}
		}
		if (v == huozhu_bt) {
			getOwners();
		}
		// After an owner is added there, the next tap on the owner button fetches the list afresh,
		// so the new owner appears in it.
		if (v.getId() == R.id.myhuozhu_add) {
			toActivity(this, AddHuoZhuActivity.class);
		}
	}

	/** Lists the first-level types, or the second-level ones under the chosen first level. */
	private void getTypes(String url, String onetypeid, final boolean first) {
		// The flag first decides which half of goodsRs the choice writes. One parser serves both
		// lists, since both return id and typename.
		Map<String, String> map = new HashMap<String, String>();
		map.put("onetypeid", onetypeid);
		post(url, new Gson().toJson(map), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				App.closeDialog();
				// The body must be a JSON array of types. A dialog index maps straight back to
				// this list: tapping the third name picks types.get(2).
				final List<TypeGood> types = new Gson().fromJson(t.toString(), new TypeToken<List<TypeGood>>() {
				}.getType());
				String[] names = new String[types.size()];
				for (int i = 0; i < names.length; i++) {
					names[i] = types.get(i).getTypename();
				}
				choose(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TypeGood type = types.get(which);
						// A new first level clears the second level's id and name, so a second
						// level under another parent cannot be saved with it.
						if (first) {
							goodsRs.setGoodonetype(type.getId());
							goodsRs.setGoodonetypename(type.getTypename());
							goodsRs.setGoodtwotype("");
							goodsRs.setGoodtwotypename("");
							type_bt.setText(type.getTypename());
							type_bt_2.setText("二级品类");
						} else {
							goodsRs.setGoodtwotype(type.getId());
							goodsRs.setGoodtwotypename(type.getTypename());
							type_bt_2.setText(type.getTypename());
						}
					}
				});
			}
		});
	}

	/** Lists the user's owners to pick the good's owner. */
	private void getOwners() {
		// Asks for at most 100 owners starting at offset 0; an owner beyond the hundredth cannot
		// be picked here.
		PromoRq promoRq = new PromoRq();
		promoRq.setBegin("0");
		promoRq.setSum("100");
		post("http://service.example/app_dev.php/api/owner/list", new Gson().toJson(promoRq), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				App.closeDialog();
				final List<HuoZhu> owners = new Gson().fromJson(t.toString(), new TypeToken<List<HuoZhu>>() {
				}.getType());
				String[] names = new String[owners.size()];
				for (int i = 0; i < names.length; i++) {
					names[i] = owners.get(i).getOwnername();
				}
				choose(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The owner id is what save requires; the name is kept for display.
						goodsRs.setOwnerid(owners.get(which).getId());
						goodsRs.setOwnername(owners.get(which).getOwnername());
						huozhu_bt.setText(owners.get(which).getOwnername());
					}
				});
			}
		});
	}

	/**
	 * Copies every text field and the region into goodsRs, then refuses to send if any required
	 * value is null or empty. The second type, colour, weight and the other remaining fields may
	 * be blank.
	 */
	private void save() {
		goodsRs.setGoodname(name_edt.getText().toString());
		goodsRs.setGoodsfactory_price(jin_edt.getText().toString());
		goodsRs.setGoodssupply_price(gong_edt.getText().toString());
		goodsRs.setGoodsell_price(xiao_edt.getText().toString());
		goodsRs.setGoodcolor(yanse_edt.getText().toString());
		goodsRs.setGoodweight(zhongliang_edt.getText().toString());
		goodsRs.setGoodspecifications(guige_edt.getText().toString());
		goodsRs.setGoodfreight(yunfei_edt.getText().toString());
		goodsRs.setGoodenough(kucun_edt.getText().toString());
		goodsRs.setGooddescription(des_edt.getText().toString());
		goodsRs.setGoodprovince(region.proId);
		goodsRs.setGoodprovincename(region.proName);
		goodsRs.setGoodcity(region.cityId);
		goodsRs.setGoodcityname(region.cityName);
		goodsRs.setGoodarea(region.areaId);
		goodsRs.setGoodareaname(region.areaName);
		// Required values are the name, the three prices, the condition, the first-level type, the
		// province and the owner. For example, a form with everything filled but no owner picked
		// stops here with the submit-error toast.
		String[] required = { goodsRs.getGoodname(), goodsRs.getGoodsfactory_price(), goodsRs.getGoodssupply_price(),
				goodsRs.getGoodsell_price(), goodsRs.getGoodtype(), goodsRs.getGoodonetype(), goodsRs.getGoodprovince(),
				goodsRs.getOwnerid() };
		for (String value : required) {
			if (value == null || value.length() == 0) {
				showToast(this, getResources().getString(R.string.sumbit_error));
				return;
			}
		}
		// goodsRs is turned into a JSON tree so that goodid can be added for edits without a field
		// on the bean. Gson drops null fields, so an untouched optional value is absent from the
		// JSON rather than null.
		JsonObject json = new Gson().toJsonTree(goodsRs).getAsJsonObject();
		String url = "http://shop.example/app_dev.php/api/goods/create";
		// Edit mode adds the good's id and switches the endpoint; create sends no id.
		if (getIntent().getIntExtra("edit", 0) == 1) {
			json.addProperty("goodid", id + "");
			url = "http://shop.example/app_dev.php/api/goods/edit";
		}
		post(url, json.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				App.closeDialog();
				showToast(GoodsAddActivity.this, "保存成功");
				// Makes My goods reload when it shows again.
				App.HPM_FLAG = true;
				finish();
			}
		});
	}

	private void choose(String[] items, DialogInterface.OnClickListener listener) {
		// Each picker is a list whose listener receives the tapped index; tapping an item also
		// closes the dialog.
		new AlertDialog.Builder(this, R.style.dialog_theme2).setTitle("请选择").setItems(items, listener).show();
	}

	/** Posts JSON as the other screens do; a refusal shows the message of its status. */
	private void post(String url, String json, final AjaxCallBack<Object> callBack) {
		// Wraps the caller's callback. onStart shows the shared dialog and a failure closes it
		// here, but onSuccess only forwards, so every caller's onSuccess must call
		// App.closeDialog.
		App.fb.post(url, new StringEntity(json, "utf-8"), "text/xml", new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				App.showDialog(GoodsAddActivity.this);
			}

			@Override
			public void onSuccess(Object t) {
				callBack.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				App.closeDialog();
				// 400 and 500 each get their own message here; any other code falls back to the
				// generic one.
				if (errorNo == 400) {
					showToast(GoodsAddActivity.this, getResources().getString(R.string.sumbit_error));
				} else if (errorNo == 403) {
					showToast(GoodsAddActivity.this, getResources().getString(R.string.error_403));
				} else if (errorNo == 500) {
					showToast(GoodsAddActivity.this, getResources().getString(R.string.error_500));
				} else {
					showToast(GoodsAddActivity.this, getResources().getString(R.string.no_not));
				}
			}
		});
	}
}
