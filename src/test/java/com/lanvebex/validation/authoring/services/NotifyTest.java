/*
 * Runs the notify job end to end: a contributor creates a validation, then posts a notification
 * with a mixed recipient list. The answer must echo the notification id, name the signed-in user
 * as sender and link the validation.
 */
package com.lanvebex.validation.authoring.services;

import static com.lanvebex.validation.authoring.services.ServiceHarness.CONTRIBUTOR;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanvebex.validation.authoring.services.ServiceHarness.User;

import jakarta.json.JsonObject;

import org.junit.jupiter.api.Test;

class NotifyTest {

    @Test
    void notifySendsToThePersonsAndGroupsFromTheSignedInUser() throws Exception {
        User alice = new User("alice", CONTRIBUTOR);
        String validation = alice.createValidation("{}");
        // The answer splits the recipients by type into persons and groups, keeping request order,
        // so bob comes before carol.
        JsonObject sent = alice.ok("notify", """
                {"sNotifId":"N1","sValidationId":"%s","sListUsers":[{"id":"bob","type":"person"},{"id":"Reviewers","type":"group"},
                 {"id":"carol","type":"person"}]}""".formatted(validation));
        assertEquals("N1", sent.getString("notifId"));
        assertEquals("alice", sent.getString("sender"));
        assertEquals("[\"bob\",\"carol\"]", sent.getJsonArray("persons").toString());
        assertEquals("[\"Reviewers\"]", sent.getJsonArray("groups").toString());
        assertEquals(validation, sent.getString("objectLinkId"));
    }
}
