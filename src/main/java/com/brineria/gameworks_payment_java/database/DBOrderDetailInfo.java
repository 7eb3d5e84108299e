package com.brineria.gameworks_payment_java.database;

/**
 * One order row of the order database.
 */
public class DBOrderDetailInfo {
    public String ProductId;
    public String CpOrderNumber;
    public String ChannelTransNo;
    /** One of the DBOperater.STATE_ values. */
    public String State;

    /** Paid and delivered: purchased, or a missing order whose delivery is complete. */
    public boolean isPurchased() {
        return DBOperater.STATE_PURCHASED.equals(State) || DBOperater.STATE_COMPLETE.equals(State);
    }
}
