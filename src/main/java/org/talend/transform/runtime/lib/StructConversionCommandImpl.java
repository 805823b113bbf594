package org.talend.transform.runtime.lib;

import org.talend.transform.runtime.common.StructConversionCommand;
import org.talend.transform.runtime.common.StructConversionStatus;
import org.talend.transform.runtime.common.StructLocation;

public class StructConversionCommandImpl extends ResourceExecutionCommandImpl<StructLocation, StructConversionStatus>
        implements StructConversionCommand {

    private final StructConverterImpl _converter;
    private final StructLocation _structLocation;

    /**
     * @param sourceRepName the representation converted from (already in the location's path)
     * @param resultRepName the representation converted to (already in the location's path)
     */
    public StructConversionCommandImpl(StructConverterImpl converter, StructLocation structLocation,
            String sourceRepName, String resultRepName) {
        _converter = converter;
        _structLocation = structLocation;
    }

    @Override
    public StructConversionStatus convert() {
        return _converter.convert(this);
    }

    @Override
    public StructLocation getStructLocation() {
        return _structLocation;
    }
}
