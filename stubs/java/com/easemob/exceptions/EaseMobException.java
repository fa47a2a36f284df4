// Stand-in for the outside chat SDK's checked exception; the chat service cannot be had here.
package com.easemob.exceptions;

public class EaseMobException extends Exception {
    private static final long serialVersionUID = 1L;

    public EaseMobException(String message) {
        super(message);
    }
}
