/*
 * Checks the launcher screen and the region picker without a server: the login form's field
 * checks, and the picker's province, city and district levels handing their codes and names back
 * to the launcher. A new LoginActivity is built for each test through the field initializer. The
 * pick helper finds a row in the level's dialog by its text and taps it.
 */
package com.galvibex.warehouse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own launcher.
     */
    private final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

    @Test
    public void loginRefusesAnEmptyFieldAndAMissingRegion() {
        // With both fields empty the first check refuses with login_error_1.
        login.findViewById(R.id.head_right_bt).performClick();
        assertEquals(login.getString(R.string.login_error_1), ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.login_name_edt)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.login_pwd_edt)).setText("123456");
        // Filled fields but no region give the region toast.
        login.findViewById(R.id.head_right_bt).performClick();
        assertEquals("请选择区域!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void regionPickerGoesProvinceCityDistrictBackToLogin() {
        login.findViewById(R.id.login_tx_quyu).performClick();
        // The region field starts the picker for a result; the same intent builds the picker here
        // and later carries the result back to the launcher.
        Intent started = shadowOf(login).getNextStartedActivityForResult().intent;
        ChooseCityActivity picker = Robolectric.buildActivity(ChooseCityActivity.class, started).setup().get();

        // Choosing a city before a province is refused.
        picker.findViewById(R.id.choose_city_city).performClick();
        assertEquals(picker.getString(R.string.login_quyu_pro), ShadowToast.getTextOfLatestToast());

        pick(picker, R.id.choose_city_pro, "广东省");
        pick(picker, R.id.choose_city_city, "深圳市");
        pick(picker, R.id.choose_city_aero, "南山区");
        picker.findViewById(R.id.choose_city_pro).performClick(); // opened, its rows drawn, closed unpicked
        ListView provinces = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.seacher_pop_list1);
        // Asking the adapter for the last position draws that row as scrolling would; the result
        // below still has the earlier choices, so opening and cancelling changed nothing.
        provinces.getAdapter().getView(provinces.getAdapter().getCount() - 1, null, provinces);
        ShadowDialog.getLatestDialog().cancel();
        picker.findViewById(R.id.head_right_bt).performClick();

        // The result carries codes and names for the levels with result code 101, the same extras
        // and code that Flow.typeLogin feeds to the launcher.
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(101, shadowOf(picker).getResultCode());
        assertEquals("440000", result.getStringExtra("pro_id"));
        assertEquals("440300", result.getStringExtra("city_id"));
        assertEquals("440305", result.getStringExtra("aero_id"));
        assertEquals("广东省", result.getStringExtra("pro_name"));
        assertEquals("深圳市", result.getStringExtra("city_name"));
        // Choosing another province drops the city and district, so confirming is refused until
        // they are chosen again.
        pick(picker, R.id.choose_city_pro, "浙江省"); // Shenzhen and Nanshan no longer apply
        picker.findViewById(R.id.head_right_bt).performClick();
        assertEquals("请选择区域", ShadowToast.getTextOfLatestToast());
        // Delivering the earlier result to the launcher shows the district name in the region
        // field.
        shadowOf(login).receiveResult(started, 101, result);
        assertEquals("南山区", ((TextView) login.findViewById(R.id.login_tx_quyu)).getText().toString());
    }

    /** Opens the level's dialog and taps the row with the given name. */
    static void pick(ChooseCityActivity picker, int level, String name) {
        picker.findViewById(level).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.seacher_pop_list1);
        // Each row is built through the adapter and its pop_tx text compared; getCount bounds the
        // search, and a name not found fails the test instead of tapping a wrong row.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.pop_tx);
            if (row.getText().toString().equals(name)) {
                // Position i is passed as both the position and the id of the click.
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }
}
