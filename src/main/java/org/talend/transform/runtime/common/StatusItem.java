/*
 * Declares the contract for one status entry, together with a catalogue of numeric status codes.
 * An entry carries a severity, a code and its name, a validate code, a side taken from the SIDE_
 * constants, a sequence number, and a source position made of line, column, byte offset, public id
 * and system id. Entries can hold other entries through getContainedItems and addItem. They can
 * also carry description values keyed by an int kind or a String key, plus an exception and a
 * generated-code text. The remaining int constants are grouped into numeric blocks by area, and
 * getCode returns a plain int that can be tested against them.
 */
package org.talend.transform.runtime.common;

import java.util.List;

/**
 * Every field in an interface is implicitly public, static and final, and each int here is a
 * compile-time constant. Java copies such values into every class that reads them. If a number is
 * changed, any class compiled against the old value keeps using the old value until it is
 * recompiled.
 */
public interface StatusItem {
    /**
     * The three side values are 0, 1 and 2. setSide takes a bare int, so the compiler does not
     * stop a caller from passing a value outside this set.
     */
    public static final int SIDE_UNSPECIFIED = 0;
    public static final int SIDE_INPUT = 1;
    public static final int SIDE_OUTPUT = 2;
    /**
     * SIDES counts the side values 0, 1 and 2. An array of length SIDES can therefore be indexed
     * directly by any of them.
     */
    public static final int SIDES = 3;
    /**
     * Derived rather than written out: 3 - 1 = 2, which equals SIDE_OUTPUT. A bounds check of the
     * form 0 <= side <= MAX_SIDE accepts exactly the three sides. If a fourth side were added,
     * SIDES must grow to 4 so that MAX_SIDE follows to 3.
     */
    public static final int MAX_SIDE = SIDES - 1;


    /**
     * Severity is exposed twice, as a SeverityLevel object and as an int from getSeverity. The
     * interface defines no mapping between them, so an implementation has to keep the two
     * consistent itself.
     */
    public SeverityLevel getSeverityLevel();
    public int getSeverity();
    /**
     * The sequence number is writable after construction. Whoever assigns it decides the
     * numbering; nothing here orders or checks the values.
     */
    public int getSequenceNumber();
    public void setSequenceNumber( int sequenceNumber );
    /**
     * The code is a plain int, so it can be compared directly with the constants below. For
     * example, item.getCode() == StatusItem.PARSE_ERROR holds when the code is 203. getCodeName
     * returns a separate String and is not derived from the int by anything declared here.
     */
    public int getCode();
    public String getCodeName();
    /**
     * The validate code is its own get/set pair and is distinct from getCode. Setting one does
     * not, by this contract, change the other.
     */
    public int getValidateCode();
    public void setValidateCode(int val);
    /**
     * The SIDE_ constants above supply values for this pair. Because the type is int, validation
     * code should check the value against the range 0 to MAX_SIDE.
     */
    public int getSide();
    public void setSide(int side);

    /**
     * Each of the five position values has its own getter and setter, so a position can be filled
     * in piece by piece. addNode below accepts all five values in a single call.
     */
    public int getColumnNumber();
    public void setColumnNumber(int colNum);
    public int getLineNumber();
    public void setLineNumber(int lineNumber);
    /**
     * The byte offset is held as an int. Its largest value is therefore 2147483647, the maximum of
     * a Java int.
     */
    public int getByteOffset();
    public void setByteOffset(int byteOffset);
    /**
     * Public id and system id are both Strings with matching accessor shapes. A call that swaps
     * the two still compiles, so check which value goes to which setter.
     */
    public String getPublicId();
    public void setPublicId(String pubId);
    public String getSystemId();
    public void setSystemId(String systemId);

    /**
     * Only a getter is declared for the exception. Where the Throwable comes from is left to the
     * implementing class.
     */
    public Throwable getException();


    /**
     * Description items come back as a List of DescriptionItem, the same type that every
     * addDescription overload returns.
     */
    public List<DescriptionItem> getDescriptionItems();

    /**
     * Because the list holds StatusItem objects, entries can nest, and a single entry can head a
     * tree of further entries.
     */
    public List<StatusItem> getContainedItems();

    /**
     * The argument is a StatusItem, so any implementation of this interface can be attached,
     * including one that itself contains items.
     */
    public void addItem(StatusItem item);

    /**
     * The parameter order here, line, column, public id, byte offset, system id, differs from the
     * order of the accessors above. Line and column are both ints, and public id and system id are
     * both Strings, so swapping either pair compiles silently and stores wrong positions.
     */
    public void addNode(int lineNumber, int columnNumber,
                        String publicId, int byteOffset, String systemId);


    /**
     * Four overloads follow, and Java picks among them by the argument types. A call
     * addDescription(5, "text") matches this two-argument int version, even though "text" is a
     * String.
     */
    public DescriptionItem addDescription(int kind, Object desc);
    /**
     * This overload is selected when the first argument is a String. addDescription("k", v)
     * therefore lands here rather than on the int-kind version.
     */
    public DescriptionItem addDescription(String key, Object value);
    /**
     * Three arguments with an int first and a String second select this overload. The kind and the
     * key are both supplied.
     */
    public DescriptionItem addDescription(int kind, String key, Object desc);
    /**
     * The fourth int, toplevelDescKind, is a second kind value that is passed alongside the first.
     * This interface does not say how the two relate.
     */
    public DescriptionItem addDescription(int kind, String key, Object desc,
                                          int toplevelDescKind);

    /**
     * Lookup is by int kind only, and the result is an Object, so callers must cast it to the type
     * they stored. None of the String-key overloads above has a matching getter here.
     */
    public Object getDescription(int kind);

    /**
     * The generated-code text is a plain String pair with no format imposed by this interface.
     */
    public String getGeneratedCodeText();
    public void setGeneratedCodeText(String text);

    /** 1-9 XSDParser and Internal Errors **/
    public static final int INVALID_VALUE = 1;
    /**
     * These codes are plain ints in one shared number space. A new code must take a value not
     * already used anywhere in this interface, otherwise getCode could not tell the two apart.
     */
    public static final int MISSING_ELEMENT = 2;
    public static final int EXTRA_ELEMENT = 3;
    public static final int MISSING_VALUE_FOR_VARIABLE_ARGS = 4;
    public static final int MISSING_VALUE_FOR_ARG = 5;
    /** 6 reserved **/
    public static final int INVALID_ARGUMENTS = 7;
    public static final int ERROR_ACCESSING_REPOS = 8;
    public static final int DESIGN_EXCEPTION = 9;

    /** 15 - 199 Validation Errors (including compilation errors) **/
    public static final int IMPORT_PARSE_EXCEPTION = 15;
    /**
     * The validation block starts at 15, so the values 10 to 14 sit outside both ranges named in
     * the comments above.
     */
    public static final int NAMESPACE_AUTO_FIXED = 16;
    public static final int USER_FUNC_MISSING_VALUE_EXPR = 17;
    public static final int ITER_EXPECTED_SORT_KEY = 18;
    public static final int PRESENTLY_UNSUPPORTED = 19;
    public static final int IMPORT_EXCEPTION = 20;
    public static final int RESOURCE_EXCEPTION = 21;
    public static final int INVALID_NUMERIC_VALUE = 22;
    public static final int ELEM_ENCLOSING_REF_NOT_FOUND = 23;
    public static final int MISSING_ENCODING = 24;
    public static final int ADDED_NAMESPACE_CONTAINER = 25;
    public static final int ITER_DISTINCT_SORT_CONFLICT = 26;
    public static final int ITER_SORT_NOT_ALLOWED_WHEN_STREAMING = 27;
    public static final int ITER_ONLY_ONE_STREAM = 28;

    // MapVal
    public static final int MAPVAL_MISSING_ELEM = 100;
    /**
     * The MapVal values 100 to 115 fall inside the 15 - 199 validation range stated earlier. The
     * values 101, 103 and 107 are not assigned within this block.
     */
    public static final int MAPVAL_MISSING_CHILD_MAP_ELEM = 102;
    public static final int MAPVAL_MISSING_STRUCT = 104;
    public static final int MAPVAL_MISSING_PARENT_STRUCT = 105;
    public static final int MAPVAL_EXPR_PARSE_ERROR = 106;
    public static final int MAPVAL_PARENT_MAP_CHANGED = 108;
    public static final int REF_TO_INVALID_MAP_ELEM = 109;
    public static final int MAPVAL_REP_NOT_FOUND = 110;
    public static final int MAPVAL_CHANGE_ROOT = 111;
    public static final int MAPVAL_PROBLEM_SETTING_ROOT_NAME = 112;
    public static final int MAPVAL_EXCEPTION = 113;
    public static final int MAPVAL_MISSING_ANCHOR_ELEM = 114;
    public static final int MAPVAL_EXPECTED_LOOP_FUNC = 115;

    // Errors from generation
    public static final int TRANSFORM_GENERATE_ERROR = 200;
    /**
     * Codes from generation run without gaps from 200 to 237. A new one in this block would take
     * 238 or above, staying below 300.
     */
    public static final int TRANSFORM_COMPILE_ERROR = 201;
    public static final int TRANSFORM_RUNTIME_ERROR = 202;
    public static final int PARSE_ERROR = 203;
    public static final int NO_ROOT_ITERATION = 204;
    public static final int MISSING_ITERATOR = 205;
    public static final int AG_MISSING_ITERATOR = 206;
    public static final int AG_MISSING_CHOICE = 207;
    public static final int INVALID_NV_ITERATOR = 208;
    public static final int INVALID_EDI_SYNTAX_RULES = 209;
    public static final int MISSING_ITERATOR_CONTEXT = 210;
    public static final int DATATYPE_VAL_SKIPPED_DATATYPE_NONE = 211;
    public static final int ELEM_SKIPPED_DATATYPE_NONE = 212;
    public static final int PARSE_BAD_REP = 213;
    public static final int INVALID_ITER_TYPE = 214;
    public static final int GROUP_NONE_CANT_HAVE_STANDARD_CHILDREN = 215;
    public static final int GROUPTYPE_WITH_NO_CHILDREN = 216;
    public static final int PARSE_ERROR_WHILE_EXECUTING_READER = 217;
    public static final int ITER_UNSPECIFIED_MIN_0 = 218;
    public static final int ITER_UNSPECIFIED_MIN_1 = 219;
    public static final int REF_TO_EMPTY_OUTPUT = 220;
    public static final int REF_TO_OUTPUT_NOT_POSSIBLE = 221;
    public static final int LOOPING_INPUT_NO_ITER = 222;
    public static final int ITER_ENCLOSING_CONTEXT_NOT_FOUND = 223;
    public static final int GROUP_NOT_NONE_HAS_DATA_TYPE = 224;
    public static final int VALUE_MUST_BE_UNDER_GROUP_NONE = 225;
    public static final int LENGTH_INCONSISTENT_WITH_DATA_TYPE = 226;
    public static final int ROOT_MAY_NOT_LOOP = 227;
    public static final int CHOICE_IN_OUTPUT_MUST_HAVED_EMIT_EXPR = 228;
    public static final int ROOT_MUST_BE_VISIBLE = 229;
    public static final int REFERENCE_TO_OTHER_ITER_MUST_BE_BEFORE = 230;
    public static final int REFERENCE_TO_OUTPUT_MUST_BE_BEFORE = 231;
    public static final int AG_REF_TO_OUTPUT_MUST_BE_OUTSIDE_LOOP_OF_OUTPUT = 232;
    public static final int REFERENCE_TO_OUTPUT_IN_VALIDATION = 233;
    public static final int NON_VISIBLE_CHOICE_NO_VISIBLE_DESCENDENT = 234;
    public static final int NON_VISIBLE_CHOICE_NO_DESCENDENT = 235;
    public static final int MISSING_ITER_TO_INPUT = 236;
    public static final int COMPILATION_ERROR_CLASS_NOT_FOUND = 237;

    // Runtime errors
    public static final int RUNTIME_UNSUPPORTED_SOURCE = 300;
    /**
     * Runtime codes run from 300 to 351. The values 316 and 317 are not assigned. Note that later
     * blocks also use the RUNTIME_ prefix, so the prefix alone does not place a code in the 300s.
     */
    public static final int RUNTIME_UNSUPPORTED_RESULT = 301;
    public static final int RUNTIME_UNSUPPORTED_SOURCE_OPTION = 302;
    public static final int RUNTIME_UNSUPPORTED_RESULT_OPTION = 303;
    public static final int RUNTIME_VALIDATION_REPORT = 304;
    public static final int RUNTIME_VALIDATION_EXPR_FAILED = 305;
    public static final int RUNTIME_UNEXPECTED_EXCEPTION = 306;
    public static final int RUNTIME_ERROR_IN_TYPE_CONVERSION = 307;
    public static final int RUNTIME_NO_REP_FOUND = 308;
    public static final int RUNTIME_EXCEPTION_CREATING_WRITER = 309;
    public static final int RUNTIME_EXCEPTION_START_DOCUMENT = 310;
    public static final int RUNTIME_EXCEPTION_END_DOCUMENT = 311;
    public static final int RUNTIME_EXCEPTION_CREATING_READER = 312;
    public static final int RUNTIME_READER_INPUT_NO_SOURCE = 313;
    public static final int RUNTIME_WRITER_OUTPUT_NO_RESULT = 314;
    public static final int RUNTIME_MAP_ELEM_NOT_FOUND = 315;
    public static final int RUNTIME_INVALID_URL = 318;
    public static final int RUNTIME_MISSING_INPUT_STRUCT = 319;
    public static final int RUNTIME_MISSING_OUTPUT_STRUCT = 320;
    public static final int RUNTIME_LOOKUP_ELEM_NOT_FOUND = 321;
    public static final int RUNTIME_MAP_NOT_FOUND = 322;
    public static final int RUNTIME_IO_EXPR_CONFLICTING_REP = 323;
    public static final int RUNTIME_REQUIRE_RESULT_OUTPUTSTREAM = 324;
    public static final int RUNTIME_DEFAULT_CENTURY_LENGTH = 325;
    public static final int RUNTIME_UNSUPPORTED_DATA_FORMAT = 326;
    public static final int RUNTIME_TIME_TRUNCATED = 327;
    public static final int RUNTIME_EXECUTING_MAP = 328;
    public static final int RUNTIME_ONLY_ONE_ISVALID_ALLOWED_PER_SUBTREE = 329;
    public static final int RUNTIME_VALIDATION_CONTAINING_ELEM = 330;
    public static final int RUNTIME_NO_MESSAGE_ADAPTOR = 331;
    public static final int RUNTIME_MESSAGE_PROPS_FUNC_MISPLACED = 332;
    public static final int RUNTIME_VALIDATION_GROUP = 333;
    public static final int RUNTIME_EXPECTED_OUTPUTSTREAM_RESULT = 334;
    public static final int RUNTIME_INVALID_DATE_PATTERN = 335;
    public static final int RUNTIME_INVALID_DATE = 336;
    public static final int RUNTIME_NESTED_IO_WITH_NO_ENCLOSING_IO = 337;
    public static final int RUNTIME_UNEXPECTED_SOURCE = 338;
    public static final int RUNTIME_INCOMPATIBLE_DATA_FORMAT = 339;
    public static final int RUNTIME_NAMESPACE_PREFIX_NOT_FOUND = 340;
    public static final int RUNTIME_OUTPUT_VALIDATION_NOT_POSSIBLE_WITH_MULTIPLE_IO = 341;
    public static final int RUNTIME_ITER_REF_TO_FIXED = 342;
    public static final int RUNTIME_READER_TRUNCATED_BY_LIMIT = 343;
    public static final int RUNTIME_PROBLEM_PARSING_IO = 344;
    public static final int RUNTIME_UNEXPECTED_RESULT = 345;
    public static final int RUNTIME_MAP_INPUT_NONEED_SOURCE = 346;
    public static final int RUNTIME_EXPECTED_INPUTSTREAM_SOURCE = 347;
    public static final int RUNTIME_INVALID_DECIMAL = 348;
    public static final int RUNTIME_WRITE_ERROR = 349;
    public static final int RUNTIME_REP_CONFIGURATION_ERROR = 350;
    public static final int RUNTIME_CONVERTING_STRUCT = 351;

    // Structure value/transform
    public static final int STRUCTVAL_ADD_PARENT_AND_CHILD = 400;
    /**
     * The structure codes run from 400 to 414. The value 401 is not assigned, and 403 and 404 are
     * marked reserved.
     */
    public static final int STRUCTVAL_DELETED_PARENT = 402;
    // 403 reserved
    // 404 reserved
    public static final int        STRUCTVAL_PARENT_STRUCT_CHANGED = 405;
    public static final int        STRUCTVAL_EXPR_PARSE_ERROR = 406;
    public static final int        STRUCTVAL_MISSING_PARENT_STRUCT = 407;
    public static final int        STRUCTVAL_NS_BUT_NO_XML_REP = 408;
    public static final int        STRUCTVAL_NSCONTAINER_NOT_FOUND = 409;
    public static final int        STRUCTVAL_NAMESPACE_NOT_FOUND = 410;
    public static final int        STRUCTVAL_DELETED = 411;
    public static final int        STRUCTVAL_PROBLEM_COPYING_NAMESPACE_URI = 412;
    public static final int        STRUCTVAL_EXCEPTION = 413;
    public static final int        STRUCTVAL_MISSING_CHILD_ELEM = 414;


    // Structure/field validation error
    public static final int RUNTIME_STRUCT_MAXSIZE = 500;
    /**
     * These names start with RUNTIME_ but are numbered 500 to 505. A filter that treats only 300
     * to 399 as runtime codes would therefore miss them.
     */
    public static final int RUNTIME_STRUCT_MINSIZE = 501;
    public static final int RUNTIME_STRUCT_OCCURMINTIMES = 502;
    public static final int RUNTIME_STRUCT_OCCURMAXTIMES = 503;
    public static final int RUNTIME_STRUCT_DATATYPE = 504;
    public static final int RUNTIME_STRUCT_VALUE = 505;


    // EDI runtime errors
    public static final int RUNTIME_EDI_UNEXPECTED = 600;
    /**
     * EDI runtime codes run without gaps from 600 to 611.
     */
    public static final int RUNTIME_EDI_NO_SEGMENT = 601;
    public static final int RUNTIME_EDI_PREMATURE_EOF = 602;
    public static final int RUNTIME_EDI_ELEM_DELIM_MISMATCH = 603;
    public static final int RUNTIME_EDI_VERSION_NOT_NUMERIC = 604;
    public static final int RUNTIME_EDI_INVALID_DELIM = 605;
    public static final int RUNTIME_EDI_TOO_MANY_ELEMS = 606;
    public static final int RUNTIME_EDI_INVALID_EDI_TYPE = 607;
    public static final int RUNTIME_EDI_NO_SEQUENCE_ID = 608;
    public static final int RUNTIME_EDI_EXPLICIT_LOOP_NUMBER_MISMATCH = 609;
    public static final int RUNTIME_EDI_INVALID_QUALIFIER = 610;
    public static final int RUNTIME_EDI_NOT_NUMERIC = 611;

    // XSD Import
    public static final int XSDIMPORT_SCHEMA_VALIDATION = 701;
    /**
     * The import blocks in the 700s are split by format: XSD 701 to 714, Java 720 to 725, COBOL
     * 740 to 744, IDoc 750 to 755, and Avro 760 to 765.
     */
    public static final int XSDIMPORT_DUPLICATE_TOP_DECLARATION = 702;
    public static final int XSDIMPORT_UNKNOWN_PRIMITIVE_TYPE = 703;
    public static final int XSDIMPORT_CANT_FIND_BASE_TYPE = 704;
    public static final int XSDIMPORT_URI_EXCEPTION = 705;
    public static final int XSDIMPORT_DTD_SUPPORTS_ONLY_FILES = 706;
    public static final int XSDIMPORT_DTD_ERROR = 707;
    public static final int XSDIMPORT_NOT_IMPLEMENTED = 708;
    public static final int XSDIMPORT_WSDL_MULTIPLE_SCHEMAS_SAME_NS = 709;
    public static final int XSDIMPORT_WSDL_NO_SCHEMA_ELEMENTS_FOUND = 710;
    public static final int XSDIMPORT_WSDL_NO_OR_MULTIPLE_TYPES_ELEMENTS_FOUND = 711;
    public static final int XSDIMPORT_NO_PATTERN_VALIDATION = 712;
    public static final int XSDIMPORT_MULTIPLE_UNION_TYPES = 713;
    public static final int XSDIMPORT_WARNING = 714;


    // Java Import
    public static final int JAVAIMPORT_COLLECTION_MUST_INCLUDE_TYPE = 720;
    /**
     * The Java import codes run from 720 to 725, leaving 715 to 719 between them and the XSD
     * block.
     */
    public static final int JAVAIMPORT_MISSING_CLASS = 721;
    public static final int JAVAIMPORT_NO_CLASSES_FOUND = 722;
    public static final int JAVAIMPORT_WRONG_VERSION = 723;
    public static final int JAVAIMPORT_UNSUPPORTED_COLLECTION = 724;
    public static final int JAVAIMPORT_PROBLEM_PROCESSING_URL_OR_FILE = 725;

    // COBOL Import
    public static final int COBOLIMPORT_PARSE_ERROR = 740;
    /**
     * The COBOL import codes run from 740 to 744.
     */
    public static final int COBOLIMPORT_OCCURS_DEPENDING_NOT_FOUND = 741;
    public static final int COBOLIMPORT_88_THROUGH_NOT_SUPPORTED = 742;
    public static final int COBOLIMPORT_BINARY_TOO_LARGE = 743;
    public static final int COBOLIMPORT_LEVEL_88_IN_GROUP_ITEM = 744;


    // IDoc Import
    public static final int IDOCSIMPORT_UNKNOWN_TYPE = 750;
    /**
     * The IDoc import codes run from 750 to 755.
     */
    public static final int IDOCSIMPORT_CONNECTION_FAILED = 751;
    public static final int IDOCSIMPORT_QUERY_FAILED = 752;
    public static final int IDOCSIMPORT_FETCH_FAILED = 753;
    public static final int IDOCSIMPORT_SAPJCO_NOT_FOUND = 754;
    public static final int IDOCSIMPORT_URL_SYNTAX_ERROR = 755;


    // AVRO Import
    public static final int AVROIMPORT_ROOT_NOT_A_RECORD = 760;
    /**
     * The Avro import codes run from 760 to 765, the highest values used in the 700s.
     */
    public static final int AVROIMPORT_UNSUPPORTED_AVRO_TYPE = 761;
    public static final int AVROIMPORT_MIXED_AVRO_TYPE = 762;
    public static final int AVROIMPORT_UNKOWN_INHERITED_TYPE = 763;
    public static final int AVROIMPORT_TYPE_DOES_NOT_SUPPORT_OVERRIDING = 764;
    public static final int AVROIMPORT_CANNOT_GENERATE_EXPR = 765;

    // Delimited runtime errors
    public static final int RUNTIME_DELIM_INIT_MISMATCH_CHAR = 800;
    /**
     * The delimited codes form two runs. This first run covers 800 to 807, and the second starts
     * at 810.
     */
    public static final int RUNTIME_DELIM_TERM_MISMATCH_CHAR = 801;
    public static final int RUNTIME_DELIM_EOF_MISMATCH_CHAR = 802;
    public static final int RUNTIME_DELIM_CHOICE_MISMATCH = 803;
    public static final int RUNTIME_DELIM_SEQUENCE_MISMATCH = 804;
    public static final int RUNTIME_DELIM_INIT_AMBIGUOUS = 805;
    public static final int RUNTIME_DELIM_TERM_AMBIGUOUS = 806;
    public static final int RUNTIME_DELIM_INIT_LOOP_MISMATCH = 807;

    /**
     * The second delimited run covers 810 to 822 without gaps.
     */
    public static final int RUNTIME_DELIM_IO_ERROR = 810;
    public static final int RUNTIME_DELIM_OCCUR_MAX_EXCEEDED = 811;
    public static final int RUNTIME_DELIM_OCCUR_MIN_NOT_REACHED = 812;
    public static final int RUNTIME_DELIM_NUM_SIZE_MISMATCH = 813;
    public static final int RUNTIME_DELIM_CANT_FIND_COLUMN = 814;
    public static final int RUNTIME_DELIM_POST_TERM_MISMATCH_CHAR = 815;
    public static final int RUNTIME_DELIM_NO_ROOT = 816;
    public static final int RUNTIME_DELIM_TERM_NOTHING_SATISFIES = 817;
    public static final int RUNTIME_DELIM_WRITE_HEADERS_VARIABLE_LOOP = 818;
    public static final int RUNTIME_DELIM_EXCEPTION_ISPRESENT_EXPR = 819;
    public static final int RUNTIME_DELIM_EXCEPTION_UTIL_EXPR = 820;
    public static final int RUNTIME_DELIM_QUOTES_EXPR_REF = 821;
    public static final int RUNTIME_DELIM_RECURSIVE_INHERITANCE = 822;



    // Auto Test
    public static final int AUTOTEST_VALUE_MISMATCH = 900;
    /**
     * The auto-test codes are 900, 901 and 902.
     */
    public static final int AUTOTEST_MISSING_EXPECTED = 901;
    public static final int AUTOTEST_EXTRA_ACTUAL = 902;

    public static final int COMPARE_MERGE_VALUE_CONFLICT = 950;
    /**
     * The compare and merge codes, 950 and 951, share the 900s with the auto-test codes above.
     */
    public static final int COMPARE_MERGE_STRUCTURE_CONFLICT = 951;

    // DB Import
    public static final int DBIMPORT_NO_PRIMARY_KEY = 1000;
    /**
     * The DB import codes run from 1000 to 1006, separate from the DB runtime codes that start at
     * 1100.
     */
    public static final int DBIMPORT_MULTI_COLUMN_PRIMARY_KEY = 1001;
    public static final int DBIMPORT_HIBERNATE_TYPE_NOT_FOUND = 1002;
    public static final int DBIMPORT_EXCEPTION = 1003;
    public static final int DBIMPORT_NO_COLUMNS = 1004;
    public static final int DBIMPORT_NO_STRUCT_DIR = 1005;
    public static final int DBIMPORT_JOIN_WITH_MULTIPLE_COLUMNS_UNSUPPORTED = 1006;

    // DB runtime errors
    public static final int RUNTIME_DB_PERSIST_FAILURE = 1100;
    /**
     * The DB runtime codes run without gaps from 1100 to 1134. This is the largest single block in
     * the interface.
     */
    public static final int RUNTIME_DB_QUERY_FAILURE = 1101;
    public static final int RUNTIME_DB_NO_ROW_ELEM_FOUND = 1102;
    public static final int RUNTIME_DB_NO_PRIMARY_KEY_SELECTED = 1103;
    public static final int RUNTIME_DB_ROWS_READ = 1104;
    public static final int RUNTIME_DB_ROWS_WRITTEN = 1105;
    public static final int RUNTIME_DB_COMMIT_FAILURE = 1106;
    public static final int RUNTIME_DB_WRONG_DATABASE_FUNC = 1107;
    public static final int RUNTIME_DB_MISSING_DATABASE_NAME = 1108;
    public static final int RUNTIME_DB_MISSING_DATABASE_TYPE = 1109;
    public static final int RUNTIME_DB_MISSING_USER_NAME = 1110;
    public static final int RUNTIME_DB_MISSING_PASSWORD = 1111;
    public static final int RUNTIME_DB_PRIMARY_KEY_EMPTY = 1112;
    public static final int RUNTIME_DB_ROW_ELEM_DOES_NOT_INHERIT = 1113;
    public static final int RUNTIME_DB_SINGLE_ROW_STRUCT_NO_REP = 1114;
    public static final int RUNTIME_DB_NO_JOIN_FUNC = 1115;
    public static final int RUNTIME_DB_NO_ENCLOSING_DB_FUNC = 1116;
    public static final int RUNTIME_DB_FUNC_NON_ITER = 1117;
    public static final int RUNTIME_DB_NO_TOP_DB_FUNC = 1118;
    public static final int RUNTIME_DB_NO_DATABASE_IN_REP = 1119;
    public static final int RUNTIME_DB_NO_TABLE_NAME_IN_REP = 1120;
    public static final int RUNTIME_DB_CONNECTION_FAILURE = 1121;
    public static final int RUNTIME_DB_MISSING_LIBRARY = 1122;
    public static final int RUNTIME_DB_BAD_PRIMARY_KEY = 1123;
    public static final int RUNTIME_DB_NOT_TO_ONE = 1124;
    public static final int RUNTIME_DB_NOT_CONFIGURED_FOR_DATABASE = 1125;
    public static final int RUNTIME_DB_DATA_CONVERSION_ERROR = 1126;
    public static final int RUNTIME_DB_MISSING_PRIMARY_KEY = 1127;
    public static final int RUNTIME_DB_NO_PRIMARY_KEY_VALUES_FOUND = 1128;
    public static final int RUNTIME_DB_NO_UPDATE_VALUES_MAPPED = 1129;
    public static final int RUNTIME_DB_ERROR_CREATING_TABLE = 1130;
    public static final int RUNTIME_DB_PRIMARY_KEY_GENERATED_AND_SPECIFIED = 1131;
    public static final int RUNTIME_DB_TRANSACTION_CREATION_ERROR = 1132;
    public static final int RUNTIME_DB_CONFIGURATION_ERROR = 1133;
    public static final int RUNTIME_DB_ABORT_FAILURE = 1134;


    // Iteration Transform/Runtime Errors
    public static final int ITER_INDEX_REF_NON_ITER = 1200;
    /**
     * The iteration codes run from 1200 to 1205. Other ITER_ names appear at 18 and at 26 to 28 in
     * the validation block, so the prefix does not determine the range.
     */
    public static final int ITER_INDEX_REF_HANDLE_NOT_FOUND = 1201;
    public static final int ITER_MAP_ELEM_NOT_IN_CONTEXT = 1202;
    public static final int ITER_EXPR_NOT_IN_CONTEXT = 1203;
    public static final int ITER_ONLY_CONST_ALLOWED = 1204;
    public static final int ITER_CANT_HAVE_END_INDEX_AND_END_CONDITION = 1205;

    // Java Runtime Errors
    public static final int RUNTIME_JAVA_CLASS_NOT_FOUND = 1300;
    /**
     * The Java runtime codes run from 1300 to 1308.
     */
    public static final int RUNTIME_JAVA_CANNOT_PARSE_TEST_DOCUMENT = 1301;
    public static final int RUNTIME_JAVA_CONVERSION_EXCEPTION = 1302;
    public static final int RUNTIME_JAVA_CONVERSION_TYPE_ERROR = 1303;
    public static final int RUNTIME_JAVA_PROPERTY_NOT_DEFINED = 1304;
    public static final int RUNTIME_JAVA_MISSING_META_ATTRIBUTE = 1305;
    public static final int RUNTIME_JAVA_NO_VALUE_FOR_CLASS_ATTRIBUTE = 1306;
    public static final int RUNTIME_JAVA_DESIGNER_INIT_NOT_INTERFACE = 1307;
    public static final int RUNTIME_JAVA_DESIGNER_INIT_FAILED = 1308;

    // JSON Runtime Errors
    public static final int RUNTIME_JSON_PARSE_ERROR = 1400;
    /**
     * The JSON codes are 1400, 1401, 1402 and 1404.
     */
    public static final int RUNTIME_JSON_ELEM_NOT_FOUND = 1401;
    public static final int RUNTIME_JSON_WRITE_ERROR = 1402;
    // 1403 Reserved
    public static final int RUNTIME_JSON_ELEM_MISSING = 1404;
    
    // COBOL Runtime Errors
    public static final int RUNTIME_COBOL_ODOSUBJECT_NOT_NUMERIC = 1501;
    /**
     * The COBOL runtime codes run from 1501 to 1504. The flat-file read code, 1550, sits in the
     * same hundred.
     */
    public static final int RUNTIME_COBOL_UNSUPPORTED_GROUP_TYPE = 1502;
    public static final int RUNTIME_COBOL_WRITE_ERROR = 1503;
    public static final int RUNTIME_COBOL_READ_ERROR = 1504;

    //Flat File Runtime Errors
    public static final int RUNTIME_FLAT_READ_ERROR = 1550;

    // IDoc Runtime Errors
    public static final int RUNTIME_IDOCS_UNKNOWN_ELEMENT = 1600;
    /**
     * The IDoc runtime codes run from 1600 to 1609. Each TO_IDOC name has a FROM_IDOC counterpart
     * for convert, date and time.
     */
    public static final int RUNTIME_IDOCS_TO_IDOC_DATA_TRUNCATION = 1601;
    public static final int RUNTIME_IDOCS_TO_IDOC_CONVERT_ERROR = 1602;
    public static final int RUNTIME_IDOCS_TO_IDOC_UNSUPPORTED_DATE_FORMAT = 1603;
    public static final int RUNTIME_IDOCS_TO_IDOC_UNSUPPORTED_TIME_FORMAT = 1604;
    public static final int RUNTIME_IDOCS_FROM_IDOC_CONVERT_ERROR = 1605;
    public static final int RUNTIME_IDOCS_FROM_IDOC_UNSUPPORTED_DATE_FORMAT = 1606;
    public static final int RUNTIME_IDOCS_FROM_IDOC_UNSUPPORTED_TIME_FORMAT = 1607;
    public static final int RUNTIME_IDOCS_NOT_AN_IDOC_STRUCT = 1608;
    public static final int RUNTIME_IDOCS_READ_ERROR = 1609;

    // HL7v2 Runtime Errors
    public static final int RUNTIME_HL7V2_PARSING_ERROR = 1700;

    // Directory Poller errors
    public static final int RUNTIME_DIRPOLL_NOT_DIRECTORY = 2000;
    /**
     * The directory poller codes are 2000 to 2002. The directory execute block follows at 2010.
     */
    public static final int RUNTIME_DIRPOLL_DIR_NOT_SET = 2001;
    public static final int RUNTIME_DIRPOLL_DIR_IN_USE = 2002;

    // Directory Execute
    public static final int RUNTIME_DIREXEC_MAP_NOT_SET = 2010;
    /**
     * The directory execute codes run from 2010 to 2016.
     */
    public static final int RUNTIME_DIREXEC_MAP_NOT_FOUND = 2011;
    public static final int RUNTIME_DIREXEC_MAP_CANT_BE_THIS = 2012;
    public static final int RUNTIME_DIREXEC_OUTPUT_DIR_NOT_SET = 2013;
    public static final int RUNTIME_DIREXEC_RESULTS_DIR_INACCESSIBLE = 2014;
    public static final int RUNTIME_DIREXEC_SUCCESS_MOVED_INPUT_DIR_INACCESSIBLE = 2015;
    public static final int RUNTIME_DIREXEC_ERROR_MOVED_INPUT_DIR_INACCESSIBLE = 2016;

    // ImporterMap
    public static final int RUNTIME_IMPORTERMAP_STRUCTPATH_NOT_SET = 2100;
    /**
     * The importer-map codes run from 2100 to 2102, and the report-map block starts at 2120.
     */
    public static final int RUNTIME_IMPORTERMAP_INVALID_PROP_VALUE = 2101;
    public static final int RUNTIME_IMPORTERMAP_STRUCT_NOT_FOUND = 2102;

    // ReportMap
    public static final int RUNTIME_REPORTMAP_INPUT_STRUCT_NOT_SET = 2120;
    /**
     * The report-map codes run from 2120 to 2122.
     */
    public static final int RUNTIME_REPORTMAP_REPORT_NOT_SET = 2121;
    public static final int RUNTIME_REPORTMAP_ERROR_EXECUTING = 2122;


    // StructReaderWriter Runtime Errors
    public static final int RUNTIME_STRUCTREADER_ERROR_SETTING_VALUE = 2200;
    /**
     * The struct reader and writer codes run from 2200 to 2202.
     */
    public static final int RUNTIME_STRUCTREADER_NO_ELEM_NAME = 2201;
    public static final int RUNTIME_STRUCTREADER_UPDATE_NOT_FOUND = 2202;

    // XSL Errors
    public static final int RUNTIME_XSL_ERROR_COMPILING = 2300;
    /**
     * The XSL codes are 2300 and 2301.
     */
    public static final int RUNTIME_XSL_ERROR_EXECUTING = 2301;

    // Avro
    public static final int RUNTIME_AVRO_WRITE_ERROR = 2400;
    /**
     * The Avro runtime block follows a write, schema-parse, read order at offsets +0, +1 and +2
     * from its base of 2400.
     */
    public static final int RUNTIME_AVRO_SCHEMA_PARSE_ERROR = 2401;
    public static final int RUNTIME_AVRO_READ_ERROR = 2402;

    // CSV
    public static final int RUNTIME_CSV_WRITE_ERROR = 2500;
    /**
     * The CSV runtime block uses the same offsets from a base of 2500, so for example 2501 lines
     * up with 2401.
     */
    public static final int RUNTIME_CSV_SCHEMA_PARSE_ERROR = 2501;
    public static final int RUNTIME_CSV_READ_ERROR = 2502;

    /** 3000-3999 User functions **/
    // Compare
    public static final int FUNC_COMPARE_MUST_SPECIFY_COMPARE_TYPE = 3000;
    /**
     * The FUNC_ codes run without gaps from 3000 to 3021, although the heading above names only
     * one function.
     */
    public static final int FUNC_CONST_MISSING_VALUE = 3001;
    public static final int FUNC_MUST_SPECIFY_QUERY_OR_WHERE = 3002;
    public static final int FUNC_MUST_SPECIFY_CLASS_AND_METHOD = 3003;
    public static final int FUNC_MUST_SPECIFY_FUNC_NAME = 3004;
    public static final int FUNC_MUST_SPECIFY_MESSAGE_OR_NUMBER = 3005;
    public static final int FUNC_ONLY_GETPROP_ALLOWED = 3006;
    public static final int FUNC_MUST_SPECIFY_MAPPATH = 3007;
    public static final int FUNC_MUST_SPECIFY_DATABASE_COLUMN = 3008;
    public static final int FUNC_DATABASE_MUST_MATCH = 3009;
    public static final int FUNC_ONLY_CERTAIN_FUNCS_ALLOWED = 3010;
    public static final int FUNC_DATABASE_CANT_NEST_DB_FUNC = 3011;
    public static final int FUNC_MUST_SPECIFY_DATABASE_FUNCTION = 3012;
    public static final int FUNC_MUST_SPECIFY_DATABASE_TABLE = 3013;

    public static final int FUNC_MUST_SPECIFY_PATTERN = 3014;
    /**
     * A new FUNC_ code in this run would take 3022, keeping the values contiguous.
     */
    public static final int FUNC_MUST_SPECIFY_WHAT = 3015;
    public static final int FUNC_PROBLEM_WITH_SEQUENCE_FILE = 3016;
    public static final int FUNC_MUST_SPECIFY_FILEPATH = 3017;
    public static final int FUNC_GETVARIABLE_MISSING_NAME = 3018;

    public static final int FUNC_DATABASE_MUST_HAVE_DB_COLUMN = 3019;
    /**
     * The value 3021 closes the user function block. The next and final code, 4000, starts the
     * exports range.
     */
    public static final int FUNC_COMPARE_TEMPORAL_TO_OTHER = 3020;
    public static final int FUNC_DATABASE_CANT_TRANSLATE_TO_SQL = 3021;


    // Exports
    public static final int EXPORT_WARNING = 4000;
}
