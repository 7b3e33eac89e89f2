/*
 * Robolectric tests of device and scene sharing, reached from the Mine tab through ShareActivity.
 * Each test may seed users, things and shares with Standin.call on _test paths before logging in
 * through CloudRule, so the seeded data is there when the screens load. Tapping a device only
 * records an intent, so the tests build the target activity from it themselves. Inside
 * ShareUsersActivity the steps move between fragments, and each step waits for the expected top
 * fragment before touching its views. Results are checked both on screen and in the shares table.
 */
package com.elralio.smarthome.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.elralio.smarthome.testsupport.Views;
import com.elralio.smarthome.ui.main.MainActivity;
import com.elralio.smarthome.ui.main.MineFragment;
import com.xinqihome.smarthome.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class ShareTest {
    /**
     * This is the second account that the tests seed with _test/addUser and then share with or
     * from. FRIEND_PHONE is the phone that the add-user search looks up.
     */
    private static final String FRIEND = "u20002";
    private static final String FRIEND_PHONE = "13900000000";

    @Rule
    public CloudRule cloud = new CloudRule();

    /** Mine -> share management. */
    private static ShareActivity openShare() {
        MainActivity main = CloudRule.main(3);
        main.findFragment(MineFragment.class).getView().findViewById(R.id.item_share_manage).performClick();
        return CloudRule.next(main, ShareActivity.class);
    }

    /** Mine -> share management -> tap a device; returns what that starts. */
    private static Intent tapSharedDevice(String alias) {
        ShareActivity share = openShare();
        RecyclerView devices = share.findFragment(DeviceShareListFragment.class).getView().findViewById(R.id.rv_device_list);
        // The test waits for the row because the device list fills only after the screen opens.
        CloudRule.waitFor(() -> Views.row(devices, alias) != null);
        Views.row(devices, alias).findViewById(R.id.item_content).performClick();
        // getNextStartedActivity returns the recorded intent and takes it off the queue; no
        // activity is created.
        return shadowOf(share).getNextStartedActivity();
    }

    /** ... the device "客厅灯" -> its share list. */
    private static ShareUsersActivity openShareList() {
        Intent next = tapSharedDevice("客厅灯");
        assertEquals(ShareUsersActivity.class.getName(), next.getComponent().getClassName());
        // The tapped row's deviceId extra, sw0001, is the id of the device these tests share.
        assertEquals("sw0001", next.getStringExtra("deviceId"));
        ShareUsersActivity users = Robolectric.buildActivity(ShareUsersActivity.class, next).setup().get();
        CloudRule.waitFor(() -> users.getTopFragment() instanceof ShareUserListFragment && Views.top(users) != null);
        return users;
    }

    private static void searchPhone(ShareUsersActivity users, String phone) {
        Views.top(users).findViewById(R.id.btn_add).performClick();
        // Typing waits until ShareAddFragment is on top, so the phone field is looked up in the
        // add page.
        CloudRule.waitFor(() -> users.getTopFragment() instanceof ShareAddFragment && Views.top(users) != null);
        ((EditText) Views.top(users).findViewById(R.id.et_phonenumber)).setText(phone);
        // The outcome is left to the caller. A malformed number stays on ShareAddFragment with a
        // toast, while a well-formed one moves to AddShareUserFragment.
        Views.top(users).findViewById(R.id.btn_search).performClick();
    }

    @Test
    public void shareADeviceWithAnotherUserAndRevokeIt() {
        // The friend is seeded before login, and the phone search later shows that account's nick.
        Standin.call("_test/addUser", Standin.json("uId", FRIEND, "phone", FRIEND_PHONE, "password", "123456", "nick", "小明"));
        cloud.login();
        ShareUsersActivity users = openShareList();

        searchPhone(users, FRIEND_PHONE);
        CloudRule.waitFor(() -> users.getTopFragment() instanceof AddShareUserFragment);
        assertEquals("小明", ((TextView) Views.top(users).findViewById(R.id.tv_name)).getText().toString());
        Views.top(users).findViewById(R.id.btn_share).performClick();
        // Sharing adds one shares row and returns to ShareUserListFragment, and the test waits for
        // both together.
        CloudRule.waitFor(() -> Standin.table("shares").size() == 1 && users.getTopFragment() instanceof ShareUserListFragment);
        JSONObject share = Standin.table("shares").getJSONObject(0);
        assertEquals("sw0001", share.getString("thingId"));
        assertEquals(FRIEND, share.getString("uId"));

        // the list: the owner, 小明, the add row
        RecyclerView list = Views.top(users).findViewById(R.id.rv_list);
        CloudRule.waitFor(() -> list.getAdapter().getItemCount() == 3 && Views.row(list, "小明") != null);
        Views.row(list, "小明").findViewById(R.id.btn_stop_share).performClick();
        // Stopping the share deletes the row and drops the list back to the owner and the add row.
        CloudRule.waitFor(() -> Standin.table("shares").isEmpty() && list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aDeviceSharedWithMeShowsItsOwner() {
        Standin.call("_test/addUser", Standin.json("uId", FRIEND, "phone", FRIEND_PHONE, "password", "123456", "nick", "小明"));
        Standin.call("_test/addThing", Standin.json("owner", FRIEND, "productCode", "SW_WL1", "thingId", "sw0100", "alias", "小明的灯"));
        // The thing is owned by FRIEND and shared with Standin.UID, so tapping it opens
        // ShareAdminInfoActivity about its owner instead of the share list.
        Standin.call("_test/share", Standin.json("thingId", "sw0100", "uId", Standin.UID));
        cloud.login();
        Intent next = tapSharedDevice("小明的灯");
        assertEquals(ShareAdminInfoActivity.class.getName(), next.getComponent().getClassName());
        ShareAdminInfoActivity owner = Robolectric.buildActivity(ShareAdminInfoActivity.class, next).setup().get();
        TextView name = owner.findViewById(R.id.tv_name_admin);
        CloudRule.waitFor(() -> "小明".contentEquals(name.getText()));
        // The owner page shows the owner's nick as the name and the owner's phone as the info
        // line.
        assertEquals(FRIEND_PHONE, ((TextView) owner.findViewById(R.id.tv_info_admin)).getText().toString());
    }

    @Test
    public void aSceneSharedWithMeShowsItsOwner() {
        Standin.call("_test/addUser", Standin.json("uId", FRIEND, "phone", FRIEND_PHONE, "password", "123456", "nick", "小明"));
        Standin.call("_test/shareScene", Standin.json("owner", FRIEND, "name", "回家", "uId", Standin.UID));
        cloud.login();
        ShareActivity share = openShare();
        ((ViewGroup) share.findViewById(R.id.tabbar)).getChildAt(1).performClick();
        RecyclerView scenes = share.findFragment(ShareDeviceListFragment.class).getView().findViewById(R.id.rv_device_list);
        CloudRule.waitFor(() -> Views.row(scenes, "回家") != null);
        // The info line names the owner by nick.
        assertEquals("来自小明的分享", ((TextView) Views.row(scenes, "回家").findViewById(R.id.tv_info)).getText().toString());
    }

    @Test
    public void onlyAValidRegisteredPhoneCanBeShared() {
        cloud.login();
        ShareUsersActivity users = openShareList();

        searchPhone(users, "12345");
        // A malformed number gives only a toast, and the add page stays on top.
        assertEquals(users.getString(R.string.input_legal_phone_number), ShadowToast.getTextOfLatestToast());
        assertTrue(users.getTopFragment() instanceof ShareAddFragment);

        // a well-formed number nobody registered: the result page says so and offers no share
        ((EditText) Views.top(users).findViewById(R.id.et_phonenumber)).setText("13911112222");
        CloudRule.click(Views.top(users).findViewById(R.id.btn_search));
        CloudRule.waitFor(() -> users.getTopFragment() instanceof AddShareUserFragment);
        assertEquals(View.VISIBLE, Views.top(users).findViewById(R.id.layout_result_failed).getVisibility());
        assertEquals(View.GONE, Views.top(users).findViewById(R.id.layout_result_success).getVisibility());
        // The failed search shared nothing.
        assertTrue(Standin.table("shares").isEmpty());
    }
}
