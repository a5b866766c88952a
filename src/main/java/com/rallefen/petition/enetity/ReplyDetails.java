/*
 * Wraps one Reply in msg alongside a string code and a success flag; unlike the other envelopes,
 * msg here holds an object, not text.
 */
package com.rallefen.petition.enetity;

public class ReplyDetails {

    private String code;
    private boolean success;
    private Reply msg;

    public String getCode() {
        return code;
    }

    public Reply getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(Reply msg) {
        this.msg = msg;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

}
