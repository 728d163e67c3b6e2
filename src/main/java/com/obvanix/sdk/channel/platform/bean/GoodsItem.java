/*
 * Carries an item's price, fixed at construction, for the plug-in pay call.
 */
package com.obvanix.sdk.channel.platform.bean;

/** An item the player buys. */
public class GoodsItem {
    private final double goodsPrice;

    public GoodsItem(double goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public double getGoodsPrice() {
        return goodsPrice;
    }
}
