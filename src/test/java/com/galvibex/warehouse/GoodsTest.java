/*
 * Tests the goods and goods-owner screens end to end against the seeded server, each after a fresh
 * login through Flow. Lists are checked with Flow.rows after searches, deletes and refreshes,
 * including offline refreshes that must show the rows kept in the cache. Forms are checked for
 * refusing empty fields and then for saving, and the new or changed record is looked up again on
 * other screens. The helpers type into a field, open a list screen offline before searching, and
 * pick or confirm in the next dialog that Flow.awaitDialog hands over.
 */
package com.galvibex.warehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvibex.warehouse.bean.ShowGood;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoodsTest {

    @Before
    public void login() {
        // Runs before each test, so the server data is reseeded and the counts below start from
        // the seeded records.
        Flow.login();
    }

    @Test
    public void myGoodsListSearchViewEditAndDelete() {
        // First checks that a search works on a screen opened with no connection, which so had no
        // first page to show.
        searchAfterAnOfflineStart(GoodsManageActivity.class, "G0002");

        GoodsManageActivity goods = Flow.open(GoodsManageActivity.class, new Intent());
        ListView list = (ListView) goods.findViewById(R.id.huozhu_list);
        // Three goods belong to the logged-in user in the seeded data.
        assertEquals(3, Flow.rows(list));

        EditText search = (EditText) goods.findViewById(R.id.show_edt);
        search.setText("G0002");
        // The Enter key on the search box starts the search; no button is pressed.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Flow.await(() -> !App.isShowing());
        assertEquals(1, Flow.rows(list));
        // Searching with an empty box reloads the full list; the old match is cleared at once, so
        // no rows show until the reload ends.
        search.setText("");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(0, Flow.shownRows(list)); // while page one loads again
        Flow.await(() -> Flow.rows(list) == 3);

        // Position 1 is the first data row, after the header at 0.
        View first = list.getAdapter().getView(1, null, list);
        first.findViewById(R.id.goods_look_bt).performClick();
        Intent look = shadowOf(goods).getNextStartedActivity();
        // The view button opens the detail screen with edit set to 1 and the good itself as a
        // serializable extra; the first seeded good has id 1.
        assertEquals(1, look.getIntExtra("edit", 0));
        assertEquals(1, ((ShowGood) look.getSerializableExtra("detail")).getGood_id());
        first.findViewById(R.id.goods_edt_bt).performClick();
        Intent edit = shadowOf(goods).getNextStartedActivity();
        assertEquals(GoodsAddActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("id", 0));

        // Deleting asks for confirmation and then shows a success dialog, so confirm runs twice;
        // the row leaves the list, 3 down to 2.
        first.findViewById(R.id.goods_del_bt).performClick();
        confirm();
        confirm(); // 删除成功
        assertEquals(2, Flow.rows(list));

        // Both an online refresh and an offline one, which reads the cache, must keep the
        // deletion.
        Flow.pullToRefresh(list);
        assertEquals(2, Flow.rows(list));
        Flow.refreshOffline(list);
        assertEquals(2, Flow.rows(list));
    }

    @Test
    public void addFormRefusesEmptyFieldsAndTheNewGoodShowsInMyGoodsAndTheOwnersGoods() {
        // The goods list stays open behind the form, paused and stopped, so that its restart after
        // the save can be checked for reloading.
        ActivityController<GoodsManageActivity> myGoods = Robolectric.buildActivity(GoodsManageActivity.class).setup();
        Flow.await(() -> myGoods.get().datas.size() == 3);
        myGoods.pause().stop();
        GoodsAddActivity form = Robolectric.buildActivity(GoodsAddActivity.class).setup().get();
        // Submitting the empty form is refused with the submit error toast before any request.
        form.findViewById(R.id.head_right_bt).performClick();
        assertEquals(form.getString(R.string.sumbit_error), ShadowToast.getTextOfLatestToast());

        // The second-level type and the district need their parents chosen first; each refuses
        // with a toast.
        form.findViewById(R.id.goods_type_bt_2).performClick();
        assertEquals("请先选择一级品类", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.goods_quyu_bt).performClick();
        assertEquals(form.getString(R.string.login_quyu_pro), ShadowToast.getTextOfLatestToast());

        type(form, R.id.goods_name_edt, "折叠梯");
        type(form, R.id.goods_jin_edt, "60");
        type(form, R.id.goods_gong_edt, "70");
        type(form, R.id.goods_xiao_edt, "90");
        form.findViewById(R.id.choose_s_new).performClick();
        // pick taps by position, so these indexes follow the order of the seeded lists, with the
        // chosen names noted beside them.
        pick(0);
        form.findViewById(R.id.goods_type_bt).performClick();
        pick(0); // 五金工具
        form.findViewById(R.id.goods_type_bt_2).performClick();
        pick(0); // 手动工具
        form.findViewById(R.id.goods_city_bt).performClick();
        pick(18); // 广东省, no city or district
        form.findViewById(R.id.goods_huozhu_bt).performClick();
        pick(1); // 赵六
        form.findViewById(R.id.head_right_bt).performClick();
        // Saving finishes the form and raises App.HPM_FLAG; the restart below then shows 4 goods
        // instead of 3.
        Flow.await(form::isFinishing);
        assertTrue(App.HPM_FLAG);

        myGoods.restart().start().resume();
        Flow.await(() -> myGoods.get().datas.size() == 4);
        // The new good comes last, at index 3 of the data list.
        assertEquals("折叠梯", myGoods.get().datas.get(3).getName());
        ShowGoodsActivity browse = Flow.open(ShowGoodsActivity.class, new Intent());
        ((TextView) browse.findViewById(R.id.show_edt)).setText("折叠梯");
        browse.findViewById(R.id.seacher_bt).performClick();
        Flow.await(() -> !App.isShowing());
        ListView found = (ListView) browse.findViewById(R.id.show_list);
        // With only a province picked, the found good's region shows just the province.
        TextView region = (TextView) found.getAdapter().getView(1, null, found).findViewById(R.id.seacher_tx_pro);
        assertEquals("广东省", region.getText().toString());
        GoodsManageByHZActivity owners = Flow.open(GoodsManageByHZActivity.class, new Intent().putExtra("hz_id", 2));
        ListView list = (ListView) owners.findViewById(R.id.msg_list);
        // The owner picked in the form now has 2 goods, the new one at adapter position 2.
        assertEquals(2, Flow.rows(list));
        TextView name = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.goods_item_name_tx);
        assertEquals("折叠梯", name.getText().toString());
    }

    @Test
    public void editLoadsTheGoodAndSavesTheChange() {
        // edit 1 with id 2 opens the form on an existing good, whose fields are filled once its
        // request is answered.
        GoodsAddActivity form = Flow.open(GoodsAddActivity.class, new Intent().putExtra("edit", 1).putExtra("id", 2));
        assertEquals("二手电钻", ((TextView) form.findViewById(R.id.goods_name_edt)).getText().toString());
        assertEquals("王五", ((TextView) form.findViewById(R.id.goods_huozhu_bt)).getText().toString());
        type(form, R.id.goods_xiao_edt, "188");
        form.findViewById(R.id.head_right_bt).performClick();
        Flow.await(form::isFinishing);

        GoodsManageActivity goods = Flow.open(GoodsManageActivity.class, new Intent());
        // The new price shows at data index 1 and the count stays 3, so saving an edit updates the
        // record instead of adding one.
        assertEquals("188", goods.datas.get(1).getSellPrice());
        assertEquals(3, goods.datas.size());
    }

    @Test
    public void ownersListSearchCallOpenAndTheirGoods() {
        searchAfterAnOfflineStart(HuoZhuManageActivity.class, "赵六");

        HuoZhuManageActivity owners = Flow.open(HuoZhuManageActivity.class, new Intent());
        ListView list = (ListView) owners.findViewById(R.id.huozhu_list);
        // Two owners are seeded.
        assertEquals(2, Flow.rows(list));

        EditText search = (EditText) owners.findViewById(R.id.show_edt);
        search.setText("赵六");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Both conditions are awaited: the loading dialog closed and the list down to the single
        // match.
        Flow.await(() -> !App.isShowing() && Flow.rows(list) == 1);

        // The call button starts a dial intent whose data is the owner's phone number as a tel:
        // URI.
        list.getAdapter().getView(1, null, list).findViewById(R.id.me_call_rv).performClick();
        assertEquals("tel:13900000002", shadowOf(owners).getNextStartedActivity().getData().toString());
        // An item click at position 1 opens the owner's page; the intent it starts is reused to
        // build that screen.
        list.performItemClick(null, 1, 0);
        Intent open = shadowOf(owners).getNextStartedActivity();
        HuoZhuActivity owner = Flow.open(HuoZhuActivity.class, open);
        assertEquals("赵六", ((TextView) owner.findViewById(R.id.huozhu_name)).getText().toString());
        owner.findViewById(R.id.huozhu_ls).performClick();
        GoodsManageByHZActivity goods = Flow.open(GoodsManageByHZActivity.class, shadowOf(owner).getNextStartedActivity());
        ListView goodsList = (ListView) goods.findViewById(R.id.msg_list);
        assertEquals(1, Flow.rows(goodsList));
        // After the offline refresh the owner still shows one good from the cache; the delete that
        // follows empties the list.
        Flow.refreshOffline(goodsList);
        assertEquals(1, Flow.rows(goodsList));
        goodsList.getAdapter().getView(1, null, goodsList).findViewById(R.id.goods_del_bt).performClick();
        confirm();
        confirm(); // 删除成功
        assertEquals(0, Flow.rows(goodsList));

        App.HZM_FLAG = true; // back on the owners after one was added
        // Restarting the open screen through instrumentation runs its restart code with the flag
        // set, which clears the rows and loads page one again.
        ShadowInstrumentation.getInstrumentation().callActivityOnRestart(owners);
        assertEquals(0, Flow.shownRows(list)); // while page one loads again
        Flow.await(() -> Flow.rows(list) == 2);
        // The two seeded owners are still there after both the reload and an offline refresh.
        Flow.refreshOffline(list);
        assertEquals(2, Flow.rows(list));
    }

    @Test
    public void addOwnerRefusesAnEmptyFieldThenSaves() {
        // Only the name is filled, so the save is refused while phone and address are empty.
        AddHuoZhuActivity add = Robolectric.buildActivity(AddHuoZhuActivity.class).setup().get();
        type(add, R.id.house_name_edt, "钱九");
        add.findViewById(R.id.head_right_bt).performClick();
        assertEquals(add.getString(R.string.sumbit_error), ShadowToast.getTextOfLatestToast());
        type(add, R.id.house_phone_edt, "13900000009");
        type(add, R.id.house_address_edt, "深圳市福田区");
        add.findViewById(R.id.head_right_bt).performClick();
        // A save that succeeds finishes the screen and raises App.HZM_FLAG; the owners list then
        // shows 3, the new one with the two seeded.
        Flow.await(add::isFinishing);
        assertTrue(App.HZM_FLAG);

        HuoZhuManageActivity owners = Flow.open(HuoZhuManageActivity.class, new Intent());
        assertEquals(3, Flow.rows((ListView) owners.findViewById(R.id.huozhu_list)));
    }

    /**
     * Sets the text without moving focus, unlike StockTest.type.
     */
    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Opens the list screen offline, with page one neither answered nor kept, and searches once online: the match shows. */
    private static void searchAfterAnOfflineStart(Class<? extends android.app.Activity> screen, String words) {
        // Opening while offline makes the first page request fail, so the list starts empty and
        // nothing is cached for it.
        Flow.offline(true);
        android.app.Activity offline = Flow.open(screen, new Intent());
        Flow.offline(false);
        EditText box = (EditText) offline.findViewById(R.id.show_edt);
        box.setText(words);
        // The search goes out online; the list must then hold the one match and be visible, not
        // only filled.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Flow.await(() -> !App.isShowing());
        assertEquals(1, Flow.rows((ListView) offline.findViewById(R.id.huozhu_list)));
        assertEquals(View.VISIBLE, offline.findViewById(R.id.huozhu_list).getVisibility());
    }

    /** Taps row i of the list dialog just opened, once its items have arrived. */
    static void pick(int i) {
        // clickOnItem on the dialog's shadow taps the item at that position through the dialog's
        // item listener.
        shadowOf(Flow.awaitDialog()).clickOnItem(i);
    }

    /** Presses the confirm button (确认) of the dialog just opened. */
    static void confirm() {
        // await with a condition that is already true skips the loop and idles the looper once, so
        // the work the button posts runs before this returns.
        Flow.awaitDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Flow.await(() -> true);
    }
}
