/*
 * Holds one QR code source string through getSource and setSource.
 */
package com.dalvinix.pair.model;

public class QRCode {
   private String qr_src;

    public String getSource() {
        return qr_src;
    }

    public void setSource(String qr_src) {
        this.qr_src = qr_src;
    }
}
