/*
 * Mutable holder of a notification's fields, filled through setters and read by the notification
 * manager when it builds the message. The string fields start null and become JSON nulls in the
 * message, while the two target lists start empty.
 */
package com.lanvebex.authoring.utils;

import matrix.util.StringList;

/**
 * What a validation notification carries: its id, the persons and groups it goes to, the
 * validation it links to, and the context, comment and application it comes from.
 */
public class DMUNotificationParams {

    private String _notifId;
    /**
     * Starts as an empty list so that an unset target gives an empty array. The setter stores the
     * list it is given, null included, and the getter returns that same list, so later changes to
     * it show in the notification.
     */
    private StringList _targetPersons = new StringList();
    private StringList _targetGroups = new StringList();
    private String _objectLinkId;
    private String _validationContextId;
    private String _commentId;
    private String _devAppId;

    public String getNotifId() {
        return _notifId;
    }

    public void setNotifId(String notifId) {
        _notifId = notifId;
    }

    public StringList getTargetPersons() {
        return _targetPersons;
    }

    public void setTargetPersons(StringList targetPersons) {
        _targetPersons = targetPersons;
    }

    public StringList getTargetGroups() {
        return _targetGroups;
    }

    public void setTargetGroups(StringList targetGroups) {
        _targetGroups = targetGroups;
    }

    public String getObjectLinkId() {
        return _objectLinkId;
    }

    public void setObjectLinkId(String objectLinkId) {
        _objectLinkId = objectLinkId;
    }

    public String getValidationContextId() {
        return _validationContextId;
    }

    public void setValidationContextId(String validationContextId) {
        _validationContextId = validationContextId;
    }

    public String getCommentId() {
        return _commentId;
    }

    public void setCommentId(String commentId) {
        _commentId = commentId;
    }

    public String getDevAppId() {
        return _devAppId;
    }

    public void setDevAppId(String devAppId) {
        _devAppId = devAppId;
    }
}
