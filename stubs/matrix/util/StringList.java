/*
 * Stand-in for the PLM platform's kernel string list. Not the real kernel.
 */
package matrix.util;

import java.util.ArrayList;

public class StringList extends ArrayList<String> {

    public String[] toStringArray() {
        return toArray(new String[0]);
    }
}
