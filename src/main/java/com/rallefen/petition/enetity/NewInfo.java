/*
 * Holds one page of entries. The field data keeps a NewPageInfo whose rows list NewEnetity items,
 * and NewDetails reuses that entry type for a single item.
 */
package com.rallefen.petition.enetity;

import java.io.Serializable;
import java.util.List;

public class NewInfo extends Base {
    /**
     * Stored as data but exposed through getPageInfo and setPageInfo, so any code that finds
     * properties by accessor name sees pageInfo, not data.
     */
    private NewPageInfo data;

    public NewPageInfo getPageInfo() {
        return data;
    }

    public void setPageInfo(NewPageInfo pageInfo) {
        this.data = pageInfo;
    }

    /**
     * Non-static inner class, so creating a page needs an enclosing NewInfo instance.
     */
    public class NewPageInfo extends BasePage {
        /**
         * Null until set; callers should check before iterating.
         */
        private List<NewEnetity> rows;

        public List<NewEnetity> getRows() {
            return rows;
        }

        public void setRows(List<NewEnetity> rows) {
            this.rows = rows;
        }
    }
    /**
     * Static and Serializable, so a single entry can exist and be serialized without an outer
     * NewInfo.
     */
    public static class NewEnetity implements Serializable {

        private String createPerson;
        private String createTime;
        private String fileUrl;
        private String newsContent;
        private String newsId;
        private String newsTitle;

        public String getCreatePerson() {
            return createPerson;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public String getNewsContent() {
            return newsContent;
        }

        public String getNewsId() {
            return newsId;
        }

        public String getNewsTitle() {
            return newsTitle;
        }

        public void setCreatePerson(String createPerson) {
            this.createPerson = createPerson;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }

        public void setNewsContent(String newsContent) {
            this.newsContent = newsContent;
        }

        public void setNewsId(String newsId) {
            this.newsId = newsId;
        }

        public void setNewsTitle(String newsTitle) {
            this.newsTitle = newsTitle;
        }
    }
}
