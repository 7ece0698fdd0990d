/*
 * Builds a display record for a floating-window item by copying four values out of a FloatItemDate
 * when it is constructed; later setter calls on either object leave the other's fields unchanged.
 */
package com.solrotra.sdk.oversea.na.module.floatwindow.entity;

public class MoreDate {
     private String title;
     private String url;
     private String imageUrl;
    private String display_type;
    /**
     * The argument must be non-null, because its getters are called at once.
     */
    public MoreDate(FloatItemDate date) {
        this.title = date.getShowName();
        this.url = date.getUrl();
        // The image comes from ext_icon; ext_a_icon is not carried over.
        this.imageUrl =date.getExtIcon();
        this.display_type = date.getDisplayType();
    }

    public String getDisplayType() {
        return display_type;
    }

    public void setDisplayType(String display_type) {
        this.display_type = display_type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
