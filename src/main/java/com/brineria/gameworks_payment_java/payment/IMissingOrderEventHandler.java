package com.brineria.gameworks_payment_java.payment;

public interface IMissingOrderEventHandler {

    /** Parallel arrays of undelivered orders, both null when there are none. */
    void onMissingProcess(String[] productIds, String[] cpOrderNumbers);
}
