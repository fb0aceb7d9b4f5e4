// Stand-in for the Rong IM client (io.rong.imlib.MessageTag): names a MessageContent type on the
// wire (the "object name"), read by RongIMClient.registerMessageType.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Wire name of a message content type, e.g. "RC:Wrapper".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    String value();
}
