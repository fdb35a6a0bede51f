/*
 * Stand-in for the PLM platform's MQL command runner. It runs the one command the service sends,
 * "print bus $1 select $2 dump", on the in-memory kernel store. Not the real platform.
 */
package com.matrixone.apps.domain.util;

import matrix.db.Context;
import matrix.db.Store;
import matrix.util.MatrixException;

public final class MqlUtil {

    private static final String PRINT_SELECT = "print bus $1 select $2 dump";

    private MqlUtil() {
    }

    /**
     * Prints the values of a selectable ($2) of an object ($1), joined by commas.
     */
    public static String mqlCommand(Context context, String command, String[] arguments) throws FrameworkException {
        if (!PRINT_SELECT.equals(command) || arguments.length != 2) {
            throw new FrameworkException("Unsupported command: " + command);
        }
        try {
            return String.join(",", Store.select(arguments[0], arguments[1]));
        } catch (MatrixException e) {
            throw new FrameworkException(e.getMessage());
        }
    }
}
