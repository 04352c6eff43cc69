/*
 * Extends PullData with one nested ExtraBackupInfo that carries a UUID string, a login account
 * string and an integer login type, each behind plain getters and setters.
 */
package co.melrenex.pinkbird.bean;

import co.melrenex.pinkbird.server.model.PullData;

public class BackupInnerData extends PullData {
    
    /**
     * Public and also settable, and null until set, since no constructor assigns it.
     */
    public ExtraBackupInfo extraInfo;

    public ExtraBackupInfo getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(ExtraBackupInfo extraInfo) {
        this.extraInfo = extraInfo;
    }



    public static class ExtraBackupInfo{
        public String getUUID() {
            return UUID;
        }

        public void setUUID(String UUID) {
            this.UUID = UUID;
        }

        public int getLoginType() {
            return loginType;
        }

        public void setLoginType(int loginType) {
            this.loginType = loginType;
        }

        private String UUID;

        private String loginAccount;

        public String getLoginAccount() {
            return loginAccount;
        }

        public void setLoginAccount(String loginAccount) {
            this.loginAccount = loginAccount;
        }

        /**
         * Reads as 0 until set, being a plain int field.
         */
        private int loginType;
    }
}
