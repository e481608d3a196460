/*
 * Shows the inventory management menu. Three entries open the management, shop info and my-stock
 * screens, and the back key uses the same press-twice exit as the home screen: a second press
 * within 2000 ms finishes and ends the process.
 */
package com.galvibex.warehouse;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class Item4Activity extends BaseActivity implements View.OnClickListener {

    TextView title_tx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kucun_manage);
        title_tx = (TextView) findViewById(R.id.head_tx);
        title_tx.setText("库存管理");
    }

    @Override
    public void onClick(View v) {
        // Separate checks on the id; a view has one id, so at most one branch runs.
        if (v.getId() == R.id.center_item_1) {
            toActivity(this, ManageActivity.class);
        }
        if (v.getId() == R.id.center_item_2) {
            toActivity(this, ShopInfoActivity.class);
        }
        if (v.getId() == R.id.center_item_3) {
            toActivity(this, MyKuCunActivity.class);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true below consumes the back press, so the default finish only happens through
        // the second-press branch.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - firstTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                firstTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
