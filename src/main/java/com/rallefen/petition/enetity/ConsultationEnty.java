/*
 * Carries one response envelope with a status code, a success flag and a message, plus a list of
 * consultation records. Each record is a flat set of string fields with plain accessors. Records
 * are static nested instances, so they exist independently of the envelope. Values pass through
 * unchanged, so times, counters and flags stay strings for callers to interpret.
 */
package com.rallefen.petition.enetity;

import java.util.List;

/**
 * 功能：咨询
 */

public class ConsultationEnty {

    private String code;
    /**
     * Defaults to false when never set, the same as an explicit false.
     */
    private boolean success;
    private String msg;
    /**
     * Null when never set; an empty list means it was set with no records.
     */
    private List<data> data;


    public String getCode() {
        return code;
    }

    public List<data> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(List<data> data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Public fields plus getters and setters, both touching the same storage.
     */
    public static class data {

        /**
         * Complaint id is kept as plain text; no link to any complaint object is resolved here.
         */
        public String complaintId;
        public String consultationContent;
        public String consultationId;
        /**
         * Consultation, reply and last update times are strings, so sorting by time requires
         * parsing or a fixed format shared by every value.
         */
        public String consultationTime;
        public String dataFlag;
        public String lastUpdateTime;
        public String loginName;
        public String replyContent;
        public String replyPerson;
        public String replyTime;
        /**
         * Row number is a string, so comparing two values as text orders "10" before "9"; parse it
         * before sorting numerically.
         */
        public String rownum;
        /**
         * Kept as a string flag with no allowed-value check.
         */
        public String staSubmit;
        public String userName;

        /**
         * Getters return the stored field as is, null included.
         */
        public String getComplaintId() {
            return complaintId;
        }

        public String getConsultationContent() {
            return consultationContent;
        }

        public String getConsultationId() {
            return consultationId;
        }

        public String getConsultationTime() {
            return consultationTime;
        }

        public String getDataFlag() {
            return dataFlag;
        }

        public String getLastUpdateTime() {
            return lastUpdateTime;
        }

        public String getLoginName() {
            return loginName;
        }

        public String getReplyContent() {
            return replyContent;
        }

        public String getReplyPerson() {
            return replyPerson;
        }

        public String getReplyTime() {
            return replyTime;
        }

        public String getRownum() {
            return rownum;
        }

        public String getStaSubmit() {
            return staSubmit;
        }

        public String getUserName() {
            return userName;
        }

        /**
         * Setters assign directly and accept null or empty values.
         */
        public void setComplaintId(String complaintId) {
            this.complaintId = complaintId;
        }

        public void setConsultationContent(String consultationContent) {
            this.consultationContent = consultationContent;
        }

        public void setConsultationId(String consultationId) {
            this.consultationId = consultationId;
        }

        public void setConsultationTime(String consultationTime) {
            this.consultationTime = consultationTime;
        }

        public void setDataFlag(String dataFlag) {
            this.dataFlag = dataFlag;
        }

        public void setLastUpdateTime(String lastUpdateTime) {
            this.lastUpdateTime = lastUpdateTime;
        }

        public void setLoginName(String loginName) {
            this.loginName = loginName;
        }

        public void setReplyContent(String replyContent) {
            this.replyContent = replyContent;
        }

        public void setReplyPerson(String replyPerson) {
            this.replyPerson = replyPerson;
        }

        public void setReplyTime(String replyTime) {
            this.replyTime = replyTime;
        }

        public void setRownum(String rownum) {
            this.rownum = rownum;
        }

        public void setStaSubmit(String staSubmit) {
            this.staSubmit = staSubmit;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }
}
