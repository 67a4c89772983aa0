/*
 * Holds one commodity's shop data together with its purchase and trial state, which the controller
 * and the centre's views change in place on the shared object.
 */
package com.lantevik.plugin;

/**
 * 插件出售的一件商品及其购买、试玩状态。
 */
public class CommodityInfo {
    public String commodityId;
    public String name;
    public String itemName;
    public String title;
    public String description;
    public int price; // 单价，单位：分
    public int goodsType;
    public int type; // 3: 安装推荐应用即可免费解锁
    public boolean trialAllowed;
    public int trialRemaining;
    public int countdown; // 试玩剩余秒数
    public boolean paid;
    public boolean inTrial;
}
