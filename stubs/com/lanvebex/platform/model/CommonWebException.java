/*
 * Stand-in for the PLM platform's web service exception. Not the real platform.
 */
package com.lanvebex.platform.model;

public class CommonWebException extends Exception {

    public CommonWebException(String message) {
        super(message);
    }
}
