/*
 * Stand-in for the PLM platform's kernel path (a semantic relation and the like): an owner object
 * and an ordered list of element ids in the in-memory store (see Store). Not the real kernel.
 */
package matrix.db;

import java.util.List;

import matrix.util.MatrixException;

public class Path {

    private final String _id;

    public Path(String pathId) {
        _id = pathId;
    }

    /**
     * Creates a path of that type owned by the object, along the elements; returns its physicalid.
     */
    public static String create(Context context, String pathType, String ownerId, List<String> elements, AttributeList attributes) throws MatrixException {
        return Store.createPath(pathType, ownerId, elements, attributes);
    }

    public void remove(Context context) throws MatrixException {
        Store.removePath(_id);
    }
}
