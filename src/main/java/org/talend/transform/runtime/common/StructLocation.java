/*
 * Locates a structure by project and path, plus an optional version that getId appends to the base
 * id.
 */
package org.talend.transform.runtime.common;

public class StructLocation extends ResourceLocation {
    private final String _version;

    public StructLocation(String projectName, String path, String version) {
        super(projectName, path);
        _version = version;
    }

    public String getVersion() {
        return _version;
    }

    @Override
    public String getId() {
        // A null version keeps the base id; otherwise version 2 gives baseId#2.
        return _version == null ? super.getId() : super.getId() + '#' + _version;
    }
}
