/*
 * Stand-in for the PLM platform's kernel lifecycle state of an object. Not the real kernel.
 */
package matrix.db;

public class State {

    private final String _name;
    private final boolean _current;

    State(String name, boolean current) {
        _name = name;
        _current = current;
    }

    public String getName() {
        return _name;
    }

    public boolean isCurrent() {
        return _current;
    }
}
