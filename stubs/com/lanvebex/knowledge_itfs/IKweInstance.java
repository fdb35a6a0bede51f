/*
 * Stand-in for the PLM platform's knowledge instance interface, reduced to what the authoring core
 * needs: which object an instance wraps. Not the real platform.
 */
package com.lanvebex.knowledge_itfs;

public interface IKweInstance {

    String getPhysicalId();
}
