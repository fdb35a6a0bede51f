/*
 * Builds a notification as a JSON result from the caller's parameters and the signed-in user's
 * name, sends its response to the notification server, and hands the same result back to the
 * caller. The user context is fixed at construction and read again on each call.
 */
package com.lanvebex.authoring.impl;

import com.lanvebex.authoring.utils.DMUNotificationParams;
import com.lanvebex.authoring.utils.DMUResult;
import com.lanvebex.authoring.utils.DMUUserContext;
import com.lanvebex.platform.notification.NotificationServer;

/**
 * Sends validation notifications, from the signed-in user, through the notification server.
 */
public class DMUNotificationManager {

    private final DMUUserContext _userContext;

    public DMUNotificationManager(DMUUserContext context) {
        _userContext = context;
    }

    /**
     * @return the notification sent: its id, sender, persons, groups and the objects it links to
     */
    public DMUResult notify(DMUNotificationParams params) {
        DMUResult notification = new DMUResult();
        notification.append("notifId", params.getNotifId());
        // The sender comes from the context when the notification is sent, never from the
        // parameters.
        notification.append("sender", _userContext.get().getUser());
        // The target lists start empty in the parameters, so an unset list gives an empty JSON
        // array; a list set to null throws here, before anything is sent.
        notification.append("persons", params.getTargetPersons().toStringArray());
        notification.append("groups", params.getTargetGroups().toStringArray());
        notification.append("objectLinkId", params.getObjectLinkId());
        notification.append("validationContextId", params.getValidationContextId());
        notification.append("commentId", params.getCommentId());
        notification.append("devAppId", params.getDevAppId());
        // The response is sent before the method returns, so the returned result holds the same
        // entries that were sent.
        NotificationServer.send(notification.getResponse());
        return notification;
    }
}
