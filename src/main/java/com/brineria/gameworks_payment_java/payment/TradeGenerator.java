package com.brineria.gameworks_payment_java.payment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes trade numbers: digits only (so never "_s_"), unique within a run and unlikely to repeat
 * across runs.
 */
public class TradeGenerator {

    private static final AtomicInteger sequence = new AtomicInteger((int) (Math.random() * 10000));

    public static String generateTradeNumber() {
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
        return time + String.format(Locale.US, "%04d", Math.floorMod(sequence.getAndIncrement(), 10000));
    }
}
