/*
 * One page of albums with page number, page size and total count.
 */
package com.elralio.smarthome.support.api.bean.music;

import java.util.List;

public class AlbumListBean {
    public List<Album> albums;
    public int pageNum;
    public int pageSize;
    public int total;
}
