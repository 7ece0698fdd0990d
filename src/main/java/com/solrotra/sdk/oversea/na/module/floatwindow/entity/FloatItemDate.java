/*
 * Holds one floating-window entry as plain mutable fields, filled through setters or, for the name
 * alone, through the one-argument constructor; MoreDate copies its name, url, ext_icon and display
 * type.
 */
package com.solrotra.sdk.oversea.na.module.floatwindow.entity;

public class FloatItemDate {
    private String display_type;
    /**
     * Only ext_icon, not this field, becomes MoreDate's image URL.
     */
    private String ext_a_icon;
    private String ext_icon;
    private String location;
    /**
     * Stays 0 when never set.
     */
    private int order;
    private String show_name;
    private String url;

    public String getDisplayType() {
        return display_type;
    }

    public void setDisplayType(String display_type) {
        this.display_type = display_type;
    }


    public FloatItemDate() {
    }

    /**
     * Every other field stays null and order stays 0.
     */
    public FloatItemDate(String show_name) {
        this.show_name = show_name;
    }

    public String getExtAIcon() {
        return ext_a_icon;
    }

    public void setExtAIcon(String ext_a_icon) {
        this.ext_a_icon = ext_a_icon;
    }

    public String getExtIcon() {
        return ext_icon;
    }

    public void setExtIcon(String ext_icon) {
        this.ext_icon = ext_icon;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getShowName() {
        return show_name;
    }

    public void setShowName(String show_name) {
        this.show_name = show_name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
