/*
 * SongListFragment subtype with no added fields or overridden methods.
 */
package com.elralio.smarthome.ui.device.music;

public class DefaultMusicListFragment extends SongListFragment {
}
