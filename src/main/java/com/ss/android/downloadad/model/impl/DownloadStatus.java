/*
 * Holds a download's id, its progress, and its completed and paused flags. It can be created with
 * the public no-arg constructor, which leaves every field at its Java default, or through the
 * nested Builder, which copies in the values that were set. After construction only progress can
 * change, through setProgress.
 */
package com.ss.android.downloadad.model.impl;

import lib.download.ad.api.core.model.IDownloadStatus;

public class DownloadStatus implements IDownloadStatus {
    private int downloadId;
    private int progress;
    private boolean completed;
    private boolean paused;
    private Object extra;

    /**
     * Leaves the id and progress at 0 and both flags false.
     */
    public DownloadStatus() {
    }

    @Override
    public int getDownloadId() {
        return downloadId;
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public boolean isCompleted() {
        return completed;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    /**
     * Package-private: reached only through Builder.build, which hands over the builder's current
     * values.
     */
    DownloadStatus(Builder builder) {
        this.downloadId = builder.downloadId;
        this.progress = builder.progress;
        this.completed = builder.completed;
        this.paused = builder.paused;
        this.extra = builder.extra;
        boolean visible = builder.visible;
    }

    /**
     * Stores the value as given with no range check, so any int, including a negative one, is
     * kept.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public static final class Builder {
        private int downloadId;
        private int progress;
        private boolean completed;
        private boolean paused;
        private Object extra;
        private boolean visible;

        public Builder() {
        }

        public Builder setDownloadId(int downloadId) {
            this.downloadId = downloadId;
            return this;
        }

        public Builder setExtra(Object extra) {
            this.extra = extra;
            return this;
        }

        public Builder setCompleted(boolean completed) {
            this.completed = completed;
            return this;
        }

        /**
         * Each call returns a new status built from the builder's current values; unset fields
         * stay 0, false or null.
         */
        public DownloadStatus build() {
            return new DownloadStatus(this);
        }

        public Builder setProgress(int progress) {
            this.progress = progress;
            return this;
        }

        public Builder setPaused(boolean paused) {
            this.paused = paused;
            return this;
        }

        public Builder setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }
    }
}
