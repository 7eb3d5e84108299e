package com.brineria.gameworks_payment_java.payment;

/**
 * One product's price in the price table that the game asks for.
 */
public class GProductPrice {
    public String ProductID;
    public String Price;
    public String CurrencyType;

    public GProductPrice(String productID, String price, String currencyType) {
        ProductID = productID;
        Price = price;
        CurrencyType = currencyType;
    }
}
