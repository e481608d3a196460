/*
 * Creates the shared objects once per process: the FinalHttp client every screen posts through,
 * the ACache, the FinalDb, and the province and city tree read from the local region database.
 * Screens reach them through static fields. The static flags carry "something changed" from an
 * edit screen back to a list. showDialog and closeDialog keep at most one progress dialog at a
 * time across all screens.
 */
package com.galvibex.warehouse;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;

import com.galvibex.warehouse.bean.City;
import com.galvibex.warehouse.bean.Province;
import com.galvibex.warehouse.bean.ProvinceList;
import com.galvibex.warehouse.db.DBManager;
import com.galvibex.warehouse.util.ACache;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;

/**
 * Holds what the screens share: the http client with the login session, the cache, the local
 * favourites database, the chosen region, the flags that make a list reload, and one progress
 * dialog.
 */
public class App extends Application {
	public static FinalHttp fb;
	public static ACache aCache;
	public static FinalDb db;
	public static int PRO_ID, CITY_ID, AERO_ID;
	public static String CITY_NAME;
	public static int S_CITY_ID;
	public static String S_CITY_NAME;
	public static ProvinceList proListdata;
	/** Set after a good is saved, so that the goods list reloads. */
	public static boolean HPM_FLAG;
	/** Set after an owner is added, so that the owners list reloads. */
	public static boolean HZM_FLAG;
	/** Set to 1 after a money transfer, so that the account reloads. */
	public static int ZHUANG_ZHANG;
	private static ProgressDialog dialog;

	@Override
	public void onCreate() {
		super.onCreate();
		fb = new FinalHttp();
		aCache = ACache.get(this);
		db = FinalDb.create(this);
		// The province tree is built once here, on the main thread, before any screen opens.
		proListdata = loadProvinces();
	}

	private ProvinceList loadProvinces() {
		DBManager dbManager = new DBManager(this);
		List<Province> area = new ArrayList<Province>();
		// For each province row its cities are fetched by the province id, so there is one city
		// query per province.
		for (com.galvibex.warehouse.test.Province row : dbManager.findByid_pro()) {
			List<City> citys = new ArrayList<City>();
			for (com.galvibex.warehouse.test.City cityRow : dbManager.findByid_city(row.getProvinceid())) {
				City city = new City();
				// City ids are stored as strings in the database; a non-numeric cityid makes
				// parseInt throw here and so fails the app's start.
				city.setCity_id(Integer.parseInt(cityRow.getCityid()));
				city.setName(cityRow.getCity());
				citys.add(city);
			}
			Province province = new Province();
			province.setName(row.getProvince());
			province.setCitys(citys);
			area.add(province);
		}
		ProvinceList list = new ProvinceList();
		list.setArea(area);
		return list;
	}

	public static void showDialog(Context context) {
		// Any earlier dialog is dismissed first, so only one is ever held. The field is static, so
		// a dialog opened by one screen can be closed by another screen's callback.
		closeDialog();
		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中..");
		dialog.show();
	}

	public static void closeDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	public static boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}
}
