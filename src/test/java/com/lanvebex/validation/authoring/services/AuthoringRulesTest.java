/*
 * Tests, through the service harness and as a contributor, how the validation jobs store and crop
 * input values and how they answer wrong input. Most cases call a job by name with JSON parameters
 * and read stored attributes back with select. Two cases call the validation authoring interface
 * directly with a new user context. A job called through ok can still answer with an "error"
 * entry.
 */
package com.lanvebex.validation.authoring.services;

import static com.lanvebex.validation.authoring.services.ServiceHarness.CONTRIBUTOR;
import static com.lanvebex.validation.authoring.services.ServiceHarness.select;
import static com.lanvebex.validation.authoring.services.ServiceHarness.srPaths;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.authoring.utils.DMUResult;
import com.lanvebex.authoring.utils.DMUUserContext;
import com.lanvebex.validation.authoring.services.ServiceHarness.User;

import jakarta.json.JsonObject;

import java.util.Arrays;
import java.util.List;

import matrix.db.Context;
import matrix.util.StringList;

import org.junit.jupiter.api.Test;

/**
 * The rules the authoring jobs rest on: what is stored from the inputs, and how wrong inputs fail.
 */
class AuthoringRulesTest {

    private static final User ALICE = new User("alice", CONTRIBUTOR);

    @Test
    void descriptionsOf256CharactersOrMoreAreCroppedTo255() throws Exception {
        // 255 characters is the longest description stored as given.
        String kept = "d".repeat(255);
        String validation = ALICE.createValidation("{\"sDescription\":\"%s\"}".formatted(kept));
        assertEquals(kept, select(validation, "attribute[PLMEntity.V_description]"));

        String cropped = ALICE.createValidation("{\"sDescription\":\"%s\"}".formatted("d".repeat(256)));
        // A description of 256 characters is cropped to its first 252 characters plus three dots,
        // which is 255 characters in all.
        assertEquals("d".repeat(252) + "...", select(cropped, "attribute[PLMEntity.V_description]"));
    }

    @Test
    void externalIdsOfFourCharactersOrFewerAreReplaced() throws Exception {
        String replaced = ALICE.createValidation("{\"sPLMexternalID\":\"abcd\"}");
        String externalId = select(replaced, "attribute[PLMEntity.PLM_ExternalID]");
        // Only the shape of the replacement is checked, a leading rvw and a length of 39, not its
        // value.
        assertTrue(externalId.startsWith("rvw") && externalId.length() == 39, externalId);

        String kept = ALICE.createValidation("{\"sPLMexternalID\":\"abcde\"}");
        // Five characters is the shortest external id kept as given.
        assertEquals("abcde", select(kept, "attribute[PLMEntity.PLM_ExternalID]"));
    }

    @Test
    void emptyContextIdsAreIgnoredButEchoed() throws Exception {
        JsonObject onlyEmpty = ALICE.ok("createValidation", "{\"sContextIds\":[\"\",\"\"]}");
        // With only empty ids no Context SR is made, yet rootContextIds still echoes the input
        // exactly, empty strings included.
        assertFalse(onlyEmpty.containsKey("Context"));
        assertEquals("[\"\",\"\"]", onlyEmpty.getJsonArray("rootContextIds").toString());

        JsonObject mixed = ALICE.ok("createValidation", "{\"sContextIds\":[\"\",\"P1\"]}");
        // The empty id is skipped, and the one Context SR holds a single path made of P1 alone.
        assertEquals(List.of(List.of("P1")), srPaths(mixed.getJsonObject("Context").getString("pId"), "DMU_ContextReference"));
    }

    @Test
    void aNullMarkupFlagCreatesNoMarkup() throws Exception {
        DMUUserContext context = new DMUUserContext(new Context("alice", CONTRIBUTOR));
        // Calling the interface directly lets Java nulls through; even with most arguments null,
        // the result must be OK and carry no markup entry.
        DMUResult result = DMUValidationServices.getValidationAuthoringItf(context)
                .createValidation(new StringList(), "Door", null, null, null, null, null, null, null, null, "", null, null);
        assertTrue(result.isOK());
        assertFalse(result.getResponse().containsKey("markup"));
    }

    @Test
    void modifyAttributesAppliesAnAttributeOnlyToTheTypesThatHaveIt() throws Exception {
        String validation = ALICE.createValidation("{\"sPLMexternalID\":\"Original\"}");
        JsonObject modified = ALICE.ok("modifyAttributes", """
                {"listObjects":[{"sObjectId":"%s","sListOfAttributesToModify":[{"sName":"Other"},{"sDescription":"New"}]}]}"""
                .formatted(validation)).getJsonArray("modifiedObjects").getJsonObject(0);
        // sName is not applied to a validation: it is absent from the modified object and the
        // external id keeps its value, while sDescription in the same list is applied.
        assertFalse(modified.containsKey("sName"));
        assertEquals("Original", select(validation, "attribute[PLMEntity.PLM_ExternalID]"));
        assertEquals("New", select(validation, "attribute[PLMEntity.V_description]"));
    }

    @Test
    void wrongIdsFailInsteadOfSucceeding() throws Exception {
        // a quote could change the where expression of the context query
        ALICE.refused("updateValidationContext", "{\"sValidationId\":\"x' || 'y\",\"sContextIds\":[\"P1\"]}");
        // An unknown owner id does not stop the job; its answer carries an "error" entry instead.
        JsonObject unknownOwner = ALICE.ok("updateValidationMemberList", "{\"sParticipantsId\":\"NO-SUCH-ID\",\"sMemberListId\":\"ML1\"}");
        assertTrue(unknownOwner.containsKey("error"));
        String validation = ALICE.createValidation("{}");
        // A reply to a markup that does not exist must be refused, even on an existing validation.
        ALICE.refused("addValidationReply", "{\"sValidationId\":\"%s\",\"sMarkupRefId\":\"NO-SUCH-ID\"}".formatted(validation));
        DMUResult unlinked = DMUValidationServices.getValidationAuthoringItf(new DMUUserContext(new Context("alice", CONTRIBUTOR)))
                .updateValidatedObjects("NO-SUCH-ID", List.of(Arrays.asList("A")), "");
        // The result is not OK for an unknown validation, and validatedObjects is empty, so A is
        // linked to nothing.
        assertFalse(unlinked.isOK());
        assertEquals(0, unlinked.getResponse().getJsonArray("validatedObjects").size());
    }
}
