package com.rallefen.petition.enetity;

/**
 * 分页数据的公共父类
 */
public class BasePage {
}
