/*
 * Keeps one process-wide set of payment settings: a lazily created singleton holds a single
 * FTPBean carrying an app id, an MD5 key, a Google public key and a debug flag. init writes all
 * four through getFTP, so it works before any bean has been set, and setFTP can swap the whole
 * bean out.
 */
package com.welvimex.www.models;

import android.content.Context;

public class FTPConfig {

    private static FTPConfig mFtpConfig = null;
    private FTPBean ftp;

    private FTPConfig() {

    }

    public void init(String appId, String md5Key, String googlePublicKey, boolean debug) {
        getFTP().setAppId(appId);
        getFTP().setMd5Key(md5Key);
        getFTP().setGooglePublicKey(googlePublicKey);
        getFTP().setDebug(debug);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the Context argument
     * is not used.
     */
    public static synchronized FTPConfig getInstance(Context context) {
        if (mFtpConfig == null) {
            mFtpConfig = new FTPConfig();
        }

        return mFtpConfig;
    }

    public static class FTPBean {

        private String appId;
        private String md5Key;
        private String googlePublicKey;
        private boolean isDebug = false;

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public boolean isDebug() {
            return isDebug;
        }

        public void setDebug(boolean debug) {
            isDebug = debug;
        }

        public String getMd5Key() {
            return md5Key;
        }

        public void setMd5Key(String md5Key) {
            this.md5Key = md5Key;
        }

        public String getGooglePublicKey() {
            return googlePublicKey;
        }

        public void setGooglePublicKey(String googlePublicKey) {
            this.googlePublicKey = googlePublicKey;
        }
    }

    /**
     * Builds an empty bean on first use, with isDebug false, so callers never get null; after
     * setFTP(null) the next call builds a fresh one.
     */
    public FTPBean getFTP() {
        if (ftp == null) {
            ftp = new FTPBean();
        }
        return ftp;
    }

    public void setFTP(FTPBean ftp) {
        this.ftp = ftp;
    }

}
