/*
 * Calls each authoring job over HTTP as a single contributor and checks the result two ways. It
 * looks at the JSON answer, and it reads the kernel back with select and srPaths. Most tests first
 * create a validation to get an id. That id, or the id of an object created under it, then feeds
 * the job under test. The check and highlight helpers wrap the two creation jobs that later tests
 * reuse.
 */
package com.lanvebex.validation.authoring.services;

import static com.lanvebex.validation.authoring.services.ServiceHarness.CONTRIBUTOR;
import static com.lanvebex.validation.authoring.services.ServiceHarness.select;
import static com.lanvebex.validation.authoring.services.ServiceHarness.srPaths;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.validation.authoring.services.ServiceHarness.User;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonString;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * One test a job of the validation authoring, through the service over HTTP.
 */
class ValidationJobsTest {

    /**
     * A single user for every test, so each call is made by the owner of the validations it
     * touches.
     */
    private static final User ALICE = new User("alice", CONTRIBUTOR);

    /**
     * json is a template whose first %s takes the validation id; the answer's pId is the new
     * check's id.
     */
    private static String check(String validationId, String json) throws Exception {
        return ALICE.ok("addValidationCheck", json.formatted(validationId)).getString("pId");
    }

    private static String highlight(String validationId) throws Exception {
        // A one-element path, M, on slide S1 is enough for the tests that only need a highlight to
        // point at.
        return ALICE.ok("addHighlight", """
                {"sValidationId":"%s","sMarkupRepRefPathIds":["M"],"sSlideId":"S1"}""".formatted(validationId)).getString("pId");
    }

    @Test
    void createValidationBuildsTheValidationWithItsSubObjects() throws Exception {
        // A full request with two root products, two validated paths, a first markup and
        // restricted edition set, so every sub-object of the answer can be checked.
        JsonObject answer = ALICE.ok("createValidation", """
                {"sName":"Door review","sDescription":"Hinges","sContextIds":["P1","P2"],"sValidatedObjects":[["P1","I1"],["P2"]],
                 "sAddMarkup":"true","sMarkupName":"First","sRestrictedEdition":"Deactivated"}""");
        String id = answer.getString("pId");
        JsonObject validated = answer.getJsonObject("Validated");
        // Each inner array of sValidatedObjects is one path, so [P1, I1] and [P2] give two paths,
        // stored in that order.
        assertEquals(2, validated.getJsonArray("paths").size());
        assertEquals(List.of(List.of("P1", "I1"), List.of("P2")), srPaths(validated.getString("pId"), "DMU_Validated_ObjectReference3"));
        // The Participants object leads back to the validation through this owner connection.
        assertEquals(id, select(answer.getJsonObject("Participants").getString("pId"), "to[VPLMrel/PLMConnection/V_Owner].from.physicalid"));
        // Each context id becomes its own one-element path on the Context object.
        assertEquals(List.of(List.of("P1"), List.of("P2")), srPaths(answer.getJsonObject("Context").getString("pId"), "DMU_ContextReference"));
        JsonObject markup = answer.getJsonObject("markup");
        // The markup hangs off the validation, and its representation reference hangs off the
        // markup, each through a review instance relation.
        assertEquals(id, select(markup.getString("pId"), "to[DMUValidationReviewInstance].from.physicalid"));
        assertEquals(markup.getString("pId"), select(markup.getJsonObject("markupRepRef").getString("pId"), "to[DMUValidationReviewRepInstance].from.physicalid"));
        assertTrue(markup.getJsonObject("markupRefInst").containsKey("pId") && markup.getJsonObject("markupRepInst").containsKey("pId"));
        assertEquals("[\"P1\",\"P2\"]", answer.getJsonArray("rootContextIds").toString());
        // A new validation starts as InProgress in lifecycle state IN_WORK; the other fields echo
        // the request.
        assertEquals(List.of("Door review", "Hinges", "Deactivated", "InProgress", "IN_WORK"), List.of(answer.getString("validationName"),
                answer.getString("description"), answer.getString("restrictedEdition"), answer.getString("status"), answer.getString("currentState")));
        // Ownership goes to the signed-in user, since the request names no owner.
        assertEquals("alice", select(id, "owner"));
    }

    @Test
    void createValidationWithAnUriLinksTheContextInsteadOfRootProducts() throws Exception {
        // Given strURI, the context gets a link and no root product relations, even though
        // sContextIds is sent.
        JsonObject context = ALICE.ok("createValidation", """
                {"sContextIds":["P1"],"strURI":"https://other.service/object/1"}""").getJsonObject("Context");
        assertTrue(context.containsKey("linkId"));
        assertEquals(List.of(), srPaths(context.getString("pId"), "DMU_ContextReference"));
    }

    @Test
    void addMarkupAndAddValidationReplyNestUnderTheirOwners() throws Exception {
        String validation = ALICE.createValidation("{}");
        JsonObject markup = ALICE.ok("addMarkup", """
                {"sValidationId":"%s","sName":"Gap","sDescription":"too wide"}""".formatted(validation));
        String markupId = markup.getString("pId");
        assertEquals("too wide", markup.getString("description"));
        // The markup nests directly under the validation; the reply below nests one level deeper,
        // under the markup.
        assertEquals(validation, select(markupId, "to[DMUValidationReviewInstance].from.physicalid"));

        JsonObject reply = ALICE.ok("addValidationReply", """
                {"sValidationId":"%s","sMarkupRefId":"%s","sName":"Agreed"}""".formatted(validation, markupId));
        assertEquals(markupId, reply.getString("ownerMarkupRefId"));
        assertEquals(markupId, select(reply.getString("pId"), "to[DMUValidationReviewInstance].from.physicalid"));
        assertEquals("Agreed", select(reply.getString("pId"), "attribute[PLMEntity.V_Name]"));
    }

    @Test
    void updateValidatedObjectsReplacesTheEarlierObjects() throws Exception {
        String validated = ALICE.ok("createValidation", "{}").getJsonObject("Validated").getString("pId");
        // The first update stores two paths; the second must drop them, not add to them.
        ALICE.ok("updateValidatedObjects", """
                {"sValidatedId":"%s","sValidatedObjectIds":[["A"],["B","C"]]}""".formatted(validated));
        JsonObject answer = ALICE.ok("updateValidatedObjects", """
                {"sValidatedId":"%s","sValidatedObjectIds":[["D"]]}""".formatted(validated));
        // Only D remains, both in the answer and in the kernel.
        assertEquals(1, answer.getJsonArray("validatedObjects").size());
        assertEquals(List.of(List.of("D")), srPaths(validated, "DMU_Validated_ObjectReference3"));
    }

    @Test
    void updateValidationMemberListLinksTheMemberList() throws Exception {
        String participants = ALICE.ok("createValidation", "{}").getJsonObject("Participants").getString("pId");
        ALICE.ok("updateValidationMemberList", """
                {"sParticipantsId":"%s","sMemberListId":"ML1"}""".formatted(participants));
        // ML1 is stored as a single-element path under the participants object.
        assertEquals(List.of(List.of("ML1")), srPaths(participants, "DMU_Participants_ListReference"));
    }

    @Test
    void updateValidationContextReplacesTheRootProductsOrCreatesTheContext() throws Exception {
        JsonObject validation = ALICE.ok("createValidation", """
                {"sContextIds":["P1","P2"]}""");
        // Creation stored one relation each for P1 and P2; replacing them with P3 reports both as
        // deleted.
        JsonObject answer = ALICE.ok("updateValidationContext", """
                {"sValidationId":"%s","sContextIds":["P3"]}""".formatted(validation.getString("pId")));
        assertEquals(2, answer.getJsonArray("deletedSRs").size());
        assertEquals(List.of(List.of("P3")), srPaths(validation.getJsonObject("Context").getString("pId"), "DMU_ContextReference"));

        String bare = ALICE.createValidation("{}");
        // A validation created with no context ids is given a Context here from sProductId, with
        // P4 as its only root.
        JsonObject created = ALICE.ok("updateValidationContext", """
                {"sValidationId":"%s","sProductId":"P4"}""".formatted(bare));
        assertEquals(List.of(List.of("P4")), srPaths(created.getJsonObject("Context").getString("pId"), "DMU_ContextReference"));
        assertEquals("[\"P4\"]", created.getJsonArray("rootContextIds").toString());
    }

    @Test
    void addValidationCheckLinksTheValidationAndTheRequirement() throws Exception {
        String validation = ALICE.createValidation("{}");
        // The check state is sent as the number 2 and read back from the kernel as the string "2".
        String check = check(validation, """
                {"sValidationId":"%s","sRequirementDocId":"REQ1","sName":"Clearance","iCheckState":2}""");
        // The check is tied to its validation twice: by an owner connection and by a semantic
        // relation back to it.
        assertEquals(validation, select(check, "relationship[VPLMrel/PLMConnection/V_Owner].from.physicalid"));
        assertEquals(List.of(List.of(validation)), srPaths(check, "DMU_Impacted_ValidationReference5"));
        assertEquals(List.of(List.of("REQ1")), srPaths(check, "DMU_Checked_RequirementReference3"));
        assertEquals("2", select(check, "attribute[DMUValidationCheck.V_Validation_Checkstate]"));
    }

    @Test
    void addValidationChecksCreatesEachCheck() throws Exception {
        String validation = ALICE.createValidation("{}");
        // The two entries differ only in sRequirementDocId, absent versus empty; the answer lists
        // the checks in request order.
        JsonArray checks = ALICE.ok("addValidationChecks", """
                {"sValidationId":"%s","listObjects":[{"sName":"One"},{"sName":"Two","sRequirementDocId":""}]}""".formatted(validation))
                .getJsonArray("checkObjects");
        String one = checks.getJsonObject(0).getString("pId");
        String two = checks.getJsonObject(1).getString("pId");
        // sName on a check is stored as PLM_ExternalID.
        assertEquals("Two", select(two, "attribute[PLMEntity.PLM_ExternalID]"));
        // no requirement id: no SR at all; an empty one: only the SR to the validation
        assertEquals(List.of(), srPaths(one, "DMU_Impacted_ValidationReference5"));
        assertEquals(List.of(List.of(validation)), srPaths(two, "DMU_Impacted_ValidationReference5"));
        assertEquals(List.of(), srPaths(two, "DMU_Checked_RequirementReference3"));
    }

    @Test
    void setCheckRequirementSetsReplacesAndRemovesTheRequirement() throws Exception {
        String check = check(ALICE.createValidation("{}"), """
                {"sValidationId":"%s"}""");
        String request = """
                {"sCheckId":"%s","sRequirementId":"%s","sRemoveReq":"%s"}""";
        ALICE.ok("setCheckRequirement", request.formatted(check, "R1", "false"));
        // R2 replaces R1 instead of adding a second requirement relation.
        ALICE.ok("setCheckRequirement", request.formatted(check, "R2", "false"));
        assertEquals(List.of(List.of("R2")), srPaths(check, "DMU_Checked_RequirementReference3"));
        // Removal is asked for with sRemoveReq "true"; the requirement id is still sent.
        ALICE.ok("setCheckRequirement", request.formatted(check, "R2", "true"));
        assertEquals(List.of(), srPaths(check, "DMU_Checked_RequirementReference3"));
    }

    @Test
    void addHighlightPointsAtItsPath() throws Exception {
        String validation = ALICE.createValidation("{}");
        JsonObject highlight = ALICE.ok("addHighlight", """
                {"sValidationId":"%s","sMarkupRepRefPathIds":["M","I","R"],"sName":"H1","sSlideId":"S1","iPresentationRating":3}"""
                .formatted(validation));
        // markupRepRefId is the last id of the path, R, while the relation keeps all three ids in
        // order.
        assertEquals("R", highlight.getString("markupRepRefId"));
        // The rating goes in as a number and comes back as a string.
        assertEquals("3", highlight.getString("presentationRating"));
        // Unlike a check, a highlight's owner is read through the PLMPort selectable.
        assertEquals(validation, select(highlight.getString("pId"), "relationship[VPLMrel/PLMPort/V_Owner].from.physicalid"));
        assertEquals(List.of(List.of("M", "I", "R")), srPaths(highlight.getString("pId"), "DMU_Exposed_PresentationReference3"));
    }

    @Test
    void impactedChecksAreSetOnAHighlightAndRemovedOneByOne() throws Exception {
        String validation = ALICE.createValidation("{}");
        String highlight = highlight(validation);
        String first = check(validation, "{\"sValidationId\":\"%s\"}");
        String second = check(validation, "{\"sValidationId\":\"%s\"}");
        // One call links both checks to the highlight.
        ALICE.ok("setImpactedCheckOnHighlight", """
                {"sCheckIds":["%s","%s"],"sHighlightId":"%s"}""".formatted(first, second, highlight));
        assertEquals(List.of(List.of(highlight)), srPaths(first, "DMU_Involved_ConcernReference3"));

        ALICE.ok("removeImpactedCheckOnHighlight", """
                {"sCheckId":"%s","sHighlightId":"%s"}""".formatted(first, highlight));
        // Removing the first check's link leaves the second check's link in place.
        assertEquals(List.of(), srPaths(first, "DMU_Involved_ConcernReference3"));
        assertEquals(List.of(List.of(highlight)), srPaths(second, "DMU_Involved_ConcernReference3"));
    }

    @Test
    void changeSlideOnHighlightWritesTheSlide() throws Exception {
        String highlight = highlight(ALICE.createValidation("{}"));
        ALICE.ok("changeSlideOnHighlight", """
                {"sHighlightId":"%s","sSlideId":"S9"}""".formatted(highlight));
        assertEquals("S9", select(highlight, "attribute[DMUValidationExposedPresentation.V_Validation_PresentationSlideId]"));
    }

    @Test
    void modifyAttributesWritesTheValues() throws Exception {
        String validation = ALICE.createValidation("{}");
        String check = check(validation, "{\"sValidationId\":\"%s\"}");
        // %1$s is the validation and %2$s the check. One call modifies both objects, each with its
        // own attribute list, and answers them in that order.
        JsonArray modified = ALICE.ok("modifyAttributes", """
                {"sValidationId":"%1$s","listObjects":[
                 {"sObjectId":"%1$s","sListOfAttributesToModify":[{"sAlias":"Renamed"},{"sValidationState":"Closed"}]},
                 {"sObjectId":"%2$s","sListOfAttributesToModify":[{"sName":"Gap check"},{"iCheckState":3}]}]}""".formatted(validation, check))
                .getJsonArray("modifiedObjects");
        // Index 1 is the check, the second entry of listObjects.
        assertEquals("DMUValidationCheck", modified.getJsonObject(1).getString("sType"));
        // sAlias on the validation writes V_Name, while sName on the check writes PLM_ExternalID.
        assertEquals("Renamed", select(validation, "attribute[PLMEntity.V_Name]"));
        assertEquals("Closed", select(validation, "attribute[DMUValidationValidation.V_ValidationState]"));
        assertEquals("Gap check", select(check, "attribute[PLMEntity.PLM_ExternalID]"));
        assertEquals("3", select(check, "attribute[DMUValidationCheck.V_Validation_Checkstate]"));
    }

    @Test
    void deleteObjectRemovesTheObjects() throws Exception {
        String validation = ALICE.createValidation("{}");
        String check = check(validation, "{\"sValidationId\":\"%s\"}");
        String markup = ALICE.ok("addMarkup", "{\"sValidationId\":\"%s\"}".formatted(validation)).getString("pId");
        JsonObject answer = ALICE.ok("deleteObject", """
                {"sValidationId":"%s","sObjectIds":["%s","%s"]}""".formatted(validation, check, markup));
        // Deleted ids come back in request order.
        assertEquals(List.of(check, markup), answer.getJsonArray("deletedIds").getValuesAs(JsonString::getString));
        // A later job on the deleted check is refused, which shows it no longer exists.
        ALICE.refused("setCheckRequirement", """
                {"sCheckId":"%s","sRequirementId":"R1"}""".formatted(check));
    }

    @Test
    void generateNameGivesADistinctNameForEachEntry() throws Exception {
        JsonArray names = ALICE.ok("generateName", """
                {"sListTypeName":[{"sTypeName":"DMUValidationCheck"},{"sTypeName":"DMUValidationCheck"},{"sTypeName":"DMUValidationValidation"}]}""")
                .getJsonArray("listNames");
        // Three entries, two of them the same type, must give three distinct names; the set drops
        // duplicates, so a repeated name would leave fewer than 3.
        assertEquals(3, names.stream().map(name -> name.asJsonObject().getString("sName")).collect(Collectors.toSet()).size());
    }
}
