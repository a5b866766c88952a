package com.rallefen.petition.enetity;

/**
 * 接口返回值实体类的公共父类
 */
public class Base {
}
