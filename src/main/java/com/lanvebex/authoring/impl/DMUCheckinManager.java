package com.lanvebex.authoring.impl;

import com.lanvebex.authoring.utils.DMUResult;
import com.lanvebex.authoring.utils.DMUUserContext;
import com.lanvebex.platform.files.FileServers;

import matrix.db.BusinessObject;
import matrix.util.MatrixException;

/**
 * Checks files in on objects through the checkin file server: a ticket to upload to, then the
 * checkin of what was received, with its stream information.
 */
public class DMUCheckinManager {

    private final DMUUserContext _userContext;

    public DMUCheckinManager(DMUUserContext context) {
        _userContext = context;
    }

    /**
     * @return the ticket for a file of an object of that type and the URL to upload it to
     */
    public DMUResult getCheckinTicket(String objectType) {
        DMUResult result = new DMUResult();
        String ticket = FileServers.checkinTicket(objectType);
        result.append("ticket", ticket);
        result.append("actionURL", FileServers.url(ticket));
        return result;
    }

    /**
     * Checks the file received under that receipt in on the object, under that name, with its
     * stream information.
     *
     * @return what was checked in, with its size, or an "error"
     */
    public DMUResult checkinStreamInfo(String objectId, String receipt, String jsonStream, String correlationId, String fileName,
            String persistencyType, String persistencyName) {
        DMUResult result = new DMUResult();
        byte[] content = FileServers.takeCheckin(receipt);
        if (content == null) {
            result.append("error", "No file received under receipt " + receipt);
            return result;
        }
        DMUResult streamInfo = new DMUResult();
        streamInfo.append("stream", jsonStream);
        streamInfo.append("correlationId", correlationId);
        streamInfo.append("persistencyName", persistencyName);
        try {
            int size = new BusinessObject(objectId).checkinFile(_userContext.get(), fileName, persistencyType, streamInfo.getResponse().toString(), content);
            result.append("pId", objectId);
            result.append("sFileName", fileName);
            result.append("sPersistencyType", persistencyType);
            result.append("sPersistencyName", persistencyName);
            result.append("sCorrelationId", correlationId);
            result.append("size", String.valueOf(size));
        } catch (MatrixException e) {
            result.append("error", e.toString());
        }
        return result;
    }
}
