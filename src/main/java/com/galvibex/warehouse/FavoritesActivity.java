/*
 * Lists favourite goods kept locally in App.db as ShowGood rows, highest id first, ten per page.
 * onCreate loads the first page; the load-more callback uses the current size of datas as the
 * offset, so each query continues where the list ends, and appends the rows. Each row shows
 * prices, goods number, name, description and an image, and offers buttons to open ProductActivity
 * with the item and fav=1, to open the dialer with the owner's phone, and to delete the item from
 * both the database and the list.
 */
package com.galvibex.warehouse;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvibex.warehouse.bean.ShowGood;
import com.galvibex.warehouse.view.CustomListView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class FavoritesActivity extends BaseActivity implements View.OnClickListener {

	Button left_bt;
	TextView title_tx;
	CustomListView dataList;
	DataAdpter dataAdpter;
	/**
	 * First query is "id desc limit 0,10": the ten rows with the highest ids.
	 */
	private int start = 0;
	private int count = 10;
	List<ShowGood> datas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorites);
		title_tx = (TextView) findViewById(R.id.head_tx);
		left_bt = (Button) findViewById(R.id.head_left_bt);
		title_tx.setText("我的收藏");
		dataList = (CustomListView) findViewById(R.id.fav_list);
		visibleView(left_bt);
		datas = App.db.findAll(ShowGood.class,"id desc limit " + start + "," + count);
		// With no favourites the list view is hidden.
		if(datas.size()<=0){
			dataList.setVisibility(View.GONE);
		}
		dataAdpter = new DataAdpter();
		dataList.setAdapter(dataAdpter);
		dataList.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				List<ShowGood> datas2 = App.db.findAll(ShowGood.class,
						"id desc limit " + datas.size() + "," + count);
				if (datas2.size() > 0) {
					for (ShowGood rs : datas2) {
						datas.add(rs);
					}
					dataAdpter.notifyDataSetChanged();
					dataList.setAdapter(dataAdpter);
				} else {

					// An empty page means all favourites are loaded.
					showToast(FavoritesActivity.this, "没有更多数据");
					dataList.onLoadMoreComplete();
				}

				dataList.onLoadMoreComplete();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if(v==left_bt){
			finish();
		}
	}

	private class DataAdpter extends BaseAdapter {
		@Override
		public int getCount() {
			// The row count follows datas, which load-more appends to and delete shrinks.
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their child views in a ViewHolder tag, so every field below must
			// be set on each bind.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(FavoritesActivity.this, R.layout.goods_item2, null);
				holder.name_tx = (TextView) convertView.findViewById(R.id.goods_item_name_tx);
				holder.price_jin_tx = (TextView) convertView.findViewById(R.id.goods_item_jin_tx);
				holder.price_gong_tx = (TextView) convertView.findViewById(R.id.goods_item_gong_tx);
				holder.price_shou_tx = (TextView) convertView.findViewById(R.id.goods_item_shou_tx);
				holder.time_tx = (TextView) convertView.findViewById(R.id.goods_item_time_tx);
				holder.item_img = (ImageView) convertView.findViewById(R.id.show_item_img);
				holder.del_bt = (Button) convertView.findViewById(R.id.goods_del_bt);
				holder.edt_bt = (Button) convertView.findViewById(R.id.goods_edt_bt);
				holder.look_bt = (Button) convertView.findViewById(R.id.goods_look_bt);
				holder.num_tx = (TextView) convertView.findViewById(R.id.goods_num_tx);
				holder.lv = convertView.findViewById(R.id.lv);
				holder.goods_item_des_tx = (TextView) convertView.findViewById(R.id.goods_item_des_tx);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A FinalBitmap is created per bind, with the same placeholder for loading and for
			// failure.
			FinalBitmap fb = FinalBitmap.create(FavoritesActivity.this); //初始化
			fb.configLoadfailImage(R.drawable.qzone_qun_default);
			fb.configLoadingImage(R.drawable.qzone_qun_default);
			// The stored image path is appended to a fixed base address.
			fb.display(holder.item_img, "http://images.example" + datas.get(position).getImgs());
			hiddenView(holder.time_tx);
			hiddenView(holder.price_jin_tx);
			holder.price_shou_tx.setText("销售价:￥" + datas.get(position).getSellPrice());
			holder.price_gong_tx.setText("供货价:￥" + datas.get(position).getSupplyPrice());
			// Set on each bind so a recycled row always shows the goods number.
			holder.num_tx.setVisibility(View.VISIBLE);
			holder.num_tx.setText("货品编号：" + datas.get(position).getGoodnumber());
			holder.name_tx.setText("" + datas.get(position).getName());
			holder.goods_item_des_tx.setText("" + datas.get(position).getDescription());
			// This button is relabelled and, below, dials the owner's phone.
			holder.edt_bt.setText("联系仓主");
			// This button and the row area open the same detail screen with the item at this
			// position.
			holder.look_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FavoritesActivity.this,ProductActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("detail", datas.get(position));
					intent.putExtras(mBundle);
					intent.putExtra("fav",1);
					startActivity(intent);
				}
			});
			holder.lv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(FavoritesActivity.this,ProductActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("detail", datas.get(position));
					intent.putExtras(mBundle);
					intent.putExtra("fav",1);
					startActivity(intent);
				}
			});
			holder.edt_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_VIEW with a tel: URI opens the dialer with the number filled in.
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("tel:" + datas.get(position).getCzphone()));
					startActivity(intent);
				}
			});
			holder.del_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletes from the database, then from the list; redrawing rebinds every row
					// so later rows get their new positions.
					App.db.delete(datas.get(position));
					datas.remove(position);
					dataAdpter.notifyDataSetChanged();
				}
			});
			return convertView;
		}

		class ViewHolder {
			public TextView time_tx;
			public TextView name_tx;
			public TextView price_jin_tx;
			public TextView price_gong_tx;
			public TextView price_shou_tx;
			public ImageView item_img;
			public Button del_bt;
			public Button edt_bt;
			public Button look_bt;
			public TextView num_tx;
			public View lv;
			public TextView goods_item_des_tx;
		}
	}


}
