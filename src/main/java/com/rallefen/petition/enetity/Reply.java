/*
 * Holds one reply record as private string fields with plain getters and setters. It implements
 * Serializable, so instances can be written with Java serialization. ReplyDetails carries one of
 * these in its msg field. Values are stored and returned unchanged, so times, the isTop marker and
 * type codes stay text for callers to interpret.
 */
package com.rallefen.petition.enetity;

import java.io.Serializable;

/**
 * 功能：回复
 */

public class Reply implements Serializable {

    /**
     * complaintContent and contentHandle are separate fields; setting one never updates the other.
     */
    private String complaintContent;
    private String complaintCreateTime;
    /**
     * complaintResult and complaintResultHandle are likewise independent strings.
     */
    private String complaintResult;
    private String complaintResultHandle;
    private String contentHandle;
    /**
     * createTime and complaintCreateTime are two separate timestamps, both unparsed strings.
     */
    private String createTime;
    /**
     * Four address parts are kept apart; nothing here joins them into one line.
     */
    private String happenAddressA;
    private String happenAddressB;
    private String happenAddressC;
    private String happenAddressD;
    /**
     * Held as a string rather than a boolean, so callers compare its text with equals and must
     * handle null.
     */
    private String isTop;
    /**
     * orgId and orgName are independent; nothing keeps them in step.
     */
    private String orgId;
    private String orgName;
    /**
     * Id, title and type are kept as strings, and the type has no allowed-value check.
     */
    private String replyOpenId;
    private String replyOpenTitle;
    private String replyOpenType;

    /**
     * Getters return the stored value as is, null included.
     */
    public String getComplaintContent() {
        return complaintContent;
    }

    public String getComplaintCreateTime() {
        return complaintCreateTime;
    }

    public String getComplaintResult() {
        return complaintResult;
    }

    public String getComplaintResultHandle() {
        return complaintResultHandle;
    }

    public String getContentHandle() {
        return contentHandle;
    }

    public String getCreateTime() {
        return createTime;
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

    public String getIsTop() {
        return isTop;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getReplyOpenId() {
        return replyOpenId;
    }

    public String getReplyOpenTitle() {
        return replyOpenTitle;
    }

    public String getReplyOpenType() {
        return replyOpenType;
    }

    /**
     * Setters assign directly and accept null or empty strings.
     */
    public void setComplaintContent(String complaintContent) {
        this.complaintContent = complaintContent;
    }

    public void setComplaintCreateTime(String complaintCreateTime) {
        this.complaintCreateTime = complaintCreateTime;
    }

    public void setComplaintResult(String complaintResult) {
        this.complaintResult = complaintResult;
    }

    public void setComplaintResultHandle(String complaintResultHandle) {
        this.complaintResultHandle = complaintResultHandle;
    }

    public void setContentHandle(String contentHandle) {
        this.contentHandle = contentHandle;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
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

    public void setIsTop(String isTop) {
        this.isTop = isTop;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setReplyOpenId(String replyOpenId) {
        this.replyOpenId = replyOpenId;
    }

    public void setReplyOpenTitle(String replyOpenTitle) {
        this.replyOpenTitle = replyOpenTitle;
    }

    public void setReplyOpenType(String replyOpenType) {
        this.replyOpenType = replyOpenType;
    }
}
