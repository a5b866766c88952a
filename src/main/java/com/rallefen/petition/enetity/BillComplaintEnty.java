/*
 * Carries one response envelope, made of a status code, a success flag and a message, plus a list
 * of complaint records. Each record is a flat set of string fields that the accessors store and
 * return without conversion or checks. Dates, flags and identifiers therefore stay text, and
 * callers parse them. The nested record class is static, so records can be built without an
 * enclosing envelope. Nothing here is validated, and any field stays null when it is never set.
 */
package com.rallefen.petition.enetity;

import java.util.List;

/**
 * 功能：接口返回值实体类
 */

public class BillComplaintEnty {

    /**
     * Status code is kept as a string, so compare it with equals, not ==.
     */
    private String code;
    /**
     * Primitive boolean, so it reads false when never set, which cannot be told apart from an
     * explicit false.
     */
    private boolean success;
    private String msg;
    /**
     * Null when never set, while an empty list means it was set with no records, so callers should
     * check both cases.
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
     * Static nested record type. Its fields are public and also have getters and setters, so
     * direct field writes and setter calls reach the same storage.
     */
    public static class data {

        public String acceptRemind;
        /**
         * Four address parts, kept separate from the four happenAddress parts further down;
         * nothing here joins or orders them.
         */
        public String addressA;
        public String addressB;
        public String addressC;
        public String addressD;
        /**
         * Birthday stays a string in whatever date format the source supplied.
         */
        public String birthday;
        public String company;
        public String complaintContent;
        /**
         * Record identifier; nothing here enforces uniqueness across the list, so duplicates
         * survive as separate entries.
         */
        public String complaintId;
        public String complaintPerson;
        public String complaintSourse;
        /**
         * Creation and last update times are raw strings, so ordering records by time needs
         * parsing first. Comparing the strings directly only works if every value shares one
         * fixed-width format.
         */
        public String createTime;
        /**
         * Flag fields here are strings, while MainComplaint holds its dataFlag as an int. Moving a
         * value between the two needs a parse, which throws on non-numeric text.
         */
        public String dataFlag;
        public String developFlag;
        public String evaluateContent;
        public String evaluateType;
        /**
         * Four parts of a second address, separate from addressA to addressD above.
         */
        public String happenAddressA;
        public String happenAddressB;
        public String happenAddressC;
        public String happenAddressD;
        public String happenTime;
        /**
         * Identity number, phone and zip code are strings, so leading zeros and any separators are
         * kept as given.
         */
        public String idnumber;
        public String lastUpdateTime;
        public String memberId;
        public String orgId;
        public String phone;
        /**
         * Kept as a string like the other fields, with no numeric check.
         */
        public String receiptNum;
        public String sex;
        public String zfbaFlag;
        public String zipCode;

        /**
         * Getters return the stored field as is, null included.
         */
        public String getAcceptRemind() {
            return acceptRemind;
        }

        public String getAddressA() {
            return addressA;
        }

        public String getAddressB() {
            return addressB;
        }

        public String getAddressC() {
            return addressC;
        }

        public String getAddressD() {
            return addressD;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getCompany() {
            return company;
        }

        public String getComplaintContent() {
            return complaintContent;
        }

        public String getComplaintId() {
            return complaintId;
        }

        public String getComplaintPerson() {
            return complaintPerson;
        }

        public String getComplaintSourse() {
            return complaintSourse;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getDataFlag() {
            return dataFlag;
        }

        public String getDevelopFlag() {
            return developFlag;
        }

        public String getEvaluateContent() {
            return evaluateContent;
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

        public String getIdnumber() {
            return idnumber;
        }

        public String getLastUpdateTime() {
            return lastUpdateTime;
        }

        public String getMemberId() {
            return memberId;
        }

        public String getOrgId() {
            return orgId;
        }

        public String getPhone() {
            return phone;
        }

        public String getReceiptNum() {
            return receiptNum;
        }

        public String getSex() {
            return sex;
        }

        public String getZfbaFlag() {
            return zfbaFlag;
        }

        public String getZipCode() {
            return zipCode;
        }

        /**
         * Setters assign the argument directly and accept null or empty strings.
         */
        public void setAcceptRemind(String acceptRemind) {
            this.acceptRemind = acceptRemind;
        }

        public void setAddressA(String addressA) {
            this.addressA = addressA;
        }

        public void setAddressB(String addressB) {
            this.addressB = addressB;
        }

        public void setAddressC(String addressC) {
            this.addressC = addressC;
        }

        public void setAddressD(String addressD) {
            this.addressD = addressD;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public void setCompany(String company) {
            this.company = company;
        }

        public void setComplaintContent(String complaintContent) {
            this.complaintContent = complaintContent;
        }

        public void setComplaintId(String complaintId) {
            this.complaintId = complaintId;
        }

        public void setComplaintPerson(String complaintPerson) {
            this.complaintPerson = complaintPerson;
        }

        public void setComplaintSourse(String complaintSourse) {
            this.complaintSourse = complaintSourse;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setDataFlag(String dataFlag) {
            this.dataFlag = dataFlag;
        }

        public void setDevelopFlag(String developFlag) {
            this.developFlag = developFlag;
        }

        public void setEvaluateContent(String evaluateContent) {
            this.evaluateContent = evaluateContent;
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

        public void setIdnumber(String idnumber) {
            this.idnumber = idnumber;
        }

        public void setLastUpdateTime(String lastUpdateTime) {
            this.lastUpdateTime = lastUpdateTime;
        }

        public void setMemberId(String memberId) {
            this.memberId = memberId;
        }

        public void setOrgId(String orgId) {
            this.orgId = orgId;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setReceiptNum(String receiptNum) {
            this.receiptNum = receiptNum;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public void setZfbaFlag(String zfbaFlag) {
            this.zfbaFlag = zfbaFlag;
        }

        public void setZipCode(String zipCode) {
            this.zipCode = zipCode;
        }
    }
}
