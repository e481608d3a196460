/*
 * Robolectric tests that walk the browsing screens while logged in. They cover the main tabs, the
 * home carousel, the goods list with refresh, paging and search, the filter screen, a product page
 * with its favourites, messages and the city picker. Each test drives views by clicking and
 * typing, then checks started intents, toasts, list rows and saved records. Expected counts and
 * ids come from the data the server and the region database give back, such as two goods for the
 * default district.
 */
package com.galvibex.warehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galvibex.warehouse.bean.PromoRq;
import com.galvibex.warehouse.bean.ShowGood;

import net.tsz.afinal.FinalHttp;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void login() {
        Flow.login();
    }

    @Test
    public void mainShowsFiveTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowTabHost tabs = shadowOf(main.getTabHost());
        // Tags and screen classes pair by index: the tab tagged tags[i] must launch screens[i].
        String[] tags = { "index", "goods", "owners", "stock", "center" };
        Class<?>[] screens = { IndexActivity.class, GoodsManageActivity.class, HuoZhuManageActivity.class,
                Item4Activity.class, CenterActivity.class };
        for (int i = 0; i < tags.length; i++) {
            TabHost.TabSpec spec = tabs.getSpecByTag(tags[i]);
            assertEquals(screens[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
        }
        // The stock tab's indicator view carries its label in tab_tx.
        View stock = shadowOf(tabs.getSpecByTag("stock")).getIndicatorAsView();
        assertEquals("库存", ((TextView) stock.findViewById(R.id.tab_tx)).getText().toString());
    }

    @Test
    public void homeShowsTheCarouselAndItsCopyWhenTheServerRefuses() {
        // Snapshot of the live threads. After destroy, it is used to check that no thread whose
        // class is nested in IndexActivity outlives the screen.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
        IndexActivity home = controller.get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.pro_a_de_img);
        Flow.await(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.indx_fl).getVisibility()); // first run, no copy yet
        // The lv container holds two children on first run.
        assertEquals(2, ((ViewGroup) home.findViewById(R.id.lv)).getChildCount());
        controller.pause().stop().destroy(); // the carousel's timer ends with the screen
        // Passes once no thread started since the snapshot has IndexActivity as its enclosing
        // class.
        Flow.await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> !before.contains(t) && t.getClass().getEnclosingClass() == IndexActivity.class));

        App.fb = new FinalHttp(); // no session: the server answers 403
        // The second screen must still show two carousel pages although the server refuses, so the
        // pages come from what the first run left behind.
        IndexActivity again = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ViewPager cached = (ViewPager) again.findViewById(R.id.pro_a_de_img);
        Flow.await(() -> cached.getAdapter() != null);
        assertEquals(2, cached.getAdapter().getCount());

        again.findViewById(R.id.index_item_rv_2).performClick();
        Intent browse = shadowOf(again).getNextStartedActivity();
        assertEquals(ShowGoodsActivity.class.getName(), browse.getComponent().getClassName());
        // This tile opens the goods list with type 1.
        assertEquals(1, browse.getIntExtra("type", -1));
        again.findViewById(R.id.index_item_rv_7).performClick();
        assertEquals(MessageActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void browseListsRefreshesLoadsMoreSearchesAndOpensAProduct() {
        ShowGoodsActivity show = Flow.open(ShowGoodsActivity.class, new Intent().putExtra("type", 0));
        ListView list = (ListView) show.findViewById(R.id.show_list);
        assertEquals(2, Flow.rows(list)); // the new goods of Nanshan

        // The row count stays at 2 after a refresh, both online and offline.
        Flow.pullToRefresh(list);
        assertEquals(2, Flow.rows(list));
        Flow.refreshOffline(list);
        assertEquals(2, Flow.rows(list));

        Flow.loadMore(list);
        Flow.await(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, Flow.rows(list));

        show.findViewById(R.id.seacher_bt).performClick();
        // An empty keyword is refused with a toast.
        assertEquals("请输入搜索关键字!", ShadowToast.getTextOfLatestToast());
        ((TextView) show.findViewById(R.id.show_edt)).setText("电钻");
        show.findViewById(R.id.seacher_bt).performClick();
        Flow.await(() -> !App.isShowing());
        assertEquals(1, Flow.rows(list));
        assertEquals("二手电钻", show.datas.get(0).getName());
        // The search shows one row, and the loadMore call after it adds nothing.
        Flow.loadMore(list); // a search is not paged: nothing more is added
        assertEquals(1, Flow.rows(list));

        // Position 1 skips the header at 0 and opens the single search hit, which carries good id
        // 2.
        list.performItemClick(null, 1, 0);
        Intent product = shadowOf(show).getNextStartedActivity();
        assertEquals(2, ((ShowGood) product.getSerializableExtra("detail")).getGood_id());
    }

    @Test
    public void searchAfterAnEmptyListShowsItsRows() {
        App.AERO_ID = 440304; // 福田区: no goods
        ShowGoodsActivity show = Flow.open(ShowGoodsActivity.class, new Intent().putExtra("type", 0));
        ListView list = (ListView) show.findViewById(R.id.show_list);
        // An empty first load hides the list, and a search that finds rows must show it again.
        assertEquals(View.GONE, list.getVisibility());
        ((TextView) show.findViewById(R.id.show_edt)).setText("电钻");
        show.findViewById(R.id.seacher_bt).performClick();
        Flow.await(() -> !App.isShowing());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void filterReturnsTypesPriceRegionSourceAndTheListReloadsWithIt() {
        ShowGoodsActivity show = Flow.open(ShowGoodsActivity.class, new Intent());
        show.findViewById(R.id.show_bt).performClick();
        // The filter screen is built from the very intent that ShowGoodsActivity asked to start
        // for a result.
        Intent started = shadowOf(show).getNextStartedActivityForResult().intent;
        ChooseActivity choose = Robolectric.buildActivity(ChooseActivity.class, started).setup().get();

        // The second-level type and the city both refuse to open before their parent level is
        // chosen.
        choose.findViewById(R.id.choose_s_type_2).performClick();
        assertEquals("请先选择一级品类", ShadowToast.getTextOfLatestToast());
        choose.findViewById(R.id.choose_s_shi).performClick();
        assertEquals(choose.getString(R.string.login_quyu_pro), ShadowToast.getTextOfLatestToast());

        choose.findViewById(R.id.choose_s_type).performClick();
        pickInDialog(1); // 家具
        choose.findViewById(R.id.choose_s_type_2).performClick();
        pickInDialog(0); // 办公家具
        choose.findViewById(R.id.choose_s_price).performClick();
        pickInDialog(2); // 300元以上
        choose.findViewById(R.id.choose_s_sheng).performClick();
        pickInDialog(18); // 广东省
        choose.findViewById(R.id.choose_s_shi).performClick();
        pickInDialog(1); // 深圳市
        choose.findViewById(R.id.choose_s_xian).performClick();
        pickInDialog(2); // 南山区
        choose.findViewById(R.id.choose_s_new).performClick();
        pickInDialog(0); // 全新
        ((android.widget.RadioGroup) choose.findViewById(R.id.choose_group)).check(R.id.choose_from_you);
        choose.findViewById(R.id.head_right_bt).performClick();

        // The filter comes back as a PromoRq in the detail extra. Each field holds the picked
        // entry as text; for example, the third price row gives a minimum of 300.
        PromoRq filter = (PromoRq) shadowOf(choose).getResultIntent().getSerializableExtra("detail");
        assertEquals("2", filter.getOnetype());
        assertEquals("21", filter.getTwotype());
        assertEquals("300", filter.getPrice_min());
        assertEquals("440305", filter.getArea());
        assertEquals("0", filter.getType());
        assertEquals("1", filter.getForm());

        // Handing the result back with request code 102 makes the goods list reload with the
        // filter, down to a single matching good.
        shadowOf(show).receiveResult(started, 102, shadowOf(choose).getResultIntent());
        Flow.await(() -> !App.isShowing());
        assertEquals(1, show.datas.size());
        assertEquals("全新货架", show.datas.get(0).getName());
    }

    @Test
    public void productLoadsItsPageKeepsFavouritesAndBridgesToCallMapAndPictures() {
        ShowGood good = new ShowGood();
        good.setGood_id(1);
        good.setName("五金工具箱");
        ProductActivity product = Robolectric.buildActivity(ProductActivity.class,
                new Intent().putExtra("detail", good)).setup().get();
        WebView web = (WebView) product.findViewById(R.id.detail_webview);
        // The page URL ends with the good's id, 1.
        assertEquals("http://shop.example/ui/wpxq/normal_3/1", shadowOf(web).getLastLoadedUrl());
        // A tel: link is intercepted (the method returns true) and turned into an activity start
        // with the same URI.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:13800000001")); // a link on the page
        assertEquals("tel:13800000001", shadowOf(product).getNextStartedActivity().getData().toString());

        TextView favourite = (TextView) product.findViewById(R.id.head_right_bt);
        // Each tap toggles the favourite: the first saves the good to App.db and the second
        // deletes it, matched by good_id.
        favourite.performClick();
        assertEquals("已收藏", favourite.getText().toString());
        assertEquals(1, App.db.findAllByWhere(ShowGood.class, "good_id=1").size());
        favourite.performClick();
        assertEquals("收藏", favourite.getText().toString());
        assertEquals(0, App.db.findAllByWhere(ShowGood.class, "good_id=1").size());

        // Any JSONException from these bridge calls fails the test.
        try {
            product.callPhone("13800000001");
            assertEquals("tel:13800000001", shadowOf(product).getNextStartedActivity().getData().toString());
            product.showMap("22.5333", "113.9304");
            Intent map = shadowOf(product).getNextStartedActivity();
            MapControlDemo2 demo = Robolectric.buildActivity(MapControlDemo2.class, map).setup().get();
            // The map screen shows the latitude and longitude that were passed in the intent.
            assertEquals("纬度:22.5333 经度:113.9304", ((TextView) demo.findViewById(R.id.state)).getText().toString());
            // Two image URLs and index 1 open the viewer on its second page.
            product.picShow2("['http://api.example/files/good1.png','http://api.example/files/good2.png']", "1");
            Intent pictures = shadowOf(product).getNextStartedActivity();
            GuestPicActivity pics = Robolectric.buildActivity(GuestPicActivity.class, pictures).setup().get();
            ViewPager pager = (ViewPager) pics.findViewById(R.id.view_pager);
            assertEquals(2, pager.getAdapter().getCount());
            assertEquals(1, pager.getCurrentItem());
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void favouritesPageOpenCallAndDelete() {
        // Saves goods 1 to 12. Each phone ends in i % 10, so good 12 ends in 2.
        for (int i = 1; i <= 12; i++) {
            ShowGood good = new ShowGood();
            good.setGood_id(i);
            good.setName("收藏" + i);
            good.setCzphone("1380000000" + (i % 10));
            App.db.save(good);
        }
        FavoritesActivity favourites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        ListView list = (ListView) favourites.findViewById(R.id.fav_list);
        // The first page shows 10 rows, and loadMore adds the remaining 2.
        assertEquals(10, Flow.rows(list));
        Flow.loadMore(list);
        assertEquals(12, Flow.rows(list));

        // Position 1 is the first row after the header and holds the last good saved, so the list
        // runs newest first.
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("收藏12", ((TextView) first.findViewById(R.id.goods_item_name_tx)).getText().toString());
        first.findViewById(R.id.goods_look_bt).performClick();
        Intent open = shadowOf(favourites).getNextStartedActivity();
        assertEquals(1, open.getIntExtra("fav", 0));
        first.findViewById(R.id.goods_edt_bt).performClick();
        // The dial intent uses good 12's phone, which ends in 12 % 10 = 2.
        assertEquals("tel:13800000002", shadowOf(favourites).getNextStartedActivity().getData().toString());
        // Deleting removes both the row and the saved record: 12 becomes 11 in each.
        first.findViewById(R.id.goods_del_bt).performClick();
        assertEquals(11, Flow.rows(list));
        assertEquals(11, App.db.findAll(ShowGood.class, "id").size());
    }

    @Test
    public void messagesListAndOpenOne() {
        MessageActivity messages = Flow.open(MessageActivity.class, new Intent());
        ListView list = (ListView) messages.findViewById(R.id.msg_list);
        Flow.await(() -> Flow.rows(list) == 2);
        // Position 2 is the second message, because the header sits at 0.
        list.performItemClick(null, 2, 0);
        Intent open = shadowOf(messages).getNextStartedActivity();
        PushMsg msg = Robolectric.buildActivity(PushMsg.class, open).setup().get();
        TextView text = (TextView) msg.findViewById(R.id.push_msg_tx);
        assertEquals("仓储管理工具限时优惠", text.getText().toString());
        // Tapping the message text finishes the message screen.
        text.performClick();
        assertTrue(msg.isFinishing());
    }

    @Test
    public void cityPickerListsProvincesAndStoresTheCity() {
        CityActivity city = Robolectric.buildActivity(CityActivity.class).setup().get();
        ListView provinces = (ListView) city.findViewById(R.id.province_listView);
        ListView cities = (ListView) city.findViewById(R.id.city_listView);
        // The region database yields 34 provinces.
        assertEquals(34, provinces.getAdapter().getCount());
        provinces.performItemClick(null, 18, 0); // 广东省
        assertEquals(2, cities.getAdapter().getCount());
        // Picking the second city stores its id and name in App, writes the id to App.aCache under
        // city_id, and ends with result code 200.
        cities.performItemClick(null, 1, 1);
        assertEquals(440300, App.CITY_ID);
        assertEquals("深圳市", App.CITY_NAME);
        assertEquals("440300", App.aCache.getAsString("city_id"));
        assertEquals(200, shadowOf(city).getResultCode());

        // When the city extra is 100, a pick goes to App.S_CITY_ID and the screen ends with result
        // code 101.
        CityActivity second = Robolectric.buildActivity(CityActivity.class, new Intent().putExtra("city", 100)).setup().get();
        ((ListView) second.findViewById(R.id.city_listView)).performItemClick(null, 0, 0); // 北京市
        assertEquals(110100, App.S_CITY_ID);
        assertEquals(101, shadowOf(second).getResultCode());
    }

    @Test
    public void searchScreenOpensAProductAndTheFilter() {
        ShowActivity search = Robolectric.buildActivity(ShowActivity.class).setup().get();
        ListView list = (ListView) search.findViewById(R.id.show_list);
        // The search screen opens with 10 rows.
        assertEquals(10, Flow.rows(list));
        list.performItemClick(null, 3, 0);
        assertEquals(ProductActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        search.findViewById(R.id.show_bt).performClick();
        assertEquals(ChooseActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps row i of the list dialog the screen just opened, once its items have arrived. */
    private static void pickInDialog(int i) {
        shadowOf(Flow.awaitDialog()).clickOnItem(i);
    }
}
