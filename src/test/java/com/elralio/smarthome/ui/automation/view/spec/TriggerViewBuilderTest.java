/*
 * Feeds TriggerViewBuilder one fixed ability list, an enum power switch and an integer temperature
 * with compare choices, and reads back what collectTriggers builds from the resulting views. The
 * first test taps choices on an empty form and checks the flat comparisons produced; the second
 * starts from an existing trigger and checks that only its property is shown with its value. Both
 * share one Device whose id ends up in each trigger's thingId.
 */
package com.elralio.smarthome.ui.automation.view.spec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.alibaba.fastjson.JSON;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.automation.TriggerAbilityListBean;
import com.elralio.smarthome.support.api.bean.automation.TriggerBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.testsupport.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TriggerViewBuilderTest {
    /**
     * Each dataType is itself a JSON string inside the JSON, hence the doubled escapes. The switch
     * maps keys "0" and "1" to labels; the temperature runs from -20 to 60 in steps of 1 with "gt"
     * and "lt" as compare choices.
     */
    private static final String ABILITIES = "{\"abilities\":["
            + "{\"uri\":\"trigger/thing/property\",\"identifier\":\"PowerSwitch_1\",\"name\":\"开关1\",\"categoryType\":\"enum\","
            + "\"dataType\":\"{\\\"type\\\":\\\"enum\\\",\\\"specs\\\":{\\\"0\\\":\\\"关闭\\\",\\\"1\\\":\\\"打开\\\"}}\"},"
            + "{\"uri\":\"trigger/thing/property\",\"identifier\":\"CurrentTemperature\",\"name\":\"温度\",\"categoryType\":\"enumRange\","
            + "\"dataType\":\"{\\\"type\\\":\\\"int\\\",\\\"specs\\\":{\\\"min\\\":-20,\\\"max\\\":60,\\\"step\\\":1,\\\"unit\\\":\\\"℃\\\","
            + "\\\"enum\\\":{\\\"gt\\\":\\\"大于\\\",\\\"lt\\\":\\\"小于\\\"}}}\"}]}";

    private final Device device = new Device();

    private LinearLayout populate(TriggerBean bean) {
        // collectTriggers copies this id into each trigger's thingId.
        device.deviceId = "th0001";
        LinearLayout layout = new LinearLayout(MainApplication.getInstance());
        TriggerViewBuilder.populate(layout, JSON.parseObject(ABILITIES, TriggerAbilityListBean.class), bean);
        return layout;
    }

    @Test
    public void onlyChosenPropertiesBecomeFlatComparisons() {
        LinearLayout layout = populate(null);
        // With nothing tapped no ability yields a trigger.
        assertTrue(TriggerViewBuilder.collectTriggers(layout, device).isEmpty());

        // The layout has one child per ability in list order: child 0 is the switch, child 1 the
        // temperature.
        Views.tapTag(layout.getChildAt(0), "打开");
        View temperature = layout.getChildAt(1);
        Views.tapTag(temperature, "大于");
        // min -20, step 1: progress 50 is 30
        Views.find(temperature, SeekBar.class).setProgress(50);

        List<TriggerBean> triggers = TriggerViewBuilder.collectTriggers(layout, device);
        assertEquals(2, triggers.size());
        TriggerBean power = triggers.get(0);
        assertEquals("trigger/thing/property", power.uri);
        assertEquals("th0001", power.thingId);
        assertEquals("PowerSwitch_1", power.propertyName);
        assertEquals("==", power.compareType);
        // An enum comparison is "==" with the tapped label's key, "1", as value and the label
        // itself as des.
        assertEquals("1", power.compareValue);
        assertEquals("打开", power.des);
        TriggerBean warm = triggers.get(1);
        assertEquals(">", warm.compareType);
        // The value comes back as a float string, "30.0", while des joins name, compare label,
        // whole value and unit.
        assertEquals("30.0", warm.compareValue);
        assertEquals("温度大于30℃", warm.des);
    }

    @Test
    public void editingShowsOnlyTheTriggersPropertyWithItsValue() {
        TriggerBean bean = new TriggerBean();
        bean.propertyName = "CurrentTemperature";
        bean.compareType = "<";
        bean.compareValue = "10";
        LinearLayout layout = populate(bean);
        // When editing, only the ability named by propertyName gets a view.
        assertEquals(1, layout.getChildCount());
        TriggerBean again = TriggerViewBuilder.collectTriggers(layout, device).get(0);
        assertEquals("<", again.compareType);
        // The stored "10" comes back in the same float form, "10.0".
        assertEquals("10.0", again.compareValue);
        assertEquals("<=", CompareOperators.toOperator("le"));
        // toOperator accepts "le" for "<=", while toCode maps "<=" to "lte".
        assertEquals("lte", CompareOperators.toCode("<="));
    }
}
