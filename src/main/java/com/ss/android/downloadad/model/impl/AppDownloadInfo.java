/*
 * Describes an app download and is read through the IAppDownloadInfo getters. Callers chain the
 * nested Builder's setters and then call build, which copies every builder field into a new
 * instance. The instance has no setters, so changing the builder afterwards does not touch objects
 * already built. Remark, extra object and extra JSON are not stored and always come back null.
 */
package com.ss.android.downloadad.model.impl;

import lib.download.ad.api.core.model.IAppDownloadInfo;

import org.json.JSONObject;

public class AppDownloadInfo implements IAppDownloadInfo {
    private String name;
    private String url;
    private String mimeType;
    private String eventTag;
    private String extra;
    private String logExtra;
    private String title;
    private boolean enableMonitor;
    private boolean enableBackground;
    private int versionCode;
    private String filePath;


    /**
     * Package-private, so instances come only from Builder.build. Each field is copied across one
     * by one, so a field added to the builder must also be copied here, or it stays at its Java
     * default.
     */
    AppDownloadInfo(Builder builder) {
        this.name = builder.name;
        this.url = builder.url;
        this.mimeType = builder.mimeType;
        this.filePath = builder.filePath;
        this.extra = builder.extra;
        this.logExtra = builder.logExtra;
        this.title = builder.title;
        this.versionCode = builder.versionCode;
        this.enableBackground = builder.enableBackground;
        this.enableMonitor = builder.enableMonitor;
        this.eventTag = builder.eventTag;
    }

    /**
     * Always null, because no remark is stored.
     */
    @Override
    public String getRemark() {
        return null;
    }

    @Override
    public String getEventTag() {
        return this.eventTag;
    }

    @Override
    public String getMimeType() {
        return this.mimeType;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    /**
     * Always null, because no extra object is stored.
     */
    @Override
    public Object getExtraObject() {
        return null;
    }

    @Override
    public String getFilePath() {
        return this.filePath;
    }

    @Override
    public String getExtra() {
        return this.extra;
    }

    @Override
    public String getLogExtra() {
        return this.logExtra;
    }

    @Override
    public int getVersionCode() {
        return this.versionCode;
    }

    @Override
    public boolean isEnableBackground() {
        return enableBackground;
    }

    @Override
    public boolean isEnableMonitor() {
        return enableMonitor;
    }

    /**
     * Always null. The extra value is kept only as the string returned by getExtra.
     */
    @Override
    public JSONObject getExtraJson() {
        return null;
    }

    /**
     * Fluent builder; each setter stores its value and returns this so calls can be chained.
     * Unless set, isEnableBackground starts true, isEnableMonitor false, the version code 0, and
     * all strings null.
     */
    public static final class Builder {
        private String name;
        private String url;
        private String mimeType;
        private String filePath;
        /**
         * Defaults to true, so isEnableBackground reports true unless setEnableBackground(false)
         * is called before build.
         */
        private boolean enableBackground = true;
        /**
         * Defaults to false, so monitoring is reported only after setEnableMonitor(true).
         */
        private boolean enableMonitor = false;
        private String eventTag;
        private String extra;
        private String logExtra;
        private String title;
        private int versionCode;

        public Builder() {
        }

        public Builder setVersionCode(int versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setEnableBackground(boolean enableBackground) {
            this.enableBackground = enableBackground;
            return this;
        }

        /**
         * Can be called more than once; each call returns a new instance that snapshots the
         * builder's current values. Nothing is validated, so an unset url or name reaches the
         * getters as null.
         */
        public AppDownloadInfo build() {
            return new AppDownloadInfo(this);
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Builder setEnableMonitor(boolean enableMonitor) {
            this.enableMonitor = enableMonitor;
            return this;
        }

        public Builder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder setLogExtra(String logExtra) {
            this.logExtra = logExtra;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setEventTag(String eventTag) {
            this.eventTag = eventTag;
            return this;
        }
    }
}
