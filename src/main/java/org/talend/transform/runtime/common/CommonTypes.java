/*
 * Defines integer codes for a type system: simple types from 1 to 32 grouped into inclusive
 * ranges, non-simple codes from 41, category codes from 100 that stand for groups of types, and a
 * high bit, SEQUENCE, that marks a sequence of any of them. Most methods first clear that bit,
 * then test range or category membership, widening, comparability or convertibility.
 * Convertibility is looked up in the static COMPATIBILITIES map, which the static initializer
 * fills when the class loads. Other methods translate codes to and from XSD names, Java classes,
 * java.sql.Types values, legacy values and Avro schemas. They do this by scanning paired Object
 * arrays linearly, where the first matching row wins.
 */
package org.talend.transform.runtime.common;

import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.avro.Schema;
import org.talend.transform.avro.AvroSchemaUtils;

/**
 * Core XFlow type enumeration
 */
public class CommonTypes {

    /**
     * Zero is also what xsdTypeToType, javaClassToType and javaSqlTypeToType return when nothing
     * matches, and what widenTypes falls back to; isWideningCastable lets it widen to any type.
     */
    public static final int NONE = 0; // void

    /**
     * First code of the simple types; same value as BOOLEAN and SIMPLE_START.
     */
    public static final int TYPES_START = 1;

    // Simple xsd types

    public static final int BOOLEAN    = 1; // xsd:boolean

    /**
     * STRING, NONE, QNAME, BINARY and CHARACTER form the text-like group that requiresQuotes and
     * getDefaultValue treat alike; isNullable uses the group minus CHARACTER plus the date codes.
     */
    public static final int STRING     = 2; // xsd:string

    public static final int BINARY     = 3; // byte[]

    public static final int QNAME      = 4; // xsd:QName

    public static final int CHARACTER  = 5; // Java character

    // Numbers

    public static final int SINT8  = 10; // signed byte

    public static final int SINT16 = 11; // short

    public static final int SINT32 = 12; // int

    public static final int SINT64 = 13; // long

    public static final int UINT8  = 14; // unsigned byte

    public static final int UINT16 = 15; // unsigned short

    public static final int UINT32 = 16; // unsigned int

    public static final int UINT64 = 17; // unsigned long

    /**
     * INT_START and INT_END bound the integer codes inclusively, signed and unsigned alike, so
     * isCategory(CAT_NUMBER_INT, ...) accepts exactly 10 through 17.
     */
    public static final int INT_START = 10;

    public static final int INT_END = 17;

    public static final int FLOAT  = 20; // xsd:float

    public static final int DOUBLE = 21; // xsd:double

    /**
     * The float range holds only FLOAT and DOUBLE; isWideningCastable uses it so that FLOAT widens
     * to DOUBLE.
     */
    public static final int FLOAT_START = 20;

    public static final int FLOAT_END   = 21;

    public static final int DECIMAL    = 22; // arbitrary-precision decimal

    public static final int DURATION   = 23; // duration

    /**
     * The number range 10..23 includes DECIMAL and DURATION as well as the integer and float
     * codes, so DURATION counts as a number for CAT_NUMBER and for getDefaultValue.
     */
    public static final int NUMBER_START = 10;

    public static final int NUMBER_END   = 23;

    // Any Date & time
    public static final int DATE_TIME = 30; // dateTime
    public static final int DATE      = 31; // xsd:date
    public static final int TIME      = 32; // xsd:time

    /**
     * Date range 30..32 covers DATE_TIME, DATE and TIME; DATE_TIME is the only widening target
     * inside it.
     */
    public static final int DATE_START = 30;

    public static final int DATE_END   = 32;

    /**
     * Simple range 1..32 spans every code from BOOLEAN to TIME, including the gaps 6..9 and 24..29
     * that name no type; codes from 41 up fall outside it.
     */
    public static final int SIMPLE_START = 1;

    public static final int SIMPLE_END   = 32;

    // Non-simple datatypes

    public static final int STREAM   = 41; // Saxon Stream
    public static final int IO       = 42; // Default IO port.

    // Specific type for avro properties
    public static final int PROPERTY = 43;

    // Specific type for ignored fields
    public static final int IGNORE = 44;

    // Specific type for TypeMapValueMapper
    public static final int VALUE_MAPPING = 45;

    // Specific type for datacheck choice value rule
    public static final int CHOICE_VALUE = 46;
    

    // Sequence flag
    public static final int SEQUENCE = 0x10000000;

    // Backward compatibility for java
    public static final int BYTE  = 10;

    /**
     * BYTE to LONG reuse the signed codes 10 to 13, so they compare equal to SINT8..SINT64 in
     * every switch and table.
     */
    public static final int SHORT = 11;

    public static final int INT   = 12;

    public static final int LONG  = 13;

    // CamelCase enums
    public static final int SBYTE = 10;

    /**
     * The camel-case aliases likewise reuse 10 to 16; toOriginalDataType returns UBYTE, USHORT and
     * UINT for Avro annotations.
     */
    public static final int SSHORT = 11;

    public static final int SINT = 12;

    public static final int SLONG = 13;

    public static final int UBYTE = 14;

    public static final int USHORT = 15;

    public static final int UINT = 16;

    // Magic XPath types

    // Numeric types that can only be converted to INT or NUM
    public static final int CAT_NUMBER_INT = 100;

    // Numeric types that can only be converted to NUM
    public static final int CAT_NUMBER = 101;

    // Numeric types that can only be converted to NUM of FLOAT
    public static final int CAT_NUMBER_FLOAT = 102;

    // fn:time or fn:date
    public static final int CAT_DATE_OR_TIME = 103;

    // all xsd simple types
    public static final int CAT_SIMPLE = 104; // all xsd simple types

    // XSD simple types or PROPERTY
    public static final int CAT_SIMPLE_OR_PROPERTY = 105;

    /**
     * Codes from 100 upward are categories; a category code can itself be used as a type, which is
     * why isCategory also accepts category codes as members.
     */
    public static final int CATEGORIES_START = 100;

    /**
     * Tests whether type belongs to category, ignoring the sequence flag. A member is either a
     * basic type inside the category's range or a category code that is equal or narrower; for
     * example, CAT_NUMBER accepts CAT_NUMBER_INT. Any category value not handled here, including a
     * plain type passed as category, gives false. Example: isCategory(CAT_NUMBER, SINT32 |
     * SEQUENCE) strips to 12, which lies in 10..23, so the result is true.
     */
    public static boolean isCategory(int category, int type)
    {
        // Masking with ~SEQUENCE clears bit 0x10000000, so a sequence of a type is judged like the
        // single type.
        final int checkType = type & ~SEQUENCE;

        switch (category) {
        case CAT_NUMBER_INT:
            if ((checkType >= INT_START && checkType <= INT_END)) { // basic types
                return true;
            } else if (checkType == CAT_NUMBER_INT) { // meta-type
                return true;
            }
            break;
        case CAT_NUMBER:
            if ((checkType >= NUMBER_START && checkType <= NUMBER_END)) { // basic types
                return true;
            } else if ((checkType == CAT_NUMBER) || (checkType == CAT_NUMBER_INT) || (checkType == CAT_NUMBER_FLOAT)) { // meta-type
                return true;
            }
            break;
        case CAT_NUMBER_FLOAT:
            if ((checkType >= FLOAT_START && checkType <= FLOAT_END)) { // basic types
                return true;
            } else if (checkType == CAT_NUMBER_FLOAT) { // meta-type
                return true;
            }
            break;
        case CAT_DATE_OR_TIME:
            if ((checkType >= DATE_START && checkType <= DATE_END)) { // basic types
                return true;
            } else if (checkType == CAT_DATE_OR_TIME) { // meta-type
                return true;
            }
            break;
        // CAT_SIMPLE accepts every code in 1..32 and the other value categories, but not PROPERTY
        // or CAT_SIMPLE_OR_PROPERTY.
        case CAT_SIMPLE:
            if ((checkType >= SIMPLE_START && checkType <= SIMPLE_END))
              { // basic types
                return true;
              } else if (checkType == CAT_SIMPLE || checkType == CAT_DATE_OR_TIME || checkType == CAT_NUMBER ||
              			(checkType == CAT_NUMBER_INT) || (checkType == CAT_NUMBER_FLOAT))
              { // meta-type
                return true;
              }
            break;
        case CAT_SIMPLE_OR_PROPERTY:
            // Passes the raw type rather than checkType; the recursive call clears the flag again,
            // so the result is the same, and PROPERTY is the only extra member.
            if (isCategory(CAT_SIMPLE, type) ||
                 checkType == PROPERTY)
            {
              return true;
            }
            break;
        }

        return false;
    }

    /**
     * Test whether the source type can be widened to the target type. No type demotion.
     * @param sourceType  original type
     * @param targetType  destination type.
     * @return true if the sourceType can be cast to the targetType.
     */
    public static boolean isWideningCastable(int sourceType, int targetType)
    {
        // Both flags are cleared, so whether either side is a sequence does not affect widening.
        sourceType &= ~SEQUENCE;
        targetType &= ~SEQUENCE;

        // any type always widen (cast) to itself.
        if (sourceType == targetType || sourceType == NONE) return true;

        // check if new typed can accept target type
        switch (targetType) {
        // Only DOUBLE, DECIMAL and DATE_TIME accept a different source; every other target accepts
        // just itself or NONE. For example, FLOAT to DOUBLE is true while DOUBLE to FLOAT is
        // false.
        case DOUBLE:
            return (FLOAT <= sourceType && sourceType <= FLOAT_END);
        case DECIMAL:
            // Any number code 10..23 widens to DECIMAL, including the unsigned integers, the
            // floats and DURATION.
            return (SINT8 <= sourceType &&  sourceType <= NUMBER_END);
        case DATE_TIME:
            // DATE and TIME widen to DATE_TIME, but not the other way round.
            return (DATE_TIME <= sourceType &&  sourceType <= TIME);
        default:
            return false;
        }
    }

    /**
     * Get size of non-aggregate Java base types.
     * @param type
     * @return the byte count of the type (literal), or -1 if var-size.
     */
    public static int getByteCount(int type)
    {
      // Fixed sizes follow the Java primitive widths, with each unsigned code sized like its
      // signed peer; DECIMAL, STRING, BINARY, BOOLEAN, the date codes and any category fall to -1.
      switch (type & ~SEQUENCE)
      {
      case SINT32:
      case FLOAT:
      case UINT32:
        return 4;
      case SINT16:
      case UINT16:
        return 2;
      case DOUBLE:
      case SINT64:
      case UINT64:
        return  8;
      case SINT8:
      case UINT8:
        return  1;
      default:
        return -1;
      }
    }

    /**
     * Get the Suggested integer type for string with unknown value range
     * @param maxDigits
     * @return integer type constant
     */
    public static int decimalDigitsToIntType(int maxDigits)
    {
      // Nine decimal digits always fit in a 32-bit int, whose maximum has ten digits; maxDigits of
      // 10 or more gives SINT64, and zero or negative input gives SINT32.
      if (maxDigits <= 9)
        return SINT32;
      else
        return SINT64;
    }

    /**
     * Decides whether a value of fromType may be used where toType is expected. Identical codes
     * pass at once, as do pairs where both carry the sequence flag. Otherwise both flags are
     * cleared and the source's COMPATIBILITIES entry is consulted: first its exact target list,
     * then its categories, where a target matches if it equals the category or belongs to it via
     * isCategory. Example: SINT32 to DECIMAL has no exact targets; CAT_NUMBER_INT and
     * CAT_NUMBER_FLOAT reject 22, then CAT_NUMBER accepts it.
     */
    public static boolean isCompatible(int fromType, int toType)
    {
    	if (fromType == toType)
	{
	  return true;
	}
    	// Assume that in sequence only if all is sequence
    	boolean sourceInSeq = ((fromType & SEQUENCE) != 0);
    	boolean targetInSeq = ((toType & SEQUENCE) != 0);
    	// When both sides are sequences the item types are not compared at all, so any sequence is
    	// compatible with any other sequence.
    	if (sourceInSeq && targetInSeq)
      	{
      		return true;
        }
        
        // If only one side is a sequence, the flag is dropped and the item types are compared as
        // if neither were.
        fromType = fromType & ~SEQUENCE;
        toType = toType & ~SEQUENCE;
        Compat source = COMPATIBILITIES.get(fromType);

        // Codes without an entry, such as CAT_SIMPLE_OR_PROPERTY or an unknown number, are
        // compatible only with an identical code, which the first check already handled.
        if (source == null) return false; // not in list means no conversion

        for (int i = 0; i < source._types.length; i++ ) {
            if (toType == source._types[i])
            {
                return true;
            }
        }

        for (int i = 0; i < source._categories.length;i++) {
            // The equality test lets a category code itself be a target; isCategory then also
            // accepts member types and narrower categories.
            if (toType == source._categories[i] || isCategory(source._categories[i], toType))
            {
              return true;
            }
        }

        return false;
    }

    /**
     * @param rawType
     * @return true if it is a date type
     */
    public static boolean isDateType(int rawType)
    {
      // DURATION counts as a date type here even though its code lies in the number range.
      int simpleType = simpleType(rawType);
      if (simpleType == DATE || simpleType == DATE_TIME || simpleType == TIME || simpleType == DURATION)
      {
        return true;
      }
      return false;
    }

    /**
     * @param reqType
     * @param retType
     * @return true if two types can be compared
     */
    public static boolean isComparable(int reqType, int retType)
    {
      // Only date types restrict comparison: if neither side is one, any pair is accepted;
      // otherwise both must have the same code once the sequence flag is cleared, so DATE against
      // DATE_TIME or STRING is rejected.
      boolean isRetDate = isDateType(retType);
      boolean isReqDate = isDateType(reqType);

      if (!isRetDate && !isReqDate)
      {
        return true;
      }

      int reqTypeNoSeq = simpleType(reqType);
      int retTypeNoSeq = simpleType(retType);

      if (reqTypeNoSeq == retTypeNoSeq)
      {
        return true;
      }

      return false;
    }
    // function to determine the type of java type to be able to cast correctly
    public static String jsonAnonTypeToString(int type) {
      // The literal cases are STRING (2), DECIMAL (22), DOUBLE (21) and BOOLEAN (1). Every other
      // code, including one carrying the sequence flag since the flag is not cleared here, maps to
      // the null marker.
      String retTypeAnon;
      switch (type) {
        case 2:
          retTypeAnon = "_anonString";
          break;
        case 22:
          retTypeAnon = "_anonDecimal";
          break;
        case 21:
          retTypeAnon = "_anonDouble";
          break;
        case 1:
          retTypeAnon = "_anonBoolean";
          break;
        default:
          retTypeAnon = "_anonNull";
      }
      return retTypeAnon;
    }

    /**
     * Clears only the sequence flag and keeps every other bit; isDateType, isComparable and the
     * quoting, default and nullable checks call it before testing a type.
     */
    public static int simpleType(int type)
    {
      return (type & ~SEQUENCE);
    }

    /**
     * True for the text-like codes and NONE whatever the sequence flag; numbers, booleans, dates
     * and categories give false.
     */
    public static boolean requiresQuotes(int type)
    {
      int simpleType = simpleType(type);

      if ((simpleType == CommonTypes.STRING) || (simpleType == CommonTypes.NONE) || (simpleType == CommonTypes.QNAME) ||
          (simpleType == CommonTypes.BINARY) || (simpleType == CommonTypes.CHARACTER))
      {
        return true;
      }

      return false;
    }

    /**
     * Returns the default as expression text: an empty string for the text-like codes, "0" for any
     * number code 10..23 or number category, the XPath call fn:false() for BOOLEAN, and the empty
     * sequence () for date codes and CAT_DATE_OR_TIME. The checks run in that order.
     */
    public static String getDefaultValue(int type)
    {
      int simpleType = simpleType(type);

      if ((simpleType == CommonTypes.STRING) || (simpleType == CommonTypes.NONE) || (simpleType == CommonTypes.QNAME) ||
          (simpleType == CommonTypes.BINARY) || (simpleType == CommonTypes.CHARACTER))
      {
        return "";
      }

      if (isCategory(CommonTypes.CAT_NUMBER, simpleType))
        return "0";
      if (simpleType == CommonTypes.BOOLEAN)
        return "fn:false()";
      if (isCategory(CommonTypes.CAT_DATE_OR_TIME, simpleType))
        return "()";

      // Codes outside every group, such as STREAM, PROPERTY or CAT_SIMPLE, reach this throw.
      throw new IllegalArgumentException("Can't get default value for type: " + type);
    }

    /**
     * Text-like codes except CHARACTER, plus the date codes and CAT_DATE_OR_TIME, are nullable;
     * CHARACTER, numbers and BOOLEAN are not.
     */
    public static boolean isNullable(int type)
    {
      int simpleType = simpleType(type);

      if ((simpleType == CommonTypes.STRING) || (simpleType == CommonTypes.NONE) || (simpleType == CommonTypes.QNAME) ||
          (simpleType == CommonTypes.BINARY) || isCategory(CommonTypes.CAT_DATE_OR_TIME, simpleType))
      {
        return true;
      }

      return false;
    }

    /**
     * @param xsdType XSD type
     * @return the corresponding Xflow type or {CT.NONE} if not found.
     */
    public static int xsdTypeToType(String xsdType)
    {
        // 0 is NONE, returned when no name matches.
        int result = 0; // none

        // XSD_TYPES alternates name and code, so the loop steps by two and reads the code at i+1.
        // The first matching name wins, which is why "integer" yields SINT32 and "decimal" yields
        // DECIMAL rather than the category rows listed later. A null name throws
        // NullPointerException from equals.
        for (int i = 0; i < XSD_TYPES.length; i+=2 ) {
            if (xsdType.equals(XSD_TYPES[i])) {
                result = (Integer)XSD_TYPES[i+1];
                break;
            }
        }
        return result;
    }

    /**
     *
     * @param type XFlow raw type or type from the XFLOW constants
     * @return the corresponding XSD type name, or null if not found
     */
    public static String typeToXsdType(int type)
    {
        String result = null; // none
        // The flag is cleared first, so a sequence type maps to the name of its item type.
        type = type & ~SEQUENCE;

        // The reverse scan returns the first name listed for the code: STRING gives "string" and
        // CAT_NUMBER_FLOAT gives "double", while codes absent from the table, such as CHARACTER,
        // leave null.
        for (int i = 0; i < XSD_TYPES.length; i+=2 ) {
            if (type == (Integer)XSD_TYPES[i+1])
            {
                result = (String)XSD_TYPES[i];
                break;
            }
        }
        return result;
    }

    /**
     *
     * @param cls
     * @return the Xflow type of given java class.
     */
    public static int javaClassToType(Class<?> cls)
    {
        int result = 0;

        // Matching uses Class.equals, so only the exact listed class is found, not a subclass.
        // Date.class gives DATE_TIME from its first row, and int.class gives SINT32 before
        // DURATION. Unlisted classes give 0 (NONE), and a null class throws NullPointerException.
        for (int i = 0; i < JAVA_TYPES.length; i+=2 ) {
            if (cls.equals(JAVA_TYPES[i]))
            {
                result = (Integer)JAVA_TYPES[i+1];
                break;
            }
        }
        return result;
    }

    /**
     *
     * @param type
     * @return the java class of given Xflow type, or null if not found.
     */
    public static Class<?> typeToJavaClass(int type)
    {
        Class<?> result = null;

        // The code is compared as passed, without clearing the sequence flag, so a flagged type
        // finds no row and yields null. DATE and TIME resolve to java.util.Date through its
        // earlier rows, and DURATION resolves to int.class.
        for (int i = 0; i < JAVA_TYPES.length; i+=2 ) {
            if (type == (Integer)JAVA_TYPES[i+1])
            {
                result = (Class<?>)JAVA_TYPES[i];
                break;
            }
        }
        return result;
    }


    public static int javaSqlTypeToType(int sqlType)
    {
      int result = 0;

      // Boxing lets Integer.equals compare against the boxed entries of JAVA_SQL_TYPES.
      Integer searchType = sqlType;

      // First match wins, so Types.DECIMAL gives DECIMAL and Types.INTEGER gives SINT32 rather
      // than the category rows at the end; unlisted SQL types give 0 (NONE).
      for (int i = 0; i < JAVA_SQL_TYPES.length; i+=2 ) {
          if (searchType.equals(JAVA_SQL_TYPES[i]))
          {
              result = (Integer)JAVA_SQL_TYPES[i+1];
              break;
          }
      }

      return result;
    }

    public static int typeToJavaSqlType(int type)
    {
        int result = 0;

        Integer searchType = type;

        // Reverse lookup: CAT_NUMBER maps to Types.DECIMAL, CAT_NUMBER_INT to Types.INTEGER, and
        // STRING to Types.VARCHAR from its first row. The sequence flag is not cleared, so flagged
        // types and unlisted codes return 0.
        for (int i = 0; i < JAVA_SQL_TYPES.length; i+=2 ) {
            if (searchType.equals(JAVA_SQL_TYPES[i+1]))
            {
                result = (Integer)JAVA_SQL_TYPES[i];
                break;
            }
        }

        return result;
    }

    /**
     * OLD_TO_NEW pairs a current code at each even index with its legacy value after it, so the
     * search compares odd entries and returns the even one; for example, legacy 0x00000040 yields
     * SINT32. A legacy value not in the table throws IllegalArgumentException rather than
     * returning NONE.
     */
    public static int getTypeFromOldType (long oldType) {
        for (int i = 0; i < OLD_TO_NEW.length; i+=2 ) {
            if (OLD_TO_NEW[i+1] == oldType) {
                return (int)OLD_TO_NEW[i];
            }
        }
        throw new IllegalArgumentException("Old type not found: " + oldType);
    }

    /**
     * Returns the wider of two types by trying source to target first, then target to source, and
     * NONE when neither widens. Example: (SINT32, DECIMAL) and (DECIMAL, SINT32) both give
     * DECIMAL, while (STRING, SINT32) gives NONE. The returned argument keeps its sequence flag,
     * because only the checks clear it.
     */
    public static int widenTypes(int sourceType, int targetType)
    {
      if (CommonTypes.isWideningCastable(sourceType, targetType))
      {
        return targetType;
      }
      else if (CommonTypes.isWideningCastable(targetType, sourceType))
      {
        return sourceType;
      }
      else
      {
        return CommonTypes.NONE;
      }
    }

    /**
     * Check if QNAME with strOp or copy will work
     * @param reqType
     * @param retType
     * @return true if to be used with string op
     */
    public static boolean hasCastableQName(int reqType, int retType)
    {
      int simpleReqType = CommonTypes.simpleType(reqType);

      // A QNAME requirement is checked from the required type toward the returned one, and a
      // STRING requirement the other way. So a returned STRING meets a QNAME requirement through
      // QNAME's exact list, and a returned QNAME meets a STRING requirement. Any other required
      // type gives false.
      if (CommonTypes.QNAME == simpleReqType && CommonTypes.isCompatible(reqType, retType))
      {
        return true;
      }
      else if (CommonTypes.STRING == simpleReqType && CommonTypes.isCompatible(retType, reqType))
      {
        return true;
      }

      return false;
    }
    
    /**
     * Maps an Avro original-data-type annotation to a code; a null or unlisted name returns null,
     * which tells toDataType to fall back to the Avro type itself.
     */
    private static Integer toOriginalDataType(String avroPropDataType) {
	if("byte".equals(avroPropDataType)) return BYTE;
	if("short".equals(avroPropDataType)) return SHORT;
	if("ubyte".equals(avroPropDataType)) return UBYTE;
	if("ushort".equals(avroPropDataType)) return USHORT;
	if("uint".equals(avroPropDataType)) return UINT;
	if("character".equals(avroPropDataType)) return CHARACTER;
	if("duration".equals(avroPropDataType)) return DURATION;
	if("decimal".equals(avroPropDataType)) return DECIMAL;
	return null;
    }
    
    /**
     * Get the type from the avro data type and the talend property original data type.
     * If a byte is received here, it is a signed byte, the unsigned byte is annotated 
     * in the avro schema with the ubyte original data type
     * @param schema avro schema
     * @return the talend data type
     */
    public static Integer toDataType(Schema schema) {
	// The annotation is checked first because it carries distinctions that plain Avro types lack,
	// such as unsigned or character types.
	Integer dataType = toOriginalDataType(AvroSchemaUtils.getOriginalDataType(schema));
	if (dataType != null) return dataType;
	// Without an annotation, the Avro type and its logical-type checks decide, each checked before
	// the plain fallback. INT and LONG return the aliases INT (12) and LONG (13), which are the
	// same codes as SINT32 and SINT64.
	switch(schema.getType()) {
	    case INT:
		if(AvroSchemaUtils.isDate(schema)) {
		    return DATE;
		} else if(AvroSchemaUtils.isTimeMillis(schema)) {
		    return TIME;
		}
		return INT;
	    case LONG:
		if(AvroSchemaUtils.isTimestampMillis(schema)) {
		    return DATE_TIME;
		}
		return LONG;
	    case BYTES:
	        if(AvroSchemaUtils.isLogicalTypeDecimal(schema)) {
        	    return DECIMAL;
        	}
	        return BINARY;
	    // FIXED may be a decimal or a duration; otherwise it is treated as raw bytes.
	    case FIXED:
	        if(AvroSchemaUtils.isLogicalTypeDecimal(schema)) {
        	    return DECIMAL;
        	} else if(AvroSchemaUtils.isDuration(schema)) {
            	    return DURATION;
        	}
	        return BINARY;
	    case FLOAT:
		return FLOAT;
	    case DOUBLE:
		return DOUBLE;
	    case BOOLEAN:
	      return BOOLEAN;
	    default:
	      // Every other Avro type, such as string, enum, record or union, becomes DECIMAL if
	      // AvroSchemaUtils reports a decimal and STRING otherwise.
	      if(AvroSchemaUtils.isDecimal(schema)) {
        	return DECIMAL;
              } else {
        	// all remaining types still mapped to String
        	return STRING;
              }
	}
    }

    /**
     * One entry of COMPATIBILITIES: _types holds codes accepted by exact equality, and _categories
     * holds category codes whose members, via isCategory, are also accepted. The constructor
     * stores the given arrays as they are, without copying.
     */
    protected static class Compat
    {
        int[] _types;
        int[] _categories;

        Compat(int[] types, int[] categories)
        {
            _types = types;
            _categories = categories;
        }
    }

    // xsd:types to XFlow type mapping. Arranged to provide best match.
    protected static Object[] XSD_TYPES = new Object[] {
            "string", STRING,
            "byte", SINT8,
            "short", SINT16,
            "integer", SINT32,
            "long", SINT64,
            "decimal", DECIMAL,
            "float", FLOAT,
            "double", DOUBLE,
            "double", CAT_NUMBER_FLOAT,
            "dateTime", DATE_TIME,
            "date", DATE,
            "time", TIME,
            "boolean", BOOLEAN,
            "duration", DURATION,
            "hexBinary",  STRING,
            "integer", CAT_NUMBER_INT,
            "decimal", CAT_NUMBER,
            "anyAtomicType", STRING,

            "QName", QNAME,
            "ID", STRING,
            "IDREF", STRING,
            "ENTITY", STRING,
            "token", STRING,
            "NCName", STRING,
            "Name", STRING,
            "anyURI", STRING,
            "anySimpleType", STRING,
            "base64Binary",   STRING,
            "NOTATION", STRING,
            "NMTOKEN", STRING,
            "anyType", STRING,
            "normalizedString", STRING,
            "language", STRING,
            "nonNegativeInteger", SINT32,
            "nonPositiveInteger", SINT32,
            "positiveInteger", SINT32,
            "negativeInteger", SINT32,
            "int", SINT32,
            "unsignedByte", UINT8,
            "unsignedShort", UINT16,
            "unsignedInt", UINT32,
            "unsignedLong", SINT64,

            "gYear", DATE,
            "gMonth", SINT16,
            "gDay", SINT16,
            "gYearMonth", DATE,
            "gMonthDay", SINT32,

    };

    // Java Type to Types mapping. The first is the class type, the second is the XFlow Type
    protected static Object[] JAVA_TYPES = new Object[] {
            String.class, STRING,
            byte.class,   SINT8,
            Byte.class,   SINT8,
            short.class,  SINT16,
            Short.class,  SINT16,
            int.class,    SINT32,
            Integer.class,    SINT32,
            long.class,   SINT64,
            Long.class,   SINT64,
            float.class,  FLOAT,
            Float.class,  FLOAT,
            double.class, DOUBLE,
            Double.class, DOUBLE,
            int.class, DURATION,
            Integer.class, DURATION,
            Date.class,   DATE_TIME,
            Date.class,   DATE,
            Date.class,   TIME,
            Calendar.class, DATE_TIME,
            GregorianCalendar.class,  DATE_TIME, // subclass of Calendar
            java.sql.Date.class, DATE,
            Time.class, TIME,
            Timestamp.class, DATE_TIME,
            boolean.class, BOOLEAN,
            Boolean.class, BOOLEAN,
            byte[].class,  BINARY,
            BigDecimal.class, DECIMAL
    };

    // Java SQL Type to Types mapping. The first is the java.sql.Types type, the second is the XFlow Type
    protected static Object[] JAVA_SQL_TYPES = new Object[]
    {
      Types.VARCHAR,   STRING,
      Types.LONGVARCHAR,STRING,
      Types.TINYINT,   SINT8,
      Types.SMALLINT,  SINT16,
      Types.INTEGER,   SINT32,
      Types.CHAR,      STRING,
      Types.BIGINT,    SINT64,
      Types.BINARY,    BINARY,
      Types.FLOAT,     FLOAT,
      Types.REAL,      FLOAT,
      Types.DOUBLE,    DOUBLE,
      Types.TIMESTAMP, DATE_TIME,
      Types.DATE,      DATE,
      Types.TIME,      TIME,

      Types.BOOLEAN,    BOOLEAN,
      Types.BIT,        BOOLEAN,
      Types.DECIMAL,    DECIMAL,
      Types.NUMERIC,    DECIMAL,
      Types.BINARY,     BINARY,
      Types.VARBINARY,  BINARY,
      Types.LONGVARBINARY, BINARY,

      // mapped to general number
      Types.DECIMAL,    CAT_NUMBER,
      Types.INTEGER,    CAT_NUMBER_INT,
      Types.DOUBLE,     CAT_NUMBER_FLOAT
    };

    /** Legacy type values, each preceded by the matching current type */
    public static final long[] OLD_TO_NEW = {
        NONE,      0x00000000,
        STRING,    0x00000002,
        SINT8,     0x00000010,
        SINT16,    0x00000020,
        SINT32,    0x00000040,
        SINT64,    0x00000080,
        UINT8,     0x00200000,
        UINT16,    0x00400000,
        UINT32,    0x00800000,
        FLOAT,     0x00000100,
        DOUBLE,    0x00000200,
        BOOLEAN,   0x00001000,
        DATE_TIME, 0x00002000,
        DATE,      0x00004000,
        TIME,      0x00008000,
        BINARY,    0x00010000,
        DECIMAL,   0x00080000,
        DURATION,  0x00100000,
        SEQUENCE,  0x08000000,
        STREAM,    0x10000000,
        IO,        0x20000000,
    };

    /**
     * Keyed by source code with the sequence flag cleared; the static initializer below fills it,
     * and isCompatible reads it.
     */
    protected static final Map<Integer, Compat> COMPATIBILITIES = new HashMap<Integer, Compat>();

    static
    {

        // NONE converts only to itself and STRING.
        COMPATIBILITIES.put(NONE, new Compat(new int[] {NONE, STRING}, new int[0]));
        // IGNORE converts to itself and, through its categories, to every simple code or category,
        // the same as STRING.
        COMPATIBILITIES.put(IGNORE, new Compat(new int[] {IGNORE}, new int[] {CAT_NUMBER_INT, CAT_NUMBER_FLOAT, CAT_DATE_OR_TIME, CAT_NUMBER, CAT_SIMPLE, CAT_SIMPLE_OR_PROPERTY}));
        // Through its categories STRING reaches every number, date and simple code; for example,
        // STRING to DECIMAL passes at CAT_NUMBER, since 22 lies in 10..23.
        COMPATIBILITIES.put(STRING, new Compat(new int[] {NONE},   new int[] {CAT_NUMBER_INT, CAT_NUMBER_FLOAT, CAT_DATE_OR_TIME, CAT_NUMBER, CAT_SIMPLE, CAT_SIMPLE_OR_PROPERTY}));
        COMPATIBILITIES.put(BINARY, new Compat(new int[] {BINARY}, new int[0]));
        // QNAME reaches STRING exactly and every other simple code through CAT_SIMPLE.
        COMPATIBILITIES.put(QNAME,  new Compat(new int[] {STRING},   new int[] {CAT_SIMPLE, CAT_SIMPLE_OR_PROPERTY}));
        // Each number code lists the numeric categories plus CAT_SIMPLE, so through CAT_SIMPLE it
        // converts to every simple code, dates and STRING included; for example, SINT8 to STRING
        // passes because 2 lies in 1..32.
        COMPATIBILITIES.put(SINT8,  new Compat(new int[0], new int[] {CAT_NUMBER_INT, CAT_NUMBER_FLOAT, CAT_NUMBER, CAT_SIMPLE, CAT_SIMPLE_OR_PROPERTY}));
        COMPATIBILITIES.put(SINT16, new Compat(new int[0], new int[] {CAT_NUMBER_INT, CAT_NUMBER_FLOAT, CAT_NUMBER, CAT_SIMPLE, CAT_SIMPLE_OR_PROPERTY}));
        COMPATIBILITIES.put(SINT32, new Compat(new int[0], new int[] {CAT_NUMBER_INT, CAT_NUMBER_FLOAT, CAT_NUMBER, CAT_SIMPLE, CAT_SIMPLE_OR_PROPERTY}));
        COMPATIBILITIES.put(SINT64, new Compat(new int[0], new int[] {CAT_NUMBER_INT, CAT_NUMBER_FLOAT, CAT_NUMBER, CAT_SIMPLE, CAT_SIMPLE_OR_PROPERTY}));
        COMPATIBILITIES.put(UINT8,  new Compat(new int[0], new int[] {CAT_NUMBER_INT, CAT_NUMBER_FLOAT, CAT_NUMBER, CAT_SIMPLE, CAT_SIMPLE_OR_PROPERTY}));
        COMPATIBILITIES.put(UINT16, new Compat(new int[0], new int[] {CAT_NUMBER_INT, CAT_NUMBER_FLOAT, CAT_NUMBER, CAT_SIMPLE, CAT_SIMPLE_OR_PROPERTY}));
        COMPATIBILITIES.put(UINT32, new Compat(new int[0], new int[] {CAT_NUMBER_INT, CAT_NUMBER_FLOAT, CAT_NUMBER, CAT_SIMPLE, CAT_SIMPLE_OR_PROPERTY}));
        COMPATIBILITIES.put(UINT64, new Compat(new int[0], new int[] {CAT_NUMBER_INT, CAT_NUMBER_FLOAT, CAT_NUMBER, CAT_SIMPLE, CAT_SIMPLE_OR_PROPERTY}));
        COMPATIBILITIES.put(DECIMAL, new Compat(new int[0], new int[] {CAT_NUMBER_INT, CAT_NUMBER_FLOAT, CAT_NUMBER, CAT_SIMPLE, CAT_SIMPLE_OR_PROPERTY}));
        COMPATIBILITIES.put(FLOAT,  new Compat(new int[0], new int[] {CAT_NUMBER_INT, CAT_NUMBER_FLOAT, CAT_NUMBER, CAT_SIMPLE, CAT_SIMPLE_OR_PROPERTY}));
        COMPATIBILITIES.put(DOUBLE, new Compat(new int[0], new int[] {CAT_NUMBER_INT, CAT_NUMBER_FLOAT, CAT_NUMBER, CAT_SIMPLE, CAT_SIMPLE_OR_PROPERTY}));
        COMPATIBILITIES.put(BOOLEAN,new Compat(new int[0], new int[] {CAT_NUMBER_INT, CAT_NUMBER_FLOAT, CAT_NUMBER, CAT_SIMPLE, CAT_SIMPLE_OR_PROPERTY}));
        // DURATION has no categories, so unlike the other codes in 10..23 it reaches only itself
        // and STRING.
        COMPATIBILITIES.put(DURATION,new Compat(new int[] {DURATION, STRING}, new int[0]));

        // Date codes reach the date category and, through CAT_SIMPLE, every simple code.
        COMPATIBILITIES.put(DATE_TIME, new Compat(new int[0], new int[] {CAT_DATE_OR_TIME, CAT_SIMPLE, CAT_SIMPLE_OR_PROPERTY}));
        COMPATIBILITIES.put(DATE, new Compat(new int[0], new int[] {CAT_DATE_OR_TIME, CAT_SIMPLE, CAT_SIMPLE_OR_PROPERTY}));
        COMPATIBILITIES.put(TIME,   new Compat(new int[0], new int[] {CAT_NUMBER_INT, CAT_NUMBER_FLOAT, CAT_NUMBER, CAT_SIMPLE, CAT_SIMPLE_OR_PROPERTY}));


        COMPATIBILITIES.put(SEQUENCE, new Compat(new int[] {SEQUENCE}, new int[0]));
        // STREAM and IO are compatible only with themselves.
        COMPATIBILITIES.put(STREAM, new Compat(new int[] {STREAM}, new int[0]));
        COMPATIBILITIES.put(IO,     new Compat(new int[] {IO},     new int[0]));

        // PROPERTY lists CAT_SIMPLE_OR_PROPERTY only as an exact target, so it matches that
        // category code but no simple type.
        COMPATIBILITIES.put(PROPERTY, new Compat(new int[] {PROPERTY, CAT_SIMPLE_OR_PROPERTY}, new int[0]));

         // VALUE_MAPPING and CHOICE_VALUE likewise match only themselves.
         COMPATIBILITIES.put(VALUE_MAPPING, new Compat(new int[] {VALUE_MAPPING}, new int[0]));
         COMPATIBILITIES.put(CHOICE_VALUE,  new Compat(new int[] {CHOICE_VALUE},   new int[0]));

        // Categories
        COMPATIBILITIES.put(CAT_NUMBER,           new Compat(new int[0], new int[] {CAT_NUMBER, CAT_NUMBER_INT, CAT_NUMBER_FLOAT, CAT_SIMPLE, CAT_SIMPLE_OR_PROPERTY}));
        // Category codes used as sources accept the number categories and, through CAT_SIMPLE, any
        // simple code, matching the concrete numbers; CAT_DATE_OR_TIME matches the date codes
        // instead.
        COMPATIBILITIES.put(CAT_NUMBER_INT,      new Compat(new int[0], new int[] {CAT_NUMBER, CAT_NUMBER_INT, CAT_NUMBER_FLOAT, CAT_SIMPLE, CAT_SIMPLE_OR_PROPERTY}));
        COMPATIBILITIES.put(CAT_NUMBER_FLOAT,     new Compat(new int[0], new int[] {CAT_NUMBER, CAT_NUMBER_INT, CAT_NUMBER_FLOAT, CAT_SIMPLE, CAT_SIMPLE_OR_PROPERTY}));
        COMPATIBILITIES.put(CAT_SIMPLE,           new Compat(new int[0], new int[] {CAT_NUMBER, CAT_NUMBER_INT, CAT_NUMBER_FLOAT, CAT_SIMPLE, CAT_SIMPLE_OR_PROPERTY}));
        COMPATIBILITIES.put(CAT_DATE_OR_TIME,      new Compat(new int[0], new int[] {CAT_DATE_OR_TIME, CAT_SIMPLE, CAT_SIMPLE_OR_PROPERTY}));

        // CHARACTER converts to STRING exactly and to any simple code through CAT_SIMPLE.
        COMPATIBILITIES.put(CHARACTER, new Compat(new int[] {STRING},   new int[] {CAT_SIMPLE, CAT_SIMPLE_OR_PROPERTY}));
    }

    /**
     * Pairs a display label with each category code, label first, in the same alternating layout
     * as the lookup tables.
     */
    public static Object[] TYPE_CATEGORIES_ENUM = new Object[]
    {
      "Integer Category",                 CAT_NUMBER_INT,
      "Number Category",                  CAT_NUMBER,
      "Floating Point Number Category",   CAT_NUMBER_FLOAT,
      "Simple Category",                  CAT_SIMPLE,
      "Date/Time Category",               CAT_DATE_OR_TIME,
      "Simple or Property Category",      CAT_SIMPLE_OR_PROPERTY
    };

    /**
     * Common prefix of the names that jsonAnonTypeToString returns.
     */
    public static final String ANON = "_anon";
}
