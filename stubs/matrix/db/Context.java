/*
 * Stand-in for the PLM platform's kernel session: the signed-in user and role on the one
 * in-memory store of the process (see Store). Not the real kernel.
 */
package matrix.db;

public class Context implements AutoCloseable {

    private final String _user;
    private final String _role;

    public Context(String user, String role) {
        _user = user;
        _role = role;
    }

    public String getUser() {
        return _user;
    }

    public String getRole() {
        return _role;
    }

    /**
     * Begins a transaction. The store applies each write at once, so there is nothing to hold.
     */
    public void start(boolean update) {
    }

    public void commit() {
    }

    @Override
    public void close() {
    }
}
