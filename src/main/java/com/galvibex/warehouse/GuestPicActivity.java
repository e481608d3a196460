/*
 * Shows a swipeable gallery of images. onCreate parses the "path" extra as a JSON array of image
 * URLs into imgs, binds MyApdate and opens the page at the "num" index. MyApdate inflates one page
 * per image and loads it through FinalBitmap, and tapping a photo closes the screen.
 */
package com.galvibex.warehouse;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class GuestPicActivity extends BaseActivity {
	
	ViewPager pager;
	FinalBitmap fb;
	BitmapUtils bitmapUtils;
	MyApdate apdate;
	String[] imgs;
	String img_url;
	Bitmap bitmap;
	int hz = 0;
	List<View> views = new ArrayList<View>();
	int poi = 0;
	boolean flag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guestpic);
		img_url = getIntent().getStringExtra("path");
		hz = getIntent().getIntExtra("hz", 0);
		int num = getIntent().getIntExtra("num", 0);
		System.out.println(img_url);
		fb = FinalBitmap.create(this);
		fb.configLoadfailImage(R.drawable.qzone_qun_default);
		pager = (ViewPager) findViewById(R.id.view_pager);
		try {
			// If "path" is not a JSON array, no adapter is set and the pager stays empty.
			JSONArray array = new JSONArray(img_url);
			imgs = new String[array.length()];
			for (int i = 0; i < array.length(); i++) {
				imgs[i] = array.getString(i);
			}
			apdate = new MyApdate();
			pager.setAdapter(apdate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		pager.setCurrentItem(num);
	}

	/**
	 * Opens a URL connection with a 10-second connect timeout and returns its input stream, or
	 * null when any step throws.
	 */
	public InputStream getStream(String urlStr) {
		URL url;
		InputStream inStream = null;
		try {
			url = new URL(urlStr);
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(10000);// 10s
			inStream = conn.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("--22->");
		}
		System.out.println("--44->");
		return inStream;
	}

	public class MyApdate extends PagerAdapter {
		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

		@Override
		public int getCount() {

			return imgs.length;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			// Pages are removed when they leave the pager's window and are inflated again on
			// return.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// Each page is a freshly inflated layout; isViewFromObject works because this same
			// view is the returned object.
			final View view = View.inflate(GuestPicActivity.this,
					R.layout.pic_look, null);
			final PhotoView view2 = (PhotoView)view.findViewById(R.id.look_img);
			TextView tx=(TextView)view.findViewById(R.id.look_tx);
			fb.display(view2, imgs[position]);
			// A non-zero "hz" extra hides the counter; otherwise it shows a 1-based position, for
			// example "3/5" for index 2 of five images.
			if (hz != 0) {
				tx.setText("");
			}else{
				tx.setText((position + 1) + "/" + imgs.length);
			}
			// 点击图片关闭页面
			view2.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				
				@Override
				public void onPhotoTap(View arg0, float arg1, float arg2) {
						finish();
				}
			});
			container.addView(view);

			return view;
		}

	}
}
