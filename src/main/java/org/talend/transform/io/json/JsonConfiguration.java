package org.talend.transform.io.json;

import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.config.JsonRepConfig;

public class JsonConfiguration implements RepConfiguration {

    private final JsonRepConfig _avscConfig;

    public JsonConfiguration() {
        this(JsonRepConfig.newBuilder().build());
    }

    public JsonConfiguration(JsonRepConfig avscConfig) {
        _avscConfig = avscConfig;
    }

    /**
     * @return the encoding of the JSON text, null for the platform's
     */
    public String encoding() {
        return _avscConfig.getEncoding();
    }

    /**
     * @return true if the members of the JSON objects are checked against the fields of the schema
     */
    public boolean isMatching() {
        return _avscConfig.getMatching();
    }
}
