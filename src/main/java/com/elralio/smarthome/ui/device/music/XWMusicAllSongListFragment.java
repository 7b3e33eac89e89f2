/*
 * Subclasses XWMusicSongListFragment without adding or overriding any behaviour.
 */
package com.elralio.smarthome.ui.device.music;

public class XWMusicAllSongListFragment extends XWMusicSongListFragment {
    public XWMusicAllSongListFragment() {
    }

}
