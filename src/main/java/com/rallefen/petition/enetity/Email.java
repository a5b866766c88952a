/*
 * Maps only the email key of the reminder response.
 */
package com.rallefen.petition.enetity;

/**
 * 功能：邮件提醒的返回值，email 为空表示没有登记邮箱
 */
public class Email {

    private String email;

    public String getEmail() {
        return email;
    }
}
