/*
 * One page of tracks with total count, page number and page size.
 */
package com.elralio.smarthome.support.api.bean.music;

import java.util.List;

public class MusicListBean {
    public List<Music> musics;
    public int total;
    public int pageNum;
    public int pageSize;
}
