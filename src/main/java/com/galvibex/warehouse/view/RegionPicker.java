/*
 * Binds three buttons to a cascade of list dialogs filled from DBManager: provinces, then the
 * cities of the chosen province id, then the districts of the chosen city id. Every pick goes
 * through set, which stores ids and names in the public fields and updates the button texts. A
 * pick at one level clears the levels below it, so a new province empties city and district. Forms
 * read the result from the public fields, where an empty string means not chosen.
 */
package com.galvibex.warehouse.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.galvibex.warehouse.R;
import com.galvibex.warehouse.db.DBManager;
import com.galvibex.warehouse.test.Areo;
import com.galvibex.warehouse.test.City;
import com.galvibex.warehouse.test.Province;

import java.util.List;

/**
 * The province, city and district buttons of a form: each opens the list of its level from the
 * region database; a city needs a province first, a district a city.
 */
public class RegionPicker implements View.OnClickListener {
	private final Activity activity;
	private final Button proBt, cityBt, areaBt;
	private final DBManager dbManager;
	/**
	 * Emptiness is tested with length(), both here and in set for cityName and areaName, so these
	 * fields must never hold null.
	 */
	public String proId = "", proName = "", cityId = "", cityName = "", areaId = "", areaName = "";

	public RegionPicker(Activity activity, Button proBt, Button cityBt, Button areaBt) {
		this.activity = activity;
		this.proBt = proBt;
		this.cityBt = cityBt;
		this.areaBt = areaBt;
		dbManager = new DBManager(activity);
		proBt.setOnClickListener(this);
		cityBt.setOnClickListener(this);
		areaBt.setOnClickListener(this);
	}

	/** Shows a region already chosen, e.g. the one of a good being edited; a level not chosen shows its prompt. */
	public void set(String proId, String proName, String cityId, String cityName, String areaId, String areaName) {
		this.proId = proId;
		this.proName = proName;
		this.cityId = cityId;
		this.cityName = cityName;
		this.areaId = areaId;
		this.areaName = areaName;
		// Unlike city and district, the province button shows proName as it is, even when it is
		// empty.
		proBt.setText(proName);
		cityBt.setText(cityName.length() > 0 ? cityName : "请选择市");
		areaBt.setText(areaName.length() > 0 ? areaName : "请选择区县");
	}

	@Override
	public void onClick(View v) {
		if (v == proBt) {
			// Names are built in list order, so the dialog's which indexes straight into pros.
			final List<Province> pros = dbManager.findByid_pro();
			String[] names = new String[pros.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = pros.get(i).getProvince();
			}
			show(names, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					set(pros.get(which).getProvinceid(), pros.get(which).getProvince(), "", "", "", "");
				}
			});
		} else if (v == cityBt) {
			// The city dialog needs a province id; without one, only a toast is shown.
			if (proId.length() == 0) {
				Toast.makeText(activity, R.string.login_quyu_pro, Toast.LENGTH_SHORT).show();
				return;
			}
			final List<City> cities = dbManager.findByid_city(proId);
			String[] names = new String[cities.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = cities.get(i).getCity();
			}
			show(names, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					set(proId, proName, cities.get(which).getCityid(), cities.get(which).getCity(), "", "");
				}
			});
		} else if (v == areaBt) {
			// A district list needs a chosen city, just as the city list needs a province.
			if (cityId.length() == 0) {
				Toast.makeText(activity, R.string.login_quyu_city, Toast.LENGTH_SHORT).show();
				return;
			}
			final List<Areo> areas = dbManager.findByid_areo(cityId);
			String[] names = new String[areas.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = areas.get(i).getArea();
			}
			show(names, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					set(proId, proName, cityId, cityName, areas.get(which).getAreaid(), areas.get(which).getArea());
				}
			});
		}
	}

	/**
	 * All three levels share this titled single-choice item dialog.
	 */
	private void show(String[] names, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(activity, R.style.dialog_theme2).setTitle("请选择").setItems(names, listener).show();
	}
}
