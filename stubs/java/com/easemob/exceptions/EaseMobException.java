/*
 * Replacement for the chat SDK (com.easemob): the checked error of the chat service calls.
 */
package com.easemob.exceptions;

public class EaseMobException extends Exception {

    public EaseMobException(String message) {
        super(message);
    }
}
