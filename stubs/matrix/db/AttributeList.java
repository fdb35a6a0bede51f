/*
 * Stand-in for the PLM platform's kernel attribute list. Not the real kernel.
 */
package matrix.db;

import java.util.ArrayList;

public class AttributeList extends ArrayList<Attribute> {

    public AttributeList() {
    }

    public AttributeList(int initialCapacity) {
        super(initialCapacity);
    }
}
