/* Stand-in for vivo's union SDK (sign-in and billing), which cannot be had here: only the members the plug-in calls. */
package com.vivo.unionsdk.open;

public class OrderResultInfo {
    private final String cpOrderNumber;
    private final String transNo;
    private final String productPrice;

    public OrderResultInfo(String cpOrderNumber, String transNo, String productPrice) {
        this.cpOrderNumber = cpOrderNumber;
        this.transNo = transNo;
        this.productPrice = productPrice;
    }

    public String getCpOrderNumber() {
        return cpOrderNumber;
    }

    public String getTransNo() {
        return transNo;
    }

    public String getProductPrice() {
        return productPrice;
    }
}
