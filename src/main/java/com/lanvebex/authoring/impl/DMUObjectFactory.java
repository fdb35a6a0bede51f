/*
 * Creates kernel objects and relationships for the authoring interface, deletes objects and hands
 * out names, each call answering a DMUResult with "pId" or "error". References and representations
 * go through the private create path without a parent. Connections and ports also link the new
 * object to a parent through an owner relationship, and the object is removed if that link fails.
 * Instances connect two existing objects.
 */
package com.lanvebex.authoring.impl;

import com.lanvebex.authoring.itf.DMUIObjectFactory;
import com.lanvebex.authoring.utils.DMUResult;
import com.lanvebex.authoring.utils.DMUUserContext;
import com.lanvebex.knowledge_itfs.IKweInstance;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import matrix.db.AttributeList;
import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Creates the authoring objects in the kernel on behalf of the signed-in user.
 */
public class DMUObjectFactory implements DMUIObjectFactory {

    /**
     * Relationship types that make the parent own a new connection or a new port.
     */
    private static final String CONNECTION_OWNER = "VPLMrel/PLMConnection/V_Owner";
    private static final String PORT_OWNER = "VPLMrel/PLMPort/V_Owner";
    /**
     * The last number handed out for each type name, shared by every factory and thread; it is
     * held in memory only, so numbering starts again at 1 when the class is loaded again.
     */
    private static final Map<String, AtomicLong> NAME_COUNTERS = new ConcurrentHashMap<>();

    private final DMUUserContext _userContext;

    public DMUObjectFactory(DMUUserContext context) {
        _userContext = context;
    }

    @Override
    public DMUResult createReferenceWithBL(String type, String policy, AttributeList attributes) {
        return create(type, policy, attributes, null, null);
    }

    @Override
    public DMUResult createRepresentationWithBL(String type, String policy, AttributeList attributes) {
        return create(type, policy, attributes, null, null);
    }

    @Override
    public DMUResult createConnectionWithBL(String type, String policy, AttributeList attributes, IKweInstance parent) {
        return create(type, policy, attributes, parent, CONNECTION_OWNER);
    }

    @Override
    public DMUResult createPortWithBL(String type, String policy, AttributeList attributes, IKweInstance parent) {
        return create(type, policy, attributes, parent, PORT_OWNER);
    }

    @Override
    public DMUResult createInstanceWithBL(String type, IKweInstance parent, IKweInstance child, AttributeList attributes) {
        return connect(type, parent, child, attributes);
    }

    @Override
    public DMUResult createRepInstanceWithBL(String type, IKweInstance parent, IKweInstance child, AttributeList attributes) {
        return connect(type, parent, child, attributes);
    }

    @Override
    public DMUResult deleteObject(String[] ids) {
        DMUResult result = new DMUResult();
        JsonArrayBuilder deleted = Json.createArrayBuilder();
        try {
            // Ids are removed in order, and the first failure ends the loop, so "deletedIds" lists
            // only the ids removed before it, next to the "error": with ["A","B","C"] and B
            // failing, deletedIds is ["A"].
            for (String id : ids) {
                new BusinessObject(id).remove(_userContext.get());
                deleted.add(id);
            }
        } catch (MatrixException e) {
            result.append("error", e.toString());
        }
        result.append("deletedIds", deleted.build());
        return result;
    }

    @Override
    public DMUResult generateName(String typeName) {
        DMUResult result = new DMUResult();
        if (typeName == null || typeName.isEmpty()) {
            result.append("error", "No type name to generate a name for");
            return result;
        }
        // computeIfAbsent makes one counter per type even when first calls run at once, and
        // incrementAndGet gives each call its own number, starting at 1.
        long count = NAME_COUNTERS.computeIfAbsent(typeName, key -> new AtomicLong()).incrementAndGet();
        result.append("sTypeName", typeName);
        // The count is padded to eight digits, so the third name for Door is Door-00000003; past
        // 99999999 the number just grows wider.
        result.append("sName", String.format("%s-%08d", typeName, count));
        return result;
    }

    /*
     * creates an object, owned by the parent through that relationship when there is a parent
     */
    private DMUResult create(String type, String policy, AttributeList attributes, IKweInstance parent, String ownerRelationship) {
        DMUResult result = new DMUResult();
        Context context = _userContext.get();
        try {
            String id = BusinessObject.create(context, type, policy, attributes);
            if (parent != null) {
                try {
                    new BusinessObject(parent.getPhysicalId()).connect(context, ownerRelationship, new BusinessObject(id), null);
                } catch (MatrixException e) {
                    // Removes the new object so that a failed owner link leaves no unowned object,
                    // then rethrows so the outer catch reports the link's error; if the removal
                    // fails, its own error is reported instead.
                    new BusinessObject(id).remove(context);
                    throw e;
                }
            }
            result.append("pId", id);
        } catch (MatrixException e) {
            result.append("error", e.toString());
        }
        return result;
    }

    private DMUResult connect(String type, IKweInstance parent, IKweInstance child, AttributeList attributes) {
        DMUResult result = new DMUResult();
        try {
            // "pId" is whatever connect returns for the new relationship between the two physical
            // ids; the attributes go on that relationship.
            result.append("pId", new BusinessObject(parent.getPhysicalId()).connect(_userContext.get(), type, new BusinessObject(child.getPhysicalId()), attributes));
        } catch (MatrixException e) {
            result.append("error", e.toString());
        }
        return result;
    }
}
