/*
 * Stand-in for the PLM platform's identification service: it tells an object's type from its
 * physicalid, read from the in-memory kernel store. Not the real platform.
 */
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.CommonWebException;

import matrix.db.Context;
import matrix.db.Store;
import matrix.util.MatrixException;

public final class IdentificationServicesProvider {

    private IdentificationServicesProvider() {
    }

    public static OxidService getOxidService() {
        return new OxidService();
    }

    public static final class OxidService {

        public Oxid getOxidFromPid(Context context, String physicalId) throws CommonWebException {
            try {
                return new Oxid(Store.select(physicalId, "type").get(0));
            } catch (MatrixException e) {
                throw new CommonWebException(e.getMessage());
            }
        }
    }

    public static final class Oxid {

        private final String _type;

        Oxid(String type) {
            _type = type;
        }

        public String getType() {
            return _type;
        }
    }
}
