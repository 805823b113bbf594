package org.talend.transform.io.config;

@org.apache.avro.specific.AvroGenerated
public class EdiRepConfig extends org.apache.avro.specific.SpecificRecordBase implements
        org.apache.avro.specific.SpecificRecord {

    public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse(
            "{\"type\":\"record\",\"name\":\"EdiRepConfig\",\"namespace\":\"org.talend.transform.io.config\",\"fields\":"
                    + "[{\"name\":\"name\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},"
                    + "\"null\"],\"default\":\"Edi\"},"
                    + "{\"name\":\"ediType\",\"type\":{\"type\":\"enum\",\"name\":\"EdiType\",\"symbols\":"
                    + "[\"X12\",\"EDIFACT\"]}},"
                    + "{\"name\":\"edifactIncludeUna\",\"type\":\"boolean\",\"default\":false},"
                    + "{\"name\":\"segmentDelimiter\",\"type\":{\"type\":\"string\",\"avro.java.string\":\"String\"}},"
                    + "{\"name\":\"elementDelimiter\",\"type\":{\"type\":\"string\",\"avro.java.string\":\"String\"}},"
                    + "{"
                    + "\"name\":\"subElementDelimiter\",\"type\":{\"type\":\"string\",\"avro.java.string\":\"String\"}},"
                    + "{"
                    + "\"name\":\"repetitionDelimiter\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},"
                    + "\"null\"],\"default\":\"^\"},"
                    + "{"
                    + "\"name\":\"releaseChar\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},"
                    + "\"null\"],\"default\":\"\\\\\"},"
                    + "{"
                    + "\"name\":\"decimalChar\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},"
                    + "\"null\"],\"default\":\".\"},"
                    + "{"
                    + "\"name\":\"encoding\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},"
                    + "\"null\"],\"default\":\"UTF-8\"},"
                    + "{\"name\":\"trackSections\",\"type\":\"boolean\",\"default\":false}]}");

    public static org.apache.avro.Schema getClassSchema() {
        return SCHEMA$;
    }

    @Deprecated
    public java.lang.String name;

    @Deprecated
    public org.talend.transform.io.config.EdiType ediType;

    @Deprecated
    public boolean edifactIncludeUna;

    @Deprecated
    public java.lang.String segmentDelimiter;

    @Deprecated
    public java.lang.String elementDelimiter;

    @Deprecated
    public java.lang.String subElementDelimiter;

    @Deprecated
    public java.lang.String repetitionDelimiter;

    @Deprecated
    public java.lang.String releaseChar;

    @Deprecated
    public java.lang.String decimalChar;

    @Deprecated
    public java.lang.String encoding;

    @Deprecated
    public boolean trackSections;

    public EdiRepConfig() {
    }

    public EdiRepConfig(
            java.lang.String name,
            org.talend.transform.io.config.EdiType ediType,
            java.lang.Boolean edifactIncludeUna,
            java.lang.String segmentDelimiter,
            java.lang.String elementDelimiter,
            java.lang.String subElementDelimiter,
            java.lang.String repetitionDelimiter,
            java.lang.String releaseChar,
            java.lang.String decimalChar,
            java.lang.String encoding,
            java.lang.Boolean trackSections) {
        this.name = name;
        this.ediType = ediType;
        this.edifactIncludeUna = edifactIncludeUna;
        this.segmentDelimiter = segmentDelimiter;
        this.elementDelimiter = elementDelimiter;
        this.subElementDelimiter = subElementDelimiter;
        this.repetitionDelimiter = repetitionDelimiter;
        this.releaseChar = releaseChar;
        this.decimalChar = decimalChar;
        this.encoding = encoding;
        this.trackSections = trackSections;
    }

    @Override
    public org.apache.avro.Schema getSchema() {
        return SCHEMA$;
    }

    @Override
    public java.lang.Object get(int field$) {
        switch (field$) {
        case 0:
            return name;
        case 1:
            return ediType;
        case 2:
            return edifactIncludeUna;
        case 3:
            return segmentDelimiter;
        case 4:
            return elementDelimiter;
        case 5:
            return subElementDelimiter;
        case 6:
            return repetitionDelimiter;
        case 7:
            return releaseChar;
        case 8:
            return decimalChar;
        case 9:
            return encoding;
        case 10:
            return trackSections;
        default:
            throw new org.apache.avro.AvroRuntimeException("Bad index");
        }
    }

    @Override
    public void put(int field$, java.lang.Object value$) {
        switch (field$) {
        case 0:
            name = (java.lang.String) value$;
            break;
        case 1:
            ediType = (org.talend.transform.io.config.EdiType) value$;
            break;
        case 2:
            edifactIncludeUna = (java.lang.Boolean) value$;
            break;
        case 3:
            segmentDelimiter = (java.lang.String) value$;
            break;
        case 4:
            elementDelimiter = (java.lang.String) value$;
            break;
        case 5:
            subElementDelimiter = (java.lang.String) value$;
            break;
        case 6:
            repetitionDelimiter = (java.lang.String) value$;
            break;
        case 7:
            releaseChar = (java.lang.String) value$;
            break;
        case 8:
            decimalChar = (java.lang.String) value$;
            break;
        case 9:
            encoding = (java.lang.String) value$;
            break;
        case 10:
            trackSections = (java.lang.Boolean) value$;
            break;
        default:
            throw new org.apache.avro.AvroRuntimeException("Bad index");
        }
    }

    /**
     * Gets the value of the 'name' field.
     */
    public java.lang.String getName() {
        return name;
    }

    /**
     * Sets the value of the 'name' field.
     *
     * @param value the value to set.
     */
    public void setName(java.lang.String value) {
        this.name = value;
    }

    /**
     * Gets the value of the 'ediType' field.
     */
    public org.talend.transform.io.config.EdiType getEdiType() {
        return ediType;
    }

    /**
     * Sets the value of the 'ediType' field.
     *
     * @param value the value to set.
     */
    public void setEdiType(org.talend.transform.io.config.EdiType value) {
        this.ediType = value;
    }

    /**
     * Gets the value of the 'edifactIncludeUna' field.
     */
    public java.lang.Boolean getEdifactIncludeUna() {
        return edifactIncludeUna;
    }

    /**
     * Sets the value of the 'edifactIncludeUna' field.
     *
     * @param value the value to set.
     */
    public void setEdifactIncludeUna(java.lang.Boolean value) {
        this.edifactIncludeUna = value;
    }

    /**
     * Gets the value of the 'segmentDelimiter' field.
     */
    public java.lang.String getSegmentDelimiter() {
        return segmentDelimiter;
    }

    /**
     * Sets the value of the 'segmentDelimiter' field.
     *
     * @param value the value to set.
     */
    public void setSegmentDelimiter(java.lang.String value) {
        this.segmentDelimiter = value;
    }

    /**
     * Gets the value of the 'elementDelimiter' field.
     */
    public java.lang.String getElementDelimiter() {
        return elementDelimiter;
    }

    /**
     * Sets the value of the 'elementDelimiter' field.
     *
     * @param value the value to set.
     */
    public void setElementDelimiter(java.lang.String value) {
        this.elementDelimiter = value;
    }

    /**
     * Gets the value of the 'subElementDelimiter' field.
     */
    public java.lang.String getSubElementDelimiter() {
        return subElementDelimiter;
    }

    /**
     * Sets the value of the 'subElementDelimiter' field.
     *
     * @param value the value to set.
     */
    public void setSubElementDelimiter(java.lang.String value) {
        this.subElementDelimiter = value;
    }

    /**
     * Gets the value of the 'repetitionDelimiter' field.
     */
    public java.lang.String getRepetitionDelimiter() {
        return repetitionDelimiter;
    }

    /**
     * Sets the value of the 'repetitionDelimiter' field.
     *
     * @param value the value to set.
     */
    public void setRepetitionDelimiter(java.lang.String value) {
        this.repetitionDelimiter = value;
    }

    /**
     * Gets the value of the 'releaseChar' field.
     */
    public java.lang.String getReleaseChar() {
        return releaseChar;
    }

    /**
     * Sets the value of the 'releaseChar' field.
     *
     * @param value the value to set.
     */
    public void setReleaseChar(java.lang.String value) {
        this.releaseChar = value;
    }

    /**
     * Gets the value of the 'decimalChar' field.
     */
    public java.lang.String getDecimalChar() {
        return decimalChar;
    }

    /**
     * Sets the value of the 'decimalChar' field.
     *
     * @param value the value to set.
     */
    public void setDecimalChar(java.lang.String value) {
        this.decimalChar = value;
    }

    /**
     * Gets the value of the 'encoding' field.
     */
    public java.lang.String getEncoding() {
        return encoding;
    }

    /**
     * Sets the value of the 'encoding' field.
     *
     * @param value the value to set.
     */
    public void setEncoding(java.lang.String value) {
        this.encoding = value;
    }

    /**
     * Gets the value of the 'trackSections' field.
     */
    public java.lang.Boolean getTrackSections() {
        return trackSections;
    }

    /**
     * Sets the value of the 'trackSections' field.
     *
     * @param value the value to set.
     */
    public void setTrackSections(java.lang.Boolean value) {
        this.trackSections = value;
    }

    /**
     * Creates a new EdiRepConfig RecordBuilder.
     * 
     * @return A new EdiRepConfig RecordBuilder
     */
    public static org.talend.transform.io.config.EdiRepConfig.Builder newBuilder() {
        return new org.talend.transform.io.config.EdiRepConfig.Builder();
    }

    /**
     * Creates a new EdiRepConfig RecordBuilder by copying an existing Builder.
     * 
     * @param other The existing builder to copy.
     * @return A new EdiRepConfig RecordBuilder
     */
    public static org.talend.transform.io.config.EdiRepConfig.Builder newBuilder(
            org.talend.transform.io.config.EdiRepConfig.Builder other) {
        return new org.talend.transform.io.config.EdiRepConfig.Builder(other);
    }

    /**
     * Creates a new EdiRepConfig RecordBuilder by copying an existing EdiRepConfig instance.
     * 
     * @param other The existing instance to copy.
     * @return A new EdiRepConfig RecordBuilder
     */
    public static org.talend.transform.io.config.EdiRepConfig.Builder newBuilder(
            org.talend.transform.io.config.EdiRepConfig other) {
        return new org.talend.transform.io.config.EdiRepConfig.Builder(other);
    }

    /**
     * RecordBuilder for EdiRepConfig instances.
     */
    public static class Builder extends org.apache.avro.specific.SpecificRecordBuilderBase<EdiRepConfig>
            implements org.apache.avro.data.RecordBuilder<EdiRepConfig> {

        private java.lang.String name;

        private org.talend.transform.io.config.EdiType ediType;

        private boolean edifactIncludeUna;

        private java.lang.String segmentDelimiter;

        private java.lang.String elementDelimiter;

        private java.lang.String subElementDelimiter;

        private java.lang.String repetitionDelimiter;

        private java.lang.String releaseChar;

        private java.lang.String decimalChar;

        private java.lang.String encoding;

        private boolean trackSections;

        /**
         * Creates a new Builder
         */
        private Builder() {
            super(org.talend.transform.io.config.EdiRepConfig.SCHEMA$);
        }

        /**
         * Creates a Builder by copying an existing Builder.
         * 
         * @param other The existing Builder to copy.
         */
        private Builder(org.talend.transform.io.config.EdiRepConfig.Builder other) {
            super(other);
            if (isValidValue(fields()[0], other.name)) {
                this.name = data().deepCopy(fields()[0].schema(), other.name);
                fieldSetFlags()[0] = true;
            }
            if (isValidValue(fields()[1], other.ediType)) {
                this.ediType = data().deepCopy(fields()[1].schema(), other.ediType);
                fieldSetFlags()[1] = true;
            }
            if (isValidValue(fields()[2], other.edifactIncludeUna)) {
                this.edifactIncludeUna = data().deepCopy(fields()[2].schema(), other.edifactIncludeUna);
                fieldSetFlags()[2] = true;
            }
            if (isValidValue(fields()[3], other.segmentDelimiter)) {
                this.segmentDelimiter = data().deepCopy(fields()[3].schema(), other.segmentDelimiter);
                fieldSetFlags()[3] = true;
            }
            if (isValidValue(fields()[4], other.elementDelimiter)) {
                this.elementDelimiter = data().deepCopy(fields()[4].schema(), other.elementDelimiter);
                fieldSetFlags()[4] = true;
            }
            if (isValidValue(fields()[5], other.subElementDelimiter)) {
                this.subElementDelimiter = data().deepCopy(fields()[5].schema(), other.subElementDelimiter);
                fieldSetFlags()[5] = true;
            }
            if (isValidValue(fields()[6], other.repetitionDelimiter)) {
                this.repetitionDelimiter = data().deepCopy(fields()[6].schema(), other.repetitionDelimiter);
                fieldSetFlags()[6] = true;
            }
            if (isValidValue(fields()[7], other.releaseChar)) {
                this.releaseChar = data().deepCopy(fields()[7].schema(), other.releaseChar);
                fieldSetFlags()[7] = true;
            }
            if (isValidValue(fields()[8], other.decimalChar)) {
                this.decimalChar = data().deepCopy(fields()[8].schema(), other.decimalChar);
                fieldSetFlags()[8] = true;
            }
            if (isValidValue(fields()[9], other.encoding)) {
                this.encoding = data().deepCopy(fields()[9].schema(), other.encoding);
                fieldSetFlags()[9] = true;
            }
            if (isValidValue(fields()[10], other.trackSections)) {
                this.trackSections = data().deepCopy(fields()[10].schema(), other.trackSections);
                fieldSetFlags()[10] = true;
            }
        }

        /**
         * Creates a Builder by copying an existing EdiRepConfig instance
         * 
         * @param other The existing instance to copy.
         */
        private Builder(org.talend.transform.io.config.EdiRepConfig other) {
            super(org.talend.transform.io.config.EdiRepConfig.SCHEMA$);
            if (isValidValue(fields()[0], other.name)) {
                this.name = data().deepCopy(fields()[0].schema(), other.name);
                fieldSetFlags()[0] = true;
            }
            if (isValidValue(fields()[1], other.ediType)) {
                this.ediType = data().deepCopy(fields()[1].schema(), other.ediType);
                fieldSetFlags()[1] = true;
            }
            if (isValidValue(fields()[2], other.edifactIncludeUna)) {
                this.edifactIncludeUna = data().deepCopy(fields()[2].schema(), other.edifactIncludeUna);
                fieldSetFlags()[2] = true;
            }
            if (isValidValue(fields()[3], other.segmentDelimiter)) {
                this.segmentDelimiter = data().deepCopy(fields()[3].schema(), other.segmentDelimiter);
                fieldSetFlags()[3] = true;
            }
            if (isValidValue(fields()[4], other.elementDelimiter)) {
                this.elementDelimiter = data().deepCopy(fields()[4].schema(), other.elementDelimiter);
                fieldSetFlags()[4] = true;
            }
            if (isValidValue(fields()[5], other.subElementDelimiter)) {
                this.subElementDelimiter = data().deepCopy(fields()[5].schema(), other.subElementDelimiter);
                fieldSetFlags()[5] = true;
            }
            if (isValidValue(fields()[6], other.repetitionDelimiter)) {
                this.repetitionDelimiter = data().deepCopy(fields()[6].schema(), other.repetitionDelimiter);
                fieldSetFlags()[6] = true;
            }
            if (isValidValue(fields()[7], other.releaseChar)) {
                this.releaseChar = data().deepCopy(fields()[7].schema(), other.releaseChar);
                fieldSetFlags()[7] = true;
            }
            if (isValidValue(fields()[8], other.decimalChar)) {
                this.decimalChar = data().deepCopy(fields()[8].schema(), other.decimalChar);
                fieldSetFlags()[8] = true;
            }
            if (isValidValue(fields()[9], other.encoding)) {
                this.encoding = data().deepCopy(fields()[9].schema(), other.encoding);
                fieldSetFlags()[9] = true;
            }
            if (isValidValue(fields()[10], other.trackSections)) {
                this.trackSections = data().deepCopy(fields()[10].schema(), other.trackSections);
                fieldSetFlags()[10] = true;
            }
        }

        /**
         * Gets the value of the 'name' field.
         * 
         * @return The value.
         */
        public java.lang.String getName() {
            return name;
        }

        /**
         * Sets the value of the 'name' field.
         * 
         * @param value The value of 'name'.
         * @return This builder.
         */
        public org.talend.transform.io.config.EdiRepConfig.Builder setName(java.lang.String value) {
            validate(fields()[0], value);
            this.name = value;
            fieldSetFlags()[0] = true;
            return this;
        }

        /**
         * Checks whether the 'name' field has been set.
         * 
         * @return True if the 'name' field has been set, false otherwise.
         */
        public boolean hasName() {
            return fieldSetFlags()[0];
        }

        /**
         * Clears the value of the 'name' field.
         * 
         * @return This builder.
         */
        public org.talend.transform.io.config.EdiRepConfig.Builder clearName() {
            name = null;
            fieldSetFlags()[0] = false;
            return this;
        }

        /**
         * Gets the value of the 'ediType' field.
         * 
         * @return The value.
         */
        public org.talend.transform.io.config.EdiType getEdiType() {
            return ediType;
        }

        /**
         * Sets the value of the 'ediType' field.
         * 
         * @param value The value of 'ediType'.
         * @return This builder.
         */
        public org.talend.transform.io.config.EdiRepConfig.Builder setEdiType(
                org.talend.transform.io.config.EdiType value) {
            validate(fields()[1], value);
            this.ediType = value;
            fieldSetFlags()[1] = true;
            return this;
        }

        /**
         * Checks whether the 'ediType' field has been set.
         * 
         * @return True if the 'ediType' field has been set, false otherwise.
         */
        public boolean hasEdiType() {
            return fieldSetFlags()[1];
        }

        /**
         * Clears the value of the 'ediType' field.
         * 
         * @return This builder.
         */
        public org.talend.transform.io.config.EdiRepConfig.Builder clearEdiType() {
            ediType = null;
            fieldSetFlags()[1] = false;
            return this;
        }

        /**
         * Gets the value of the 'edifactIncludeUna' field.
         * 
         * @return The value.
         */
        public java.lang.Boolean getEdifactIncludeUna() {
            return edifactIncludeUna;
        }

        /**
         * Sets the value of the 'edifactIncludeUna' field.
         * 
         * @param value The value of 'edifactIncludeUna'.
         * @return This builder.
         */
        public org.talend.transform.io.config.EdiRepConfig.Builder setEdifactIncludeUna(boolean value) {
            validate(fields()[2], value);
            this.edifactIncludeUna = value;
            fieldSetFlags()[2] = true;
            return this;
        }

        /**
         * Checks whether the 'edifactIncludeUna' field has been set.
         * 
         * @return True if the 'edifactIncludeUna' field has been set, false otherwise.
         */
        public boolean hasEdifactIncludeUna() {
            return fieldSetFlags()[2];
        }

        /**
         * Clears the value of the 'edifactIncludeUna' field.
         * 
         * @return This builder.
         */
        public org.talend.transform.io.config.EdiRepConfig.Builder clearEdifactIncludeUna() {
            fieldSetFlags()[2] = false;
            return this;
        }

        /**
         * Gets the value of the 'segmentDelimiter' field.
         * 
         * @return The value.
         */
        public java.lang.String getSegmentDelimiter() {
            return segmentDelimiter;
        }

        /**
         * Sets the value of the 'segmentDelimiter' field.
         * 
         * @param value The value of 'segmentDelimiter'.
         * @return This builder.
         */
        public org.talend.transform.io.config.EdiRepConfig.Builder setSegmentDelimiter(
                java.lang.String value) {
            validate(fields()[3], value);
            this.segmentDelimiter = value;
            fieldSetFlags()[3] = true;
            return this;
        }

        /**
         * Checks whether the 'segmentDelimiter' field has been set.
         * 
         * @return True if the 'segmentDelimiter' field has been set, false otherwise.
         */
        public boolean hasSegmentDelimiter() {
            return fieldSetFlags()[3];
        }

        /**
         * Clears the value of the 'segmentDelimiter' field.
         * 
         * @return This builder.
         */
        public org.talend.transform.io.config.EdiRepConfig.Builder clearSegmentDelimiter() {
            segmentDelimiter = null;
            fieldSetFlags()[3] = false;
            return this;
        }

        /**
         * Gets the value of the 'elementDelimiter' field.
         * 
         * @return The value.
         */
        public java.lang.String getElementDelimiter() {
            return elementDelimiter;
        }

        /**
         * Sets the value of the 'elementDelimiter' field.
         * 
         * @param value The value of 'elementDelimiter'.
         * @return This builder.
         */
        public org.talend.transform.io.config.EdiRepConfig.Builder setElementDelimiter(
                java.lang.String value) {
            validate(fields()[4], value);
            this.elementDelimiter = value;
            fieldSetFlags()[4] = true;
            return this;
        }

        /**
         * Checks whether the 'elementDelimiter' field has been set.
         * 
         * @return True if the 'elementDelimiter' field has been set, false otherwise.
         */
        public boolean hasElementDelimiter() {
            return fieldSetFlags()[4];
        }

        /**
         * Clears the value of the 'elementDelimiter' field.
         * 
         * @return This builder.
         */
        public org.talend.transform.io.config.EdiRepConfig.Builder clearElementDelimiter() {
            elementDelimiter = null;
            fieldSetFlags()[4] = false;
            return this;
        }

        /**
         * Gets the value of the 'subElementDelimiter' field.
         * 
         * @return The value.
         */
        public java.lang.String getSubElementDelimiter() {
            return subElementDelimiter;
        }

        /**
         * Sets the value of the 'subElementDelimiter' field.
         * 
         * @param value The value of 'subElementDelimiter'.
         * @return This builder.
         */
        public org.talend.transform.io.config.EdiRepConfig.Builder setSubElementDelimiter(
                java.lang.String value) {
            validate(fields()[5], value);
            this.subElementDelimiter = value;
            fieldSetFlags()[5] = true;
            return this;
        }

        /**
         * Checks whether the 'subElementDelimiter' field has been set.
         * 
         * @return True if the 'subElementDelimiter' field has been set, false otherwise.
         */
        public boolean hasSubElementDelimiter() {
            return fieldSetFlags()[5];
        }

        /**
         * Clears the value of the 'subElementDelimiter' field.
         * 
         * @return This builder.
         */
        public org.talend.transform.io.config.EdiRepConfig.Builder clearSubElementDelimiter() {
            subElementDelimiter = null;
            fieldSetFlags()[5] = false;
            return this;
        }

        /**
         * Gets the value of the 'repetitionDelimiter' field.
         * 
         * @return The value.
         */
        public java.lang.String getRepetitionDelimiter() {
            return repetitionDelimiter;
        }

        /**
         * Sets the value of the 'repetitionDelimiter' field.
         * 
         * @param value The value of 'repetitionDelimiter'.
         * @return This builder.
         */
        public org.talend.transform.io.config.EdiRepConfig.Builder setRepetitionDelimiter(
                java.lang.String value) {
            validate(fields()[6], value);
            this.repetitionDelimiter = value;
            fieldSetFlags()[6] = true;
            return this;
        }

        /**
         * Checks whether the 'repetitionDelimiter' field has been set.
         * 
         * @return True if the 'repetitionDelimiter' field has been set, false otherwise.
         */
        public boolean hasRepetitionDelimiter() {
            return fieldSetFlags()[6];
        }

        /**
         * Clears the value of the 'repetitionDelimiter' field.
         * 
         * @return This builder.
         */
        public org.talend.transform.io.config.EdiRepConfig.Builder clearRepetitionDelimiter() {
            repetitionDelimiter = null;
            fieldSetFlags()[6] = false;
            return this;
        }

        /**
         * Gets the value of the 'releaseChar' field.
         * 
         * @return The value.
         */
        public java.lang.String getReleaseChar() {
            return releaseChar;
        }

        /**
         * Sets the value of the 'releaseChar' field.
         * 
         * @param value The value of 'releaseChar'.
         * @return This builder.
         */
        public org.talend.transform.io.config.EdiRepConfig.Builder setReleaseChar(
                java.lang.String value) {
            validate(fields()[7], value);
            this.releaseChar = value;
            fieldSetFlags()[7] = true;
            return this;
        }

        /**
         * Checks whether the 'releaseChar' field has been set.
         * 
         * @return True if the 'releaseChar' field has been set, false otherwise.
         */
        public boolean hasReleaseChar() {
            return fieldSetFlags()[7];
        }

        /**
         * Clears the value of the 'releaseChar' field.
         * 
         * @return This builder.
         */
        public org.talend.transform.io.config.EdiRepConfig.Builder clearReleaseChar() {
            releaseChar = null;
            fieldSetFlags()[7] = false;
            return this;
        }

        /**
         * Gets the value of the 'decimalChar' field.
         * 
         * @return The value.
         */
        public java.lang.String getDecimalChar() {
            return decimalChar;
        }

        /**
         * Sets the value of the 'decimalChar' field.
         * 
         * @param value The value of 'decimalChar'.
         * @return This builder.
         */
        public org.talend.transform.io.config.EdiRepConfig.Builder setDecimalChar(
                java.lang.String value) {
            validate(fields()[8], value);
            this.decimalChar = value;
            fieldSetFlags()[8] = true;
            return this;
        }

        /**
         * Checks whether the 'decimalChar' field has been set.
         * 
         * @return True if the 'decimalChar' field has been set, false otherwise.
         */
        public boolean hasDecimalChar() {
            return fieldSetFlags()[8];
        }

        /**
         * Clears the value of the 'decimalChar' field.
         * 
         * @return This builder.
         */
        public org.talend.transform.io.config.EdiRepConfig.Builder clearDecimalChar() {
            decimalChar = null;
            fieldSetFlags()[8] = false;
            return this;
        }

        /**
         * Gets the value of the 'encoding' field.
         * 
         * @return The value.
         */
        public java.lang.String getEncoding() {
            return encoding;
        }

        /**
         * Sets the value of the 'encoding' field.
         * 
         * @param value The value of 'encoding'.
         * @return This builder.
         */
        public org.talend.transform.io.config.EdiRepConfig.Builder setEncoding(java.lang.String value) {
            validate(fields()[9], value);
            this.encoding = value;
            fieldSetFlags()[9] = true;
            return this;
        }

        /**
         * Checks whether the 'encoding' field has been set.
         * 
         * @return True if the 'encoding' field has been set, false otherwise.
         */
        public boolean hasEncoding() {
            return fieldSetFlags()[9];
        }

        /**
         * Clears the value of the 'encoding' field.
         * 
         * @return This builder.
         */
        public org.talend.transform.io.config.EdiRepConfig.Builder clearEncoding() {
            encoding = null;
            fieldSetFlags()[9] = false;
            return this;
        }

        /**
         * Gets the value of the 'trackSections' field.
         * 
         * @return The value.
         */
        public java.lang.Boolean getTrackSections() {
            return trackSections;
        }

        /**
         * Sets the value of the 'trackSections' field.
         * 
         * @param value The value of 'trackSections'.
         * @return This builder.
         */
        public org.talend.transform.io.config.EdiRepConfig.Builder setTrackSections(boolean value) {
            validate(fields()[10], value);
            this.trackSections = value;
            fieldSetFlags()[10] = true;
            return this;
        }

        /**
         * Checks whether the 'trackSections' field has been set.
         * 
         * @return True if the 'trackSections' field has been set, false otherwise.
         */
        public boolean hasTrackSections() {
            return fieldSetFlags()[10];
        }

        /**
         * Clears the value of the 'trackSections' field.
         * 
         * @return This builder.
         */
        public org.talend.transform.io.config.EdiRepConfig.Builder clearTrackSections() {
            fieldSetFlags()[10] = false;
            return this;
        }

        @Override
        public EdiRepConfig build() {
            try {
                EdiRepConfig record = new EdiRepConfig();
                record.name = fieldSetFlags()[0] ? this.name : (java.lang.String) defaultValue(fields()[0]);
                record.ediType = fieldSetFlags()[1] ? this.ediType : (org.talend.transform.io.config.EdiType) defaultValue(fields()[1]);
                record.edifactIncludeUna = fieldSetFlags()[2] ? this.edifactIncludeUna : (java.lang.Boolean) defaultValue(fields()[2]);
                record.segmentDelimiter = fieldSetFlags()[3] ? this.segmentDelimiter : (java.lang.String) defaultValue(fields()[3]);
                record.elementDelimiter = fieldSetFlags()[4] ? this.elementDelimiter : (java.lang.String) defaultValue(fields()[4]);
                record.subElementDelimiter = fieldSetFlags()[5] ? this.subElementDelimiter : (java.lang.String) defaultValue(fields()[5]);
                record.repetitionDelimiter = fieldSetFlags()[6] ? this.repetitionDelimiter : (java.lang.String) defaultValue(fields()[6]);
                record.releaseChar = fieldSetFlags()[7] ? this.releaseChar : (java.lang.String) defaultValue(fields()[7]);
                record.decimalChar = fieldSetFlags()[8] ? this.decimalChar : (java.lang.String) defaultValue(fields()[8]);
                record.encoding = fieldSetFlags()[9] ? this.encoding : (java.lang.String) defaultValue(fields()[9]);
                record.trackSections = fieldSetFlags()[10] ? this.trackSections : (java.lang.Boolean) defaultValue(fields()[10]);
                return record;
            } catch (Exception e) {
                throw new org.apache.avro.AvroRuntimeException(e);
            }
        }
    }
}
