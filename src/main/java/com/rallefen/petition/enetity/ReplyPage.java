/*
 * Wraps one page: data holds a ReplyPageInfo, and rows holds that page's entries.
 */
package com.rallefen.petition.enetity;

import java.util.List;

/**
 * 回复列表的一页，结构与 NewInfo 相同
 */
public class ReplyPage extends Base {

    private ReplyPageInfo data;

    public ReplyPageInfo getData() {
        return data;
    }

    public class ReplyPageInfo extends BasePage {

        private List<Reply> rows;

        public List<Reply> getRows() {
            return rows;
        }
    }
}
