/*
 * Plain holder for the string fields of an authentication result, with a getter and setter for
 * each and no other logic. Every field starts as an empty string, so a getter returns null only if
 * null was passed to its setter. Callers can therefore compare or concatenate any field without a
 * null check when the response left it unset.
 */
package qa.MozaicGO.Android.model;

public class Authantication {

    private String csmip = "";
    private String csmport = "";
    private String vksaddr = "";
    private String subscriberid = "";
    private String retretcode = "";
    private String retmsg = "";


    public String getRetmsg() {
        return retmsg;
    }

    public void setRetmsg(String retmsg) {
        this.retmsg = retmsg;
    }

    public String getCsmip() {
        return csmip;
    }

    public void setCsmip(String csmip) {
        this.csmip = csmip;
    }

    public String getCsmport() {
        return csmport;
    }

    public void setCsmport(String csmport) {
        this.csmport = csmport;
    }

    public String getVksaddr() {
        return vksaddr;
    }

    public void setVksaddr(String vksaddr) {
        this.vksaddr = vksaddr;
    }

    public String getSubscriberid() {
        return subscriberid;
    }

    public void setSubscriberid(String subscriberid) {
        this.subscriberid = subscriberid;
    }

    public String getRetretcode() {
        return retretcode;
    }

    public void setRetretcode(String retretcode) {
        this.retretcode = retretcode;
    }
}
