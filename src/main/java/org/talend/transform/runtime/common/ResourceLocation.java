package org.talend.transform.runtime.common;

/**
 * Location of a resource (map or structure) on the classpath: a project and a path in it.
 */
public abstract class ResourceLocation {
    private final String _projectName;
    private final String _path;

    protected ResourceLocation(String projectName, String path) {
        _projectName = projectName;
        _path = path;
    }

    public String getProjectName() {
        return _projectName;
    }

    public String getPath() {
        return _path;
    }

    /** @return <code>project/path</code>, without a leading slash */
    public String getResourcePath() {
        return _projectName + '/' + _path;
    }

    /** @return the key under which the resource's configuration is cached */
    public String getId() {
        return getResourcePath();
    }

    @Override
    public String toString() {
        return getResourcePath();
    }
}
