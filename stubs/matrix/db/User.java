/*
 * Stand-in for the PLM platform's kernel user, as an object's owner. Not the real kernel.
 */
package matrix.db;

public class User {

    private final String _name;

    User(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }
}
