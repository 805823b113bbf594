/*
 * Turns a CommonExecutionStatus and its StatusItems into either a human-readable text report or a
 * pretty-printed XML document. The text path starts at toString(status), which writes the overall
 * severity and passes the item list to printItems. Each item is then rendered by
 * toString(StatusItem, indent, detailed), which looks up its severity and code text, prints its
 * description items, exception chain and position data, and recurses into contained items with two
 * more columns of indent. Numeric codes, sides and reasons are translated to localized text
 * through static switch tables backed by Messages. toXml instead streams elements with StAX into
 * an in-memory string and then sends that finished document through a pretty-printer into the
 * caller's writer. Every member is static and no mutable state is shared between calls.
 */
package org.talend.transform.runtime.common;

import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * A class to generate printable reports of a {@link CommonExecutionStatus}
 */
public class ExecutionStatusReport
{
  ////////////////////////////////////////////////////////////////////
  // Public Methods
  ////////////////////////////////////////////////////////////////////
  /**
   * Create a report of the specified execution status
   * 
   * @param status
   *          The {@link CommonExecutionStatus} to be reported
   * @param detailed
   *          If true, include detailed diagnostic information (eg - stack dump)
   * 
   * @return A string containing a report of the contents of the specified {@link CommonExecutionStatus}
   */
  public static String toString (CommonExecutionStatus status, boolean detailed)
  {
    // The report is the overall-severity label and name, then whatever printItems appends.
    // printItems opens with a newline, so the first item starts on its own line and no separator
    // is needed here.
    StringBuffer sb = new StringBuffer();
    sb.append(Messages.getMessage("ExecutionStatus_Overall"));
    // The highest severity across the status is rendered through toString(SeverityLevel), so an
    // unlisted enum constant shows up as the "???" diagnostic text rather than failing.
    sb.append(toString(status.getHighestSeverityLevel()));
    // Top-level items start at indent 0, and nested items indent further from there. A null item
    // list appends nothing, leaving just the overall severity line with no trailing newline.
    printItems(0, status.getStatusItems(), sb, detailed);
    return sb.toString();
  }

  /**
   * Create a report of the specified execution status
   * 
   * @param status
   *          The {@link CommonExecutionStatus} to be reported
   * 
   * @return A string containing a report of the contents of the specified {@link CommonExecutionStatus}
   */
  public static String toString (CommonExecutionStatus status)
  {
    // Defaults to a detailed report, so every exception in an item's cause chain is printed with
    // its full stack frames.
    return toString(status, true);
  }

  public static String toString (StatusItem statusItem, int indent)
  {
    // Also defaults to detailed output, including stack frames for any exception attached to the
    // item or to its contained items.
    return toString(statusItem, indent, true);
  }

  /**
   * Builds one line of text for a description item: an optional reason label followed by a colon,
   * then either text the item writes itself or a name-and-description fallback.
   */
  public static String toString (DescriptionItem desc)
  {
    StringBuffer sb = new StringBuffer(200);
    // With forExport false, reasons 0, 1, 102 and 201 all give empty text, so no "label: " prefix
    // is written for them. An unlisted reason makes reasonToString throw IllegalArgumentException,
    // which escapes this method and any report that calls it.
    String nodeReasonString = reasonToString(desc.getReason(), false);
    if (nodeReasonString.length() > 0)
    {
      sb.append(nodeReasonString);
      sb.append(": ");
    }
    // writeNodeReason receives the buffer after any prefix has been written. Only when it returns
    // false does the fallback run. Example: name "Order" with description "bad value" gives "Order
    // - bad value"; an empty name with a null description gives just the none message.
    if (!desc.writeNodeReason(sb))
    {
      // Empty names are treated the same as null, so the output never begins with a dangling " - "
      // separator.
      if (desc.getName() != null && desc.getName().length() > 0)
      {
        sb.append(desc.getName());
        sb.append(" - ");
      }
      // Because a null description falls back to the none message, the fallback branch always
      // appends some text after the optional name.
      if (desc.getDescription() != null)
        sb.append(desc.getDescription());
      else
        sb.append(Messages.DescriptionItemImpl_none);
    }
    return sb.toString();
  }

  /**
   * Maps each SeverityLevel constant to its localized label. Switching on a null enum value throws
   * NullPointerException, so callers must pass a non-null level.
   */
  public static String toString (SeverityLevel severityLevel)
  {
    switch (severityLevel)
    {
      case OK :
        return Messages.getMessage("SeverityLevel_OK");
      case INFO :
        return Messages.getMessage("SeverityLevel_Info");
      case WARN :
        return Messages.getMessage("SeverityLevel_Warning");
      case ERROR :
        return Messages.getMessage("SeverityLevel_Error");
      case FATAL :
        return Messages.getMessage("SeverityLevel_Fatal");
    }
    // Reached only for constants that have no case above. It returns diagnostic text instead of
    // throwing, so the rest of the report still renders.
    return "??? Unknown severity: " + severityLevel;
  }

  /**
   * Maps a numeric status code to its localized message text, with codes grouped into numeric
   * ranges under the section headings. Numbers with no case, such as 6, 101, 316 or 401, fall
   * through to the unknown text at the end. Several codes share one message: 2 and 1404, 703 and
   * 750, 414 and 711, 26 and 3020. Only the numeric code printed beside the text tells those
   * apart.
   */
  public static String codeToString (int code)
  {
    switch (code)
    {
    // -----------------------------------------------------------------
    // z - [ Miscellaneous ]
    // -----------------------------------------------------------------
      case 1 :
        return Messages.StatusItemImpl_12;
      case 2 :
        return Messages.StatusItemImpl_13;
      case 3 :
        return Messages.StatusItemImpl_14;
      case 4 :
        return Messages.StatusItemImpl_15;
      case 5 :
        return Messages.StatusItemImpl_16;
      case 7 :
        return Messages.StatusItemImpl_17;
      case 8 :
        return Messages.StatusItemImpl_18;
      case 9 :
        return Messages.StatusItemImpl_19;
      case 15 :
        return Messages.StatusItemImpl_29;
      case 16 :
        return Messages.StatusItemImpl_30;
      case 17 :
        return Messages.StatusItemImpl_31;
      case 18 :
        // formatMessage fills the pattern's placeholders with the fixed names given here. They are
        // constants, not values taken from the item, so every item with this code gets identical
        // text.
        return Messages.formatMessage(Messages.StatusItemImpl_32a, "AscendingSort", "DescendingSort");
      case 19 :
        return Messages.StatusItemImpl_35;
      case 20 :
        return Messages.StatusItemImpl_36;
      case 21 :
        return Messages.StatusItemImpl_37;
      case 22 :
        return Messages.StatusItemImpl_38;
      case 23 :
        return Messages.StatusItemImpl_40;
      case 24 :
        return Messages.StatusItemImpl_238;
      case 25 :
        return Messages.StatusItemImpl_240;
      case 26 :
        return Messages.StatusItemImpl_280;
      case 27 :
        return Messages.StatusItemImpl_281;
      case 28 :
        return Messages.StatusItemImpl_282;

      // -----------------------------------------------------------------
      // 1 - [ MapDefinition ]
      // -----------------------------------------------------------------
      case 100 :
        return Messages.StatusItemImpl_64;
      case 102 :
        return Messages.StatusItemImpl_66;
      case 104 :
        return Messages.StatusItemImpl_68;
      case 105 :
        return Messages.StatusItemImpl_69;
      case 106 :
        return Messages.StatusItemImpl_71;
      case 108 :
        return Messages.StatusItemImpl_72;
      case 109 :
        return Messages.StatusItemImpl_73;
      case 110 :
        return Messages.StatusItemImpl_74;
      case 111 :
        return Messages.StatusItemImpl_75;
      case 112 :
        return Messages.StatusItemImpl_8;
      case 113 :
        return Messages.StatusItemImpl_234;
      case 114 :
        return Messages.StatusItemImpl_243;
      case 115 :
        // The message constants are not in numeric order relative to the codes. When adding a
        // code, pick the constant by its key, not by position in this list.
        return Messages.StatusItemImpl_2430;

      // -----------------------------------------------------------------
      // 2 - [ Validation ]
      // -----------------------------------------------------------------
      case 200 :
        return Messages.StatusItemImpl_41;
      case 201 :
        return Messages.StatusItemImpl_42;
      case 202 :
        return Messages.StatusItemImpl_43;
      case 203 :
        return Messages.StatusItemImpl_44;
      case 204 :
        return Messages.StatusItemImpl_45;
      case 205 :
        return Messages.StatusItemImpl_46;
      case 206 :
        return Messages.StatusItemImpl_47;
      case 207 :
        return Messages.StatusItemImpl_48;
      case 208 :
        return Messages.StatusItemImpl_49;
      case 209 :
        return Messages.StatusItemImpl_50;
      case 210 :
        return Messages.StatusItemImpl_51;
      case 211 :
        return Messages.StatusItemImpl_52;
      case 212 :
        return Messages.StatusItemImpl_53;
      case 213 :
        return Messages.StatusItemImpl_54;
      case 214 :
        return Messages.StatusItemImpl_55;
      case 215 :
        return Messages.StatusItemImpl_56;
      case 216 :
        return Messages.StatusItemImpl_39;
      case 217 :
        return Messages.StatusItemImpl_57;
      case 218 :
        return Messages.StatusItemImpl_58;
      case 219 :
        return Messages.StatusItemImpl_59;
      case 220 :
        return Messages.StatusItemImpl_60;
      case 221 :
        return Messages.StatusItemImpl_61;
      case 222 :
        return Messages.StatusItemImpl_62;
      case 223 :
        return Messages.StatusItemImpl_63;
      case 224 :
        return Messages.StatusItemImpl_63a;
      case 225 :
        return Messages.StatusItemImpl_2;
      case 226 :
        return Messages.StatusItemImpl_3;
      case 227 :
        return Messages.StatusItemImpl_4;
      case 228 :
        return Messages.StatusItemImpl_5;
      case 229 :
        return Messages.StatusItemImpl_6;
      case 230 :
        return Messages.StatusItemImpl_189;
      case 231 :
        return Messages.StatusItemImpl_223;
      case 232 :
        return Messages.StatusItemImpl_225;
      case 233 :
        return Messages.StatusItemImpl_226;
      case 234 :
        return Messages.StatusItemImpl_250;
      case 235 :
        return Messages.StatusItemImpl_251;
      case 236 :
        return Messages.StatusItemImpl_259m;
      case 237 :
        // This is the last case in this range. Codes from 238 up to 299 have no entry and report
        // as unknown.
        return Messages.StatusItemImpl_CompilationErrorClassNotFound;

      // -----------------------------------------------------------------
      // 3 - [ Schema ]
      // -----------------------------------------------------------------
      case 300 :
        return Messages.StatusItemImpl_76;
      case 301 :
        return Messages.StatusItemImpl_78;
      case 302 :
        return Messages.StatusItemImpl_77;
      case 303 :
        return Messages.StatusItemImpl_79;
      case 304 :
        return Messages.StatusItemImpl_80;
      case 305 :
        return Messages.StatusItemImpl_81;
      case 306 :
        return Messages.StatusItemImpl_82;
      case 307 :
        return Messages.StatusItemImpl_83;
      case 308 :
        return Messages.StatusItemImpl_84;
      case 309 :
        return Messages.StatusItemImpl_85;
      case 310 :
        return Messages.StatusItemImpl_86;
      case 311 :
        return Messages.StatusItemImpl_87;
      case 312 :
        return Messages.StatusItemImpl_88;
      case 313 :
        return Messages.StatusItemImpl_89;
      case 314 :
        return Messages.StatusItemImpl_90;
      case 315 :
        return Messages.StatusItemImpl_91;
      case 318 :
        return Messages.StatusItemImpl_94;
      case 319 :
        return Messages.StatusItemImpl_95;
      case 320 :
        return Messages.StatusItemImpl_96;
      case 321 :
        return Messages.StatusItemImpl_97;
      case 322 :
        return Messages.StatusItemImpl_98;
      case 323 :
        return Messages.StatusItemImpl_99;
      case 324 :
        return Messages.StatusItemImpl_100;
      case 325 :
        return Messages.StatusItemImpl_131;
      case 326 :
        return Messages.StatusItemImpl_101;
      case 327 :
        return Messages.StatusItemImpl_102;
      case 328 :
        return Messages.StatusItemImpl_103;
      case 329 :
        return Messages.StatusItemImpl_103a;
      case 330 :
        return Messages.StatusItemImpl_103b;
      case 331 :
        return Messages.StatusItemImpl_103c;
      case 332 :
        return Messages.StatusItemImpl_103d;
      case 333 :
        return Messages.StatusItemImpl_103e;
      case 334 :
        return Messages.StatusItemImpl_0;
      case 335 :
        // Some entries use descriptive constant names instead of numbered ones; both kinds are
        // looked up the same way from Messages.
        return Messages.StatusItemImpl_PatternNotValid;
      case 336 :
        return Messages.StatusItemImpl_DateTimeNotMatchPattern;
      case 337 :
        return Messages.StatusItemImpl_239;
      case 338 :
        return Messages.StatusItemImpl_244;
      case 339 :
        return Messages.StatusItemImpl_252;
      case 340 :
        return Messages.StatusItemImpl_256;
      case 341 :
        return Messages.StatusItemImpl_261;
      case 342 :
        return Messages.StatusItemImpl_263;
      case 343 :
        return Messages.StatusItemImpl_132;
      case 344 :
        return Messages.StatusItemImpl_273;
      case 345 :
        return Messages.StatusItemImpl_244r;
      case 346 :
        return Messages.StatusItemImpl_800;
      case 347 :
        return Messages.StatusItemImpl_347;
      case 348 :
        return Messages.StatusItemImpl_348;
      case 349 :
        return Messages.StatusItemImpl_349;
      case 350 :
        return Messages.StatusItemImpl_350;
      case 351 :
        return Messages.StatusItemImpl_103f;

      // -----------------------------------------------------------------
      // 4 - [ Execution ]
      // -----------------------------------------------------------------
      case 400 :
        return Messages.StatusItemImpl_104;
      case 402 :
        return Messages.StatusItemImpl_106;
      case 405 :
        return Messages.StatusItemImpl_109;
      case 406 :
        return Messages.StatusItemImpl_110;
      case 407 :
        return Messages.StatusItemImpl_111;
      case 408 :
        return Messages.StatusItemImpl_112;
      case 409 :
        return Messages.StatusItemImpl_113;
      case 410 :
        return Messages.StatusItemImpl_114;
      case 411 :
        return Messages.StatusItemImpl_115;
      case 412 :
        return Messages.StatusItemImpl_115a;
      case 413 :
        return Messages.StatusItemImpl_235;
      case 414 :
        return Messages.StatusItemImpl_257;

      // -----------------------------------------------------------------
      // 5 - [ International ]
      // -----------------------------------------------------------------
      case 500 :
        return Messages.StatusItemImpl_116;
      case 501 :
        return Messages.StatusItemImpl_117;
      case 502 :
        return Messages.StatusItemImpl_119;
      case 503 :
        return Messages.StatusItemImpl_118;
      case 504 :
        return Messages.StatusItemImpl_120;
      case 505 :
        return Messages.StatusItemImpl_121;

      // -----------------------------------------------------------------
      // 6 - [ Encode ]
      // -----------------------------------------------------------------
      case 600 :
        return Messages.StatusItemImpl_122;
      case 601 :
        return Messages.StatusItemImpl_123;
      case 602 :
        return Messages.StatusItemImpl_124;
      case 603 :
        return Messages.StatusItemImpl_125;
      case 604 :
        return Messages.StatusItemImpl_126;
      case 605 :
        return Messages.StatusItemImpl_127;
      case 606 :
        return Messages.StatusItemImpl_128;
      case 607 :
        return Messages.StatusItemImpl_129;
      case 608 :
        return Messages.StatusItemImpl_130;
      case 609 :
        return Messages.StatusItemImpl_255;
      case 610 :
        return Messages.StatusItemImpl_258;
      case 611 :
        return Messages.StatusItemImpl_279;

      // -----------------------------------------------------------------
      // 7 - [ Decode ]
      // -----------------------------------------------------------------
      case 701 :
        return Messages.StatusItemImpl_133;
      case 702 :
        return Messages.StatusItemImpl_134;
      case 703 :
        return Messages.StatusItemImpl_135;
      case 704 :
        return Messages.StatusItemImpl_136;
      case 705 :
        return Messages.StatusItemImpl_137;
      case 706 :
        return Messages.StatusItemImpl_138;
      case 707 :
        return Messages.StatusItemImpl_139;
      case 708 :
        return Messages.StatusItemImpl_140;
      case 709 :
        return Messages.StatusItemImpl_67;
      case 710 :
        return Messages.StatusItemImpl_70;
      case 711 :
        return Messages.StatusItemImpl_257;
      case 712 :
        return Messages.StatusItemImpl_270;
      case 713 :
        return Messages.StatusItemImpl_271;
      case 714 :
        return Messages.StatusItemImpl_271b;

      // -----------------------------------------------------------------
      // 720 - [ Java ]
      // -----------------------------------------------------------------
      case 720 :
        return Messages.StatusItemImpl_JavaImportCollectionMustIncludeType;
      case 721 :
        return Messages.StatusItemImpl_9;
      case 722 :
        return Messages.StatusItemImpl_227;
      case 723 :
        return Messages.StatusItemImpl_237;
      case 724 :
        return Messages.StatusItemImpl_241;
      case 725 :
        return Messages.StatusItemImpl_264;

      // -----------------------------------------------------------------
      // 740 - [ Cobol]
      // -----------------------------------------------------------------
      case 740 :
        return Messages.StatusItemImpl_CobolImportParse;
      case 741 :
        return Messages.StatusItemImpl_OccursDepNotFound;
      case 742 :
        return Messages.StatusItemImpl_1;
      case 743 :
        return Messages.StatusItemImpl_266;
      case 744 :
        return Messages.StatusItemImpl_Level88InGroupItem;

      // -----------------------------------------------------------------
      // 750 - [ Xml ]
      // -----------------------------------------------------------------
      case 750 :
        // This returns the same constant as code 703, so the two codes print the same text and
        // differ only in the number shown after it.
        return Messages.StatusItemImpl_135;
      case 751 :
        return Messages.StatusItemImpl_751;
      case 752 :
        return Messages.StatusItemImpl_752;
      case 753 :
        return Messages.StatusItemImpl_753;
      case 754 :
        return Messages.StatusItemImpl_754;
      case 755 :
        return Messages.StatusItemImpl_755;

      // -----------------------------------------------------------------
      // 760 - [ Expressions ]
      // -----------------------------------------------------------------
      case 760 :
        return Messages.StatusItemImpl_760;
      case 761 :
        return Messages.StatusItemImpl_761;
      case 763 :
        return Messages.StatusItemImpl_763;
      case 764 :
        return Messages.StatusItemImpl_764;
      case 765 :
        return Messages.StatusItemImpl_CannotGenerateExpr;

      // -----------------------------------------------------------------
      // 8 - [ EDI ]
      // -----------------------------------------------------------------
      case 800 :
        return Messages.StatusItemImpl_141;
      case 801 :
        return Messages.StatusItemImpl_142;
      case 802 :
        return Messages.StatusItemImpl_143;
      case 803 :
        return Messages.StatusItemImpl_144;
      case 804 :
        return Messages.StatusItemImpl_145;
      case 805 :
        return Messages.StatusItemImpl_146;
      case 806 :
        return Messages.StatusItemImpl_147;
      case 807 :
        return Messages.StatusItemImpl_148;
      case 810 :
        return Messages.StatusItemImpl_149;
      case 811 :
        return Messages.StatusItemImpl_150;
      case 812 :
        return Messages.StatusItemImpl_151;
      case 813 :
        return Messages.StatusItemImpl_152;
      case 814 :
        return Messages.StatusItemImpl_153;
      case 815 :
        return Messages.StatusItemImpl_154;
      case 816 :
        return Messages.StatusItemImpl_155;
      case 817 :
        return Messages.StatusItemImpl_7;
      case 818 :
        return Messages.StatusItemImpl_93;
      case 819 :
        return Messages.StatusItemImpl_277;
      case 820 :
        return Messages.StatusItemImpl_278;
      case 821 :
        return Messages.StatusItemImpl_284;
      case 822 :
        return Messages.StatusItemImpl_DelimRecursiveInheritance;

      // -----------------------------------------------------------------
      // 9 - [ Report ]
      // -----------------------------------------------------------------
      case 900 :
        return Messages.StatusItemImpl_156;
      case 901 :
        return Messages.StatusItemImpl_157;
      case 902 :
        return Messages.StatusItemImpl_158;

      // -----------------------------------------------------------------
      // 95 - [ Compile ]
      // -----------------------------------------------------------------
      case 950 :
        return Messages.StatusItemImpl_267;
      case 951 :
        return Messages.StatusItemImpl_268;

      // -----------------------------------------------------------------
      // A - [ Report Output ]
      // -----------------------------------------------------------------
      case 1000 :
        return Messages.StatusItemImpl_159;
      case 1001 :
        return Messages.StatusItemImpl_160;
      case 1002 :
        return Messages.StatusItemImpl_161;
      case 1003 :
        return Messages.StatusItemImpl_162;
      case 1004 :
        return Messages.StatusItemImpl_163;
      case 1005 :
        return Messages.StatusItemImpl_164;
      case 1006 :
        return Messages.StatusItemImpl_246;

      // -----------------------------------------------------------------
      // B - [ CSV ]
      // -----------------------------------------------------------------
      case 1100 :
        return Messages.StatusItemImpl_165;
      case 1101 :
        return Messages.StatusItemImpl_166;
      case 1102 :
        return Messages.StatusItemImpl_167;
      case 1103 :
        return Messages.StatusItemImpl_168;
      case 1104 :
        return Messages.StatusItemImpl_169;
      case 1105 :
        return Messages.StatusItemImpl_170;
      case 1106 :
        return Messages.StatusItemImpl_171;
      case 1107 :
        return Messages.StatusItemImpl_172;
      case 1108 :
        return Messages.StatusItemImpl_173;
      case 1109 :
        return Messages.StatusItemImpl_174;
      case 1110 :
        return Messages.StatusItemImpl_175;
      case 1111 :
        return Messages.StatusItemImpl_176;
      case 1112 :
        return Messages.StatusItemImpl_177;
      case 1113 :
        return Messages.StatusItemImpl_178;
      case 1114 :
        return Messages.StatusItemImpl_179;
      case 1115 :
        return Messages.StatusItemImpl_180;
      case 1116 :
        return Messages.StatusItemImpl_181;
      case 1117 :
        return Messages.StatusItemImpl_182;
      case 1118 :
        return Messages.StatusItemImpl_183;
      case 1119 :
        return Messages.StatusItemImpl_184;
      case 1120 :
        return Messages.StatusItemImpl_185;
      case 1121 :
        return Messages.StatusItemImpl_186;
      case 1122 :
        return Messages.StatusItemImpl_187;
      case 1123 :
        return Messages.StatusItemImpl_190;
      case 1124 :
        return Messages.StatusItemImpl_191;
      case 1125 :
        return Messages.StatusItemImpl_191a;
      case 1126 :
        return Messages.StatusItemImpl_11;
      case 1127 :
        return Messages.StatusItemImpl_228;
      case 1128 :
        return Messages.StatusItemImpl_229;
      case 1129 :
        return Messages.StatusItemImpl_230;
      case 1130 :
        return Messages.StatusItemImpl_245;
      case 1131 :
        return Messages.StatusItemImpl_247;
      case 1132 :
        return Messages.StatusItemImpl_248;
      case 1133 :
        return Messages.StatusItemImpl_249;
      case 1134 :
        return Messages.StatusItemImpl_253;

      // -----------------------------------------------------------------
      // C - [ Database ]
      // -----------------------------------------------------------------
      case 1200 :
        // As with the other formatMessage cases, the inserted argument is a fixed literal, so the
        // resulting text does not depend on the status item.
        return Messages.formatMessage(Messages.StatusItemImpl_20a, "SimpleLoop");
      case 1201 :
        return Messages.StatusItemImpl_22;
      case 1202 :
        return Messages.StatusItemImpl_23;
      case 1203 :
        return Messages.StatusItemImpl_25;
      case 1204 :
        return Messages.StatusItemImpl_27;
      case 1205 :
        return Messages.StatusItemImpl_28;

      // -----------------------------------------------------------------
      // D - [ Database Queries ]
      // -----------------------------------------------------------------
      case 1300 :
        return Messages.StatusItemImpl_ClassNotFound;
      case 1301 :
        return Messages.StatusItemImpl_188;
      case 1302 :
        return Messages.StatusItemImpl_231;
      case 1303 :
        return Messages.StatusItemImpl_232;
      case 1304 :
        return Messages.StatusItemImpl_233;
      case 1305 :
        return Messages.StatusItemImpl_254;
      case 1306 :
        return Messages.StatusItemImpl_272;
      case 1307 :
        return Messages.StatusItemImpl_275;
      case 1308 :
        return Messages.StatusItemImpl_276;

      // -----------------------------------------------------------------
      // E - [ General ]
      // -----------------------------------------------------------------
      case 1400 :
        return Messages.StatusItemImpl_269;
      case 1401 :
        return Messages.StatusItemImpl_92;
      case 1404 :
        return Messages.StatusItemImpl_13;

      // -----------------------------------------------------------------
      // A1 - [ Type Naming ]
      // -----------------------------------------------------------------
      case 1501 :
        return Messages.StatusItemImpl_0A1;
      case 1502 :
        return Messages.StatusItemImpl_0A2;
      case 1503 :
        return Messages.StatusItemImpl_0A3;
      case 1504 :
        return Messages.StatusItemImpl_0A4;

      // -----------------------------------------------------------------
      // 15 - [ Type definition ]
      // -----------------------------------------------------------------
      case 1550 :
        return Messages.StatusItemImpl_0D1;

      // -----------------------------------------------------------------
      // B1 - [ Type Mapping ]
      // -----------------------------------------------------------------
      case 1600 :
        return Messages.StatusItemImpl_0B1;
      case 1601 :
        return Messages.StatusItemImpl_0B2;
      case 1602 :
        return Messages.StatusItemImpl_0B3;
      case 1603 :
        return Messages.StatusItemImpl_0B4;
      case 1604 :
        return Messages.StatusItemImpl_0B5;
      case 1605 :
        return Messages.StatusItemImpl_0B6;
      case 1606 :
        return Messages.StatusItemImpl_0B7;
      case 1607 :
        return Messages.StatusItemImpl_0B8;
      case 1608 :
        return Messages.StatusItemImpl_0B9;
      case 1609 :
        return Messages.StatusItemImpl_0BB;
      // -----------------------------------------------------------------
      // C1 - [ Package Mapping ]
      // -----------------------------------------------------------------
      case 1700 :
        return Messages.StatusItemImpl_0C1;

      // -----------------------------------------------------------------
      // 2000 - [ JSON ]
      // -----------------------------------------------------------------
      case 2000 :
        return Messages.StatusItemImpl_192;
      case 2001 :
        return Messages.StatusItemImpl_193;
      case 2002 :
        return Messages.StatusItemImpl_194;
      case 2010 :
        return Messages.StatusItemImpl_195;
      case 2011 :
        return Messages.StatusItemImpl_196;
      case 2012 :
        return Messages.StatusItemImpl_197;
      case 2013 :
        return Messages.StatusItemImpl_198;
      case 2014 :
        return Messages.StatusItemImpl_199;
      case 2015 :
        return Messages.StatusItemImpl_200;
      case 2016 :
        return Messages.StatusItemImpl_201;

      // -----------------------------------------------------------------
      // 2100 - [ XML (Document Scripts) ]
      // -----------------------------------------------------------------
      case 2100 :
        return Messages.StatusItemImpl_202;
      case 2101 :
        return Messages.StatusItemImpl_203;
      case 2102 :
        return Messages.StatusItemImpl_242;

      // -----------------------------------------------------------------
      // 2120 - [ Actions ]
      // -----------------------------------------------------------------
      case 2120 :
        return Messages.StatusItemImpl_ReportMapStruct;
      case 2121 :
        return Messages.StatusItemImpl_ReportMapReport;
      case 2122 :
        return Messages.StatusItemImpl_ReportMapExecute;

      // -----------------------------------------------------------------
      // 2200 - [ JSON Validation ]
      // -----------------------------------------------------------------
      case 2200 :
        return Messages.StatusItemImpl_204;
      case 2201 :
        // The literal passed here is inserted verbatim into the pattern's placeholder.
        return Messages.formatMessage(Messages.StatusItemImpl_205a, "_osdt");
      case 2202 :
        return Messages.StatusItemImpl_265;

      // -----------------------------------------------------------------
      // 2300 - [ Execution ]
      // -----------------------------------------------------------------
      case 2300 :
        return Messages.StatusItemImpl_26;
      case 2301 :
        return Messages.StatusItemImpl_24;

      // -----------------------------------------------------------------
      // 2400 - [ Reporting API ]
      // -----------------------------------------------------------------
      case 2400 :
        return Messages.StatusItemImpl_2400;
      case 2401 :
        return Messages.StatusItemImpl_2401;
      case 2402 :
        return Messages.StatusItemImpl_2402;

      // -----------------------------------------------------------------
      // 3000 - [ Internal Errors ]
      // -----------------------------------------------------------------
      case 3000 :
        return Messages.StatusItemImpl_207;
      case 3001 :
        return Messages.StatusItemImpl_208;
      case 3002 :
        return Messages.StatusItemImpl_209;
      case 3003 :
        return Messages.StatusItemImpl_210;
      case 3004 :
        return Messages.StatusItemImpl_211;
      case 3005 :
        return Messages.StatusItemImpl_212;
      case 3006 :
        // The fixed name is substituted into the pattern; 3007 and 3018 below follow the same
        // approach with their own literal names.
        return Messages.formatMessage(Messages.StatusItemImpl_213a, "GetMapProperty");
      case 3007 :
        return Messages.formatMessage(Messages.StatusItemImpl_215a, "ExecuteMap");
      case 3008 :
        return Messages.StatusItemImpl_217;
      case 3009 :
        return Messages.StatusItemImpl_218;
      case 3010 :
        return Messages.StatusItemImpl_219;
      case 3011 :
        return Messages.StatusItemImpl_220;
      case 3012 :
        return Messages.StatusItemImpl_221;
      case 3013 :
        return Messages.StatusItemImpl_222;
      case 3014 :
        return Messages.StatusItemImpl_10;
      case 3015 :
        return Messages.StatusItemImpl_224;
      case 3016 :
        return Messages.StatusItemImpl_259;
      case 3017 :
        return Messages.StatusItemImpl_260;
      case 3018 :
        return Messages.formatMessage(Messages.StatusItemImpl_262b, "GetVariable");
      case 3019 :
        // This pattern takes two fixed arguments, filled in the order given.
        return Messages.formatMessage(Messages.StatusItemImpl_274c, "Output Column", "DatabaseColumn");
      case 3020 :
        // This returns the same text as code 26 in the miscellaneous range.
        return Messages.StatusItemImpl_280;
      case 3021 :
        return Messages.StatusItemImpl_285;

      // -----------------------------------------------------------------
      // 4000 - [ Constraints ]
      // -----------------------------------------------------------------
      case 4000 :
        return Messages.StatusItemImpl_4000;
    }
    // Any code without a case, for example 6, returns "??? Unknown type: 6". Unlike
    // reasonToString, unknown values here never throw.
    return "??? Unknown type: " + code;
  }

  /**
   * Side 0 gives empty text and sides 1 and 2 give localized labels. The item report in
   * toString(StatusItem, int, boolean) does its own side lookup through different message keys and
   * does not call this method.
   */
  public static String sideToString (int side)
  {
    switch (side)
    {
      case 0 :
        return ""; //$NON-NLS-1$
      case 1 :
        return Messages.StatusItemImpl_Input;
      case 2 :
        return Messages.StatusItemImpl_Output;
    }
    // Any other side value, for example 3, produces "??? Unknown side: 3" rather than an
    // exception.
    return "??? Unknown side: " + side; //$NON-NLS-1$
  }

  /**
   * Maps a description item's reason number to a label. forExport only affects reason 102, which
   * gives the element label for export and empty text otherwise. Reasons 0, 1 and 201 always map
   * to empty text, meaning no label.
   */
  public static String reasonToString (int reason, boolean forExport)
  {
    switch (reason)
    {

      case 0 :
        return "";
      case 1 :
        return "";

      // x - [ Exclude node reasons ]
      case 20 :
        return Messages.DescriptionItemImpl_EdiElementReference;
      case 21 :
        return Messages.DescriptionItemImpl_EdiElementPosition;
      case 22 :
        return Messages.DescriptionItemImpl_EdiElementType;
      case 23 :
        return Messages.DescriptionItemImpl_EdiElementPositionComposite;
      case 24 :
        return Messages.DescriptionItemImpl_EdiElementPositionRepeat;

      // 1 - [ Schema node reasons ]
      case 101 :
        return Messages.StatusItemImpl_EncMapElem;
      case 102 :
        // toString(DescriptionItem) passes forExport as false, so in the text report reason 102
        // never gets a prefix.
        return forExport ? Messages.DescriptionItemImpl_Element : "";
      case 103 :
        return Messages.StatusItemImpl_RefedHandle;
      case 104 :
        return Messages.StatusItemImpl_RefedElem;
      case 105 :
        return Messages.StatusItemImpl_SourceElem;
      case 106 :
        return Messages.StatusItemImpl_NewMapElem;
      case 107 :
        return Messages.DescriptionItemImpl_RemoteNode;
      case 108 :
        return Messages.DescriptionItemImpl_LocalNode;
      case 109 :
        return Messages.StatusItemImpl_RowElem;

      // 2 - [ Validation node reasons ]
      case 200 :
        return Messages.StatusItemImpl_ReasonException;
      case 201 :
        return "";
      case 202 :
        return Messages.DescriptionItemImpl_Value;
      case 203 :
        return Messages.StatusItemImpl_ReasonGeneratedText;

      default :
        // Any unlisted reason, such as 2 or 100, throws. One description item with such a reason
        // makes the whole text report fail, not just its own line.
        throw new IllegalArgumentException("Invalid reason: " + reason);
    }
  }

  /**
   * Creates a <em>detailed report</em> based on the contents of the specified <code>statusItem</code> using the specified
   * <code>indent</code> level.
   * 
   * @param statusItem
   *          The {@link StatusItem} to be examined
   * @param indent
   *          The number of blank spaces that should be used to indent the output
   * @param detailed
   *          If true, include detailed diagnostic information (eg - stack dump)
   * 
   * @return A report (as a String) showing all of the information contained within the specified item
   */
  public static String toString (StatusItem statusItem, int indent, boolean detailed)
  {
    // The header line reads "seq: severity - code text (code) side". Example: sequence 3, ERROR,
    // code 200, side 1 gives "3: " + error label + " - " + message + " (200) " + input label,
    // followed by a newline.
    StringBuffer sb = new StringBuffer();
    indent(sb, indent);
    // Sequence numbers of zero or below are left out, so unnumbered items start directly with the
    // severity.
    if (statusItem.getSequenceNumber() > 0)
      sb.append(statusItem.getSequenceNumber() + ": "); //$NON-NLS-1$
    sb.append(ExecutionStatusReport.toString(statusItem.getSeverityLevel()));
    sb.append(" - ");
    sb.append(codeToString(statusItem.getCode()));
    sb.append(" (");
    // The raw code is repeated in parentheses because several codes share the same text.
    sb.append(Integer.toString(statusItem.getCode()));
    sb.append(") ");
    // For side 0 or any value other than 1 and 2, nothing is appended, and the header ends with
    // the space after the closing parenthesis.
    if (statusItem.getSide() == 1)
      sb.append(Messages.getMessage("StatusItem_Input"));
    else if (statusItem.getSide() == 2)
      sb.append(Messages.getMessage("StatusItem_Output"));
    sb.append('\n');
    // A validate code of zero means the item has none, so the user error number line is printed
    // only for non-zero values, including negatives.
    if (statusItem.getValidateCode() != 0)
    {
      indent(sb, indent);
      sb.append(Messages.getMessage("StatusItem_UserErrorNumber"));
      sb.append(Integer.toString(statusItem.getValidateCode()) + '\n');
    }

    List<DescriptionItem> descs = statusItem.getDescriptionItems();
    // A null description list is allowed here and simply prints no description lines.
    if (descs != null)
    {
      int len = descs.size();
      for (int i = 0; i < len; i++)
      {
        DescriptionItem desc = descs.get(i);
        // Skip the exception (200) and generated-text (203) reasons
        if ((desc.getReason() != 200)
            && (desc.getReason() != 203))
        {
          // Description lines sit two columns deeper than their item header. toString(desc) can
          // throw for a reason that reasonToString does not list.
          indent(sb, indent);
          sb.append("  ");
          sb.append(toString(desc));
          sb.append('\n');
        }
      }
    }

    // The exception and its cause chain go through toString(Throwable, boolean), so the detailed
    // flag decides whether stack frames appear. The item's exception and generated text get their
    // own sections here, which is why those two reasons are skipped in the description loop above.
    Throwable exception = statusItem.getException();
    if (exception != null)
    {
      indent(sb, indent);
      sb.append(Messages.getMessage("StatusItem_Exception"));
      sb.append(toString(exception, detailed));
      sb.append('\n');
    }

    // The generated text is appended as-is. If it spans several lines, only the first line carries
    // the item's indentation.
    String xQueryText = statusItem.getGeneratedCodeText();
    if (xQueryText != null)
    {
      indent(sb, indent);
      sb.append(Messages.getMessage("StatusItem_XQueryText"));
      sb.append(xQueryText + '\n');
    }

    // A position is printed only for line numbers above zero. The column is printed whatever its
    // value, so a column of 0 still appears.
    if (statusItem.getLineNumber() > 0)
    {
      indent(sb, indent);
      sb.append(Messages.getMessage("StatusItem_Line"));
      sb.append(Integer.toString(statusItem.getLineNumber()));
      sb.append(Messages.getMessage("StatusItem_column"));
      sb.append(Integer.toString(statusItem.getColumnNumber()));
      sb.append('\n');
    }

    // Offset zero counts as a real position; only negative offsets are treated as absent.
    if (statusItem.getByteOffset() >= 0)
    {
      indent(sb, indent);
      sb.append(Messages.getMessage("StatusItem_ByteOffset"));
      // The offset is written in hexadecimal, then in decimal in parentheses. Example: 255 prints
      // "ff (255)" and 4096 prints "1000 (4096)".
      sb.append(Integer.toString(statusItem.getByteOffset(), 16));
      sb.append(" (" + statusItem.getByteOffset() + ")");
      sb.append('\n');
    }

    // Null system and public ids are skipped; empty strings are still printed with their label.
    if (statusItem.getSystemId() != null)
    {
      indent(sb, indent);
      sb.append(Messages.getMessage("StatusItem_SystemId"));
      sb.append(statusItem.getSystemId());
      sb.append('\n');
    }

    if (statusItem.getPublicId() != null)
    {
      indent(sb, indent);
      sb.append(Messages.getMessage("StatusItem_PublicId"));
      sb.append(statusItem.getPublicId());
      sb.append('\n');
    }

    // For string format we inline any contained items

    List<StatusItem> sis = statusItem.getContainedItems();
    if (sis != null)
    {
      // Contained items recurse with two more columns each level, so a grandchild of a top-level
      // item is indented by 4. Each rendered item already ends in a newline, so results are
      // concatenated without separators.
      for (StatusItem contained : sis)
      {
        sb.append(ExecutionStatusReport.toString(contained, indent + 2, detailed));
      }
    }
    return sb.toString();
  }

  /**
   * Creates a <em>detailed report</em> based on the contents of the specified <code>throwable</code>.
   * 
   * @param ex
   *          The throwable
   * @param detailed
   *          If true, include detailed diagnostic information (eg - stack dump)
   * 
   * @return A report (as a String) showing all of the information contained within the specified throwable
   */
  public static String toString (Throwable ex, boolean detailed)
  {
    // This builds one string for the whole cause chain; the capacity of 1000 is only a starting
    // size, and the buffer grows as needed.
    StringBuffer sb = new StringBuffer(1000);
    // Walks the cause chain outermost first. Example: a RuntimeException wrapping an IOException,
    // rendered without detail, gives the outer toString(), then "\n caused by: ", then the inner
    // toString().
    while (ex != null)
    {
      sb.append(ex.toString());
      // In detailed mode, each stack frame of every exception in the chain is added on its own
      // "at" line, before any "caused by" line.
      if (detailed)
      {
        StackTraceElement st[] = ex.getStackTrace();
        for (int i = 0; i < st.length; i++)
        {
          sb.append("\nat ");
          sb.append(st[i].toString());
        }
      }
      // Throwable.getCause returns null when an exception is recorded as its own cause, so that
      // case ends the loop.
      ex = ex.getCause();
      if (ex != null)
        sb.append("\n caused by: ");
    }
    return sb.toString();
  }

  /**
   * Creates a <em>detailed report</em> based on the contents of the specified <code>throwable</code>.
   * 
   * @param ex
   *          The throwable
   * 
   * @return A report (as a String) showing all of the information contained within the specified throwable
   */
  public static String toString (Throwable ex)
  {
    // Defaults to detailed output, with stack frames for every exception in the chain.
    return toString(ex, true);
  }

  ////////////////////////////////////////////////////////////////////
  // Private Methods
  ////////////////////////////////////////////////////////////////////
  /** Private constructor to prevent instantiation. */
  private ExecutionStatusReport ()
  {
  }

  /**
   * Each item is preceded by a newline, and one more newline follows the list. Two items give "\n"
   * + item1 + "\n" + item2 + "\n"; since each item ends in a newline, a blank line separates them.
   * A null list appends nothing, while an empty list appends a single newline.
   */
  public static void printItems (int indent, List<StatusItem> statusItems, StringBuffer sb, boolean detailed)
  {
    if (statusItems != null)
    {
      for (StatusItem statusItem : statusItems)
      {
        sb.append(NEWLINE);
        sb.append(toString(statusItem, indent, detailed));
      }
      sb.append(NEWLINE);
    }
  }

  /**
   * Defaults to detailed output, like the other convenience overloads.
   */
  public static void printItems (int indent, List<StatusItem> statusItems, StringBuffer sb)
  {
    printItems(indent, statusItems, sb, true);
  }

  /**
   * The padding text comes from RuntimeSupport.indent, so this class never computes spacing
   * itself.
   */
  private static void indent (StringBuffer sb, int indent)
  {
    sb.append(RuntimeSupport.indent(indent));
  }

  /**
   * Writes the status as XML into a StringWriter first, so the pretty-printer receives a complete
   * document. Checked StAX and transformer exceptions are both rethrown wrapped in
   * RuntimeException. Only top-level status items are written; contained items, exceptions and
   * position data are not part of the XML.
   */
  public static void toXml (CommonExecutionStatus status, Writer writer)
  {
    XMLOutputFactory factory = XMLOutputFactory.newInstance();

    try
    {
      StringWriter sw = new StringWriter();
      XMLStreamWriter xmlWriter = factory.createXMLStreamWriter(sw);
      // seq is incremented before each ExecutionStatus, StatusItems and DescriptionItems element,
      // giving unique ids in document order. Example: one item with two descriptions gives ids 1
      // for the status, 2 for the item, and 3 and 4 for the descriptions.
      Integer seq = Integer.valueOf(0);
      xmlWriter.writeStartDocument();
      xmlWriter.writeStartElement("ExecutionStatus");
      xmlWriter.writeAttribute("id", (seq = Integer.valueOf(seq + 1)).toString());
      // The int overload always writes an element, so OverallSeverity is present even when it is
      // 0.
      write(xmlWriter, "OverallSeverity", status.getOverallSeverity());
      write(xmlWriter, "OverallSeverityName", status.getHighestSeverityLevel().name());

      // Both this loop and the description loop iterate their lists directly, so the status and
      // each item must return non-null lists here.
      for (StatusItem statusItem : status.getStatusItems())
      {
        xmlWriter.writeStartElement("StatusItems");
        xmlWriter.writeAttribute("id", (seq = Integer.valueOf(seq + 1)).toString());
        write(xmlWriter, "SequenceNumber", statusItem.getSequenceNumber());
        write(xmlWriter, "Severity", statusItem.getSeverity());
        write(xmlWriter, "SeverityName", statusItem.getSeverityLevel().name());
        write(xmlWriter, "Code", statusItem.getCode());
        // This uses the item's own code name instead of codeToString. If that name is null or
        // empty, the CodeMessage element is left out.
        write(xmlWriter, "CodeMessage", statusItem.getCodeName());

        for (DescriptionItem descriptionItem : statusItem.getDescriptionItems())
        {
          xmlWriter.writeStartElement("DescriptionItems");
          xmlWriter.writeAttribute("id", (seq = Integer.valueOf(seq + 1)).toString());
          // The description is converted with toString() before writing. A null description writes
          // no Description element.
          if (descriptionItem.getDescription() != null) write(xmlWriter, "Description", descriptionItem.getDescription().toString());
          if (descriptionItem.getContainerLabel() != null)
          {
            // The tag name comes from the last word of the label and the element's content is the
            // path. Example: label "Source Element" with path "a/b" writes an Element tag
            // containing "a/b"; a null or empty path omits the element.
            write(xmlWriter, toXmlTagName(descriptionItem.getContainerLabel()), descriptionItem.getContainerPath());
          }
          if (descriptionItem.getElementLabel() != null)
          {
            write(xmlWriter, toXmlTagName(descriptionItem.getElementLabel()), descriptionItem.getElementPath());
          }
          write(xmlWriter, "Reason", descriptionItem.getReason());
          write(xmlWriter, "ReasonName", descriptionItem.getReasonName());
          // Every start element in the nested loops has a matching end element, so the document
          // stays balanced for the pretty-printer.
          xmlWriter.writeEndElement();
        }
        xmlWriter.writeEndElement();
      }

      xmlWriter.writeEndElement();
      xmlWriter.writeEndDocument();
      // Flushing and closing before reading the StringWriter ensures all buffered StAX output is
      // in the string passed on.
      xmlWriter.flush();
      xmlWriter.close();
      // The pretty-printer parses the whole string again and writes the formatted result into the
      // caller's writer; its TransformerException is wrapped below.
      prettyPrintXml(sw.toString(), writer);
    }
    catch (TransformerException e)
    {
      throw new RuntimeException(e);
    }
    catch (XMLStreamException e)
    {
      throw new RuntimeException(e);
    }
  }

  private static String toXmlTagName (String label)
  {
    // Returns the text after the last space, or the label unchanged when it has no space. Example:
    // "Input Element Path" gives "Path" and "Path" gives "Path".
    return label.lastIndexOf(" ") == -1 ? label : label.substring(label.lastIndexOf(" ") + 1);
  }

  private static void write (XMLStreamWriter xmlWriter, String tagName, String value) throws XMLStreamException
  {
    // Null or empty values produce no element at all rather than an empty element, so readers must
    // treat a missing element as an empty value.
    if ((value == null) || (value.length() == 0)) return;
    xmlWriter.writeStartElement(tagName);
    xmlWriter.writeCharacters(value);
    xmlWriter.writeEndElement();
  }

  private static void write (XMLStreamWriter xmlWriter, String tagName, int value) throws XMLStreamException
  {
    // Integer text is never empty, so int values always produce an element, including 0 and
    // negative numbers.
    write(xmlWriter, tagName, Integer.toString(value));
  }

  private static void prettyPrintXml (String xml, Writer writer) throws TransformerException
  {
    // Wraps the in-memory XML string and the caller's writer as a stream source and result for
    // XmlTransformUtils.prettyPrintXml.
    XmlTransformUtils.prettyPrintXml(new StreamSource(new StringReader(xml)), new StreamResult(writer));
  }

  ////////////////////////////////////////////////////////////////////
  // Attributes
  ////////////////////////////////////////////////////////////////////
  private static final char NEWLINE = '\n';
}
