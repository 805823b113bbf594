package org.talend.transform.io.config;

@org.apache.avro.specific.AvroGenerated
public class CobolRepConfig extends org.apache.avro.specific.SpecificRecordBase
        implements org.apache.avro.specific.SpecificRecord {

    public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse(
            "{\"type\":\"record\",\"name\":\"CobolRepConfig\",\"namespace\":\"org.talend.transform.io.config\",\"fields\":[{\"name\":\"name\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},\"null\"],\"default\":\"Cobol\"},{\"name\":\"encoding\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},\"null\"],\"default\":\"IBM037\"},{\"name\":\"byteOrder\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},\"null\"],\"default\":\"BIG_ENDIAN\"},{\"name\":\"largeOccursErrorThreshold\",\"type\":[\"int\",\"null\"],\"default\":1000},{\"name\":\"padDecimalsOnReadWithLeadingZeroes\",\"type\":[\"boolean\",\"null\"],\"default\":false},{\"name\":\"allowSpacesForPackedDecimals\",\"type\":[\"boolean\",\"null\"],\"default\":false},{\"name\":\"allowAnyCharForDisplayDecimals\",\"type\":[\"boolean\",\"null\"],\"default\":false},{\"name\":\"allowAnyCharForZonedDecimals\",\"type\":[\"boolean\",\"null\"],\"default\":false},{\"name\":\"allowAnyCharForPackedDecimals\",\"type\":[\"boolean\",\"null\"],\"default\":false},{\"name\":\"inputVariableBlockedFormat\",\"type\":[\"boolean\",\"null\"],\"default\":false}]}");

    @Deprecated
    public java.lang.String name;
    @Deprecated
    public java.lang.String encoding;
    @Deprecated
    public java.lang.String byteOrder;
    @Deprecated
    public java.lang.Integer largeOccursErrorThreshold;
    @Deprecated
    public java.lang.Boolean padDecimalsOnReadWithLeadingZeroes;
    @Deprecated
    public java.lang.Boolean allowSpacesForPackedDecimals;
    @Deprecated
    public java.lang.Boolean allowAnyCharForDisplayDecimals;
    @Deprecated
    public java.lang.Boolean allowAnyCharForZonedDecimals;
    @Deprecated
    public java.lang.Boolean allowAnyCharForPackedDecimals;
    @Deprecated
    public java.lang.Boolean inputVariableBlockedFormat;

    public static org.apache.avro.Schema getClassSchema() {
        return SCHEMA$;
    }

    public CobolRepConfig() {
    }

    public CobolRepConfig(java.lang.String name, java.lang.String encoding, java.lang.String byteOrder,
            java.lang.Integer largeOccursErrorThreshold, java.lang.Boolean padDecimalsOnReadWithLeadingZeroes,
            java.lang.Boolean allowSpacesForPackedDecimals, java.lang.Boolean allowAnyCharForDisplayDecimals,
            java.lang.Boolean allowAnyCharForZonedDecimals, java.lang.Boolean allowAnyCharForPackedDecimals,
            java.lang.Boolean inputVariableBlockedFormat) {
        this.name = name;
        this.encoding = encoding;
        this.byteOrder = byteOrder;
        this.largeOccursErrorThreshold = largeOccursErrorThreshold;
        this.padDecimalsOnReadWithLeadingZeroes = padDecimalsOnReadWithLeadingZeroes;
        this.allowSpacesForPackedDecimals = allowSpacesForPackedDecimals;
        this.allowAnyCharForDisplayDecimals = allowAnyCharForDisplayDecimals;
        this.allowAnyCharForZonedDecimals = allowAnyCharForZonedDecimals;
        this.allowAnyCharForPackedDecimals = allowAnyCharForPackedDecimals;
        this.inputVariableBlockedFormat = inputVariableBlockedFormat;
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
            return encoding;
        case 2:
            return byteOrder;
        case 3:
            return largeOccursErrorThreshold;
        case 4:
            return padDecimalsOnReadWithLeadingZeroes;
        case 5:
            return allowSpacesForPackedDecimals;
        case 6:
            return allowAnyCharForDisplayDecimals;
        case 7:
            return allowAnyCharForZonedDecimals;
        case 8:
            return allowAnyCharForPackedDecimals;
        case 9:
            return inputVariableBlockedFormat;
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
            encoding = (java.lang.String) value$;
            break;
        case 2:
            byteOrder = (java.lang.String) value$;
            break;
        case 3:
            largeOccursErrorThreshold = (java.lang.Integer) value$;
            break;
        case 4:
            padDecimalsOnReadWithLeadingZeroes = (java.lang.Boolean) value$;
            break;
        case 5:
            allowSpacesForPackedDecimals = (java.lang.Boolean) value$;
            break;
        case 6:
            allowAnyCharForDisplayDecimals = (java.lang.Boolean) value$;
            break;
        case 7:
            allowAnyCharForZonedDecimals = (java.lang.Boolean) value$;
            break;
        case 8:
            allowAnyCharForPackedDecimals = (java.lang.Boolean) value$;
            break;
        case 9:
            inputVariableBlockedFormat = (java.lang.Boolean) value$;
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
     * @param value
     *            the value to set.
     */
    public void setName(java.lang.String value) {
        this.name = value;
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
     * @param value
     *            the value to set.
     */
    public void setEncoding(java.lang.String value) {
        this.encoding = value;
    }

    /**
     * Gets the value of the 'byteOrder' field.
     */
    public java.lang.String getByteOrder() {
        return byteOrder;
    }

    /**
     * Sets the value of the 'byteOrder' field.
     * 
     * @param value
     *            the value to set.
     */
    public void setByteOrder(java.lang.String value) {
        this.byteOrder = value;
    }

    /**
     * Gets the value of the 'largeOccursErrorThreshold' field.
     */
    public java.lang.Integer getLargeOccursErrorThreshold() {
        return largeOccursErrorThreshold;
    }

    /**
     * Sets the value of the 'largeOccursErrorThreshold' field.
     * 
     * @param value
     *            the value to set.
     */
    public void setLargeOccursErrorThreshold(java.lang.Integer value) {
        this.largeOccursErrorThreshold = value;
    }

    /**
     * Gets the value of the 'padDecimalsOnReadWithLeadingZeroes' field.
     */
    public java.lang.Boolean getPadDecimalsOnReadWithLeadingZeroes() {
        return padDecimalsOnReadWithLeadingZeroes;
    }

    /**
     * Sets the value of the 'padDecimalsOnReadWithLeadingZeroes' field.
     * 
     * @param value
     *            the value to set.
     */
    public void setPadDecimalsOnReadWithLeadingZeroes(java.lang.Boolean value) {
        this.padDecimalsOnReadWithLeadingZeroes = value;
    }

    /**
     * Gets the value of the 'allowSpacesForPackedDecimals' field.
     */
    public java.lang.Boolean getAllowSpacesForPackedDecimals() {
        return allowSpacesForPackedDecimals;
    }

    /**
     * Sets the value of the 'allowSpacesForPackedDecimals' field.
     * 
     * @param value
     *            the value to set.
     */
    public void setAllowSpacesForPackedDecimals(java.lang.Boolean value) {
        this.allowSpacesForPackedDecimals = value;
    }

    /**
     * Gets the value of the 'allowAnyCharForDisplayDecimals' field.
     */
    public java.lang.Boolean getAllowAnyCharForDisplayDecimals() {
        return allowAnyCharForDisplayDecimals;
    }

    /**
     * Sets the value of the 'allowAnyCharForDisplayDecimals' field.
     * 
     * @param value
     *            the value to set.
     */
    public void setAllowAnyCharForDisplayDecimals(java.lang.Boolean value) {
        this.allowAnyCharForDisplayDecimals = value;
    }

    /**
     * Gets the value of the 'allowAnyCharForZonedDecimals' field.
     */
    public java.lang.Boolean getAllowAnyCharForZonedDecimals() {
        return allowAnyCharForZonedDecimals;
    }

    /**
     * Sets the value of the 'allowAnyCharForZonedDecimals' field.
     * 
     * @param value
     *            the value to set.
     */
    public void setAllowAnyCharForZonedDecimals(java.lang.Boolean value) {
        this.allowAnyCharForZonedDecimals = value;
    }

    /**
     * Gets the value of the 'allowAnyCharForPackedDecimals' field.
     */
    public java.lang.Boolean getAllowAnyCharForPackedDecimals() {
        return allowAnyCharForPackedDecimals;
    }

    /**
     * Sets the value of the 'allowAnyCharForPackedDecimals' field.
     * 
     * @param value
     *            the value to set.
     */
    public void setAllowAnyCharForPackedDecimals(java.lang.Boolean value) {
        this.allowAnyCharForPackedDecimals = value;
    }

    /**
     * Gets the value of the 'inputVariableBlockedFormat' field.
     */
    public java.lang.Boolean getInputVariableBlockedFormat() {
        return inputVariableBlockedFormat;
    }

    /**
     * Sets the value of the 'inputVariableBlockedFormat' field.
     * 
     * @param value
     *            the value to set.
     */
    public void setInputVariableBlockedFormat(java.lang.Boolean value) {
        this.inputVariableBlockedFormat = value;
    }

    /**
     * Creates a new CobolRepConfig RecordBuilder
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Creates a new CobolRepConfig RecordBuilder by copying an existing
     * Builder
     */
    public static Builder newBuilder(Builder other) {
        return new Builder(other);
    }

    /**
     * Creates a new CobolRepConfig RecordBuilder by copying an existing
     * CobolRepConfig instance
     */
    public static Builder newBuilder(CobolRepConfig other) {
        return new Builder(other);
    }

    /**
     * RecordBuilder for CobolRepConfig instances.
     */
    public static class Builder
            extends
                org.apache.avro.specific.SpecificRecordBuilderBase<CobolRepConfig>
            implements
                org.apache.avro.data.RecordBuilder<CobolRepConfig> {

        private java.lang.String name;
        private java.lang.String encoding;
        private java.lang.String byteOrder;
        private java.lang.Integer largeOccursErrorThreshold;
        private java.lang.Boolean padDecimalsOnReadWithLeadingZeroes;
        private java.lang.Boolean allowSpacesForPackedDecimals;
        private java.lang.Boolean allowAnyCharForDisplayDecimals;
        private java.lang.Boolean allowAnyCharForZonedDecimals;
        private java.lang.Boolean allowAnyCharForPackedDecimals;
        private java.lang.Boolean inputVariableBlockedFormat;

        /** Creates a new Builder */
        private Builder() {
            super(CobolRepConfig.SCHEMA$);
        }

        /** Creates a Builder by copying an existing Builder */
        private Builder(Builder other) {
            super(other);
            if (isValidValue(fields()[0], other.name)) {
                this.name = data().deepCopy(fields()[0].schema(), other.name);
                fieldSetFlags()[0] = true;
            }
            if (isValidValue(fields()[1], other.encoding)) {
                this.encoding = data().deepCopy(fields()[1].schema(), other.encoding);
                fieldSetFlags()[1] = true;
            }
            if (isValidValue(fields()[2], other.byteOrder)) {
                this.byteOrder = data().deepCopy(fields()[2].schema(), other.byteOrder);
                fieldSetFlags()[2] = true;
            }
            if (isValidValue(fields()[3], other.largeOccursErrorThreshold)) {
                this.largeOccursErrorThreshold = data().deepCopy(fields()[3].schema(), other.largeOccursErrorThreshold);
                fieldSetFlags()[3] = true;
            }
            if (isValidValue(fields()[4], other.padDecimalsOnReadWithLeadingZeroes)) {
                this.padDecimalsOnReadWithLeadingZeroes = data().deepCopy(fields()[4].schema(),
                        other.padDecimalsOnReadWithLeadingZeroes);
                fieldSetFlags()[4] = true;
            }
            if (isValidValue(fields()[5], other.allowSpacesForPackedDecimals)) {
                this.allowSpacesForPackedDecimals = data().deepCopy(fields()[5].schema(),
                        other.allowSpacesForPackedDecimals);
                fieldSetFlags()[5] = true;
            }
            if (isValidValue(fields()[6], other.allowAnyCharForDisplayDecimals)) {
                this.allowAnyCharForDisplayDecimals = data().deepCopy(fields()[6].schema(),
                        other.allowAnyCharForDisplayDecimals);
                fieldSetFlags()[6] = true;
            }
            if (isValidValue(fields()[7], other.allowAnyCharForZonedDecimals)) {
                this.allowAnyCharForZonedDecimals = data().deepCopy(fields()[7].schema(),
                        other.allowAnyCharForZonedDecimals);
                fieldSetFlags()[7] = true;
            }
            if (isValidValue(fields()[8], other.allowAnyCharForPackedDecimals)) {
                this.allowAnyCharForPackedDecimals = data().deepCopy(fields()[8].schema(),
                        other.allowAnyCharForPackedDecimals);
                fieldSetFlags()[8] = true;
            }
            if (isValidValue(fields()[9], other.inputVariableBlockedFormat)) {
                this.inputVariableBlockedFormat = data().deepCopy(fields()[9].schema(), other.inputVariableBlockedFormat);
                fieldSetFlags()[9] = true;
            }
        }

        /** Creates a Builder by copying an existing CobolRepConfig instance */
        private Builder(CobolRepConfig other) {
            super(CobolRepConfig.SCHEMA$);
            if (isValidValue(fields()[0], other.name)) {
                this.name = data().deepCopy(fields()[0].schema(), other.name);
                fieldSetFlags()[0] = true;
            }
            if (isValidValue(fields()[1], other.encoding)) {
                this.encoding = data().deepCopy(fields()[1].schema(), other.encoding);
                fieldSetFlags()[1] = true;
            }
            if (isValidValue(fields()[2], other.byteOrder)) {
                this.byteOrder = data().deepCopy(fields()[2].schema(), other.byteOrder);
                fieldSetFlags()[2] = true;
            }
            if (isValidValue(fields()[3], other.largeOccursErrorThreshold)) {
                this.largeOccursErrorThreshold = data().deepCopy(fields()[3].schema(), other.largeOccursErrorThreshold);
                fieldSetFlags()[3] = true;
            }
            if (isValidValue(fields()[4], other.padDecimalsOnReadWithLeadingZeroes)) {
                this.padDecimalsOnReadWithLeadingZeroes = data().deepCopy(fields()[4].schema(),
                        other.padDecimalsOnReadWithLeadingZeroes);
                fieldSetFlags()[4] = true;
            }
            if (isValidValue(fields()[5], other.allowSpacesForPackedDecimals)) {
                this.allowSpacesForPackedDecimals = data().deepCopy(fields()[5].schema(),
                        other.allowSpacesForPackedDecimals);
                fieldSetFlags()[5] = true;
            }
            if (isValidValue(fields()[6], other.allowAnyCharForDisplayDecimals)) {
                this.allowAnyCharForDisplayDecimals = data().deepCopy(fields()[6].schema(),
                        other.allowAnyCharForDisplayDecimals);
                fieldSetFlags()[6] = true;
            }
            if (isValidValue(fields()[7], other.allowAnyCharForZonedDecimals)) {
                this.allowAnyCharForZonedDecimals = data().deepCopy(fields()[7].schema(),
                        other.allowAnyCharForZonedDecimals);
                fieldSetFlags()[7] = true;
            }
            if (isValidValue(fields()[8], other.allowAnyCharForPackedDecimals)) {
                this.allowAnyCharForPackedDecimals = data().deepCopy(fields()[8].schema(),
                        other.allowAnyCharForPackedDecimals);
                fieldSetFlags()[8] = true;
            }
            if (isValidValue(fields()[9], other.inputVariableBlockedFormat)) {
                this.inputVariableBlockedFormat = data().deepCopy(fields()[9].schema(), other.inputVariableBlockedFormat);
                fieldSetFlags()[9] = true;
            }
        }

        /** Gets the value of the 'name' field */
        public java.lang.String getName() {
            return name;
        }

        /** Sets the value of the 'name' field */
        public Builder setName(java.lang.String value) {
            validate(fields()[0], value);
            this.name = value;
            fieldSetFlags()[0] = true;
            return this;
        }

        /** Checks whether the 'name' field has been set */
        public boolean hasName() {
            return fieldSetFlags()[0];
        }

        /** Clears the value of the 'name' field */
        public Builder clearName() {
            name = null;
            fieldSetFlags()[0] = false;
            return this;
        }

        /** Gets the value of the 'encoding' field */
        public java.lang.String getEncoding() {
            return encoding;
        }

        /** Sets the value of the 'encoding' field */
        public Builder setEncoding(java.lang.String value) {
            validate(fields()[1], value);
            this.encoding = value;
            fieldSetFlags()[1] = true;
            return this;
        }

        /** Checks whether the 'encoding' field has been set */
        public boolean hasEncoding() {
            return fieldSetFlags()[1];
        }

        /** Clears the value of the 'encoding' field */
        public Builder clearEncoding() {
            encoding = null;
            fieldSetFlags()[1] = false;
            return this;
        }

        /** Gets the value of the 'byteOrder' field */
        public java.lang.String getByteOrder() {
            return byteOrder;
        }

        /** Sets the value of the 'byteOrder' field */
        public Builder setByteOrder(java.lang.String value) {
            validate(fields()[2], value);
            this.byteOrder = value;
            fieldSetFlags()[2] = true;
            return this;
        }

        /** Checks whether the 'byteOrder' field has been set */
        public boolean hasByteOrder() {
            return fieldSetFlags()[2];
        }

        /** Clears the value of the 'byteOrder' field */
        public Builder clearByteOrder() {
            byteOrder = null;
            fieldSetFlags()[2] = false;
            return this;
        }

        /** Gets the value of the 'largeOccursErrorThreshold' field */
        public java.lang.Integer getLargeOccursErrorThreshold() {
            return largeOccursErrorThreshold;
        }

        /** Sets the value of the 'largeOccursErrorThreshold' field */
        public Builder setLargeOccursErrorThreshold(java.lang.Integer value) {
            validate(fields()[3], value);
            this.largeOccursErrorThreshold = value;
            fieldSetFlags()[3] = true;
            return this;
        }

        /** Checks whether the 'largeOccursErrorThreshold' field has been set */
        public boolean hasLargeOccursErrorThreshold() {
            return fieldSetFlags()[3];
        }

        /** Clears the value of the 'largeOccursErrorThreshold' field */
        public Builder clearLargeOccursErrorThreshold() {
            largeOccursErrorThreshold = null;
            fieldSetFlags()[3] = false;
            return this;
        }

        /** Gets the value of the 'padDecimalsOnReadWithLeadingZeroes' field */
        public java.lang.Boolean getPadDecimalsOnReadWithLeadingZeroes() {
            return padDecimalsOnReadWithLeadingZeroes;
        }

        /** Sets the value of the 'padDecimalsOnReadWithLeadingZeroes' field */
        public Builder setPadDecimalsOnReadWithLeadingZeroes(java.lang.Boolean value) {
            validate(fields()[4], value);
            this.padDecimalsOnReadWithLeadingZeroes = value;
            fieldSetFlags()[4] = true;
            return this;
        }

        /**
         * Checks whether the 'padDecimalsOnReadWithLeadingZeroes' field has been
         * set
         */
        public boolean hasPadDecimalsOnReadWithLeadingZeroes() {
            return fieldSetFlags()[4];
        }

        /**
         * Clears the value of the 'padDecimalsOnReadWithLeadingZeroes' field
         */
        public Builder clearPadDecimalsOnReadWithLeadingZeroes() {
            padDecimalsOnReadWithLeadingZeroes = null;
            fieldSetFlags()[4] = false;
            return this;
        }

        /** Gets the value of the 'allowSpacesForPackedDecimals' field */
        public java.lang.Boolean getAllowSpacesForPackedDecimals() {
            return allowSpacesForPackedDecimals;
        }

        /** Sets the value of the 'allowSpacesForPackedDecimals' field */
        public Builder setAllowSpacesForPackedDecimals(java.lang.Boolean value) {
            validate(fields()[5], value);
            this.allowSpacesForPackedDecimals = value;
            fieldSetFlags()[5] = true;
            return this;
        }

        /** Checks whether the 'allowSpacesForPackedDecimals' field has been set */
        public boolean hasAllowSpacesForPackedDecimals() {
            return fieldSetFlags()[5];
        }

        /** Clears the value of the 'allowSpacesForPackedDecimals' field */
        public Builder clearAllowSpacesForPackedDecimals() {
            allowSpacesForPackedDecimals = null;
            fieldSetFlags()[5] = false;
            return this;
        }

        /** Gets the value of the 'allowAnyCharForDisplayDecimals' field */
        public java.lang.Boolean getAllowAnyCharForDisplayDecimals() {
            return allowAnyCharForDisplayDecimals;
        }

        /** Sets the value of the 'allowAnyCharForDisplayDecimals' field */
        public Builder setAllowAnyCharForDisplayDecimals(java.lang.Boolean value) {
            validate(fields()[6], value);
            this.allowAnyCharForDisplayDecimals = value;
            fieldSetFlags()[6] = true;
            return this;
        }

        /** Checks whether the 'allowAnyCharForDisplayDecimals' field has been set */
        public boolean hasAllowAnyCharForDisplayDecimals() {
            return fieldSetFlags()[6];
        }

        /** Clears the value of the 'allowAnyCharForDisplayDecimals' field */
        public Builder clearAllowAnyCharForDisplayDecimals() {
            allowAnyCharForDisplayDecimals = null;
            fieldSetFlags()[6] = false;
            return this;
        }

        /** Gets the value of the 'allowAnyCharForZonedDecimals' field */
        public java.lang.Boolean getAllowAnyCharForZonedDecimals() {
            return allowAnyCharForZonedDecimals;
        }

        /** Sets the value of the 'allowAnyCharForZonedDecimals' field */
        public Builder setAllowAnyCharForZonedDecimals(java.lang.Boolean value) {
            validate(fields()[7], value);
            this.allowAnyCharForZonedDecimals = value;
            fieldSetFlags()[7] = true;
            return this;
        }

        /** Checks whether the 'allowAnyCharForZonedDecimals' field has been set */
        public boolean hasAllowAnyCharForZonedDecimals() {
            return fieldSetFlags()[7];
        }

        /** Clears the value of the 'allowAnyCharForZonedDecimals' field */
        public Builder clearAllowAnyCharForZonedDecimals() {
            allowAnyCharForZonedDecimals = null;
            fieldSetFlags()[7] = false;
            return this;
        }

        /** Gets the value of the 'allowAnyCharForPackedDecimals' field */
        public java.lang.Boolean getAllowAnyCharForPackedDecimals() {
            return allowAnyCharForPackedDecimals;
        }

        /** Sets the value of the 'allowAnyCharForPackedDecimals' field */
        public Builder setAllowAnyCharForPackedDecimals(java.lang.Boolean value) {
            validate(fields()[8], value);
            this.allowAnyCharForPackedDecimals = value;
            fieldSetFlags()[8] = true;
            return this;
        }

        /** Checks whether the 'allowAnyCharForPackedDecimals' field has been set */
        public boolean hasAllowAnyCharForPackedDecimals() {
            return fieldSetFlags()[8];
        }

        /** Clears the value of the 'allowAnyCharForPackedDecimals' field */
        public Builder clearAllowAnyCharForPackedDecimals() {
            allowAnyCharForPackedDecimals = null;
            fieldSetFlags()[8] = false;
            return this;
        }

        /** Gets the value of the 'inputVariableBlockedFormat' field */
        public java.lang.Boolean getInputVariableBlockedFormat() {
            return inputVariableBlockedFormat;
        }

        /** Sets the value of the 'inputVariableBlockedFormat' field */
        public Builder setInputVariableBlockedFormat(java.lang.Boolean value) {
            validate(fields()[9], value);
            this.inputVariableBlockedFormat = value;
            fieldSetFlags()[9] = true;
            return this;
        }

        /** Checks whether the 'inputVariableBlockedFormat' field has been set */
        public boolean hasInputVariableBlockedFormat() {
            return fieldSetFlags()[9];
        }

        /** Clears the value of the 'inputVariableBlockedFormat' field */
        public Builder clearInputVariableBlockedFormat() {
            inputVariableBlockedFormat = null;
            fieldSetFlags()[9] = false;
            return this;
        }

        @Override
        public CobolRepConfig build() {
            try {
                CobolRepConfig record = new CobolRepConfig();
                record.name = fieldSetFlags()[0] ? this.name
                        : (java.lang.String) defaultValue(fields()[0]);
                record.encoding = fieldSetFlags()[1] ? this.encoding
                        : (java.lang.String) defaultValue(fields()[1]);
                record.byteOrder = fieldSetFlags()[2] ? this.byteOrder
                        : (java.lang.String) defaultValue(fields()[2]);
                record.largeOccursErrorThreshold = fieldSetFlags()[3] ? this.largeOccursErrorThreshold
                        : (java.lang.Integer) defaultValue(fields()[3]);
                record.padDecimalsOnReadWithLeadingZeroes = fieldSetFlags()[4] ? this.padDecimalsOnReadWithLeadingZeroes
                        : (java.lang.Boolean) defaultValue(fields()[4]);
                record.allowSpacesForPackedDecimals = fieldSetFlags()[5] ? this.allowSpacesForPackedDecimals
                        : (java.lang.Boolean) defaultValue(fields()[5]);
                record.allowAnyCharForDisplayDecimals = fieldSetFlags()[6] ? this.allowAnyCharForDisplayDecimals
                        : (java.lang.Boolean) defaultValue(fields()[6]);
                record.allowAnyCharForZonedDecimals = fieldSetFlags()[7] ? this.allowAnyCharForZonedDecimals
                        : (java.lang.Boolean) defaultValue(fields()[7]);
                record.allowAnyCharForPackedDecimals = fieldSetFlags()[8] ? this.allowAnyCharForPackedDecimals
                        : (java.lang.Boolean) defaultValue(fields()[8]);
                record.inputVariableBlockedFormat = fieldSetFlags()[9] ? this.inputVariableBlockedFormat
                        : (java.lang.Boolean) defaultValue(fields()[9]);
                return record;
            } catch (Exception e) {
                throw new org.apache.avro.AvroRuntimeException(e);
            }
        }
    }
}
