/*
 * A resource location for maps that adds nothing to ResourceLocation.
 */
package org.talend.transform.runtime.common;

public class MapLocation extends ResourceLocation {
    public MapLocation(String projectName, String relativePath) {
        super(projectName, relativePath);
    }
}
