/*
 * Drives the home screen: a picture carousel filled from a remote picture list, and a set of
 * entries that open other screens. onCreate starts the push service and then requests the picture
 * list. A successful reply is parsed into picList and cached under "index_pic". initCorn then
 * builds the indicator dots, ItemPager is bound to the pager, and autoPlay starts cycling. When
 * the request fails, the cached reply is used if there is one; otherwise a static image replaces
 * the carousel. The auto-play thread shares poi and picList with the screen and moves the pager
 * only by posting page indices to handler.
 */
package com.galvibex.warehouse;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.google.gson.Gson;
import com.galvibex.warehouse.bean.Pic;
import com.galvibex.warehouse.util.Utils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager imgPager;
    /**
     * Null until a request callback fills it, so the page listener, the adapter and the play
     * thread all depend on that callback having run first.
     */
    private List<Pic> picList;
    private View fl;
    private ImageView img_1;
    private ViewGroup lv;
    ItemPager itemPager;
    // 定义一个ImageView数组
    private ImageView[] imageViews;
    /**
     * Page index last sent by the auto-play thread; only that thread reads or writes it, so
     * swiping by hand does not change where auto-play continues from.
     */
    private int poi = 0;
    /**
     * Kept so onDestroy can interrupt the loop; stays null unless a request succeeded.
     */
    private Thread th;
    ConnectivityReceiver receiver;

    /**
     * Runs on the thread that created the activity, so the pager is moved on the UI thread even
     * though the index comes from the play thread; msg.obj always holds an Integer, and false
     * jumps without the scroll animation.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int po = (Integer) msg.obj;
            imgPager.setCurrentItem(po, false);
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        imgPager = (ViewPager) findViewById(R.id.pro_a_de_img);
        fl = (View) findViewById(R.id.indx_fl);
        img_1 = (ImageView) findViewById(R.id.img1);
        lv = (ViewGroup) findViewById(R.id.lv);
        // Loads the saved log text into the shared cache string; onDestroy writes it back, so the
        // two calls stay paired.
        Utils.logStringCache = Utils.getLogText(getApplicationContext());
        initWithApiKey();

        // The request is asynchronous, so the listener below is attached before picList has a
        // value and relies on no page being selected until an adapter is set.
        initPic();
        imgPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                // With one picture initCorn makes no dots and imageViews stays null, so this guard
                // keeps the loop off it. With 3 pictures and position 1, dot 1 gets the pressed
                // look and dots 0 and 2 the plain one.
                if (picList.size() > 1) {
                    for (int i = 0; i < imageViews.length; i++) {
                        imageViews[position].setBackgroundResource(R.drawable.button_gray_common_press);
                        // 不是当前选中的page，其小圆点设置为未选中的状态
                        if (position != i) {
                            imageViews[i].setBackgroundResource(R.drawable.button_gray_common);
                        }
                    }
                }
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * Each pass sleeps 5 seconds and then advances poi, wrapping to 0 after the last page; with 3
     * pictures the posted sequence is 1, 2, 0, 1. A fresh Message is built every pass because a
     * sent message belongs to the handler queue.
     */
    private void autoPlay() {
        // 每5秒切换到下一张图片, until onDestroy interrupts the thread
        th = new Thread() {
            public void run() {
                while (true) {
                    try {
                        Message msg = new Message();
                        // The sleep is where an interrupt lands: it throws InterruptedException,
                        // and the catch below ends run, which is the loop's only exit.
                        sleep(5000);
                        if (poi < picList.size() - 1) {
                            poi++;
                            msg.obj = poi;
                        } else {
                            poi = 0;
                            msg.obj = poi;
                        }

                        handler.sendMessage(msg);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            };
        };
        th.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (th != null) {
            th.interrupt();
        }
        // Saves the log text loaded in onCreate before the activity goes away.
        Utils.setLogText(getApplicationContext(), Utils.logStringCache);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The first two entries open the same goods screen and differ only in the "type" extra, 0
        // or 1; the others open their screen with no extras.
        switch (v.getId()) {
            case R.id.index_item_rv_1:
                Intent intent = new Intent(IndexActivity.this, ShowGoodsActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.index_item_rv_2:
                Intent intent2 = new Intent(IndexActivity.this, ShowGoodsActivity.class);
                intent2.putExtra("type", 1);
                startActivity(intent2);
                break;
            case R.id.index_item_rv_3:
                toActivity(IndexActivity.this, GoodsAddActivity.class);
                break;
            case R.id.index_item_rv_4:
                toActivity(IndexActivity.this, FavoritesActivity.class);
                break;
            case R.id.index_item_rv_5:
                toActivity(IndexActivity.this, SalesActivity.class);
                break;
            case R.id.index_item_rv_6:
                toActivity(IndexActivity.this, AddWareHouseActivity.class);
                break;
            case R.id.index_item_rv_7:
                toActivity(IndexActivity.this, MessageActivity.class);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press shows a toast and records its time in firstTime; a second press
        // within 2000 ms finishes and ends the process. Presses at 0 and 1500 ms exit, while
        // presses at 0 and 2500 ms only toast again and restart the window.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - firstTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                firstTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            // Returning true consumes the press, so the default back handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the key from the manifest metadata entry "api_key" and starts the push service with
     * the application context, so the registration outlives this activity.
     */
    private void initWithApiKey() {
        // 使用push服务时必须初始化
        PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(this,
                "api_key"));
    }

    /**
     * Adds one dot per picture to lv, and only when there is more than one picture; the first dot
     * starts pressed to match page 0. Earlier dots are not removed from lv.
     */
    private void initCorn() {
        // 将点点加入到ViewGroup中
        if (picList.size() > 1) {
            imageViews = new ImageView[picList.size()];
            for (int i = 0; i < picList.size(); i++) {
                ImageView imageView = new ImageView(IndexActivity.this);
                // 设置imageview控件的宽高
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // A 10-pixel right margin spaces the dots apart.
                lp.setMargins(0, 0, 10, 0);
                imageView.setLayoutParams(lp);
                imageViews[i] = imageView;
                if (i == 0) {
                    imageViews[i].setBackgroundResource(R.drawable.button_gray_common_press);
                } else {
                    imageViews[i].setBackgroundResource(R.drawable.button_gray_common);
                }
                lv.addView(imageViews[i]);
            }
        }
    }

    /**
     * Fetches the picture list; the callbacks below decide between live data, cached data and the
     * static fallback image.
     */
    private void initPic() {
        App.fb.get("http://server.example/app_dev.php/file/lunbo/piclist", new AjaxCallBack<Object>() {

            @Override
            public void onStart() {
                super.onStart();
                // With nothing cached, the static image is shown and the carousel frame hidden
                // while the request runs, so an empty pager is never visible.
                if (App.aCache.getAsString("index_pic") == null || App.aCache.getAsString("index_pic").length() <= 0) {
                    visibleView(img_1);
                    hiddenView(fl);
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Offline fallback: parses the cached reply the same way as onSuccess, but does
                // not start autoPlay, so the cached pictures stay still.
                if (App.aCache.getAsString("index_pic") != null && App.aCache.getAsString("index_pic").length() > 0) {
                    try {
                        JSONArray array = new JSONObject(App.aCache.getAsString("index_pic")).getJSONArray("picinfo");
                        Gson gson = new Gson();
                        picList = new ArrayList<Pic>();
                        for (int i = 0; i < array.length(); i++) {
                            picList.add(gson.fromJson(array.getJSONObject(i).toString(), Pic.class));
                        }
                        initCorn();
                        imgPager.setAdapter(new ItemPager());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    visibleView(img_1);
                    hiddenView(fl);
                }
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                System.out.println("---->" + t.toString());
                try {
                    // The reply must be a JSON object holding a "picinfo" array, and Gson maps
                    // each element to a Pic. A JSONException is only logged and leaves the pager
                    // without an adapter.
                    JSONArray array = new JSONObject(t.toString()).getJSONArray("picinfo");
                    Gson gson = new Gson();
                    picList = new ArrayList<Pic>();
                    for (int i = 0; i < array.length(); i++) {
                        picList.add(gson.fromJson(array.getJSONObject(i).toString(), Pic.class));
                    }
                    // The raw reply is cached only after parsing succeeds, so a malformed reply
                    // never replaces a good cached one.
                    App.aCache.put("index_pic", t.toString());
                    visibleView(fl);
                    hiddenView(img_1);

                    initCorn();
                    itemPager = new ItemPager();
                    imgPager.setAdapter(itemPager);
                    autoPlay();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * One page per picture, each a newly inflated view. instantiateItem returns the view itself,
     * which is why isViewFromObject compares identity and destroyItem can remove the object
     * directly.
     */
    private class ItemPager extends PagerAdapter {

        @Override
        public int getCount() {
            return picList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(IndexActivity.this, R.layout.detailed_item, null);
            ImageView img = (ImageView) view.findViewById(R.id.detailed_item_img);

            FinalBitmap bp = FinalBitmap.create(IndexActivity.this);
            // The same placeholder is shown while an image loads and when it fails.
            bp.configLoadfailImage(R.drawable.wouse_img);
            bp.configLoadingImage(R.drawable.wouse_img);
            bp.display(img, picList.get(position).getImage_url());
            container.addView(view);
            return view;
        }
    }

}
