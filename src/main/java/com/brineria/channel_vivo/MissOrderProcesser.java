/*
 * Reconciles the orders vivo reports as unresolved against the local order database and passes the
 * undelivered ones to a game listener. queryMissingOrders sends the request through
 * VivoUnionHelper, and the resulting list arrives in process. checkOrder sorts each order:
 * already-delivered ones are reported complete to vivo, and the others are logged through the
 * database helper and returned as parallel product and order arrays. The listener set by
 * setEventHandler is notified at most once and is then cleared, so it must be set again before
 * each query.
 */
package com.brineria.channel_vivo;

import android.text.TextUtils;

import com.brineria.channel_vivo.data.ProductItemInfo;
import com.brineria.gameworks_payment_java.database.DBOrderDetailInfo;
import com.brineria.gameworks_payment_java.payment.IMissingOrderEventHandler;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.OrderResultInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * vivo 未决订单事件处理
 */
public class MissOrderProcesser implements MissOrderEventHandler {
    /**
     * Supplies the order database helper and the IAP config that reconciliation reads.
     */
    private PaymentController m_PaymentController;
    /**
     * One-shot listener that process clears after every call.
     */
    private IMissingOrderEventHandler channelEventHandler;

    public MissOrderProcesser(PaymentController controller) {
        m_PaymentController = controller;
    }

    /**
     * 设置渠道未决订单回调监听
     *
     * @param handler 渠道未决订单回调监听
     */
    public void setEventHandler(IMissingOrderEventHandler handler) {
        // Replaces any handler that has not been used yet.
        channelEventHandler = handler;
    }

    /**
     * 请求第三方未决订单
     *
     * @param roleId 角色ID
     */
    public void queryMissingOrders(String roleId) {
        // Passes only the role ID to VivoUnionHelper; this method returns no result.
        VivoUnionHelper.queryMissOrderResult(roleId);
    }

    /**
     * 返回未决订单数据
     *
     * @param orderResultInfos 未决订单列表
     */
    @Override
    public void process(List<OrderResultInfo> orderResultInfos) {
        // 进行补单处理
        CheckOrderResult orderResult = checkOrder(orderResultInfos);

        // 通知内部监听者
        if (channelEventHandler != null) {
            // For null or empty input the arrays are null, but when orders exist and none qualify
            // they are empty.
            channelEventHandler.onMissingProcess(orderResult.products, orderResult.cpOrders);
        }

        // 消除回调
        channelEventHandler = null;
    }

    /**
     * 为 VIVO SDK 提供补单处理能力
     *
     * @param orderResultInfos 未决订单列表
     */
    private CheckOrderResult checkOrder(List<OrderResultInfo> orderResultInfos) {

        // Parallel lists: the same index in products and cpOrders describes the same order.
        List<String> products = new ArrayList<>();
        List<String> cpOrders = new ArrayList<>();

        // This early return skips reportOrderComplete and yields a result whose arrays are null.
        if (orderResultInfos == null || orderResultInfos.isEmpty()) {
            return new CheckOrderResult();
        }

        // 使用渠道提供的订单号, 进行发货处理
        List<String> vivoOrders = new ArrayList<>();
        for (int i = 0; i < orderResultInfos.size(); i++) {
            OrderResultInfo orderInfo = orderResultInfos.get(i);
            // Null entries are skipped.
            if (orderInfo != null) {
                String cpTransSn = orderInfo.getCpOrderNumber();
                // Whether the cp order number has a database row decides the path: the row
                // supplies the fields, otherwise the pay code is recovered from the number itself.
                DBOrderDetailInfo dbInfo = m_PaymentController.getDBOperater().findOrderDetailInfoByCpOrder(cpTransSn);
                String productId = "";
                String orderNumber = "";
                String vivoOrderNumber = "";
                boolean delivered = false;
                // 如果数据库中不存在这条订单信息
                if (dbInfo == null) {

                    String productCode = "";
                    // 尝试从自定义订单号中解析计费点的 payCode (以 "_s_" 分隔, 位于末尾)
                    if (cpTransSn.contains("_s_")) {
                        String splitKeyword = "_s_";
                        // Example: "A_s_B" splits to ["A","B"], so productCode is "B"; "A_s_"
                        // splits to ["A"] because String.split drops trailing empty strings, so
                        // the length check fails and the order is skipped.
                        String[] split = cpTransSn.split(splitKeyword);
                        if (split.length > 1) {
                            productCode = split[split.length - 1];

                            // 根据我们的渠道配置中的 payCode 获取商品信息
                            ProductItemInfo productInfo = m_PaymentController.getAppIapConfig().findProductItemByPayCode(productCode);
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                            String cacheTime = dateFormat.format(Calendar.getInstance().getTime());
                            // A pay code missing from the config leaves productId empty, so
                            // nothing is recorded and the continue below skips the order.
                            if (productInfo != null) {
                                productId = productInfo.ProductID;
                            }
                            if (!TextUtils.isEmpty(productId)) {
                                // The recovered order is written to the database with the current
                                // time, then treated as undelivered.
                                orderNumber = orderInfo.getCpOrderNumber();
                                vivoOrderNumber = orderInfo.getTransNo();
                                // 强制记录未决订单
                                m_PaymentController.getDBOperater().doForceOrderMissing(productId, productInfo.ProductName, orderInfo.getProductPrice(), orderNumber, vivoOrderNumber, cacheTime);
                            }
                        }
                    }
                    // 如果不合法, 无法处理
                    if (TextUtils.isEmpty(productId)) {
                        continue;
                    }
                } else {
                    // All three fields come from the stored row; if any is empty, the check below
                    // skips the order.
                    productId = dbInfo.ProductId;
                    orderNumber = dbInfo.CpOrderNumber;
                    vivoOrderNumber = dbInfo.ChannelTransNo;
                    // Only database rows can be marked delivered. Orders recovered from the
                    // payCode keep delivered false and go to delivery.
                    delivered = dbInfo.isPurchased();
                }

                // 订单信息不完整, 跳过
                if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(orderNumber) || TextUtils.isEmpty(vivoOrderNumber)) {
                    continue;
                }

                // 已发货的订单上报完成, 未发货的进行补单
                if (delivered) {
                    // Delivered orders are only reported to vivo and are not returned to the game.
                    vivoOrders.add(vivoOrderNumber);
                } else {
                    // Undelivered orders are returned to the listener and also sent to the
                    // database helper.
                    products.add(productId);
                    cpOrders.add(orderNumber);
                    sendProp(orderInfo);
                }
            }
        }

        // This runs even when vivoOrders is empty.
        VivoUnionHelper.reportOrderComplete(vivoOrders);
        // toArray fills the pre-sized arrays so the index pairing between the two lists is kept.
        String[] productArray = new String[products.size()];
        products.toArray(productArray);

        String[] orderArray = new String[cpOrders.size()];
        cpOrders.toArray(orderArray);
        return new CheckOrderResult(productArray, orderArray);
    }

    private void sendProp(OrderResultInfo orderInfo) {
        // Only the cp order number and the vivo transaction number are passed to the database
        // helper.
        m_PaymentController.getDBOperater().notifyMissingOrderIssue(orderInfo.getCpOrderNumber(), orderInfo.getTransNo());
    }

    /**
     * Result holder; the no-argument constructor leaves both arrays null.
     */
    public class CheckOrderResult {
        public String[] products;
        public String[] cpOrders;

        public CheckOrderResult() {
        }

        public CheckOrderResult(String[] productCodes, String[] cpOrderIds) {
            products = productCodes;
            cpOrders = cpOrderIds;
        }
    }
}
