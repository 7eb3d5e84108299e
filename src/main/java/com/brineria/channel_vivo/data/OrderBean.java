/*
 * Immutable order value: every field is final and set once by the constructor. VivoSignUtils reads
 * the cp order number, ext info, amount, name and description from it to build the signed pay
 * fields.
 */
package com.brineria.channel_vivo.data;

/**
 * One purchase as the plug-in asks vivo to bill it; the amount is in fen.
 */
public class OrderBean {
    private final String cpOrderNumber;
    private final String uid;
    private final String extInfo;
    /**
     * A decimal string of fen, for example "600" for 6 yuan; it is signed exactly as stored.
     */
    private final String orderAmount;
    private final String productName;
    private final String productDesc;
    private final RoleInfoBean roleInfoBean;
    private final String orderDatetime;

    /**
     * No argument is checked. A null or empty ext info or description is later left out of the
     * signed text rather than rejected.
     */
    public OrderBean(String cpOrderNumber, String uid, String extInfo, String orderAmount, String productName,
                     String productDesc, RoleInfoBean roleInfoBean, String orderDatetime) {
        this.cpOrderNumber = cpOrderNumber;
        this.uid = uid;
        this.extInfo = extInfo;
        this.orderAmount = orderAmount;
        this.productName = productName;
        this.productDesc = productDesc;
        this.roleInfoBean = roleInfoBean;
        this.orderDatetime = orderDatetime;
    }

    public String getCpOrderNumber() {
        return cpOrderNumber;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getOrderDatetime() {
        return orderDatetime;
    }
}
