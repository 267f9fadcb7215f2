/*
 * Holds one decryption result as a list of decrypted strings, a list of key date strings and a key
 * string; getters return the stored references.
 */
package jp.lanrador.lib.decrypt;

import java.util.List;

/**
 * Decrypted Data Class
 */
public class TGCDecrypted {
    private List<String> decryptData;
    private List<String> keyDate;
    /**
     * Package access lets same-package code set the key directly as well as through the protected
     * setter.
     */
    String decryptKey;

    public List<String> getDecryptData() {
        return decryptData;
    }

    protected void setDecryptData(List<String> decryptData) {
        this.decryptData = decryptData;
    }

    public List<String> getKeyDate() {
        return keyDate;
    }

    protected void setKeyDate(List<String> keyDate) {
        this.keyDate = keyDate;
    }

    public String getDecryptKey() {
        return decryptKey;
    }

    protected void setDecryptKey(String decryptKey) {
        this.decryptKey = decryptKey;
    }

}
