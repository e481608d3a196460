/*
 * Tests the stock, sales and purchase screens end to end after a fresh login as the seeded user.
 * The money checks follow that user's balance of 5000.00: a sale takes 20 percent of its total
 * from it, purchases are paid from it, and registrations and transfers move stock to other users.
 * Later screens confirm each change, and other users' views are checked by logging in again as
 * them. The helpers read a text, type into a field while also giving it focus, and click a view.
 */
package com.galvibex.warehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvibex.warehouse.bean.PromoRs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StockTest {

    @Before
    public void login() {
        Flow.login();
    }

    @Test
    public void saleToAMemberTakesTwentyPercentFromTheBalance() {
        // The 20 percent check then has no balance to compare with, so even a 500 sale is refused.
        Flow.offline(true); // no balance comes
        SalesActivity early = Flow.open(SalesActivity.class, new Intent());
        type(early, R.id.sales_name_edt, "五金工具箱");
        type(early, R.id.sales_price_edt, "100");
        type(early, R.id.sales_count_edt, "5");
        type(early, R.id.sales_zong_edt, "500");
        click(early, R.id.head_right_bt);
        assertEquals("扣点金额(总计金额*20%)小于可用余额，提交失败！", ShadowToast.getTextOfLatestToast());
        Flow.offline(false);

        // Online again, the 5000.00 balance is awaited before anything is typed, since the checks
        // below compare against it.
        SalesActivity sales = Flow.open(SalesActivity.class, new Intent());
        Flow.await(() -> text(sales, R.id.sales_yu_e_tx).equals("可用余额：￥5000.00"));
        click(sales, R.id.head_right_bt);
        assertEquals(sales.getString(R.string.sumbit_error), ShadowToast.getTextOfLatestToast());

        type(sales, R.id.sales_name_edt, "五金工具箱");
        type(sales, R.id.sales_price_edt, "100");
        type(sales, R.id.sales_count_edt, "300");
        // 300 at 100 makes 30000, whose 20 percent is 6000, more than the 5000 balance, so the
        // sale is refused before any request.
        type(sales, R.id.sales_zong_edt, "30000");
        click(sales, R.id.head_right_bt);
        assertEquals("扣点金额(总计金额*20%)小于可用余额，提交失败！", ShadowToast.getTextOfLatestToast());

        // 5 at 100 makes 500, whose 20 percent is 100, within the balance; member number 99 then
        // goes to the server, which knows no such member.
        type(sales, R.id.sales_count_edt, "5");
        type(sales, R.id.sales_zong_edt, "500");
        type(sales, R.id.sales_ci_num_edt, "99");
        click(sales, R.id.head_right_bt);
        Flow.await(() -> "没有此Ci用户!".equals(ShadowToast.getTextOfLatestToast()));

        type(sales, R.id.sales_ci_num_edt, "13700000001"); // the member's number as the records show it
        click(sales, R.id.head_right_bt);
        // After the success dialog the screen finishes, and a new sale screen shows 5000 less 100,
        // that is 4900.00.
        GoodsTest.confirm(); // 提交成功
        assertTrue(sales.isFinishing());
        SalesActivity again = Flow.open(SalesActivity.class, new Intent());
        Flow.await(() -> text(again, R.id.sales_yu_e_tx).equals("可用余额：￥4900.00"));

        MyAccountActivity account = Flow.open(MyAccountActivity.class, new Intent());
        click(account, R.id.accout_choose_tx);
        // The one sale in the sales records shows the 100.00 taken from the balance.
        GoodsTest.pick(3); // 销售记录
        ListView bills = (ListView) account.findViewById(R.id.account_list);
        Flow.await(() -> Flow.rows(bills) == 1 && !App.isShowing());
        String sale = ((TextView) bills.getAdapter().getView(1, null, bills).findViewById(R.id.account_price_tx)).getText().toString();
        assertTrue(sale, sale.contains("扣点支出金额：￥100.00"));
    }

    @Test
    public void saleRegisteringANewMemberChecksTheMemberForm() throws Exception {
        SalesActivity sales = Flow.open(SalesActivity.class, new Intent());
        // Any balance text will do; the checks below need it loaded.
        Flow.await(() -> text(sales, R.id.sales_yu_e_tx).length() > 0);
        click(sales, R.id.sales_number_tx);
        // Choosing to register a member reveals the member form in sales_lv.
        GoodsTest.pick(1); // 注册Ci用户
        assertEquals(View.VISIBLE, sales.findViewById(R.id.sales_lv).getVisibility());
        type(sales, R.id.sales_name_edt, "扳手");
        type(sales, R.id.sales_price_edt, "5");
        type(sales, R.id.sales_count_edt, "1");
        type(sales, R.id.sales_zong_edt, "5");
        click(sales, R.id.head_right_bt);
        // A total of 5 is below the minimum of 10 for registering a member; the 50 below passes
        // that check.
        assertEquals("注册Ci用户，需要最低10元，且扣点金额(总计金额*20%)应小于可用余额", ShadowToast.getTextOfLatestToast());

        type(sales, R.id.sales_zong_edt, "50");
        type(sales, R.id.sales_ci_name_edt, "吴十");
        // The member checks run in order: a phone number too short to be a mobile, then passwords
        // that differ, then a password under 6 characters; each toast names the first check that
        // fails.
        type(sales, R.id.sales_ci_phone_edt, "12345");
        type(sales, R.id.sales_ci_pwd_edt, "123456");
        type(sales, R.id.sales_ci_pwd2_edt, "123456");
        click(sales, R.id.head_right_bt);
        assertEquals("请输入正确的手机号!", ShadowToast.getTextOfLatestToast());
        type(sales, R.id.sales_ci_phone_edt, "19912345678"); // a 19x number is a mobile number too
        type(sales, R.id.sales_ci_pwd2_edt, "654321");
        click(sales, R.id.head_right_bt);
        assertEquals("两次输入的密码不一致,请检查后提交", ShadowToast.getTextOfLatestToast());
        type(sales, R.id.sales_ci_pwd_edt, "123");
        type(sales, R.id.sales_ci_pwd2_edt, "123");
        click(sales, R.id.head_right_bt);
        assertEquals("密码应在6-16位之间", ShadowToast.getTextOfLatestToast());

        type(sales, R.id.sales_ci_pwd_edt, "123456");
        type(sales, R.id.sales_ci_pwd2_edt, "123456");
        click(sales, R.id.head_right_bt);
        // With the form valid the sale is confirmed and the screen finishes.
        GoodsTest.confirm(); // 提交成功
        assertTrue(sales.isFinishing());
        assertFalse(Flow.sentPlain("/api/customer/create"));
    }

    @Test
    public void registerAnOwnerFromStock() throws Exception {
        AddWareHouseActivity add = Flow.open(AddWareHouseActivity.class, new Intent());
        // The stock flag and the balance arrive from the server before any choice is made.
        Flow.await(() -> text(add, R.id.house_kucun_tx).equals("有"));
        assertEquals("￥5000.00", text(add, R.id.house_yue_tx));
        click(add, R.id.house_kucun_bt_1);
        // pick positions follow the seeded lists; the first stock item has 10 on hand.
        GoodsTest.pick(0); // 使用库存注册
        click(add, R.id.house_kucun_bt);
        GoodsTest.pick(0); // 仓储管理工具A 数量:10
        type(add, R.id.house_name_edt, "郑十一");
        type(add, R.id.house_phone_edt, "13800000002"); // lisi's number
        type(add, R.id.house_pwd_edt, "abc123");
        type(add, R.id.house_pwdre_edt, "abc123");
        // A 17-digit ID number fails the format check; the 18-digit one below passes.
        type(add, R.id.house_card_edt, "44030519900101123");
        type(add, R.id.house_address_edt, "南山区科技园");
        click(add, R.id.goods_city_bt);
        GoodsTest.pick(18);
        click(add, R.id.goods_quyu_bt);
        GoodsTest.pick(1);
        click(add, R.id.goods_xian_bt);
        GoodsTest.pick(2);
        click(add, R.id.head_right_bt);
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());

        type(add, R.id.house_card_edt, "440305199001011234");
        click(add, R.id.head_right_bt);
        // The server refuses a phone number that already belongs to a user, here lisi's, and only
        // after the stock confirmation.
        GoodsTest.confirm(); // 此操作将从您的库存中扣除一件
        Flow.await(() -> "此号码已存在".equals(ShadowToast.getTextOfLatestToast()));

        type(add, R.id.house_phone_edt, "17700000011"); // a 17x number is a mobile number too
        click(add, R.id.head_right_bt);
        GoodsTest.confirm();
        AlertDialog done = Flow.awaitDialog();
        // The new user name comes in the success dialog; that name with its password then logs in,
        // and the profile shows the level and the three region codes picked above.
        assertEquals("注册成功\n用户名为：100003", ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        assertFalse(Flow.sentPlain("/userregister"));

        Flow.loginAs("100003", "abc123");
        PersonInfoActivity info = Flow.open(PersonInfoActivity.class, new Intent());
        assertEquals("渠道商", text(info, R.id.level_edt));
        assertEquals("经营区域：440000 440300 440305", text(info, R.id.address_tx));
    }

    @Test
    public void buyToolsPayAndReceiveThemIntoStock() {
        ManageActivity manage = Flow.open(ManageActivity.class, new Intent());
        ListView tools = (ListView) manage.findViewById(R.id.manage_list);
        // Two tools are on sale, in both the fresh list and the cached one.
        assertEquals(2, Flow.rows(tools));
        Flow.refreshOffline(tools);
        assertEquals(2, Flow.rows(tools));
        View first = tools.getAdapter().getView(1, null, tools);
        ((EditText) first.findViewById(R.id.show_num_edt)).setText("3");
        first.findViewById(R.id.show_item_add_bt).performClick();
        // The order must be at least 5; 3 is refused, 99999999999, more than an int can hold, gets
        // the same toast, and 6 is accepted.
        assertEquals("提示：数量5个起订!", ShadowToast.getTextOfLatestToast());
        ((EditText) first.findViewById(R.id.show_num_edt)).setText("99999999999");
        first.findViewById(R.id.show_item_add_bt).performClick();
        assertEquals("提示：数量5个起订!", ShadowToast.getTextOfLatestToast());
        ((EditText) first.findViewById(R.id.show_num_edt)).setText("6");
        first.findViewById(R.id.show_item_add_bt).performClick();
        GoodsTest.confirm(); // 成功添加一件货品到购物车！ (no view has focus)
        // Tapping the image opens the promo detail with the promo as a serializable extra, id 1 at
        // price 10.
        first.findViewById(R.id.show_item_img).performClick();
        PromoDetailActivity detail = Robolectric.buildActivity(PromoDetailActivity.class,
                shadowOf(manage).getNextStartedActivity()).setup().get();
        assertEquals("￥10", text(detail, R.id.pro_tx_price));
        assertEquals("1", ((PromoRs) detail.getIntent().getSerializableExtra("detail")).getPromoId());

        click(manage, R.id.head_right_bt);
        ShoppingActivity cart = Flow.open(ShoppingActivity.class, shadowOf(manage).getNextStartedActivity());
        // Six at 10 makes the cart total 60.00.
        assertEquals("￥60.00", text(cart, R.id.shopping_money_tx));
        ListView cartList = (ListView) cart.findViewById(R.id.card_list);
        assertEquals(1, cartList.getAdapter().getCount());
        // Resuming again reloads the cart; its rows are cleared first, so none show until the
        // reload ends.
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(cart); // back on the cart
        assertEquals(0, Flow.shownRows(cartList)); // while it loads again
        Flow.await(() -> !App.isShowing());
        type(cart, R.id.shopping_name_edt, "张三");
        type(cart, R.id.shopping_phone_edt, "13800000001");
        type(cart, R.id.shopping_address_edt, "南山区");
        // Name, phone and address are filled before the order is placed; the cart then finishes
        // and starts the payment screen.
        click(cart, R.id.head_right_bt);
        Flow.await(cart::isFinishing);

        ShoppingDetailActivity pay = Flow.open(ShoppingDetailActivity.class, shadowOf(cart).getNextStartedActivity());
        assertEquals("可用余额：￥5000.00", text(pay, R.id.shop_deal_yu_tx));
        type(pay, R.id.shop_deal_pwd_edt, "000000");
        click(pay, R.id.shop_deal_bt);
        // A wrong payment password is answered with the error_40001 text.
        Flow.await(() -> pay.getString(R.string.error_40001).equals(ShadowToast.getTextOfLatestToast()));
        type(pay, R.id.shop_deal_pwd_edt, "654321");
        click(pay, R.id.shop_deal_bt);
        GoodsTest.confirm(); // 购买成功
        // The successful payment starts the orders screen; its intent is kept and used after the
        // account check.
        Intent orders = shadowOf(pay).getNextStartedActivity();
        MyAccountActivity account = Flow.open(MyAccountActivity.class, new Intent());
        click(account, R.id.accout_choose_tx);
        GoodsTest.pick(4); // 计酬记录: a purchase is no pay
        Flow.await(() -> !App.isShowing());
        assertEquals(0, Flow.rows((ListView) account.findViewById(R.id.account_list)));

        ShopInfoActivity info = Flow.open(ShopInfoActivity.class, orders);
        ListView list = (ListView) info.findViewById(R.id.manage_list);
        View order = list.getAdapter().getView(1, null, list);
        assertEquals("交易状态:待收货", ((TextView) order.findViewById(R.id.shop_item_status_tx)).getText().toString());
        order.findViewById(R.id.shop_item_bt).performClick();
        GoodsTest.confirm(); // 是否确认收货
        // Receiving asks for confirmation and then shows a success dialog, pressed here by hand;
        // runOneTask runs only the listener that press posted, so the list can be seen empty
        // before the reload fills it.
        Flow.awaitDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 收货成功
        shadowOf(Looper.getMainLooper()).runOneTask(); // the button's listener
        assertEquals(0, Flow.shownRows(list)); // while the orders load again
        Flow.await(() -> !App.isShowing() && Flow.rows(list) == 1);
        View received = list.getAdapter().getView(1, null, list);
        assertEquals("交易状态:已完成", ((TextView) received.findViewById(R.id.shop_item_status_tx)).getText().toString());

        MyKuCunActivity stock = Flow.open(MyKuCunActivity.class, new Intent());
        ListView items = (ListView) stock.findViewById(R.id.manage_list);
        // The 10 seeded plus the 6 received make 16 in stock.
        assertEquals("16", ((TextView) items.getAdapter().getView(1, null, items).findViewById(R.id.inventory_count_tx)).getText().toString());
        int rows = Flow.rows(items);
        Flow.refreshOffline(items);
        // The offline refresh must show as many stock rows as the online list.
        assertEquals(rows, Flow.rows(items));
        click(stock, R.id.head_left_bt); // rows shown, no view focused
        assertTrue(stock.isFinishing());
    }

    @Test
    public void transferStockToAnotherOwner() throws Exception {
        MyKuCunActivity stock = Flow.open(MyKuCunActivity.class, new Intent());
        ListView items = (ListView) stock.findViewById(R.id.manage_list);
        View item = items.getAdapter().getView(1, null, items);
        ((EditText) item.findViewById(R.id.inventory_count_edt)).setText("11");
        item.findViewById(R.id.inventory_bt).performClick();
        // 11 is more than the 10 in stock, so it is refused.
        assertEquals("数量不符合", ShadowToast.getTextOfLatestToast());
        EditText amount = (EditText) item.findViewById(R.id.inventory_count_edt);
        amount.setText("4");
        shadowOf(stock).setCurrentFocus(amount);
        item.findViewById(R.id.inventory_bt).performClick();
        // Taking out 4 leaves 10 less 4, that is 6; the row's count updates without a reload.
        GoodsTest.confirm(); // 添加成功
        assertEquals("6", ((TextView) item.findViewById(R.id.inventory_count_tx)).getText().toString());
        amount.setText("7"); // more than the 6 left
        item.findViewById(R.id.inventory_bt).performClick();
        // Asking for 7 is refused and the count stays 6.
        assertEquals("6", ((TextView) item.findViewById(R.id.inventory_count_tx)).getText().toString());

        click(stock, R.id.head_right_bt);
        Intent transferScreen = shadowOf(stock).getNextStartedActivity();
        // One transfer intent builds two screens: the first checks that back finishes it with no
        // focused view, the second makes the transfer.
        ZhuanLangActivity back = Robolectric.buildActivity(ZhuanLangActivity.class, transferScreen).setup().get();
        click(back, R.id.head_left_bt); // with no view focused
        assertTrue(back.isFinishing());
        ZhuanLangActivity transfer = Robolectric.buildActivity(ZhuanLangActivity.class, transferScreen).setup().get();
        ListView lines = (ListView) transfer.findViewById(R.id.card_list);
        // The one line is awaited, then the screen is resumed to check it clears and loads again.
        Flow.await(() -> lines.getAdapter() != null && lines.getAdapter().getCount() == 1);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(transfer); // back on the page
        assertEquals(0, Flow.shownRows(lines)); // while it loads again
        Flow.await(() -> lines.getAdapter().getCount() == 1);
        // The fields get the receiver's phone, then the receiver's user name, then the payment
        // password, in that order.
        type(transfer, R.id.shopping_name_edt, "13800000002");
        type(transfer, R.id.shopping_phone_edt, "lisi");
        type(transfer, R.id.shopping_address_edt, "000000");
        click(transfer, R.id.head_right_bt);
        // The password is checked first, so 000000 is refused; wangwu is then refused as no such
        // owner, and lisi with 654321 goes through.
        Flow.await(() -> "支付密码错误!".equals(ShadowToast.getTextOfLatestToast()));
        type(transfer, R.id.shopping_phone_edt, "wangwu");
        click(transfer, R.id.head_right_bt);
        Flow.await(() -> "该仓主不存在,请核对!".equals(ShadowToast.getTextOfLatestToast()));
        type(transfer, R.id.shopping_phone_edt, "lisi");
        type(transfer, R.id.shopping_address_edt, "654321");
        click(transfer, R.id.head_right_bt);
        GoodsTest.confirm(); // 您的转出操作已生效
        assertTrue(transfer.isFinishing());
        assertFalse(Flow.sentPlain("/api/promo/totansfer"));

        // lisi now holds two stock rows, the second being the 4 transferred.
        Flow.loginAs("lisi", "abcdef");
        MyKuCunActivity theirs = Flow.open(MyKuCunActivity.class, new Intent());
        ListView their = (ListView) theirs.findViewById(R.id.manage_list);
        assertEquals(2, Flow.rows(their));
        assertEquals("4", ((TextView) their.getAdapter().getView(2, null, their).findViewById(R.id.inventory_count_tx)).getText().toString());
    }

    static String text(Activity activity, int id) {
        // Reads a TextView's text as a String, for comparing with expected values.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        EditText edit = (EditText) activity.findViewById(id);
        edit.setText(text);
        edit.requestFocus();
        // Focus is set both on the view and in the shadow, so the activity reports this field as
        // the focused view.
        shadowOf(activity).setCurrentFocus(edit);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }
}
