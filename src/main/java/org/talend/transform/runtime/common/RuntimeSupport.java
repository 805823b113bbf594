package org.talend.transform.runtime.common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Runtime functions used by mapping models
 */
public class RuntimeSupport {
  private static final String SPACE_STRING = new String(new char[256]).replace('\0', ' ');
  private static final String EMPTY_STRING = "";
  private static final String BOOL_TRUE = "true";
  private static final String BOOL_FALSE = "false";
  private static final String BOOL_TRUE_NUM = "1";
  private static final String BOOL_FALSE_NUM = "0";
  private static final DateTimeFormatter _dateFormat = DateTimeFormat.forPattern("CCYY-MM-dd").withOffsetParsed();
  private static final DateTimeFormatter _dateFormat_CCYY = DateTimeFormat.forPattern("CCYY").withOffsetParsed();
  private static final DateTimeFormatter _dateFormat_CCYY_MM = DateTimeFormat.forPattern("CCYY-MM").withOffsetParsed();
  private static final DateTimeFormatter _dateFormat_HH_mm_ss = DateTimeFormat.forPattern("HH:mm:ss").withOffsetParsed();

  public static final String TRIM_STRING = "trimString";
  public static final String INDEX_OF = "indexOf";
  public static final String FIXUP_OUTPUT_STRING = "fixupOutputString";
  public static final String FIXUP_INPUT_IMPLIED_DECIMAL = "fixupInputImpliedDecimal";
  public static final String FIXUP_OUTPUT_IMPLIED_DECIMAL = "fixupOutputImpliedDecimal";
  public static final String FIXUP_OUTPUT_FLOAT = "fixupOutputFloat";
  public static final String FORMAT_NUMBER = "formatNumber";
  public static final String FORMAT_NUMBER_LONG = "formatNumberLong";
  public static final String CONVERT_DATA_FROM_BINARY = "convertDataFromBinary";
  public static final String CONVERT_DATA_TO_BINARY = "convertDataToBinary";
  public static final String PARSE_DATE_TIME = "parseDateTime";
  public static final String EXTRACT_FROM_DATE_TIME = "extractFromDateTime";
  public static final String ADD_TO_DATE_TIME = "addToDateTime";
  public static final String CONVERT_DATA_DATE = "convertDataDate";
  public static final boolean INPUT = true;
  public static final String CONVERT_DATETIME_TO_DATE = "convertDateTimeToDate";
  public static final String GET_CURRENT_DATE_TIME = "getCurrentDateTime";
  public static final String GET_EXEC_PROPERTY = "getExecProperty";
  public static final String REPLACE_EXEC_PROPERTIES = "replaceExecProperties";
  public static final String GET_VARIABLE = "getVariable";
  public static final String SET_VARIABLE = "setVariable";
  public static final String SAVE_OUTPUT_VALUE = "saveOutputValue";
  public static final String GET_SAVED_OUTPUT_VALUE = "getSavedOutputValue";
  public static final String SAVE_ITER_VALUE = "saveIterValue";
  public static final String GET_SAVED_ITER_VALUE = "getSavedIterValue";
  public static final String RESET_ITER_SAVED = "resetIterSaved";
  public static final String GET_FILE_SEQUENCE_NUMBER = "getFileSequenceNumber";
  public static final String GET_BYTES_URL = "getBytesUrl";
  public static final String PUT_BYTES_URL = "putBytesUrl";
  protected static final int BUF_SIZE = 16384;
  public static final String VALIDATE_LENGTH = "validateLength";
  public static final String IS_VALID = "isValid";
  public static final String VALIDATE_VALUE = "validateValue";
  public static final String VALIDATION_REPORT = "validationReport";
  public static final String CAST_FAILURE = "castFailure";
  public static final String EXECUTE_MAP = "executeMap";
  public static final String NULL_FUNCTION = "nullFunction";
  public static final String NULL_FUNCTION2 = "nullFunction2";
  public static final String ABSORB = "absorb";

  /**
   *
   * @param value : input String
   * @return a String without lead and trailing spaces.
   */

  public static String trimString(String value) {
    if (value != null) {
      return value.trim();
    }
    return value;
  }

  /**
   *
   * @return int index (1 based)
   */
  public static int indexOf(String string, String compareString) {
    if (string == null || compareString == null) {
      return -1;
    }

    int retValue = string.indexOf(compareString);
    if (retValue == -1) {
      return -1;
    }

    // return a 1-based index
    return retValue + 1;
  }

  /**
   * fixupOutputString - ensure that computed output string length >= specified minSize
   *
   * @param occurMinTimes
   *          - if the map element's OccurMinTimes > 0 then, if input is empty or null, the
   *          return a new string that is minSize in length (filled with spaces)
   * @param minSize
   *          - the minimum size for an output string
   * @param input
   *          - the input string
   *
   * @return a String based on input String that is >= minSize in length:
   *         is input empty or null and occurMinTimes > 0?
   *         yes: return `indent minSize
   *         no: return null
   *         no:
   *         is input length >= specified minSize?
   *         yes: return input
   *         no: append `indent((specified minSize) - (input length)) to input, and return the result
   */
  public static String fixupOutputString(
      int occurMinTimes,
      int minSize,
      String input) {

    if (isEmptyOrNull(input)) {
      if (occurMinTimes <= 0) {
        return null;
      } else {
        return indent(minSize);
      }
    } else {
      int len = input.length();
      if (len < minSize) {
        return input + indent(minSize - len);
      } else {
        return input;
      }
    }
  }

  /**
   *
   * @param str
   * @return true if the String is empty
   */

  protected static boolean isEmpty(String str) {
    if (str == null || str.length() == 0) {
      return true;
    }

    return false;
  }

  /**
   *
   * @param str
   * @return true if the String is blank
   */
  protected static boolean isBlank(String str) {
    int strLen;
    if (str == null || (strLen = str.length()) == 0) {
      return true;
    }
    for (int i = 0; i < strLen; i++) {
      if ((Character.isWhitespace(str.charAt(i)) == false)) {
        return false;
      }
    }
    return true;
  }

  /**
   *
   * @param input
   * @return true if the String is null or empty. Certain egregious strings are treated as null or empty as well.
   */

  protected static boolean isEmptyOrNull(String input) {
    if (input == null || input.equals(EMPTY_STRING) || input.equals("_osdt987Null")
        || input.equals("_789odtMissing")) {
      return true;
    }
    return false;
  }

  /**
   *
   * @param input
   * @return true if the String is null or empty when trimmed. Certain egregious strings are treated as null or empty as
   *         well.
   */
  protected static boolean isEmptyOrNullTrim(String input) {
    if (input == null) {
      return true;
    }
    return isEmptyOrNull(input.trim());
  }

  protected static String indent(int num) {
    if (num > SPACE_STRING.length()) {
      return SPACE_STRING;
    }
    return SPACE_STRING.substring(0, num);
  }

  /**
   * @return a printable string
   */
  protected static String escapeForPrint(String in) {
    if (in == null) {
      return "null";
    } else {
      // remove null characters - for display only
      return in.replace("\u0000", EMPTY_STRING).replace("\n", "\\n").replace("\t", "\\t")
          .replace("\r", "\\r");
    }
  }

  protected static boolean containsOnly(String str, char[] chars) {
    for (int i = 0; i < str.length(); i++) {
      char c = str.charAt(i);
      boolean found = false;
      for (int j = 0; j < chars.length; j++) {
        if (c == chars[j]) {
          found = true;
          break;
        }
      }
      if (!found) {
        return false;
      }
    }
    return true;
  }

  /**
   * Take a potentially implied decimal string and convert it to its two sided version.
   */
  public static BigDecimal fixupInputImpliedDecimal(
      int numDecimalPositions,
      String input) throws ParseException {
    if (isEmptyOrNullTrim(input)) {
      return null;
    }
    BigDecimal big = toBigDecimal(input);
    return (big.scale() == numDecimalPositions) ? big : big.scaleByPowerOfTen(big.scale()
        - numDecimalPositions);
  }

  public static String fixupOutputImpliedDecimal(
      int occurMinTimes,
      String mask,
      int numDecimalPositions,
      String input) throws ParseException {
    if (isEmptyOrNullTrim(input)) {
      return formatNumber(occurMinTimes, mask, input);
    }
    if (numDecimalPositions > 0) {
      BigDecimal big = toBigDecimal(input);
      big = big.scaleByPowerOfTen(numDecimalPositions);
      if (!mask.equals(EMPTY_STRING)) {
        return formatNumberBig(big.signum() < 0 ? mask.substring(1) : mask, big);
      } else {
        return big.toPlainString();
      }
    }

    if (!mask.equals(EMPTY_STRING)) {
      return fpPad(occurMinTimes, mask, input);
    }

    return input;
  }

  /**
   * Remove decimal points unless there are digits past the decimal point.
   */
  public static String fixupOutputFloat(int occurMinTimes,
      String mask,
      String input) throws ParseException {

    if (isEmptyOrNullTrim(input)) {
      if (occurMinTimes <= 0 || mask.equals(EMPTY_STRING)) {
        return null;
      }
      input = "0";
    }

    if (input.endsWith(".0")) {
      input = input.substring(0, input.length() - 2);
    }

    if (!mask.equals(EMPTY_STRING)) {
      return fpPad(occurMinTimes, mask, input);
    }

    return input;
  }

  public static String formatNumber(
      int occurMinTimes,
      String mask,
      String number) throws ParseException {
    if (isEmptyOrNullTrim(number)) {
      if (occurMinTimes <= 0 || mask.equals(EMPTY_STRING)) {
        return null;
      }
      return formatNumberLong(mask, 0);
    }

    return formatNumberBig(mask, toBigDecimal(number));
  }

  public static String formatNumberLong(
      String mask,
      long number) throws ParseException {
    NumberFormat format = new DecimalFormat(mask);
    return format.format(number);
  }

  public static String formatNumberBig(
      String mask,
      BigDecimal number) throws ParseException {
    NumberFormat format = new DecimalFormat(mask);
    return format.format(number);
  }

  public static String convertDataFromBinary(boolean input,
      int dataType,
      int dataFormat,
      String elemName,
      byte[] value) {

    if (value == null || value.length == 0) {
      return null;
    }

    MapExecutionRuntimeContext ec = getMapExecutionContext();
    BinaryConverter converter = ec.getBinaryConverter();
    int outlen = -1;
    try {
      outlen = converter.convert(input, value, 0, value.length, -1, dataType, dataFormat, elemName, null, true, false, false, 0);
    } catch (ConversionException e) {
      e.report(ec, SeverityLevel.ERROR);
    }
    if (outlen < 0) {
      return null;
    }
    return new String(converter.getOutputBuffer(), 0, outlen);
  }

  public static byte[] convertDataToBinary(boolean input,
      int dataType,
      int dataFormat,
      String elemName,
      String value) {

    if (isEmptyOrNull(value)) {
      return null;
    }

    MapExecutionRuntimeContext ec = getMapExecutionContext();
    BinaryConverter converter = ec.getBinaryConverter();
    int outlen = -1;
    byte[] bytes = value.getBytes();

    try {
      outlen = converter.convert(input, bytes, 0, bytes.length, -1,
          dataType, dataFormat, elemName, null, true, false, false, 0);
    } catch (ConversionException e) {
      e.report(ec, SeverityLevel.ERROR);
    }
    if (outlen < 0) {
      return null;
    }
    byte[] retVal = new byte[outlen];
    char[] ch = converter.getOutputBuffer();

    for (int i = 0; i < outlen; i++) {
      retVal[i] = (byte) ch[i];
    }

    return retVal;
  }

  protected static String fpPad(int occurMinTimes,
      String mask,
      String input) throws ParseException {
    // We have those numbers that have a pure floating point form i.e, x.y
    // or num(starting with optional negative sign), followed by decimal point
    // followed by numbers followed by optional exponent part.
    String padNum = input;
    String endString = EMPTY_STRING;

    if (input.startsWith("-")) {
      padNum = input.substring(1);
    }

    int endPad = padNum.indexOf('.');

    if (endPad < 0) {
      endPad = padNum.indexOf('E');
    }
    if (endPad >= 0) {
      endString = padNum.substring(endPad);
      padNum = padNum.substring(0, endPad);
    }
    String mantissa = formatNumber(occurMinTimes, mask, padNum);

    if (mantissa == null) {
      mantissa = EMPTY_STRING;
    }

    if (input.startsWith("-")) {
      return "-" + mantissa + endString;
    } else {
      return mantissa + endString;
    }
  }

  public static String parseDateTime(
      String pattern,
      String input,
      String mapElem) {
    DateTimeFormatter fmt = null;
    DateTime dateTime = null;
    MapExecutionRuntimeContext ec = getMapExecutionContext();

    try {
      fmt = DateTimeFormat.forPattern(pattern);
      fmt = fmt.withOffsetParsed();
    } catch (Exception ex) {
      StatusItem re = ec.addItem(SeverityLevel.ERROR, 335,
          ex);
      ec.addMapNode(re, mapElem);
      re.addDescription(201, Messages.getMessage("RuntimeSupport_Pattern"), pattern);
      return null;
    }
    try {
      dateTime = fmt.parseDateTime(input);
      String ret = dateTime.toLocalDateTime().toString();
      return ret;
    } catch (Exception ex) {
      StatusItem re = ec.addItem(SeverityLevel.ERROR, 336,
          ex);
      ec.addMapNode(re, mapElem);
      re.addDescription(201, Messages.getMessage("RuntimeSupport_Pattern"), pattern);
      re.addDescription(202, input);
      return null;
    }
  }

  public static String extractFromDateTime(int what,
      String input,
      String mapElem) {
    if (isEmptyOrNullTrim(input)) {
      return null;
    }
    DateTimeFormatter fmt = ISODateTimeFormat.dateTimeParser().withOffsetParsed();
    try {
      DateTime dateTime = fmt.parseDateTime(input);
      switch (what) {
        case 1:
          // DATE,
          fmt = ISODateTimeFormat.date();
          return fmt.print(dateTime);
        case 2:
          // TIME,
          fmt = ISODateTimeFormat.time();
          return fmt.print(dateTime);
        case 3:
          // YEAR,
          return dateTime.year()
              .getAsString();
        case 4:
          // MONTH,
          return dateTime.monthOfYear()
              .getAsString();
        case 5:
          // DAY,
          return dateTime.dayOfMonth()
              .getAsString();
        case 6:
          // HOUR,
          return dateTime.hourOfDay()
              .getAsString();
        case 7:
          // MINUTE,
          return dateTime.minuteOfHour()
              .getAsString();
        case 8:
          // SECOND,
          return dateTime.secondOfMinute()
              .getAsString();
        case 9:
          // MILLISECOND,
          return dateTime.millisOfSecond()
              .getAsString();
        case 10:
          fmt = ISODateTimeFormat.basicTimeNoMillis();
          // the end of the basic time format, including the zone offset
          return fmt.print(dateTime)
              .substring(6);
        case 11:
          // DAY_OF_YEAR,
          return dateTime.dayOfYear()
              .getAsString();
        case 12:
          // WEEK_DAY,
          return dateTime.dayOfWeek()
              .getAsString();
        case 13:
          // WEEK_OF_YEAR,
          return dateTime.weekOfWeekyear().getAsString();
        default:
          throw new IllegalArgumentException("Type: " + what + " not implemented");
      }
    } catch (Exception ex) {
      MapExecutionRuntimeContext ec = getMapExecutionContext();
      StatusItem re = ec.addItem(SeverityLevel.ERROR, 336,
          ex);
      ec.addMapNode(re, mapElem);
      re.addDescription(202, input);
      return null;
    }
  }

  public static String addToDateTime(int what,
      int amount,
      String input,
      String mapElem) {
    if (isEmptyOrNullTrim(input)) {
      return null;
    }
    DateTimeFormatter fmt = ISODateTimeFormat.dateTimeParser().withOffsetParsed();
    try {
      DateTime dateTime = fmt.parseDateTime(input);
      switch (what) {
        case 1:
          // Year,
          return dateTime.plusYears(amount).toString();
        case 2:
          // Month,
          return dateTime.plusMonths(amount).toString();
        case 3:
          // Week,
          return dateTime.plusWeeks(amount).toString();
        case 4:
          // Day,
          return dateTime.plusDays(amount).toString();
        case 5:
          // Hour,
          return dateTime.plusHours(amount).toString();
        case 6:
          // Minute,
          return dateTime.plusMinutes(amount).toString();
        case 7:
          // Second,
          return dateTime.plusSeconds(amount).toString();
        case 8:
          // Milliseconds
          return dateTime.plusMillis(amount).toString();
        default:
          throw new IllegalArgumentException("Type: " + what + " not implemented");
      }
    } catch (Exception ex) {
      MapExecutionRuntimeContext ec = getMapExecutionContext();
      StatusItem re = ec.addItem(SeverityLevel.ERROR, 336,
          ex);
      ec.addMapNode(re, mapElem);
      re.addDescription(202, input);
      return null;
    }
  }

  public static String convertDataDate(boolean input,
      int dataType,
      int dataFormat,
      int minSize, int maxSize,
      String elemName,
      String value) {

    if (isEmptyOrNullTrim(value)) {
      return null;
    }
    MapExecutionRuntimeContext ec = getMapExecutionContext();
    DateConverter converter = ec.getDateConverter();
    int outlen = -1;
    try {
      outlen = converter.convert(input, value.toCharArray(), 0, value.length(), minSize, maxSize, dataType, dataFormat, elemName, null);
    } catch (ConversionException e) {
      e.report(ec, SeverityLevel.ERROR);
    }
    if (outlen < 0) {
      return value;
    }
    return new String(converter.getOutputBuffer(), 0, outlen);
  }

  public static String convertDateTimeToDate(
      String elemName,
      int resultErrorSide,
      String dateTime) {
    // Convert the dateTime into date by truncating everything after the date.
    // If the time part of the dateTime is anything other than '0' or missing then issue a warning.
    if (isEmptyOrNullTrim(dateTime)) {
      return null;
    }

    int tInd = dateTime.indexOf('T');
    if (tInd <= 0) {
      // No Time components so return dateTime as date
      return dateTime;
    }

    String time = dateTime.substring(tInd);
    if (!containsOnly(time, new char[] { 'T', '0', '.', ':' })) {
      // Time component contains information other than zeros; so report data loss
      MapExecutionRuntimeContext ec = getMapExecutionContext();
      StatusItem re = ec.addItem(SeverityLevel.WARN, 327);
      ec.addMapNode(re, elemName);
      re.addDescription(202, dateTime);
      re.setSide(resultErrorSide);
    }

    return dateTime.substring(0, tInd);

  }

  public static String getCurrentDateTime() {
    DateTimeFormatter fmt = ISODateTimeFormat.dateTime();
    DateTime dateTime = new DateTime();
    return fmt.print(dateTime);
  }

  public static Object getExecProperty(String name) {
    MapExecutionRuntimeContext ec = getMapExecutionContext();
    if (ec == null)
      return null;
    Map<String, Object> props = ec.getExecutionProperties();
    if (props == null)
      return null;

    Object value = props.get(name);
    return value;
  }

  public static String replaceExecProperties(String name) {
    MapExecutionRuntimeContext ec = getMapExecutionContext();
    if (ec == null)
      return name;
    String value = PropertiesInterpolator.replace(ec.getExecutionProperties(), name);
    if (value == null)
      return name;
    return value;
  }

  public static String getVariable(String name) {
    MapExecutionRuntimeContext ec = getMapExecutionContext();
    Map<String, String> map = ec.getVariableMap();
    if (map == null) {
      return null;
    }
    return map.get(name);
  }

  public static void setVariable(String name, String value) {
    MapExecutionRuntimeContext ec = getMapExecutionContext();
    Map<String, String> map = ec.getVariableMap();
    if (map == null) {
      map = new HashMap<String, String>();
      ec.setVariableMap(map);
    }
    if (value == null) {
      map.remove(name);
    } else {
      map.put(name, value);
    }
  }

  public static String saveOutputValue(String elem,
      String value,
      Object context) {
    MapExecutionRuntimeContext ec = getMapExecutionContext();
    ec.saveOutputValue(elem, value, context);

    return value;
  }

  @SuppressWarnings("unchecked")
  public static String getSavedOutputValue(String elem,
      Object context) {
    MapExecutionRuntimeContext ec = getMapExecutionContext();
    String value = ((String) ec.getSavedOutputValue(elem, context));

    return value;
  }

  public static List<?> saveIterValue(String elem,
      Object values,
      List<Object> contexts) {

    MapExecutionRuntimeContext ec = getMapExecutionContext();
    @SuppressWarnings("unchecked")
    List<Object> list = ec.sequenceToList(values);

    // if there are no context parameters, make one entry with a null context
    if (contexts.size() == 0) {
      contexts.add(null);
    }

    ec.saveOutputIterValues(elem, list, contexts);
    return list;
  }

  public static List<?> getSavedIterValue(String elem,
      Object context) {
    MapExecutionRuntimeContext ec = getMapExecutionContext();
    List<?> list = ec.getSavedOutputIterValues(elem, context);
    if (list == null) {
      list = new ArrayList<>();
    }
    return list;
  }

  public static void resetIterSaved(Object context) {
    MapExecutionRuntimeContext ec = getMapExecutionContext();
    ec.resetIterSaved(context);
  }

  public static long getFileSequenceNumber(String filePath) {
    return FileSequenceNumber.get(filePath);
  }

  private static class FileSequenceNumber {
    @SuppressWarnings("unused")
    public synchronized static long get(String filePath) {
      if (isEmpty(filePath)) {
        throw new IllegalArgumentException("filePath is empty");
      }
      MapExecutionRuntimeContext ec = getMapExecutionContext();
      String fixedPath = filePath;

      if (fixedPath.contains("context") && ec != null) {
        fixedPath = PropertiesInterpolator.replace(ec.getExecutionProperties(), filePath);
      }
      fixedPath = PropertiesInterpolator.replace(fixedPath);

      String seqString = null;
      File seqFile = new File(fixedPath);
      FileChannel channel = null;
      FileLock lock = null;
      RandomAccessFile raFile = null;
      try {
        // create the number file if it does not exist
        if (!seqFile.exists()) {
          if (!seqFile.createNewFile()) {
            if (ec == null) throw new IOException(Messages.getMessage("RuntimeSupport_FileCreationFailed"));
            StatusItem re = ec.addItem(SeverityLevel.FATAL, 3016);
            re.addDescription(
                201,
                Messages.getMessage("RuntimeSupport_File"),
                seqFile.getAbsolutePath());
            re.addDescription(
                201,
                Messages.getMessage("RuntimeSupport_Error"),
                Messages.getMessage("RuntimeSupport_FileCreationFailed"));
            return -1;
          }
        }

        byte[] bytes = new byte[100];

        raFile = new RandomAccessFile(seqFile, "rw");

        channel = raFile.getChannel();

        // create the lock
        int numTries = 0;
        while (numTries++ < 10) {
          lock = channel.tryLock(0, 100, false);
          if (lock != null) {
            break;
          }
          try {
            Thread.sleep(50);
          } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            break;
          }
        }

        if (lock == null) {
          throw new IOException("Giving up trying to get lock for file");
        }

        // read the number
        int len = raFile.read(bytes);
        if (len > 0) {
          seqString = new String(bytes, 0, len);
        } else {
          seqString = "1";
        }
        seqString = seqString.trim();

        // write the next number at the start of the file
        long controlNumber = Long.parseLong(seqString);
        seqString = Long.toString(controlNumber + 1);
        raFile.seek(0);
        raFile.write(seqString.getBytes("US-ASCII"));

        return controlNumber;
      } catch (Exception e) {
        // without a running map there is no status to report to
        if (ec == null) throw new IllegalStateException(seqFile.getAbsolutePath() + ": " + e.getMessage(), e);
        StatusItem re = ec.addItem(SeverityLevel.FATAL, 3016);
        re.addDescription(
            201,
            Messages.getMessage("RuntimeSupport_File"),
            seqFile.getAbsolutePath());
        return -1;
      } finally {
        try {
          if (lock != null) {
            lock.release();
          }
          if (channel != null) {
            channel.close();
          }
          if (raFile != null) {
            raFile.close();
          }
        } catch (Exception ex) {
          if (ec == null) throw new IllegalStateException(seqFile.getAbsolutePath() + ": " + ex.getMessage(), ex);
          StatusItem re = ec.addItem(SeverityLevel.FATAL, 3016,
              ex);
          re.addDescription(
              201,
              Messages.getMessage("RuntimeSupport_File"),
              seqFile.getAbsolutePath());
          re.addDescription(
              201,
              Messages.getMessage("RuntimeSupport_Error"),
              Messages.getMessage("RuntimeSupport_FailedToReleaseLock"));
        }
      }
    }
  }

  public static byte[] getBytesUrl(String urlStr) {
    MapExecutionRuntimeContext ec = getMapExecutionContext();

    if (ec.isCaching()) {
      byte[] bytes = (byte[]) ec.getCachedItem(urlStr);
      if (bytes != null) {
        return bytes;
      }
    }

    try {
      URL url = new URL(urlStr);
      byte[] bytes = getBytesFromInputStream(new BufferedInputStream(url.openConnection().getInputStream()));
      if (ec.isCaching()) {
        ec.addCachedItem(urlStr, bytes);
      }
      return bytes;
    } catch (MalformedURLException e) {
      StatusItem re = ec.addItem(SeverityLevel.ERROR, 318, e);
      re.addDescription(
          201,
          urlStr);
      return null;
    } catch (IOException e) {
      StatusItem re = ec.addItem(SeverityLevel.ERROR, 306, e);
      re.addDescription(
          201,
          urlStr);
      return null;
    }
  }

  public static void putBytesUrl(String urlStr, byte[] bytes) {
    try {
      URL url = new URL(urlStr);
      try (OutputStream os = new BufferedOutputStream(url.openConnection().getOutputStream())) {
        os.write(bytes);
      }
    } catch (IOException e) {
      MapExecutionRuntimeContext ec = getMapExecutionContext();
      StatusItem re = ec.addItem(SeverityLevel.ERROR, 306, e);
      re.addDescription(
          201,
          urlStr);
    }
  }

  // utilities

  protected final static byte[] getBytesFromInputStream(InputStream inStr) throws IOException {
    ByteArrayOutputStream outStr = new ByteArrayOutputStream();
    try {
      copyStreams(inStr, outStr);
    } finally {
      inStr.close();
    }
    outStr.close();
    return outStr.toByteArray();
  }

  protected static final int copyStreams(InputStream inputStream, OutputStream outputStream) throws IOException {
    byte[] buffer = new byte[BUF_SIZE];
    int nb = 0, total = 0;
    while ((nb = inputStream.read(buffer)) != -1) {
      total += nb;
      outputStream.write(buffer, 0, nb);
    }
    return total;
  }

  public static String validateLength(boolean optional,
      int minSize,
      int maxSize,
      List<?> valItems,
      String value) {
    // Checks min/max length; an empty or null value counts as length 0 and a size of -1 means no check.
    // For optional elements the minimum is only checked when the value is not empty.

    int len;
    if (isEmptyOrNull(value)) {
      len = 0;
    } else {
      len = value.length();
    }
    if (minSize != -1) {
      if (optional && len > 0 || !optional) {
        if (len < minSize)
          addSizeError(valItems, 501, value);
      }
    }

    if (maxSize != -1 && len > maxSize)
      addSizeError(valItems, 500, value);
    return value;
  }

  public static boolean isValid(List<?> validLineColumnNumber,
      String mapElemString) {
    MapExecutionRuntimeContext ec = getMapExecutionContext();
    boolean result = true;
    ValidationElem ve = ec.getValidationElem(validLineColumnNumber, mapElemString);
    if (ec.getValidationElemMap().get(ve) != null) {
      result = false;
    }
    return result;
  }

  public static String validateValue(String value,
      List<?> valItems,
      int valueMapInd) {
    if (value == null) {
      return value;
    }
    value = value.trim();
    if (value.length() == 0) {
      return value;
    }
    MapExecutionRuntimeContext ec = getMapExecutionContext();
    Set<String> valueSet = ec.getValueSet(valueMapInd);
    if (valueSet.contains(value)) {
      return value;
    }
    ValidationElem ve = ec.getValidationElem(valItems, 0);
    ve.addDescription(202, null, value);
    ve.setSeverity(SeverityLevel.ERROR);
    ve.setCode(505);
    validationReportSubstituteFirst(ve, valItems);
    return value;
  }

  public static Object validationReport(List<?> valItems) {
    return validationReportValue(valItems, null);
  }

  public static Object castFailure(List<?> valItems,
      int expectedType,
      String value) {
    if (expectedType == 30 && value.length() == 10) {
      try {
        _dateFormat.parseDateTime(value); // Date check only
      } catch (Exception e) {
        return validationReportValue(valItems, value);
      }
      return value + "T00:00:00";
    }
    if (expectedType == 31 && value.length() == 4) {
      // fill in the first month and day
      try {
        _dateFormat_CCYY.parseDateTime(value); // Date check only
      } catch (Exception e) {
        return validationReportValue(valItems, value);
      }
      return value + "-01-01";
    }
    if (expectedType == 31 && value.length() == 7) {
      // fill in the first day
      try {
        _dateFormat_CCYY_MM.parseDateTime(value); // Date check only
      } catch (Exception e) {
        return validationReportValue(valItems, value);
      }
      return value + "-01";
    }
    if (expectedType == 32 && value.length() >= 19) {
      try {
        _dateFormat_HH_mm_ss.parseDateTime(value.substring(11, 19)); // The end segment may have something like "-06:00"
      } catch (Exception e) {
        return validationReportValue(valItems, value);
      }
      return value.substring(11, 19);
    }
    if (CommonTypes.isCategory(101, expectedType)) {
      // convert XSD booleans true,false to 1,0
      if (value.equalsIgnoreCase(BOOL_TRUE)) {
        return BOOL_TRUE_NUM;
      }
      if (value.equalsIgnoreCase(BOOL_FALSE)) {
        return BOOL_FALSE_NUM;
      }
      if (expectedType == 22) {
        if (isBlank(value)) {
          return BOOL_FALSE_NUM;
        } else if (value.contains(",")) {
          return value.replace(',', '.');
        }
      }
    }
    return validationReportValue(valItems, value);
  }

  protected static Object validationReportValue(List<?> valItems, String value) {
    MapExecutionRuntimeContext ec = getMapExecutionContext();
    valItems = fixValidationItems(valItems);
    List<ValidationElem> validationElems = new ArrayList<ValidationElem>();
    ValidationElem ve;
    int nextIndex = 0;
    boolean firstTime = true;
    do { // There can be more than one ValidationElem for each valItems position.
      ve = ec.getValidationElem(valItems, nextIndex);
      if (firstTime) {
        if (value != null) {
          ve.addDescription(202, null, value);
        }
        firstTime = false;
      } else {
        ec.getValidationElemMap().put(ve, ve);
      }
      validationElems.add(ve);
      nextIndex = ve.getNextIndex();
    } while (nextIndex < valItems.size()); // do at least once
    addValidationElems(ec, validationElems);
    return null;
  }

  private static void addValidationElems(MapExecutionRuntimeContext ec, List<ValidationElem> valElems) {
    StatusItem parentStatusItem = null;
    // Add the last item first and the first item last: StatusItem parent/child structure
    for (int i = valElems.size() - 1; i >= 0; i--) {
      ValidationElem ve = valElems.get(i);
      parentStatusItem = ve.addSingleReport(parentStatusItem);
    }
  }

  private static List<?> fixValidationItems(List<?> valItems) {
    List<Object> fixedReports = new ArrayList<Object>();
    int len = valItems.size();
    for (int i = 0; i < len; i++) {
      if (valItems.get(i).equals("null")) {
        fixedReports.add(null);
      } else {
        fixedReports.add(valItems.get(i));
      }
    }
    return fixedReports;
  }

  private static void validationReportSubstituteFirst(ValidationElem ve, List<?> valItems) {
    // The code and severity should be set on ve before this function is called; ve is reported in place of the
    // first ValidationElem.
    MapExecutionRuntimeContext ec = getMapExecutionContext();
    valItems = fixValidationItems(valItems);
    List<ValidationElem> validationElems = new ArrayList<ValidationElem>();
    int nextIndex = 0;
    boolean firstTime = true;
    do { // There can be more than one ValidationElem for each valItems position.
      if (!firstTime) {
        ve = ec.getValidationElem(valItems, nextIndex); // don't put the first one again
        ec.getValidationElemMap().put(ve, ve);
      } else {
        // the given ve replaces the 0 ve
        ec.getValidationElem(valItems, nextIndex);
        firstTime = false;
      }
      validationElems.add(ve);
      nextIndex = ve.getNextIndex();
    } while (nextIndex < valItems.size()); // do at least once
    addValidationElems(ec, validationElems);
  }

  private static void addSizeError(List<?> valItems, int code, String value) {
    MapExecutionRuntimeContext ec = getMapExecutionContext();
    ValidationElem ve = ec.getValidationElem(valItems, 0);
    ve.addDescription(202, null, escapeForPrint(value));
    ve.setCode(code);
    validationReportSubstituteFirst(ve, valItems);
  }

  public static void executeMap(String mapPath,
      String[] properties) {
    throw new UnsupportedOperationException("executeMap not implemented");
  }

  // Placeholder functions callable from the map model; they do nothing.
  public static void nullFunction() {
  }

  public static void nullFunction2() {
  }

  public static void absorb(String toBitBucket) {
  }

  private static BigDecimal toBigDecimal(String input) {
    try {
      return new BigDecimal(input);
    } catch (NumberFormatException e) {
      // report bad data as an error and return a 0 decimal
      MapExecutionRuntimeContext ec = getMapExecutionContext();
      StatusItem re = ec.addItem(SeverityLevel.ERROR, 348, e);
      re.addDescription(202, input);
      re.addDescription(201, Messages.getMessage("RuntimeSupport_InvalidDecimal"), input);
      return BigDecimal.ZERO;
    }
  }

  private static MapExecutionRuntimeContext getMapExecutionContext() {
    return MapExecutionRuntimeContextManager.get();
  }
}
