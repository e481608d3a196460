/*
 * Opens a SQLite database shipped as a raw resource and reads three lookup tables from it into
 * lists. On first use, the private openDatabase copies the resource to a fixed path under the app
 * data directory, then opens it. Each find method opens the database, runs one query, maps every
 * row into a City, Province or Areo object, and closes the database again. The shared database
 * field is therefore only usable between those calls, and callers need no separate open or close
 * around them.
 */
package com.galvibex.warehouse.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.galvibex.warehouse.R;
import com.galvibex.warehouse.test.Areo;
import com.galvibex.warehouse.test.City;
import com.galvibex.warehouse.test.Province;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DBManager {
	/**
	 * Copy chunk size in bytes. It only sets how much is read per pass; the loop below works with
	 * any positive size.
	 */
	private final int BUFFER_SIZE = 400000;
	public static final String PACKAGE_NAME = "com.galvibex.warehouse";
	/**
	 * Built once when the class loads, not from the context. With a data directory of "/data" this
	 * gives "/data/data/com.galvibex.warehouse".
	 */
	public static final String DB_PATH = "/data"
			+ Environment.getDataDirectory().getAbsolutePath() + "/"
			+ PACKAGE_NAME;
	public static final String DB_NAME = "warehouse_ydzy.db";
	private SQLiteDatabase database;
	private Context context;
	public SQLiteDatabase getDatabase() {
		return database;
	}
	public void setDatabase(SQLiteDatabase database) {
		this.database = database;
	}
	public DBManager(Context context) {
		this.context = context;
	}
	/**
	 * 打开数据库
	 * 
	 */
	public void openDatabase() {
		System.out.println(DB_PATH + "/" + DB_NAME);
		// Replaces the field with a fresh handle on each call. If the overload below fails it
		// yields null, and the next rawQuery in a find method then throws NullPointerException.
		this.database = this.openDatabase(DB_PATH + "/" + DB_NAME);
	}
/**
 * 打开数据库，文件不存在时先从 raw 资源复制
 */
	private SQLiteDatabase openDatabase(String dbfile) {
		SQLiteDatabase db = null;
		try {
			// The copy happens only when the file is absent, so an existing database, including
			// any changes written to it, is kept across calls.
			if (!(new File(dbfile).exists())) {
				InputStream is = this.context.getResources().openRawResource(
						R.raw.warehouse_ydzy);
				FileOutputStream fos = new FileOutputStream(dbfile);
				byte[] buffer = new byte[BUFFER_SIZE];
				int count = 0;
				// read returns -1 at end of stream, which ends the loop. Each pass writes only
				// count bytes, so the final partial chunk adds no leftover buffer data.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
			}
			// A null cursor factory selects the default cursors. Reaching this line means the file
			// already existed or the copy above completed.
			db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
			return db;
		} catch (FileNotFoundException e) {
			Log.e("Database", "File not found");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("Database", "IO exception");
			e.printStackTrace();
		}
		return db;
	}
	/**
	 * 关闭数据库
	 */
	public void closeDatabase() {
		// Throws NullPointerException if no database was ever opened, since the field is then
		// null.
		this.database.close();
	}
	 /**
	  * Returns every City row whose fatherid equals fid. For example, fid "1" gives all cities
	  * stored under parent 1, and an unmatched fid yields an empty list rather than null. The ?
	  * placeholder binds fid as a string argument.
	  */
	 public List<City> findByid_city(String fid) {
		   // 打开数据库
		    this.openDatabase();
		    List<City> cities = new ArrayList<City>();
		    Cursor cursor = database.rawQuery("select * from com_galvibex_warehouse_test_City where fatherid=?", new String[] { fid });
		    while (cursor.moveToNext()) {
		     // Column indexes are looked up by name for every row, so the table must keep these
		     // column names. A missing name makes getColumnIndex return -1, and the getter then
		     // fails.
		     int id = cursor.getInt(cursor.getColumnIndex("id"));
		     String cityid = cursor.getString(cursor.getColumnIndex("cityid"));
		     String fatherid = cursor.getString(cursor.getColumnIndex("fatherid"));
		     String city = cursor.getString(cursor.getColumnIndex("city"));
		     // 添加类到list,准备返回数据
		     City cityex = new City();
		     cityex.setId(id);
		     cityex.setCity(city);
		     cityex.setCityid(cityid);
		     cityex.setFatherid(fatherid);
		     cities.add(cityex);
		    }
		    // 关闭资源
		    cursor.close();
		    // Closing here ends the handle opened at the top. The returned list holds plain
		    // objects, and the next find call reopens the file.
		    closeDatabase();
		    return cities;
		   }
	 /**
	  * Reads every row of the province table with no filter, so the list follows the table's
	  * stored order.
	  */
	 public List<Province> findByid_pro() {
		   // 打开数据库
		    this.openDatabase();
		    List<Province> pros = new ArrayList<Province>();
		    Cursor cursor = database.rawQuery("select * from com_galvibex_warehouse_test_Province", null);
		    while (cursor.moveToNext()) {
		     int id = cursor.getInt(cursor.getColumnIndex("id"));
		     String provinceid = cursor.getString(cursor.getColumnIndex("Provinceid"));
		     String province = cursor.getString(cursor.getColumnIndex("Province"));
		     // 添加类到list,准备返回数据
		     Province proex = new Province();
		     proex.setId(id);
		     proex.setProvince(province);
		     proex.setProvinceid(provinceid);
		     pros.add(proex);
		    }
		    // 关闭资源
		    cursor.close();
		    closeDatabase();
		    return pros;
		   }
	 /**
	  * Same open, query, map and close sequence as findByid_city, against the Areo table and keyed
	  * by fatherid. An unmatched fid again gives an empty list.
	  */
	 public List<Areo> findByid_areo(String fid) {
		   // 打开数据库
		    this.openDatabase();
		    List<Areo> areas = new ArrayList<Areo>();
		    Cursor cursor = database.rawQuery("select * from com_galvibex_warehouse_test_Areo where fatherid=?", new String[] { fid });
		    while (cursor.moveToNext()) {
		     int id = cursor.getInt(cursor.getColumnIndex("id"));
		     String areaid = cursor.getString(cursor.getColumnIndex("areaid"));
		     String fatherid = cursor.getString(cursor.getColumnIndex("fatherid"));
		     String area = cursor.getString(cursor.getColumnIndex("area"));
		     // 添加类到list,准备返回数据
		     Areo areaex = new Areo();
		     areaex.setId(id);
		     areaex.setArea(area);
		     areaex.setAreaid(areaid);
		     areaex.setFatherid(fatherid);
		     areas.add(areaex);
		    }
		    // 关闭资源
		    cursor.close();
		    closeDatabase();
		    return areas;
		   }
}
