/*
 * Stand-in for the PLM platform's REST application base: a JAX-RS application whose resource
 * classes are the ones its subclass lists in getServices(). Not the real platform.
 */
package com.lanvebex.platform.restServices;

import jakarta.ws.rs.core.Application;

import java.util.Set;

public abstract class ModelerBase extends Application {

    public abstract Class<?>[] getServices();

    @Override
    public Set<Class<?>> getClasses() {
        return Set.of(getServices());
    }
}
