/*
 * Carries an action code and the music item it concerns, as public fields filled by the
 * constructor.
 */
package com.elralio.smarthome.support.event.music;

import com.elralio.smarthome.support.api.bean.music.Music;

public class MusicEvent {

    public int action;
    public Music music;

    public MusicEvent(int action, Music music) {
        this.action = action;
        this.music = music;
    }

}
