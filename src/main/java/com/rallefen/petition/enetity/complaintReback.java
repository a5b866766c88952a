/*
 * Plain holder for a reply made of a code, a message, a success flag and a list of complaint
 * records. Each record carries content, an id, a data flag and a phone value.
 */
package com.rallefen.petition.enetity;

import java.util.List;

public class complaintReback {
    private String code;
    private String msg;
    private boolean success;
    /**
     * Null until setData is called. Callers must check for null before iterating.
     */
    private List<data> data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<complaintReback.data> getData() {
        return data;
    }

    public void setData(List<complaintReback.data> data) {
        this.data = data;
    }

    /**
     * Shares its name with the data field, so the accessors refer to it as complaintReback.data.
     * Its fields are public, so the getters, the setters and direct access all reach the same
     * values.
     */
    public static class data {
        public String complaintContent;
        public String complaintId;
        public String dataFlag;
        public String phone;

        public String getComplaintContent() {
            return complaintContent;
        }

        public void setComplaintContent(String complaintContent) {
            this.complaintContent = complaintContent;
        }

        public String getComplaintId() {
            return complaintId;
        }

        public void setComplaintId(String complaintId) {
            this.complaintId = complaintId;
        }

        public String getDataFlag() {
            return dataFlag;
        }

        public void setDataFlag(String dataFlag) {
            this.dataFlag = dataFlag;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }
}
