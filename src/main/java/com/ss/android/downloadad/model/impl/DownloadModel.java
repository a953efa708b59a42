/*
 * Describes an app to download: its identity, display data, URL, network and retry options, and
 * event configuration. It is made with the nested Builder, whose build copies the builder fields
 * into a new model. Visible and status do not come from the builder; they are fixed at true and 2.
 * After construction only createTime and packageName can change, through their setters. Several
 * interface methods return fixed values (null, 0 or false) rather than stored data, and
 * matchesDownloadUrl hands the URL to an outside check.
 */
package com.ss.android.downloadad.model.impl;

import lib.download.ad.api.core.config.DiffConfig;
import lib.download.ad.api.core.config.EventConfig;
import lib.download.ad.api.core.model.IDownloadModel;
import lib.download.ad.impl.core.listener.DownloadCallback;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DownloadModel implements IDownloadModel {
    private long modelId;
    private long createTime;
    private boolean valid;
    private int versionType;
    private String appName;
    private String packageName;
    private String iconUrl;
    private String mimeType;
    private String downloadUrl;
    private String logExtra;
    private boolean enabled;
    private EventConfig eventConfig;
    private boolean visible;
    private boolean needWifi;
    private JSONObject extraJson;
    private String source;
    private boolean stable;
    private int status;

    private int maxRetry;

    /**
     * Package-private: instances come from Builder.build. Values are copied one by one, so a field
     * added to the builder must also be copied here, or it stays at its Java default.
     */
    DownloadModel(Builder builder) {
        this.modelId = builder.modelId;
        this.createTime = builder.createTime;
        this.valid = builder.valid;
        this.versionType = builder.versionType;
        this.appName = builder.appName;
        this.packageName = builder.packageName;
        this.iconUrl = builder.iconUrl;
        this.eventConfig = builder.eventConfig;
        this.extraJson = builder.extraJson;
        this.logExtra = builder.logExtra;
        this.mimeType = builder.mimeType;
        this.downloadUrl = builder.downloadUrl;
        // The builder cannot set this and no setter changes it, so every model reports isVisible
        // as true.
        this.visible = true;
        this.enabled = builder.enabled;
        this.needWifi = builder.needWifi;
        this.maxRetry = builder.maxRetry;
        this.source = builder.source;
        this.stable = builder.stable;
        // Fixed starting status for every new model; getStatus returns it and nothing in this
        // class changes it.
        this.status = 2;
    }

    @Override
    public String getLogExtra() {
        return logExtra;
    }

    /**
     * Overwrites the value copied from the builder; the builder's own createTime is left as it
     * was.
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Returns null rather than an empty list, so code that loops over it needs a null check.
     */
    @Override
    public List<String> getUrlList() {
        return null;
    }

    @Override
    public String getExtraValue() {
        return null;
    }

    @Override
    public long getModelId() {
        return modelId;
    }

    @Override
    public EventConfig getEventConfig() {
        return eventConfig;
    }

    /**
     * Always 0, because no file length is stored.
     */
    @Override
    public long getFileLength() {
        return 0;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public String getExtraInfo() {
        return null;
    }

    @Override
    public Map<String, String> getHeaders() {
        return null;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Always false; the builder has no option for it.
     */
    @Override
    public boolean isAutoInstall() {
        return false;
    }

    @Override
    public String getExtraName() {
        return null;
    }

    @Override
    public String getExtraTag() {
        return null;
    }

    @Override
    public JSONObject getExtraSettings() {
        return null;
    }

    @Override
    public boolean isNeedWifi() {
        return this.needWifi;
    }

    @Override
    public int getMaxRetry() {
        return this.maxRetry;
    }

    @Override
    public String getSource() {
        return this.source;
    }

    @Override
    public boolean isValid() {
        return this.valid;
    }

    @Override
    public String getAppName() {
        return appName;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public String getIconUrl() {
        return this.iconUrl;
    }

    @Override
    public int getVersionType() {
        return versionType;
    }

    /**
     * Returns this so it can be chained straight after build, for example
     * builder.build().setPackageName(name); the builder's packageName is not changed.
     */
    public DownloadModel setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    @Override
    public DiffConfig getDiffConfig() {
        return null;
    }

    @Override
    public boolean isStable() {
        return stable;
    }

    @Override
    public DownloadCallback getDownloadCallback() {
        return null;
    }

    /**
     * Passes the settings object returned by DownloadSettings.obtain(null), together with
     * downloadUrl (null if it was never set), to CheckUtils.check and returns that result
     * unchanged.
     */
    @Override
    public boolean matchesDownloadUrl() {
        return com.meizu.cloud.pushsdk.base.util.CheckUtils.check(lib.download.ad.impl.core.setting.DownloadSettings.obtain(null), downloadUrl);
    }

    @Override
    public List<String> getExtraUrlList() {
        return null;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public JSONObject getExtraJson() {
        return extraJson;
    }

    /**
     * Fluent builder; each setter returns this for chaining. Unless set, valid and enabled are
     * true, numbers are 0, needWifi and stable are false, and references are null.
     */
    public static final class Builder {
        private long modelId;
        private long createTime;
        /**
         * True by default, so a model counts as valid unless setValid(false) is called.
         */
        private boolean valid = true;
        private int versionType;
        private String appName;
        private String packageName;
        private String iconUrl;
        private String mimeType;
        private String logExtra;
        private String downloadUrl;
        /**
         * True by default, so isEnabled reports true unless setEnabled(false) is called.
         */
        private boolean enabled = true;
        private EventConfig eventConfig;
        private boolean needWifi;
        private JSONObject extraJson;
        private String source;
        /**
         * Zero unless set. It is passed on unchecked, so a negative value reaches getMaxRetry as
         * given.
         */
        private int maxRetry;
        private boolean stable;

        public Builder() {
        }

        public Builder setVersionType(int versionType) {
            this.versionType = versionType;
            return this;
        }

        public Builder setModelId(long modelId) {
            this.modelId = modelId;
            return this;
        }

        public Builder setEventConfig(EventConfig eventConfig) {
            this.eventConfig = eventConfig;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setExtraJson(JSONObject extraJson) {
            this.extraJson = extraJson;
            return this;
        }

        public Builder setValid(boolean valid) {
            this.valid = valid;
            return this;
        }

        /**
         * Each call creates a new model from the current values. Nothing is validated, so an unset
         * downloadUrl or packageName stays null.
         */
        public DownloadModel build() {
            return new DownloadModel(this);
        }

        public Builder setMaxRetry(int maxRetry) {
            this.maxRetry = maxRetry;
            return this;
        }

        public Builder setCreateTime(long createTime) {
            this.createTime = createTime;
            return this;
        }

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
            return this;
        }

        public Builder setNeedWifi(boolean needWifi) {
            this.needWifi = needWifi;
            return this;
        }

        public Builder setLogExtra(String logExtra) {
            this.logExtra = logExtra;
            return this;
        }

        public Builder setStable(boolean stable) {
            this.stable = stable;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Builder setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
            return this;
        }

        public Builder setSource(String source) {
            this.source = source;
            return this;
        }
    }
}
