/*
 * Shows a price, description and image for one item taken from the intent's detail extra. Both
 * branches fill the same three views. The bean's image path is appended to the shop host and
 * loaded by FinalBitmap, using one placeholder drawable for both loading and failure.
 */
package com.galvibex.warehouse;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvibex.warehouse.bean.MyKuCun;
import com.galvibex.warehouse.bean.PromoRs;

import net.tsz.afinal.FinalBitmap;

public class PromoDetailActivity extends BaseActivity implements
		View.OnClickListener {
	Button left_bt, right_bt;
	TextView title_tx, content_tx, price_tx;
	ImageView img_1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pro_detail);
		left_bt=(Button) findViewById(R.id.head_left_bt);
		right_bt=(Button) findViewById(R.id.head_right_bt);
		title_tx=(TextView) findViewById(R.id.head_tx);
		img_1=(ImageView) findViewById(R.id.pro_img);
		price_tx=(TextView) findViewById(R.id.pro_tx_price);
		content_tx=(TextView) findViewById(R.id.pro_tx_content);
		// Only the back button is made visible; right_bt is bound here but never shown in this
		// class.
		visibleView(left_bt);
		title_tx.setText("详情页面");
		// "my" selects a MyKuCun detail instead of a PromoRs one
		boolean flag=getIntent().getBooleanExtra("my", false);
		if (flag) {
			if (getIntent().getSerializableExtra("detail") != null) {
				MyKuCun rs = (MyKuCun) getIntent()
						.getSerializableExtra("detail");
				if (rs != null) {
					// The price is joined to a currency sign by string concatenation, so a null
					// price shows as the text null after the sign.
					price_tx.setText("￥" + rs.getPrice());
					content_tx.setText(rs.getDescrption());
					FinalBitmap bp = FinalBitmap.create(this);
					bp.configLoadfailImage(R.drawable.wouse_img);
					bp.configLoadingImage(R.drawable.wouse_img);
					// The image path is appended to the host with no separator, so it must begin
					// with a slash to form a valid URL.
					bp.display(img_1, "http://shop.example"
							+ rs.getImageUrl());
				}

			}
		}else {
			if (getIntent().getSerializableExtra("detail") != null) {
				PromoRs rs = (PromoRs) getIntent().getSerializableExtra(
						"detail");
				if (rs != null) {
					price_tx.setText("￥" + rs.getPromoPrice());
					content_tx.setText(rs.getPromoDescrption());
					FinalBitmap bp = FinalBitmap.create(this);
					bp.configLoadfailImage(R.drawable.wouse_img);
					bp.configLoadingImage(R.drawable.wouse_img);
					bp.display(img_1, "http://shop.example"
							+ rs.getPromoImgsUrl());
				}

			}
		}
	
	}

	@Override
	public void onClick(View v) {
		if (v==left_bt) {
			finish();
		}
	}

}
