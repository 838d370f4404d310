/*
 * Replacement for the chat SDK (com.easemob): the common type of the message bodies. Bodies are
 * Serializable so that a parceled EMMessage carries its body with all fields.
 */
package com.easemob.chat;

import java.io.Serializable;

public abstract class MessageBody implements Serializable {
}
