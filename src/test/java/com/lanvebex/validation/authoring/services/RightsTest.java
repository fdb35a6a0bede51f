/*
 * Runs each guarded job on a validation with restricted edition activated. Each job is posted as a
 * user expected to be refused and as one expected to succeed. ALICE creates every validation and
 * so owns it, while BOB is another contributor. A leader or administrator is built inline from a
 * name and a role, because a User only carries those two values into each request.
 */
package com.lanvebex.validation.authoring.services;

import static com.lanvebex.validation.authoring.services.ServiceHarness.ADMINISTRATOR;
import static com.lanvebex.validation.authoring.services.ServiceHarness.CONTRIBUTOR;
import static com.lanvebex.validation.authoring.services.ServiceHarness.LEADER;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanvebex.validation.authoring.services.ServiceHarness.User;

import org.junit.jupiter.api.Test;

/**
 * The rights check of the jobs on a validation whose restricted edition is activated: owner,
 * administrator or leader role, validation state and lifecycle state, case by case.
 */
class RightsTest {

    /**
     * These users hold nothing but a name and a role, so every test reuses the same static
     * instances.
     */
    private static final User ALICE = new User("alice", CONTRIBUTOR);
    private static final User BOB = new User("bob", CONTRIBUTOR);
    /**
     * Body for createValidation that turns restricted edition on; the refusals below depend on it.
     */
    private static final String RESTRICTED = "{\"sRestrictedEdition\":\"Activated\"}";
    private static final String HIGHLIGHT = "{\"sValidationId\":\"%s\",\"sMarkupRepRefPathIds\":[\"M\"]}";
    private static final String MARKUP = "{\"sValidationId\":\"%s\"}";

    @Test
    void highlightsNeedTheOwnerOrAnAdministratorOrLeaderRole() throws Exception {
        String validation = ALICE.createValidation(RESTRICTED);
        BOB.refused("addHighlight", HIGHLIGHT.formatted(validation));
        ALICE.ok("addHighlight", HIGHLIGHT.formatted(validation));
        new User("bob", LEADER).ok("addHighlight", HIGHLIGHT.formatted(validation));
        new User("bob", ADMINISTRATOR).ok("addHighlight", HIGHLIGHT.formatted(validation));

        // With restricted edition deactivated, the same non-owner contributor is let through.
        BOB.ok("addHighlight", HIGHLIGHT.formatted(ALICE.createValidation("{\"sRestrictedEdition\":\"Deactivated\"}")));
    }

    @Test
    void checksAreNotOpenToTheLeaderRole() throws Exception {
        // A leader role that passes for highlights is still refused addValidationCheck on another
        // user's restricted validation.
        new User("bob", LEADER).refused("addValidationCheck", "{\"sValidationId\":\"%s\"}".formatted(ALICE.createValidation(RESTRICTED)));
    }

    @Test
    void markupsAreOpenToAllUntilTheValidationStateLeavesInProgress() throws Exception {
        String validation = ALICE.createValidation(RESTRICTED);
        BOB.ok("addMarkup", MARKUP.formatted(validation));
        // %1$s puts the same id in sValidationId and sObjectId, so this changes the validation's
        // own state to Closed.
        String stateChange = """
                {"sValidationId":"%1$s","listObjects":[{"sObjectId":"%1$s","sListOfAttributesToModify":[{"sValidationState":"Closed"}]}]}"""
                .formatted(validation);
        // BOB may add markups while the validation is InProgress but may not change its state.
        // Once the owner closes it, even the owner is refused a new markup.
        BOB.refused("modifyAttributes", stateChange);
        ALICE.ok("modifyAttributes", stateChange);

        ALICE.refused("addMarkup", MARKUP.formatted(validation));
    }

    @Test
    void theRightsAreThoseOfTheValidationThatOwnsTheObject() throws Exception {
        String validation = ALICE.createValidation(RESTRICTED);
        // bobs is BOB's own validation. Sending it as sValidationId while naming objects of
        // ALICE's closed validation checks that the rights follow the object's validation, not the
        // one in the request.
        String bobs = BOB.createValidation("{}");
        String markup = ALICE.ok("addMarkup", MARKUP.formatted(validation)).getString("pId");
        String highlight = ALICE.ok("addHighlight", HIGHLIGHT.formatted(validation)).getString("pId");
        ALICE.ok("modifyAttributes", """
                {"sValidationId":"%1$s","listObjects":[{"sObjectId":"%1$s","sListOfAttributesToModify":[{"sValidationState":"Closed"}]}]}"""
                .formatted(validation));

        BOB.refused("addValidationReply", "{\"sValidationId\":\"%s\",\"sMarkupRefId\":\"%s\"}".formatted(bobs, markup));
        BOB.refused("modifyAttributes", """
                {"sValidationId":"%s","listObjects":[{"sObjectId":"%s","sListOfAttributesToModify":[{"sPresentationSlideId":"S2"}]}]}"""
                .formatted(bobs, highlight));
        BOB.refused("deleteObject", "{\"sValidationId\":\"%s\",\"sObjectIds\":[\"%s\"]}".formatted(bobs, highlight));
    }

    @Test
    void theValidationItselfAndItsContextNeedTheOwnerOrAnAdministratorOrLeaderRole() throws Exception {
        String validation = ALICE.createValidation(RESTRICTED);
        // There is no sValidationId here, because the object being renamed is the validation
        // itself.
        String rename = """
                {"listObjects":[{"sObjectId":"%s","sListOfAttributesToModify":[{"sAlias":"Renamed"}]}]}""".formatted(validation);
        String context = "{\"sValidationId\":\"%s\",\"sContextIds\":[\"P1\"]}".formatted(validation);
        String delete = "{\"sValidationId\":\"%1$s\",\"sObjectIds\":[\"%1$s\"]}".formatted(validation);
        BOB.refused("modifyAttributes", rename);
        BOB.refused("updateValidationContext", context);
        BOB.refused("deleteObject", delete);
        ALICE.ok("modifyAttributes", rename);
        ALICE.ok("updateValidationContext", context);
        // The delete runs last because it removes the validation that the two calls before it
        // need.
        ALICE.ok("deleteObject", delete);
    }

    @Test
    void onlyTheOwnerDeletesAMarkupAndOnlyOneWithoutReplies() throws Exception {
        String validation = ALICE.createValidation(RESTRICTED);
        String answered = ALICE.ok("addMarkup", MARKUP.formatted(validation)).getString("pId");
        ALICE.ok("addValidationReply", "{\"sValidationId\":\"%s\",\"sMarkupRefId\":\"%s\"}".formatted(validation, answered));
        String bobs = BOB.ok("addMarkup", MARKUP.formatted(validation)).getString("pId");
        String alone = ALICE.ok("addMarkup", MARKUP.formatted(validation)).getString("pId");
        // The first %s is the validation and the second is the markup to delete: answered has a
        // reply, bobs was added by BOB, and alone has neither.
        String delete = "{\"sValidationId\":\"%s\",\"sObjectIds\":[\"%s\"]}";

        // ALICE created answered herself, so the refusal here comes from its reply.
        ALICE.refused("deleteObject", delete.formatted(validation, answered));
        ALICE.refused("deleteObject", delete.formatted(validation, bobs));
        // Only alone passes both rules, so exactly one id comes back.
        assertEquals(1, ALICE.ok("deleteObject", delete.formatted(validation, alone)).getJsonArray("deletedIds").size());
    }
}
