/*
 * Stand-in for the PLM platform's object database kernel, which can't be had here: the one
 * in-memory, thread-safe store of the process behind the matrix.db classes. It holds business
 * objects, relationships and paths, evaluates the selectables and where expressions that the
 * service uses, and fails on unknown ids as the kernel would.
 */
package matrix.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Keeps business objects, relationships and paths as Entry records in three insertion-ordered maps
 * keyed by generated id, so queries and expansions return matches in creation order. Every public
 * and package entry point is synchronized on the class, while the private helpers assume the
 * caller already holds that lock. Selectables on a path resolve through selectOnPath, which can
 * hop to the owner object before the shared select switch runs. Removing an object also drops the
 * relationships at either end and the paths it owns.
 */
public final class Store {

    static final List<String> STATES = List.of("PRIVATE", "IN_WORK", "FROZEN", "RELEASED", "OBSOLETE");
    private static final Set<String> POLICIES = Set.of("VPLM_SMB_Evaluation", "VPLM_SMB_CX_Evaluation", "VPLM_SMB_PORT_Evaluation");

    static final class Entry {
        final String id;
        final String type;
        final Map<String, String> attributes = new HashMap<>();
        String owner;
        String current;
        String from;
        String to;
        List<String> elements;
        final List<CheckedInFile> files = new ArrayList<>();

        Entry(String type) {
            this.id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            this.type = type;
        }
    }

    record CheckedInFile(String name, String format, String info, byte[] content) {
    }

    private static final Map<String, Entry> OBJECTS = new LinkedHashMap<>();
    private static final Map<String, Entry> RELATIONSHIPS = new LinkedHashMap<>();
    private static final Map<String, Entry> PATHS = new LinkedHashMap<>();

    private Store() {
    }

    /**
     * The values of a selectable on a business object, as "print bus ... select" gives them.
     */
    public static synchronized List<String> select(String objectId, String selectable) throws MatrixException {
        return select(object(objectId), selectable);
    }

    static Entry object(String id) throws MatrixException {
        Entry object = OBJECTS.get(id);
        if (object == null) {
            throw new MatrixException("Business object '" + id + "' does not exist");
        }
        return object;
    }

    static synchronized String createObject(String user, String type, String policy, AttributeList attributes) throws MatrixException {
        if (!POLICIES.contains(policy)) {
            throw new MatrixException("Policy '" + policy + "' does not exist");
        }
        Entry object = new Entry(type);
        object.owner = user;
        object.current = "IN_WORK";
        setAttributes(object, attributes);
        OBJECTS.put(object.id, object);
        return object.id;
    }

    static synchronized String connect(String type, String fromId, String toId, AttributeList attributes) throws MatrixException {
        Entry relationship = new Entry(type);
        relationship.from = object(fromId).id;
        relationship.to = object(toId).id;
        setAttributes(relationship, attributes);
        RELATIONSHIPS.put(relationship.id, relationship);
        return relationship.id;
    }

    static synchronized String createPath(String type, String ownerId, List<String> elements, AttributeList attributes) throws MatrixException {
        if (elements.contains(null)) {
            throw new MatrixException("A path element has no id");
        }
        Entry path = new Entry(type);
        path.owner = object(ownerId).id;
        path.elements = new ArrayList<>(elements);
        setAttributes(path, attributes);
        PATHS.put(path.id, path);
        return path.id;
    }

    static synchronized void removeObject(String id) throws MatrixException {
        object(id);
        OBJECTS.remove(id);
        RELATIONSHIPS.values().removeIf(relationship -> relationship.from.equals(id) || relationship.to.equals(id));
        PATHS.values().removeIf(path -> path.owner.equals(id));
    }

    static synchronized void removePath(String id) throws MatrixException {
        if (PATHS.remove(id) == null) {
            throw new MatrixException("Path '" + id + "' does not exist");
        }
    }

    static synchronized void setAttributes(String id, AttributeList attributes) throws MatrixException {
        setAttributes(object(id), attributes);
    }

    private static void setAttributes(Entry entry, AttributeList attributes) {
        if (attributes != null) {
            for (Attribute attribute : attributes) {
                entry.attributes.put(attribute.type.name, attribute.value == null ? "" : attribute.value);
            }
        }
    }

    static synchronized List<State> states(String id) throws MatrixException {
        Entry object = object(id);
        List<State> states = new ArrayList<>();
        for (String name : STATES) {
            states.add(new State(name, name.equals(object.current)));
        }
        return states;
    }

    static synchronized String owner(String id) throws MatrixException {
        return object(id).owner;
    }

    static synchronized int checkinFile(String id, String fileName, String format, String info, byte[] content) throws MatrixException {
        Entry object = object(id);
        // a file checked in again under the same name and format replaces the earlier one
        object.files.removeIf(file -> Objects.equals(file.name(), fileName) && Objects.equals(file.format(), format));
        object.files.add(new CheckedInFile(fileName, format, info, content));
        return content.length;
    }

    /**
     * Relationships of the given type that start (getFrom) or end (getTo) at the object, whose
     * other end is of the given type ("*" for any).
     */
    static synchronized List<String> expand(String id, String relationshipType, String typePattern, boolean getTo, boolean getFrom) throws MatrixException {
        object(id);
        List<String> found = new ArrayList<>();
        for (Entry relationship : RELATIONSHIPS.values()) {
            boolean isFrom = getFrom && relationship.from.equals(id);
            boolean isTo = getTo && relationship.to.equals(id);
            String other = isFrom ? relationship.to : relationship.from;
            if (relationship.type.equals(relationshipType) && (isFrom || isTo)
                    && ("*".equals(typePattern) || OBJECTS.get(other).type.equals(typePattern))) {
                found.add(relationship.id);
            }
        }
        return found;
    }

    static synchronized List<PathWithSelect> queryPaths(String pathType, String where, StringList selects) throws MatrixException {
        List<PathWithSelect> found = new ArrayList<>();
        for (Entry path : PATHS.values()) {
            if (path.type.equals(pathType) && matches(path, where)) {
                Map<String, StringList> values = new HashMap<>();
                for (String selectable : selects) {
                    StringList list = new StringList();
                    list.addAll(selectOnPath(path, selectable));
                    values.put(selectable, list);
                }
                found.add(new PathWithSelect(values));
            }
        }
        return found;
    }

    /**
     * A where expression is "selectable=='literal'" terms joined by "&&"; a path matches when
     * every term's selectable has the literal among its values.
     */
    private static boolean matches(Entry path, String where) throws MatrixException {
        if (where == null || where.isBlank()) {
            return true;
        }
        // This stub only understands "&&"-joined terms that use "==" with a quoted literal, and it
        // throws on anything else. The kernel's where syntax is much richer, with operators such
        // as "||" and "!=".
        for (String term : where.split("&&")) {
            int equals = term.indexOf("==");
            String literal = equals < 0 ? "" : term.substring(equals + 2).trim();
            if (literal.length() < 2 || !literal.startsWith("'") || !literal.endsWith("'")) {
                throw new MatrixException("Invalid where term: " + term);
            }
            if (!selectOnPath(path, term.substring(0, equals).trim()).contains(literal.substring(1, literal.length() - 1))) {
                return false;
            }
        }
        return true;
    }

    private static List<String> selectOnPath(Entry path, String selectable) throws MatrixException {
        if (selectable.equals("element.physicalid")) {
            return path.elements;
        }
        if (selectable.startsWith("owner.")) {
            return select(object(path.owner), selectable.substring("owner.".length()));
        }
        return select(path, selectable);
    }

    private static List<String> select(Entry object, String selectable) throws MatrixException {
        switch (selectable) {
            case "physicalid":
                return List.of(object.id);
            case "type":
                return List.of(object.type);
            case "owner":
                return List.of(object.owner);
            default:
                break;
        }
        if (selectable.startsWith("attribute[") && selectable.endsWith("]")) {
            return List.of(object.attributes.getOrDefault(selectable.substring("attribute[".length(), selectable.length() - 1), ""));
        }
        // relationship[R].from.<sel>: a relationship R on either end; to[R].from.<sel>: one arriving
        boolean eitherEnd = selectable.startsWith("relationship[");
        int fromEnd = selectable.indexOf("].from.");
        if ((eitherEnd || selectable.startsWith("to[")) && fromEnd > 0) {
            String relationshipType = selectable.substring(selectable.indexOf('[') + 1, fromEnd);
            String rest = selectable.substring(fromEnd + "].from.".length());
            List<String> values = new ArrayList<>();
            for (Entry relationship : RELATIONSHIPS.values()) {
                if (relationship.type.equals(relationshipType)
                        && (relationship.to.equals(object.id) || (eitherEnd && relationship.from.equals(object.id)))) {
                    values.addAll(select(OBJECTS.get(relationship.from), rest));
                }
            }
            return values;
        }
        // The stub knows only physicalid, type, owner, attribute[...] and the
        // relationship[R]/to[R] ".from." hops, and it throws for any other selectable. The kernel
        // supports far more selectables than these.
        throw new MatrixException("Unknown selectable: " + selectable);
    }
}
