/*
 * Holds one QR code source string, stored in qr_src behind getSource and setSource.
 */
package com.dalvinix.pair.model;

public class EventQRCode {
    private String qr_src;

    public String getSource(){
        return qr_src;
    }

    public void setSource(String source){
        this.qr_src = source;
    }
}
