/*
 * Gson target for the translate reply. Gson fills the fields by reflection, so there are no
 * setters and each field name must match its JSON key.
 */
package com.solrotra.sdk.oversea.na.framework.model.http.entity;

import java.util.List;

/**
 * Answer of the translate call: {"data":{"translations":[{"translatedText":..}]}} (read with Gson).
 */
public class TranslateData {

    private ResultData data;

    public ResultData getData() {
        return data;
    }

    public static class ResultData {

        /**
         * Null when the reply has no translations key, so check it before reading the first entry.
         */
        private List<Translations> translations;

        public List<Translations> getTranslations() {
            return translations;
        }

        public static class Translations {

            private String translatedText;

            public String getTranslatedText() {
                return translatedText;
            }
        }
    }
}
