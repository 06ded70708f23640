/*
 * Organization record holding an id and a portal address.
 */
package com.drarovia.xinxue.bean;

/**
 * 机构信息
 */
public class OrgInfo {
    public String org_id;
    public String wxUrl;//机构门户地址
}
