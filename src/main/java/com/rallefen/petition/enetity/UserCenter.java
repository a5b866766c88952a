/*
 * Holds a response code, message and success value next to room number, phone and identity number,
 * all as strings with plain accessors.
 */
package com.rallefen.petition.enetity;

/**
 * 功能：个人手机、身份证、门牌号实体类
 */

public class UserCenter {

    private String code;
    private String msg;
    /**
     * success is a string here, not a boolean as in BillComplaintEnty, so test it by comparing
     * text.
     */
    private String success;
    private String roomNUmber;
    private String phone;
    /**
     * The capitalised field is reached through getIdNumber and setIdNumber.
     */
    private String IdNumber;

    public String getCode() {
        return code;
    }

    public String getIdNumber() {
        return IdNumber;
    }

    public String getMsg() {
        return msg;
    }

    public String getPhone() {
        return phone;
    }

    public String getRoomNUmber() {
        return roomNUmber;
    }

    public String getSuccess() {
        return success;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setIdNumber(String IdNumber) {
        this.IdNumber = IdNumber;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRoomNUmber(String roomNUmber) {
        this.roomNUmber = roomNUmber;
    }

    public void setSuccess(String success) {
        this.success = success;
    }
}
