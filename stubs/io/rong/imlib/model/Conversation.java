// Stand-in for the Rong IM client (io.rong.imlib.model.Conversation): only the conversation types
// a message can be sent to.
package io.rong.imlib.model;

/**
 * Conversation kinds.
 */
public class Conversation {

    public enum ConversationType {
        /** one to one; the target is a user id */
        PRIVATE,
        /** the target is a group id */
        GROUP
    }
}
