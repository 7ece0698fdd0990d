/*
 * Plain holder for one payment request, passed between the game API and the payment code. All
 * values, the amount included, are strings and go on exactly as set, with no checks. Because
 * orderId and orderExt change meaning inside the Google module, read them knowing which side
 * filled the instance.
 */
package com.solrotra.sdk.oversea.na.module.pay.entity;

/**
 * One payment request. At the API orderId/orderExt are the game's order no and extra; inside the
 * Google module they carry the server order no (r_order_no) and the notify URL.
 */
public class PayInfo {
    private String goodsName;
    private String goodsDesc;
    /**
     * Text, not a number, so no parsing or rounding happens here; whatever format the game gives
     * is what travels on.
     */
    private String money;
    private String orderId;
    private String orderName;
    private String orderExt;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;
    /**
     * Not tied to money here; the two are set separately.
     */
    private String currency;

    public String getGoodsName() { return goodsName; }
    public void setGoodsName(String goodsName) { this.goodsName = goodsName; }
    public String getGoodsDesc() { return goodsDesc; }
    public void setGoodsDesc(String goodsDesc) { this.goodsDesc = goodsDesc; }
    public String getMoney() { return money; }
    public void setMoney(String money) { this.money = money; }
    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public String getOrderName() { return orderName; }
    public void setOrderName(String orderName) { this.orderName = orderName; }
    public String getOrderExt() { return orderExt; }
    public void setOrderExt(String orderExt) { this.orderExt = orderExt; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public String getRoleLevel() { return roleLevel; }
    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public String getCurrency() { return currency; }
    public void setCurrency(String currency) { this.currency = currency; }
}
