/*
 * Stand-in for the PLM platform's kernel attribute value. Not the real kernel.
 */
package matrix.db;

public class Attribute {

    final AttributeType type;
    final String value;

    public Attribute(AttributeType attributeType, String attributeValue) {
        type = attributeType;
        value = attributeValue;
    }
}
