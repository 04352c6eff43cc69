package co.melrenex.pinkbird.bean;

/**
 * Backup file content: data is the Base64 of the BackupInnerData JSON, MD5 the hash of data.
 */
public class BackupOuterData {
    private String data;
    /**
     * The hash of the data text as stored, not of the decoded JSON.
     */
    private String MD5;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getMD5() {
        return MD5;
    }

    public void setMD5(String MD5) {
        this.MD5 = MD5;
    }
}
