/*
 * Stand-in for the PLM platform's kernel business object: a handle on an object of the in-memory
 * store (see Store), with the members the service and the authoring core call. Not the real kernel.
 */
package matrix.db;

import java.util.List;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class BusinessObject {

    private final String _id;

    public BusinessObject(String objectId) {
        _id = objectId;
    }

    /**
     * Creates an object of that type and policy, owned by the context's user, in its first
     * working state; returns its physicalid.
     */
    public static String create(Context context, String type, String policy, AttributeList attributes) throws MatrixException {
        return Store.createObject(context.getUser(), type, policy, attributes);
    }

    /**
     * Connects this object to another by a new relationship of that type; returns its physicalid.
     */
    public String connect(Context context, String relationshipType, BusinessObject to, AttributeList attributes) throws MatrixException {
        return Store.connect(relationshipType, _id, to._id, attributes);
    }

    /**
     * Deletes the object with its relationships and the paths it owns.
     */
    public void remove(Context context) throws MatrixException {
        Store.removeObject(_id);
    }

    public List<State> getStates(Context context) throws MatrixException {
        return Store.states(_id);
    }

    public User getOwner(Context context) throws MatrixException {
        return new User(Store.owner(_id));
    }

    public void setAttributes(Context context, AttributeList attributes) throws MatrixException {
        Store.setAttributes(_id, attributes);
    }

    /**
     * Checks a file in on the object under that name and format; returns its size in bytes.
     */
    public int checkinFile(Context context, String fileName, String format, String info, byte[] content) throws MatrixException {
        return Store.checkinFile(_id, fileName, format, info, content);
    }

    /**
     * Iterates over the relationships of that type that end (getTo) or start (getFrom) at the
     * object. Only one level is expanded; the selects, where clauses and paging are not used.
     */
    public ExpansionIterator getExpansionIterator(Context context, String relationshipPattern, String typePattern, StringList objectSelects,
            StringList relationshipSelects, boolean getTo, boolean getFrom, short recurseToLevel, String objectWhere, String relationshipWhere,
            short limit, boolean checkHidden, boolean preventDuplicates, short pageSize, boolean useCache, StringList filteringFields)
            throws MatrixException {
        return new ExpansionIterator(Store.expand(_id, relationshipPattern, typePattern, getTo, getFrom));
    }
}
