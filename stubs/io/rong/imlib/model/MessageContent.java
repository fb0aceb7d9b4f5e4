// Stand-in for the Rong IM client (io.rong.imlib.model.MessageContent): base of what a message
// carries; subclasses encode themselves to bytes and are rebuilt by their (byte[]) constructor.
package io.rong.imlib.model;

import android.os.Parcelable;

/**
 * Message body. A subclass needs a {@code @MessageTag}, a public (byte[]) constructor and
 * {@link #encode()} that the constructor can read back.
 */
public abstract class MessageContent implements Parcelable {

    public MessageContent() {
    }

    public abstract byte[] encode();
}
