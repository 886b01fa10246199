/*
 * Serializable holder of six string login fields, each with a getter and setter and no other
 * logic. The serialVersionUID is pinned at 1 so that instances written earlier keep deserialising
 * while the field set stays the same. A static accessor exposes that constant. Nothing validates
 * the values, and any field left unset reads back as null.
 */
package qa.MozaicGO.Android.model;

import java.io.Serializable;

public class Login implements Serializable {

    private static final long serialVersionUID = 1L;
    private String enctytoken;
    private String encryptiontype;
    private String platformcode;
    private String version;
    private String rootCerAddr;
    private String epgurl;

    public String getEnctytoken() {
        return enctytoken;
    }

    public void setEnctytoken(String enctytoken) {
        this.enctytoken = enctytoken;
    }

    public String getEncryptiontype() {
        return encryptiontype;
    }

    public void setEncryptiontype(String encryptiontype) {
        this.encryptiontype = encryptiontype;
    }

    public String getPlatformcode() {
        return platformcode;
    }

    public void setPlatformcode(String platformcode) {
        this.platformcode = platformcode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getRootCerAddr() {
        return rootCerAddr;
    }

    public void setRootCerAddr(String rootCerAddr) {
        this.rootCerAddr = rootCerAddr;
    }

    public String getEpgurl() {
        return epgurl;
    }

    public void setEpgurl(String epgurl) {
        this.epgurl = epgurl;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

}
