/*
 * Carries a response with a status code, a message and a single complaint record rather than a
 * list. Unlike the other envelopes it has no success flag, so callers judge the outcome from code
 * or msg alone. The record is a static nested class whose fields are all strings except dataFlag,
 * which is an int.
 */
package com.rallefen.petition.enetity;

public class MainComplaint {

    private String code;
    /**
     * Field and type are both named data. Java resolves each use by context, so getData returns
     * this field, typed as the nested class.
     */
    private data data;
    private String msg;

    public String getCode() {
        return code;
    }

    /**
     * Returns null when no record was set, so callers should check before reading fields.
     */
    public data getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(data data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Static nested record with public fields and matching accessors that read and write the same
     * storage.
     */
    public static class data {

        public String acceptRemind;
        /**
         * complaintContent and complaintResult are both free text, and neither is trimmed or
         * checked here.
         */
        public String complaintContent;
        public String complaintId;
        public String complaintResult;
        public String createTime;
        /**
         * Primitive int, so it reads 0 when never set, which cannot be told apart from an explicit
         * 0, and it can never hold null.
         */
        public int dataFlag;
        public String evaluateType;
        /**
         * The four happenAddress parts are stored separately and never joined here.
         */
        public String happenAddressA;
        public String happenAddressB;
        public String happenAddressC;
        public String happenAddressD;
        public String happenTime;
        /**
         * Named idcard here, while BillComplaintEnty uses idnumber, so copying between them needs
         * explicit field mapping.
         */
        public String idcard;
        public String phone;
        public String receiptNum;

        public String getAcceptRemind() {
            return acceptRemind;
        }

        public String getComplaintContent() {
            return complaintContent;
        }

        public String getComplaintId() {
            return complaintId;
        }

        public String getComplaintResult() {
            return complaintResult;
        }

        public String getCreateTime() {
            return createTime;
        }

        /**
         * Returns the primitive, so no null check is needed, but 0 may mean unset.
         */
        public int getDataFlag() {
            return dataFlag;
        }

        public String getEvaluateType() {
            return evaluateType;
        }

        public String getHappenAddressA() {
            return happenAddressA;
        }

        public String getHappenAddressB() {
            return happenAddressB;
        }

        public String getHappenAddressC() {
            return happenAddressC;
        }

        public String getHappenAddressD() {
            return happenAddressD;
        }

        public String getHappenTime() {
            return happenTime;
        }

        public String getIdcard() {
            return idcard;
        }

        public String getPhone() {
            return phone;
        }

        public String getReceiptNum() {
            return receiptNum;
        }

        public void setAcceptRemind(String acceptRemind) {
            this.acceptRemind = acceptRemind;
        }

        public void setComplaintContent(String complaintContent) {
            this.complaintContent = complaintContent;
        }

        public void setComplaintId(String complaintId) {
            this.complaintId = complaintId;
        }

        public void setComplaintResult(String complaintResult) {
            this.complaintResult = complaintResult;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        /**
         * Accepts any int, negatives included; no range is enforced.
         */
        public void setDataFlag(int dataFlag) {
            this.dataFlag = dataFlag;
        }

        public void setEvaluateType(String evaluateType) {
            this.evaluateType = evaluateType;
        }

        public void setHappenAddressA(String happenAddressA) {
            this.happenAddressA = happenAddressA;
        }

        public void setHappenAddressB(String happenAddressB) {
            this.happenAddressB = happenAddressB;
        }

        public void setHappenAddressC(String happenAddressC) {
            this.happenAddressC = happenAddressC;
        }

        public void setHappenAddressD(String happenAddressD) {
            this.happenAddressD = happenAddressD;
        }

        public void setHappenTime(String happenTime) {
            this.happenTime = happenTime;
        }

        public void setIdcard(String idcard) {
            this.idcard = idcard;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setReceiptNum(String receiptNum) {
            this.receiptNum = receiptNum;
        }
    }
}
