/*
 * Search screen with a text field and a refreshable, load-more list of ten placeholder rows.
 * Tapping any row opens ProductActivity, and the show_bt button opens ChooseActivity. The text
 * field hides the soft keyboard when Enter is pressed.
 */
package com.galvibex.warehouse;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvibex.warehouse.view.CustomListView;

public class ShowActivity extends BaseActivity implements View.OnClickListener{
	CustomListView dataList;
	EditText show_edt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show);
		dataList = (CustomListView) findViewById(R.id.show_list);
		show_edt = (EditText) findViewById(R.id.show_edt);
		show_edt.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning true only for an Enter key-down consumes that event, so the EditText
				// does not handle it; every other key passes through.
				boolean flag = false;  
		        // hide the soft keyboard when Enter is pressed
		        if (keyCode == KeyEvent.KEYCODE_ENTER  
		                && event.getAction() == KeyEvent.ACTION_DOWN) {  
		                InputMethodManager imm = (InputMethodManager) v.getContext()  
		                        .getSystemService(Context.INPUT_METHOD_SERVICE);  
		                // hideSoftInputFromWindow is only called when the input method is active.
		                if (imm.isActive()) {  
		                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);  
		                }  
		                flag = true;  
		        } 
		        return flag;
			}
		});
		dataList.setAdapter(new DataAdpter());
        dataList.setOnRefreshListener(new CustomListView.OnRefreshListener() {          
            @Override
            public void onRefresh() {

            }
        });
        dataList.setOnLoadListener(new CustomListView.OnLoadMoreListener() {         
            @Override
            public void onLoadMore() {
            }
        });
        dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Every row opens the same screen, whatever its position.
				toActivity(ShowActivity.this, ProductActivity.class);
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Compares by view id, so any view with the show_bt id is matched.
		if(v.getId() == R.id.show_bt){
			toActivity(this, ChooseActivity.class);
		}
	}
	private class DataAdpter extends BaseAdapter{
		@Override
		public int getCount() {
			// The row count is fixed, so the list always shows ten rows.
			return 10;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when there is no recycled view; its ViewHolder is stored as
			// the tag so later reuses pick it up.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(ShowActivity.this, R.layout.seacher_item,null);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			return convertView;
		}
		class ViewHolder {
			public TextView name_tx;
			public TextView content_tx;
			public TextView price_tx;
			public ImageView item_img;
		}
		
	}
}
