/*
 * Stand-in for the PLM platform's notification server, which can't be had here. It receives a
 * notification and delivers one message to each person and each group named in it, by logging
 * the delivery. Not the real server.
 */
package com.lanvebex.platform.notification;

import jakarta.json.JsonObject;
import jakarta.json.JsonString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NotificationServer {

    private static final Logger LOGGER = LoggerFactory.getLogger(NotificationServer.class);

    private NotificationServer() {
    }

    /**
     * Delivers the notification to each of its "persons" and "groups".
     */
    public static void send(JsonObject notification) {
        for (String recipientKind : new String[] { "person", "group" }) {
            for (JsonString recipient : notification.getJsonArray(recipientKind + "s").getValuesAs(JsonString.class)) {
                LOGGER.info("Notification {} from {} delivered to {} {} about {}", notification.get("notifId"), notification.get("sender"),
                        recipientKind, recipient.getString(), notification.get("objectLinkId"));
            }
        }
    }
}
