/*
 * Immutable holder of one detected language code, with a toString for logs.
 */
package com.solrotra.sdk.oversea.na.framework.model.http.entity;

/**
 * The language found by the detect call (its first detection of the first text).
 */
public class DetectData {

    private String language;

    public DetectData(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    @Override
    public String toString() {
        // Single quotes make an empty language easy to see in log output.
        return "DetectData{language='" + language + "'}";
    }
}
