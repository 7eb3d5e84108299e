/*
 * Holds one product entry of the purchase config, with IsConsumable classifying it by Type.
 */
package com.brineria.channel_vivo.data;

public class ProductItemInfo  {
    public String ProductID ; // 商品ID
    public String ProductName; // 商品名称
    public String PayCode; // 商品的PayCode
    public String Price; // 商品价格
    public  String Type; // 消耗型(consumable) 非消耗型(non-consumable)
    public String CurrencyType = "CNY"; // 地域货币

    public boolean IsConsumable()
    {
        // Everything except "non-consumable" (any case) counts as consumable, so "subscription"
        // returns true. A null Type throws.
        if(Type.toLowerCase().equals("consumable")
                || !Type.toLowerCase().equals("non-consumable"))
        {
            return true;
        }

        return false;
    }
}
