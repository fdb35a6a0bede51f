/*
 * Stand-in for the PLM platform's kernel path query: the paths of one type matching a where
 * expression of "&&"-joined "selectable=='literal'" terms (see Store). Not the real kernel.
 */
package matrix.db;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class PathQuery {

    private String _pathType;
    private String _where;

    public void setPathType(String pathType) {
        _pathType = pathType;
    }

    public void setWhereExpression(String where) {
        _where = where;
    }

    /**
     * Runs the query; all matches are returned at once, whatever the page size.
     */
    public PathQueryIterator getIterator(Context context, StringList selects, short pageSize, StringList orderBy, boolean descending) throws MatrixException {
        return new PathQueryIterator(Store.queryPaths(_pathType, _where, selects));
    }
}
