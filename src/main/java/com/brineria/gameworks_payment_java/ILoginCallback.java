package com.brineria.gameworks_payment_java;

public interface ILoginCallback {

    /** @param jsonString the account as JSON: msg, username, userid, token, ret */
    void onComplete(String jsonString);

    void onFailed(String error);
}
