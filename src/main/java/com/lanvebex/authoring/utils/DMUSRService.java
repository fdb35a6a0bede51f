package com.lanvebex.authoring.utils;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.Context;
import matrix.db.Path;
import matrix.db.PathQuery;
import matrix.db.PathQueryIterator;
import matrix.db.PathWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Semantic relations (SRs): paths owned by a source object, whose elements are the ids of the
 * objects they point at, and whose RoleSemantics attribute is the role followed by the end kind
 * (e.g. DMU_Context + Reference = DMU_ContextReference).
 */
public final class DMUSRService {

    private static final String SR_TYPE = "SemanticRelation";
    private static final String ROLE_SEMANTICS = "RoleSemantics";

    private DMUSRService() {
    }

    /**
     * Creates an SR from the source to one target.
     *
     * @return {"pId": the SR id}, or an "error"
     */
    public static DMUResult createSR(String source, String target, String endKind, String role, DMUUserContext context, String sharingScope) {
        return createSR(source, Collections.singletonList(target), endKind, role, context, sharingScope);
    }

    /**
     * Creates one SR from the source along the path of targets.
     */
    public static DMUResult createSR(String source, String[] targets, String endKind, String role, DMUUserContext context, String sharingScope) {
        return createSR(source, Arrays.asList(targets), endKind, role, context, sharingScope);
    }

    /**
     * Creates one SR from the source along the path of targets.
     */
    public static DMUResult createSR(String source, List<String> targets, String endKind, String role, DMUUserContext context, String sharingScope) {
        DMUResult result = new DMUResult();
        AttributeList attributes = new AttributeList();
        attributes.add(new Attribute(new AttributeType(ROLE_SEMANTICS), role + endKind));
        attributes.add(new Attribute(new AttributeType("SharingScope"), sharingScope));
        try {
            result.append("pId", Path.create(context.get(), SR_TYPE, source, targets, attributes));
        } catch (MatrixException e) {
            result.append("error", e.toString());
        }
        return result;
    }

    /**
     * Deletes every SR of the source with that RoleSemantics.
     *
     * @return {"deletedSRs": [{"pId", "path"}...]}, or an "error"
     */
    public static DMUResult deleteSR(String source, String roleSemantics, DMUUserContext context) {
        return delete(source, roleSemantics, null, context);
    }

    /**
     * Deletes the SR of the source with that role and end kind along that path.
     */
    public static DMUResult deleteSR(String source, String[] path, String endKind, String role, DMUUserContext context) {
        return delete(source, role + endKind, Arrays.asList(path), context);
    }

    private static DMUResult delete(String source, String roleSemantics, List<String> path, DMUUserContext userContext) {
        DMUResult result = new DMUResult();
        Context context = userContext.get();
        StringList selects = new StringList();
        selects.add("physicalid");
        selects.add("owner.physicalid");
        selects.add("element.physicalid");
        // the role is one of the code's own names; the source is compared below, not queried
        PathQuery query = new PathQuery();
        query.setPathType(SR_TYPE);
        query.setWhereExpression("attribute[" + ROLE_SEMANTICS + "]=='" + roleSemantics + "'");
        JsonArrayBuilder deleted = Json.createArrayBuilder();
        try {
            PathQueryIterator iterator = query.getIterator(context, selects, (short) 100, null, false);
            for (PathWithSelect sr : iterator) {
                StringList elements = sr.getSelectDataList("element.physicalid");
                if (sr.getSelectData("owner.physicalid").equals(source) && (path == null || elements.equals(path))) {
                    String srId = sr.getSelectData("physicalid");
                    new Path(srId).remove(context);
                    deleted.add(Json.createObjectBuilder().add("pId", srId).add("path", Json.createArrayBuilder(elements)));
                }
            }
            iterator.close();
            result.append("deletedSRs", deleted.build());
        } catch (MatrixException e) {
            result.append("error", e.toString());
        }
        return result;
    }
}
