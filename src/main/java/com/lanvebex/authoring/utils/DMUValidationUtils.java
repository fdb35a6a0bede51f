package com.lanvebex.authoring.utils;

import java.util.Collections;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.Context;
import matrix.db.Path;
import matrix.util.MatrixException;

/**
 * Helpers of the validation authoring.
 */
public final class DMUValidationUtils {

    private DMUValidationUtils() {
    }

    /**
     * Records a link of that type from the owner (a validation context connection) to an object
     * of another service, known by its URI, with the owner's and the link's sharing scopes.
     *
     * @return the id of the link
     */
    public static String createCrossServiceLink(Context context, String ownerId, String uri, String sharingScope, String linkSharingScope, String linkType)
            throws MatrixException {
        AttributeList attributes = new AttributeList();
        attributes.add(new Attribute(new AttributeType("URI"), uri));
        attributes.add(new Attribute(new AttributeType("SharingScope"), sharingScope));
        attributes.add(new Attribute(new AttributeType("LinkSharingScope"), linkSharingScope));
        return Path.create(context, linkType, ownerId, Collections.emptyList(), attributes);
    }
}
