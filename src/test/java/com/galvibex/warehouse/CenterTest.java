/*
 * Robolectric tests of the personal centre screens, logged in before each test. They cover
 * navigation from the centre, a transfer checked from both accounts, business records, editing
 * personal info and changing the login password. click, text and type come from StockTest; pick
 * and confirm come from GoodsTest and handle the dialogs these screens open.
 */
package com.galvibex.warehouse;

import static com.galvibex.warehouse.StockTest.click;
import static com.galvibex.warehouse.StockTest.text;
import static com.galvibex.warehouse.StockTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CenterTest {

    @Before
    public void login() {
        Flow.login();
    }

    @Test
    public void centreOpensItsScreens() {
        CenterActivity centre = Robolectric.buildActivity(CenterActivity.class).setup().get();
        // Items and screens pair by index: clicking items[i] must start screens[i].
        int[] items = { R.id.center_item_1, R.id.center_item_2, R.id.center_item_4, R.id.center_item_9, R.id.center_item_version };
        Class<?>[] screens = { MyAccountActivity.class, MyBusinessActivity.class, PersonInfoActivity.class,
                ChangPwdActivity.class, VersionActivity.class };
        for (int i = 0; i < items.length; i++) {
            click(centre, items[i]);
            assertEquals(screens[i].getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        }
        VersionActivity version = Robolectric.buildActivity(VersionActivity.class).setup().get();
        assertEquals("For Android 1.0版", text(version, R.id.version_tx));
    }

    @Test
    public void transferMoneyShowsInBothAccounts() throws Exception {
        // Kept as a controller so the account screen can be stopped during the transfer and
        // restarted afterwards, which makes it reload.
        ActivityController<MyAccountActivity> account = Robolectric.buildActivity(MyAccountActivity.class).setup();
        MyAccountActivity mine = account.get();
        ListView bills = (ListView) mine.findViewById(R.id.account_list);
        // The starting balance of 5000.00 must be shown, and App.isShowing must be false, before
        // the screen is read.
        Flow.await(() -> text(mine, R.id.accout_keyong_tx).equals("可用余额：￥5000.00") && !App.isShowing());
        assertEquals("zhangsan", text(mine, R.id.head_tx));
        assertEquals(0, Flow.rows(bills)); // the server answers [""]

        click(mine, R.id.accout_choose_tx);
        GoodsTest.pick(3); // 销售记录
        Flow.await(() -> !App.isShowing());
        click(mine, R.id.head_right_bt);
        ZhuanZhangActivity transfer = Robolectric.buildActivity(ZhuanZhangActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup().get();
        // The account screen is paused and stopped while the transfer screen is in front.
        account.pause().stop();
        click(transfer, R.id.head_right_bt);
        // An empty form is refused with a toast before anything is sent.
        assertEquals(transfer.getString(R.string.sumbit_error), ShadowToast.getTextOfLatestToast());
        // With pay password 000000 the server answers error_40001.
        type(transfer, R.id.zz_num_edt, "100002");
        type(transfer, R.id.zz_name_edt, "李四");
        type(transfer, R.id.zz_price_edt, "100");
        type(transfer, R.id.zz_psd_edt, "000000");
        click(transfer, R.id.head_right_bt);
        Flow.await(() -> transfer.getString(R.string.error_40001).equals(ShadowToast.getTextOfLatestToast()));
        type(transfer, R.id.zz_psd_edt, "654321");
        // With password 654321, an amount of 9000, which is more than the 5000 balance, draws
        // error_40002.
        type(transfer, R.id.zz_price_edt, "9000");
        click(transfer, R.id.head_right_bt);
        Flow.await(() -> transfer.getString(R.string.error_40002).equals(ShadowToast.getTextOfLatestToast()));
        // Naming the logged-in user's own number, 100001, as the recipient is refused.
        type(transfer, R.id.zz_num_edt, "100001");
        type(transfer, R.id.zz_name_edt, "张三");
        click(transfer, R.id.head_right_bt);
        Flow.await(() -> "货款不能转给自己，交易失败".equals(ShadowToast.getTextOfLatestToast()));
        // A valid transfer: 100 to account 100002, still using password 654321.
        type(transfer, R.id.zz_num_edt, "100002");
        type(transfer, R.id.zz_name_edt, "李四");
        type(transfer, R.id.zz_price_edt, "100");
        click(transfer, R.id.head_right_bt);
        GoodsTest.confirm(); // 您的转账操作已生效
        assertTrue(transfer.isFinishing());
        assertFalse(Flow.sentPlain("/createbill"));

        // Restarting reloads the account: 5000 - 100 = 4900, with one outgoing bill of 100 under
        // the transfer record type.
        account.restart().start().resume();
        Flow.await(() -> Flow.rows(bills) == 1 && !App.isShowing());
        assertEquals("可用余额：￥4900.00", text(mine, R.id.accout_keyong_tx));
        assertEquals("转账记录", text(mine, R.id.accout_choose_tx));
        // Position 1 is the first bill, after the header.
        View bill = bills.getAdapter().getView(1, null, bills);
        assertEquals("类型:转出", ((TextView) bill.findViewById(R.id.account_type_tx)).getText().toString());
        assertEquals("交易方:李四\t\t金额:￥100.00", ((TextView) bill.findViewById(R.id.account_price_tx)).getText().toString());

        // Logging in as the recipient shows the same bill, this time marked as incoming.
        Flow.loginAs("lisi", "abcdef");
        MyAccountActivity theirs = Flow.open(MyAccountActivity.class, new Intent());
        ListView theirBills = (ListView) theirs.findViewById(R.id.account_list);
        Flow.await(() -> Flow.rows(theirBills) == 1 && !App.isShowing());
        View in = theirBills.getAdapter().getView(1, null, theirBills);
        assertEquals("类型:转入", ((TextView) in.findViewById(R.id.account_type_tx)).getText().toString());
    }

    @Test
    public void businessRecordsSwitchBetweenCustomersAndOwners() {
        MyBusinessActivity business = Flow.open(MyBusinessActivity.class, new Intent());
        ListView list = (ListView) business.findViewById(R.id.business_list);
        assertEquals(1, Flow.rows(list));
        assertEquals(View.GONE, business.findViewById(R.id.load_more).getVisibility()); // no load listener
        View customer = list.getAdapter().getView(1, null, list);
        // The customer row shows the amount paid, 50.
        assertEquals("支付金额：￥50", ((TextView) customer.findViewById(R.id.business_price)).getText().toString());

        click(business, R.id.business_tx);
        GoodsTest.pick(1); // 注册的仓主: none yet
        Flow.await(() -> business.getString(R.string.error_400).equals(ShadowToast.getTextOfLatestToast()));
        // The failed switch leaves the list empty.
        assertEquals(0, Flow.rows(list));
    }

    @Test
    public void personInfoIsShownEditedAndShownAgain() {
        PersonInfoActivity info = Flow.open(PersonInfoActivity.class, new Intent());
        assertEquals("100001", text(info, R.id.cznumber_tx));
        assertEquals("渠道经理", text(info, R.id.level_edt));
        // An empty nickname is refused before sending.
        type(info, R.id.nickname_edt, "");
        click(info, R.id.head_right_bt);
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
        type(info, R.id.nickname_edt, "张老板");
        click(info, R.id.head_right_bt);
        Flow.await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

        // A freshly opened screen shows the saved nickname, so the edit was stored.
        PersonInfoActivity again = Flow.open(PersonInfoActivity.class, new Intent());
        assertEquals("张老板", text(again, R.id.nickname_edt));
        click(again, R.id.head_left_bt); // nothing typed, so no view has focus
        assertTrue(again.isFinishing());
    }

    @Test
    public void changeLoginPasswordChecksItsRulesAndTheNewOneLogsIn() {
        ChangPwdActivity change = Robolectric.buildActivity(ChangPwdActivity.class).setup().get();
        // With change_zhifu_pwd_bt tapped once, submitting is refused because only one item may
        // change at a time; the second tap undoes it.
        click(change, R.id.change_zhifu_pwd_bt);
        click(change, R.id.head_right_bt);
        assertEquals("一次只能修改一项", ShadowToast.getTextOfLatestToast());
        click(change, R.id.change_zhifu_pwd_bt);
        type(change, R.id.oldpassword_edt, "123456");
        // A length of 3 falls outside the 6 to 16 range.
        type(change, R.id.password_edt, "abc");
        type(change, R.id.password2_edt, "abc");
        click(change, R.id.head_right_bt);
        assertEquals("密码长度应在6-16位之间", ShadowToast.getTextOfLatestToast());
        type(change, R.id.password_edt, "newpass1");
        // The two new passwords must match.
        type(change, R.id.password2_edt, "newpass2");
        click(change, R.id.head_right_bt);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(change, R.id.password2_edt, "newpass1");
        // The server rejects a wrong old password.
        type(change, R.id.oldpassword_edt, "wrong1");
        click(change, R.id.head_right_bt);
        Flow.await(() -> "密码错误，请重试!".equals(ShadowToast.getTextOfLatestToast()));
        type(change, R.id.oldpassword_edt, "123456");
        click(change, R.id.head_right_bt);
        GoodsTest.confirm(); // 修改成功
        assertTrue(change.isFinishing());

        // Logging in with the new password shows the change took effect.
        Flow.loginAs("zhangsan", "newpass1");
    }
}
