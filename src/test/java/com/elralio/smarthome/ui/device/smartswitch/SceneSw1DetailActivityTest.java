/*
 * Tests scene binding on a one-key scene switch. Tapping the key starts SelectSceneActivity for a
 * result. The test builds that activity from the started intent, taps a row and the title's right
 * text, and feeds the returned intent back with receiveResult. The first test expects the key to
 * show the picked scene's name. The second deletes a scene while the picker is open and reloads
 * the list, so the picked row no longer exists and done returns no sceneId.
 */
package com.elralio.smarthome.ui.device.smartswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.api.AutomationApi;
import com.elralio.smarthome.support.api.bean.automation.AutomationListBean;
import com.elralio.smarthome.support.event.automation.NotifySceneListRefreshEvent;
import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.elralio.smarthome.ui.device.DeviceScreens;
import com.elralio.smarthome.support.view.TitleView;
import com.xinqihome.smarthome.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SceneSw1DetailActivityTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void aPickedSceneIsBoundToTheKey() {
        Standin.addThing("SW_LG6", "ss0001", "场景开关", "a001", "gw0001", Standin.json());
        cloud.login();
        CloudRule.addLightAutomation("回家", 0);
        SceneSw1DetailActivity screen = DeviceScreens.open("ss0001", SceneSw1DetailActivity.class);
        TextView status = screen.findViewById(R.id.tv_status1);
        // Before any binding the status shows the app's unbound text.
        assertEquals("未绑定场景", status.getText().toString());

        screen.findViewById(R.id.btn_switch1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        SelectSceneActivity select = Robolectric.buildActivity(SelectSceneActivity.class, pick.intent).setup().get();
        RecyclerView list = select.findViewById(R.id.rv_list);
        // With one scene the list has two rows, and the scene's row is at index 1.
        CloudRule.waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(1).findViewById(R.id.item_content).performClick();
        ((TitleView) select.findViewById(R.id.title_view)).getRightText().performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        Intent result = shadowOf(select).getResultIntent();
        // The result is handed back by hand because the two activities were built separately, and
        // Robolectric does not pass a result between them on its own.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, result);

        CloudRule.waitFor(() -> "回家".equals(status.getText().toString()));
    }

    @Test
    public void doneAfterTheListShrankUnderThePickedRowUnbindsTheKey() {
        Standin.addThing("SW_LG6", "ss0001", "场景开关", "a001", "gw0001", Standin.json());
        cloud.login();
        CloudRule.addLightAutomation("回家", 0);
        CloudRule.addLightAutomation("离家", 0);
        SceneSw1DetailActivity screen = DeviceScreens.open("ss0001", SceneSw1DetailActivity.class);
        screen.findViewById(R.id.btn_switch1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        SelectSceneActivity select = Robolectric.buildActivity(SelectSceneActivity.class, pick.intent).setup().get();
        RecyclerView list = select.findViewById(R.id.rv_list);
        // Two scenes give three rows; the last one, at index 2, is picked.
        CloudRule.waitFor(() -> list.getChildCount() == 3);
        list.getChildAt(2).findViewById(R.id.item_content).performClick();

        // a scene is deleted elsewhere and the list reloads with one row less
        AutomationListBean scenes = (AutomationListBean) CloudRule.<AutomationListBean>answer(cb -> AutomationApi.getInstance().getAutomationList(0, cb));
        CloudRule.answer(cb -> AutomationApi.getInstance().deleteAutomation(scenes.scenes.get(0).sceneId, cb));
        // Posting the refresh event reloads the picker, which then holds two rows, so the picked
        // index 2 lies past the end of the list.
        EventBus.getDefault().post(new NotifySceneListRefreshEvent());
        CloudRule.waitFor(() -> list.getChildCount() == 2);

        ((TitleView) select.findViewById(R.id.title_view)).getRightText().performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // Done still returns RESULT_OK, but the result intent carries no sceneId.
        assertNull(shadowOf(select).getResultIntent().getStringExtra("sceneId"));
    }
}
