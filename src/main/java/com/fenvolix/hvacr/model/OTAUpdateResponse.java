package com.fenvolix.hvacr.model;

import java.io.Serializable;
import java.util.Locale;

/**
 * Reply of the firmware version check: the common envelope plus
 * {"data":{"latestVersion":"V1.02","versionId":12,"fileName":"...bin",
 * "descriptionZh":"...","descriptionEn":"..."}}.
 */
public class OTAUpdateResponse extends BaseResponse {
    private DataDTO data;

    public DataDTO getData() {
        return data;
    }

    /**
     * Serializable because it is handed to DeviceOTAActivity as an intent extra.
     */
    public static class DataDTO implements Serializable {
        private String latestVersion;
        private long versionId;
        private String fileName;
        private String descriptionZh;
        private String descriptionEn;

        public String getLatestVersion() {
            return latestVersion;
        }

        public long getVersionId() {
            return versionId;
        }

        public String getFileName() {
            return fileName;
        }

        /**
         * The Chinese description for a Chinese locale, the English one for any other.
         */
        public String getDescriptionByLocal(Locale locale) {
            if (locale != null && Locale.CHINESE.getLanguage().equals(locale.getLanguage())) {
                return descriptionZh;
            }
            return descriptionEn;
        }
    }
}
