/*
 * Static entry point that builds a new service object on each call, bound to the given user
 * context, so no service is shared between callers.
 */
package com.lanvebex.authoring.services;

import com.lanvebex.authoring.impl.DMUCheckinManager;
import com.lanvebex.authoring.impl.DMUDOSCheckinManager;
import com.lanvebex.authoring.impl.DMUNotificationManager;
import com.lanvebex.authoring.impl.DMUObjectFactory;
import com.lanvebex.authoring.itf.DMUIObjectFactory;
import com.lanvebex.authoring.utils.DMUUserContext;
import com.lanvebex.knowledge_itfs.IKweInstance;

/**
 * Hands out the authoring services, each bound to the given user context.
 */
public final class DMUAuthoringServices {

    private DMUAuthoringServices() {
    }

    public static DMUIObjectFactory getObjectFactory(DMUUserContext context) {
        return new DMUObjectFactory(context);
    }

    /**
     * @return the knowledge instance of that object
     */
    public static IKweInstance getLWCKweKernelObjectWrapper(String physicalId, DMUUserContext context) {
        // The wrapper only holds the physical id and never reads the object, so an unknown id is
        // not detected here; the context is not used.
        return () -> physicalId;
    }

    public static DMUCheckinManager getCheckinManager(DMUUserContext context) {
        return new DMUCheckinManager(context);
    }

    public static DMUDOSCheckinManager getDOSCheckinManager(DMUUserContext context) {
        // The document-store manager takes no context, so the argument is not used.
        return new DMUDOSCheckinManager();
    }

    public static DMUNotificationManager getDMUNotificationManager(DMUUserContext context) {
        return new DMUNotificationManager(context);
    }
}
