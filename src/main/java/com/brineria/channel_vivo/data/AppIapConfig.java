/*
 * Reads an in-app purchase config from an asset text file, decodes it and, if the result starts
 * with "{", deserializes it as JSON into an instance. readBinary marks the outcome in isValid,
 * which callers can check before using the fields. Product entries sit in the Items map and can be
 * found by map key or by pay code.
 */
package com.brineria.channel_vivo.data;

import android.app.Activity;

import com.brineria.gameworks_payment_java.utility.GLog;
import com.brineria.gameworks_payment_java.utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public  class AppIapConfig {

    // region static helper function
    public static final String DEFAULT_CONFIG_NAME = "vivo_iap_config.bin";

    /**
     * Never throws. On any exception, or decoded text not starting with "{", it returns a fresh
     * instance with APPID and LCKey "0", empty Items and isValid false.
     */
    public static AppIapConfig readBinary(Activity activity , String configName){
        AppIapConfig config = new AppIapConfig();
        try {

            String base64String = Utility.ReadTextFileFromAssets(activity,configName);
            String jsonString = Utility.decodeBase64(base64String);

            if(jsonString.startsWith("{")){
                //load
                config = Utility.JsonDeserialize(jsonString , AppIapConfig.class);
                // Set after deserialization so a parsed config is marked valid whatever its JSON
                // held.
                config.isValid = true;
            }
            else{
                GLog.LogError("Error Loading binary " + configName+"not a valid format");
                config.isValid = false;
            }

        }
        catch (Exception e){
            config.isValid = false;
            e.printStackTrace();
        }
        return config;
    }
    // endregion


    public String APPID ="0"; // 平台分配的APPID
    public String LCKey = "0";// 交易安全码
    public Map<String, ProductItemInfo> Items = new HashMap<>();
    public boolean isValid = true;

    // region public helper function

    /**
     * 获取所有商品的ProductID
     */
    public List<String> getAllProductID(){
        List<String> list = new ArrayList<>();
        // One entry per map value in unspecified HashMap order. Two items sharing a ProductID give
        // duplicate entries.
        for(Map.Entry<String ,ProductItemInfo> item : Items.entrySet()){
            list.add(item.getValue().ProductID);
        }

        return list;
    }

    public ProductItemInfo findProductItemByProductID(String productId){
        // Looks up by map key, not by each item's ProductID field, and returns null when absent.
        if(Items.containsKey(productId)){
            return Items.get(productId);
        }
        return null;
    }

    public ProductItemInfo findProductItemByPayCode(String payCode){
        for(Map.Entry<String ,ProductItemInfo> item : Items.entrySet()){
            // Compares case-insensitively and returns the first match in iteration order. A null
            // PayCode in a scanned item, or a null argument, throws NullPointerException.
            if(item.getValue().PayCode.toLowerCase().equals(payCode.toLowerCase())){
                return item.getValue();
            }
        }

        return null;
    }

    public AppIapConfig(){
    }

    // endregion
}
