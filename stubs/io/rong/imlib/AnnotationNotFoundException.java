// Stand-in for the Rong IM client (io.rong.imlib.AnnotationNotFoundException): thrown by
// RongIMClient.registerMessageType for a content class without @MessageTag.
package io.rong.imlib;

/**
 * A message content class has no {@link MessageTag}.
 */
public class AnnotationNotFoundException extends Exception {

    public AnnotationNotFoundException(String message) {
        super(message);
    }
}
