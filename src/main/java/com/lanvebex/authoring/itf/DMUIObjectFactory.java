package com.lanvebex.authoring.itf;

import com.lanvebex.authoring.utils.DMUResult;
import com.lanvebex.knowledge_itfs.IKweInstance;

import matrix.db.AttributeList;

/**
 * Creates and deletes authoring objects. Every creation answers {"pId": the new physicalid} or
 * an "error".
 */
public interface DMUIObjectFactory {

    /** A new reference object of that type. */
    DMUResult createReferenceWithBL(String type, String policy, AttributeList attributes);

    /** A new representation object of that type. */
    DMUResult createRepresentationWithBL(String type, String policy, AttributeList attributes);

    /** A new connection owned by the parent through VPLMrel/PLMConnection/V_Owner. */
    DMUResult createConnectionWithBL(String type, String policy, AttributeList attributes, IKweInstance parent);

    /** A new port owned by the parent through VPLMrel/PLMPort/V_Owner. */
    DMUResult createPortWithBL(String type, String policy, AttributeList attributes, IKweInstance parent);

    /** A new instance: a relationship of that type from the parent to the child. */
    DMUResult createInstanceWithBL(String type, IKweInstance parent, IKweInstance child, AttributeList attributes);

    /** A new representation instance: a relationship of that type from the parent to the child. */
    DMUResult createRepInstanceWithBL(String type, IKweInstance parent, IKweInstance child, AttributeList attributes);

    /** Deletes the objects; an unknown id is an "error" and stops the deletion. */
    DMUResult deleteObject(String[] ids);

    /** A new unique name for an object of that type, on each call. */
    DMUResult generateName(String typeName);
}
