package renribex;

/** Constants for {@link RenriBexParser}s. */
public interface RenriBexParserConstants {

  /** End of File. */
  int EOF = 0;

  /** RegularExpression Id. */
  int SLASH = 1;

  /** RegularExpression Id. */
  int MINUS = 2;

  /** RegularExpression Id. */
  int STAR = 3;

  /** RegularExpression Id. */
  int PLUS = 4;

  /** RegularExpression Id. */
  int MOD = 5;

  /** RegularExpression Id. */
  int LEFT_PAREN = 6;

  /** RegularExpression Id. */
  int RIGHT_PAREN = 7;

  /** RegularExpression Id. */
  int COLON = 8;

  /** RegularExpression Id. */
  int COMMA = 9;

  /** RegularExpression Id. */
  int DOLLAR = 10;

  /** RegularExpression Id. */
  int DOT = 11;

  /** RegularExpression Id. */
  int SEMICOLON = 12;

  /** RegularExpression Id. */
  int LT = 13;

  /** RegularExpression Id. */
  int GT = 14;

  /** RegularExpression Id. */
  int LE = 15;

  /** RegularExpression Id. */
  int GE = 16;

  /** RegularExpression Id. */
  int EQ = 17;

  /** RegularExpression Id. */
  int NE = 18;

  /** RegularExpression Id. */
  int NOT = 19;

  /** RegularExpression Id. */
  int ASSIGN = 20;

  /** RegularExpression Id. */
  int OR = 21;

  /** RegularExpression Id. */
  int AND = 22;

  /** RegularExpression Id. */
  int IF = 23;

  /** RegularExpression Id. */
  int THEN = 24;

  /** RegularExpression Id. */
  int ELSEIF = 25;

  /** RegularExpression Id. */
  int ELSE = 26;

  /** RegularExpression Id. */
  int END = 27;

  /** RegularExpression Id. */
  int SWITCH = 28;

  /** RegularExpression Id. */
  int CASE = 29;

  /** RegularExpression Id. */
  int DEFAULT_CASE = 30;

  /** RegularExpression Id. */
  int TDM_FUNCTION = 31;

  /** RegularExpression Id. */
  int JAVA_FUNCTION = 32;

  /** RegularExpression Id. */
  int DIGIT = 33;

  /** RegularExpression Id. */
  int DIGITS = 34;

  /** RegularExpression Id. */
  int YEAR = 35;

  /** RegularExpression Id. */
  int MONTH = 36;

  /** RegularExpression Id. */
  int DAY = 37;

  /** RegularExpression Id. */
  int HOUR = 38;

  /** RegularExpression Id. */
  int MINUTE = 39;

  /** RegularExpression Id. */
  int SECOND = 40;

  /** RegularExpression Id. */
  int MILLISEC = 41;

  /** RegularExpression Id. */
  int TIME = 42;

  /** RegularExpression Id. */
  int TIMEZONE = 43;

  /** RegularExpression Id. */
  int DATE_LITERAL = 44;

  /** RegularExpression Id. */
  int TIME_LITERAL = 45;

  /** RegularExpression Id. */
  int DATE_TIME_LITERAL = 46;

  /** RegularExpression Id. */
  int BOOLEAN_LITERAL = 47;

  /** RegularExpression Id. */
  int NULL_LITERAL = 48;

  /** RegularExpression Id. */
  int LONG_LITERAL = 49;

  /** RegularExpression Id. */
  int DOUBLE_LITERAL = 50;

  /** RegularExpression Id. */
  int BYTES_LITERAL = 51;

  /** RegularExpression Id. */
  int EXPONENT_PART = 52;

  /** RegularExpression Id. */
  int HEX_NUMERAL = 53;

  /** RegularExpression Id. */
  int HEX_DIGIT = 54;

  /** RegularExpression Id. */
  int STRING_LITERAL = 55;

  /** RegularExpression Id. */
  int LETTER = 56;

  /** RegularExpression Id. */
  int IDENTIFIER_SPECIALCHARS_START = 57;

  /** RegularExpression Id. */
  int VARIABLE_SPECIALCHARS_START = 58;

  /** RegularExpression Id. */
  int IDENTIFIER = 59;

  /** RegularExpression Id. */
  int VARIABLE = 60;

  /** RegularExpression Id. */
  int AVRO_LOC = 61;

  /** RegularExpression Id. */
  int AVRO_LOC_STEP = 62;

  /** RegularExpression Id. */
  int AVRO_LOC_FIELD = 63;

  /** RegularExpression Id. */
  int AVRO_LOC_ALT = 64;

  /** Lexical state. */
  int DEFAULT = 0;

  /** Lexical state. */
  int BLOCK_COMMENT_STATE = 1;

  /** Literal token values. */
  String[] tokenImage = {"<EOF>", "\"/\"", "\"-\"", "\"*\"", "\"+\"", "\"%\"", "\"(\"",
      "\")\"", "\":\"", "\",\"", "\"$\"", "\".\"", "\";\"", "\"<\"", "\">\"", "\"<=\"",
      "\">=\"", "\"=\"", "\"<>\"", "\"!\"", "\":=\"", "\"||\"", "\"&&\"", "\"if\"",
      "\"then\"", "\"elseif\"", "\"else\"", "\"end\"", "\"switch\"", "\"case\"",
      "\"default\"", "<TDM_FUNCTION>", "<JAVA_FUNCTION>", "<DIGIT>", "<DIGITS>", "<YEAR>",
      "<MONTH>", "<DAY>", "<HOUR>", "<MINUTE>", "<SECOND>", "<MILLISEC>", "<TIME>",
      "<TIMEZONE>", "<DATE_LITERAL>", "<TIME_LITERAL>", "<DATE_TIME_LITERAL>",
      "<BOOLEAN_LITERAL>", "\"null\"", "<LONG_LITERAL>", "<DOUBLE_LITERAL>",
      "<BYTES_LITERAL>", "<EXPONENT_PART>", "<HEX_NUMERAL>", "<HEX_DIGIT>",
      "<STRING_LITERAL>", "<LETTER>", "<IDENTIFIER_SPECIALCHARS_START>",
      "<VARIABLE_SPECIALCHARS_START>", "<IDENTIFIER>", "<VARIABLE>", "<AVRO_LOC>",
      "<AVRO_LOC_STEP>", "<AVRO_LOC_FIELD>", "<AVRO_LOC_ALT>", "\" \"", "\"\\t\"",
      "\"\\r\"", "\"\\n\"", "<token of kind 69>", "<token of kind 70>", "\"/*\"", "\"*/\"",
      "<token of kind 73>",};

}
