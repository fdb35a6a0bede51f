/*
 * Stand-in for the PLM platform's kernel attribute type: its name. Not the real kernel.
 */
package matrix.db;

public class AttributeType {

    final String name;

    public AttributeType(String attributeName) {
        name = attributeName;
    }
}
