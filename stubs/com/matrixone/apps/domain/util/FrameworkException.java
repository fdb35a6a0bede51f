/*
 * Stand-in for the PLM platform's application framework exception. Not the real platform.
 */
package com.matrixone.apps.domain.util;

import matrix.util.MatrixException;

public class FrameworkException extends MatrixException {

    public FrameworkException(String message) {
        super(message);
    }

    public FrameworkException(Throwable cause) {
        super(cause.toString());
        initCause(cause);
    }
}
