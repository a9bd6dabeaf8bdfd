/*
 * Mutable holder: GooglePayManager queries by productId and sends extra to the server, or "" when
 * no request is known.
 */
package com.welvaren.third.google.core.pay.core.model;

/**
 * 一次支付：商品id和透传给服务端的extra
 */
public class PayRequest {
    public String productId;
    public String extra;
}
