/*
 * Stand-in for the PLM platform's kernel path query result. Not the real kernel.
 */
package matrix.db;

import java.util.Iterator;
import java.util.List;

public class PathQueryIterator implements Iterable<PathWithSelect> {

    private final List<PathWithSelect> _paths;

    PathQueryIterator(List<PathWithSelect> paths) {
        _paths = paths;
    }

    @Override
    public Iterator<PathWithSelect> iterator() {
        return _paths.iterator();
    }

    public void close() {
    }
}
