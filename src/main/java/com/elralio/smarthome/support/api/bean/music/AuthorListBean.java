/*
 * One page of authors with page number, page size and total count.
 */
package com.elralio.smarthome.support.api.bean.music;

import java.util.List;

public class AuthorListBean {
    public List<Author> authors;
    public int pageNum;
    public int pageSize;
    public int total;
}
