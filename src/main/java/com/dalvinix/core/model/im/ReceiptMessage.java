/*
 * Message whose type is fixed to RECEIPT on construction; it adds no fields.
 */
package com.dalvinix.core.model.im;

public class ReceiptMessage extends XMessage {

    public ReceiptMessage() {
        super();
        setMessageType(MessageType.RECEIPT);
    }

}
