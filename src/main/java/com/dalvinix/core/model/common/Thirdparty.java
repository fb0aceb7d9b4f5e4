/*
 * Serializable holder of four String values named sina, tencent, weChat and cellphone.
 */
package com.dalvinix.core.model.common;

import java.io.Serializable;

public class Thirdparty implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized forms compatible across recompiles as long as it
     * stays unchanged.
     */
    private static final long serialVersionUID = 1L;
    private String cellphone;
    private String sina;
    private String tencent;
    private String weChat;

    /**
     * Starting each value at "0" means the getters return "0" rather than null when nothing was
     * set.
     */
    public Thirdparty() {
        sina = "0";
        tencent = "0";
        weChat = "0";
        cellphone = "0";
    }

    public String getCellphone() {
        return cellphone;
    }

    public String getSina() {
        return sina;
    }

    public String getTencent() {
        return tencent;
    }

    public String getWeChat() {
        return weChat;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public void setSina(String sina) {
        this.sina = sina;
    }

    public void setTencent(String tencent) {
        this.tencent = tencent;
    }

    public void setWeChat(String weChat) {
        this.weChat = weChat;
    }
}
