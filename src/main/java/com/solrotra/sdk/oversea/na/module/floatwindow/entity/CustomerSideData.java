/*
 * Pairs a side-column item with its type; FloatSideItemFactory picks the icon and the page to open
 * from it, and any type other than the three named ones opens "moreLayount".
 */
package com.solrotra.sdk.oversea.na.module.floatwindow.entity;

/**
 * One entry of the side column: the item and its type ("sideAccount", "sideWeb", "otherBtn" or
 * "sideMore").
 */
public class CustomerSideData {
    private FloatItemDate item;
    private String type;

    public CustomerSideData(FloatItemDate item, String type) {
        this.item = item;
        this.type = type;
    }

    public FloatItemDate getItem() {
        return item;
    }

    public String getType() {
        return type;
    }
}
