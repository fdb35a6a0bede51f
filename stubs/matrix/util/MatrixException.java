/*
 * Stand-in for the PLM platform's kernel exception. Not the real kernel.
 */
package matrix.util;

public class MatrixException extends Exception {

    public MatrixException(String message) {
        super(message);
    }
}
