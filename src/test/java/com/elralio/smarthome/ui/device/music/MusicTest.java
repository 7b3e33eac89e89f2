/*
 * Checks that the music detail screen follows the player state held on the backend. The song name
 * 晴天 must be shown. Each press of play flips the icon between play and pause, while playStatus on
 * the backend goes to 1 and then back to 0.
 */
package com.elralio.smarthome.ui.device.music;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.elralio.smarthome.ui.device.DeviceScreens;
import com.xinqihome.smarthome.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    /**
     * Returns the resource id the ImageView's drawable was created from, so icons are compared by
     * id rather than by image.
     */
    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Reads playStatus from the player object stored on mu0001 on the backend.
     */
    private static int playStatus() {
        return Standin.thing("mu0001").getJSONObject("player").getIntValue("playStatus");
    }

    @Test
    public void playAndPauseComeBackFromThePlayer() {
        Standin.addThing("BM_XW", "mu0001", "背景音乐", "a001", null, new JSONObject());
        cloud.login();
        XWMusicDetailActivity screen = DeviceScreens.open("mu0001", XWMusicDetailActivity.class);
        TextView name = screen.findViewById(R.id.tv_music_name);
        ImageView play = screen.findViewById(R.id.iv_play);
        CloudRule.waitFor(() -> "晴天".contentEquals(name.getText()));
        assertEquals(R.mipmap.icon_xwmusic_play, icon(play));

        play.performClick();
        CloudRule.waitFor(() -> icon(play) == R.mipmap.icon_xwmusic_pause);
        assertEquals(1, playStatus());

        CloudRule.click(play);
        CloudRule.waitFor(() -> icon(play) == R.mipmap.icon_xwmusic_play);
        assertEquals(0, playStatus());
    }
}
