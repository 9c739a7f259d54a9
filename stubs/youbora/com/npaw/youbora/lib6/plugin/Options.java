// Stand-in for Youbora (com.npaw.youbora.lib6.plugin.Options): the options the app sets, kept in memory as plain
// fields (the app stores them as JSON with Gson).
package com.npaw.youbora.lib6.plugin;

public class Options {

    private String accountCode;
    private String contentTitle;
    private String contentResource;
    private Boolean contentIsLive;
    private String extraparam1;

    public Options() {}

    public String getAccountCode() {
        return accountCode;
    }

    public void setAccountCode(String accountCode) {
        this.accountCode = accountCode;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public String getContentResource() {
        return contentResource;
    }

    public void setContentResource(String contentResource) {
        this.contentResource = contentResource;
    }

    public Boolean getContentIsLive() {
        return contentIsLive;
    }

    public void setContentIsLive(Boolean contentIsLive) {
        this.contentIsLive = contentIsLive;
    }

    public String getExtraparam1() {
        return extraparam1;
    }

    public void setExtraparam1(String extraparam1) {
        this.extraparam1 = extraparam1;
    }
}
