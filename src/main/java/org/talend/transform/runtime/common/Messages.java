/*
 * Loads one resource bundle when the class is first initialized and turns message keys into
 * display text through it, either on demand or once into public static fields. getMessage looks a
 * key up and passes the stored pattern and any arguments to MessageFormat. formatMessage formats a
 * pattern the caller already holds. Every field initializer calls getMessage with no arguments, so
 * a field keeps any placeholder such as {0} in its text, ready for a later formatMessage call. All
 * shared state is the bundle and the fields, set once during class initialization in textual
 * order. A key missing from the bundle yields the key wrapped in exclamation marks instead of an
 * exception.
 */
package org.talend.transform.runtime.common;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Every member is static and the only constructor is private, so the class is never instantiated.
 * The first access to any member starts the one-time static initialization, which loads the bundle
 * and then fills every field below in declaration order.
 */
public class Messages {

    /**
     * Static initializers run top to bottom, so this bundle must stay declared above all the
     * fields that read it; moved below them, getMessage would see null and the first field
     * initializer would throw NullPointerException. getBundle resolves the base name against the
     * JVM default locale in force when the class initializes, and the result is never reloaded, so
     * a later default-locale change affects neither the fields nor later getMessage calls. If no
     * bundle with this base name can be found, getBundle throws MissingResourceException here,
     * outside any catch, and class initialization fails.
     */
    private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle.getBundle("org.talend.transform.runtime.common.messages"); //$NON-NLS-1$
    
    /**
     * Private so the class cannot be instantiated; callers use only the static members.
     */
    private Messages() {
    }

    /**
     * The result is the bundle pattern for msgId formatted with args. For example, if the stored
     * pattern were "Row {0} of {1}", getMessage(key, "A", 3) returns "Row A of 3". With fewer
     * arguments than placeholders, MessageFormat leaves the unmatched ones as written, so
     * getMessage(key) returns "Row {0} of {1}" unchanged. A missing key returns "!key!". A null
     * msgId makes the lookup throw NullPointerException, which is not caught. A malformed pattern
     * makes MessageFormat throw IllegalArgumentException, which also propagates; during a field
     * initializer, either exception aborts class initialization.
     */
    public static String getMessage(String msgId, Object... args) {
        // Only MissingResourceException is caught, and only getString throws it here, for a key
        // with no entry. The catch therefore turns an unknown key into visible "!key!" text rather
        // than failing. A bundle that fails to load is reported earlier, when MESSAGE_BUNDLE
        // itself is initialized, not by this method.
        try {
            // prepare message pattern
            final String messagePattern = MESSAGE_BUNDLE.getString(msgId);
            // format message
            return MessageFormat.format(messagePattern, args);
        } catch (MissingResourceException e) {
            // return message key wrapped in '!'
            return new StringBuilder().append('!').append(msgId).append('!').toString();
        }
    }
    
    /**
     * No bundle lookup happens here: the caller passes the pattern itself, typically one of the
     * fields below, whose text still holds its placeholders. For example, if a field holds "Row
     * {0} failed", formatMessage(field, 7) returns "Row 7 failed". Numeric arguments are formatted
     * for the default locale, so 1234 becomes "1,234" under an English locale. Arguments beyond
     * the highest placeholder index are ignored.
     */
    public static String formatMessage(String message, Object... args) {
        // A field's text has already passed through MessageFormat once in getMessage, so each
        // doubled apostrophe from the bundle is now a single one. This second pass reads that
        // single apostrophe as the start of a quoted section, and any placeholder after it comes
        // out literally: "can't {0}" formats to "cant {0}". Patterns meant for this method must
        // account for both passes.
        return MessageFormat.format(message, args);
    }
       
	// Message keys
	public static final String StatusItemImpl_12 = getMessage("StatusItemImpl_12");
	/**
	 * Each field here is set once, during class initialization, to getMessage called with a key
	 * string that matches the field name. Because the initializer is a method call, none of these
	 * is a compile-time constant. The compiler therefore reads each one at run time instead of
	 * inlining it into other classes, so a changed bundle entry is seen without recompiling
	 * callers.
	 */
	public static final String StatusItemImpl_13 = getMessage("StatusItemImpl_13");
	public static final String StatusItemImpl_14 = getMessage("StatusItemImpl_14");
	public static final String StatusItemImpl_15 = getMessage("StatusItemImpl_15");
	public static final String StatusItemImpl_16 = getMessage("StatusItemImpl_16");
	public static final String StatusItemImpl_17 = getMessage("StatusItemImpl_17");
	public static final String StatusItemImpl_18 = getMessage("StatusItemImpl_18");
	public static final String StatusItemImpl_19 = getMessage("StatusItemImpl_19");
	public static final String StatusItemImpl_20 = getMessage("StatusItemImpl_20");
	/**
	 * A letter suffix makes a separate key. Bundle lookup compares the whole key exactly, case
	 * included, so StatusItemImpl_20a and StatusItemImpl_20 resolve independently, and a typo in
	 * either literal produces "!typo!" text rather than an error.
	 */
	public static final String StatusItemImpl_20a = getMessage("StatusItemImpl_20a");
	public static final String StatusItemImpl_21 = getMessage("StatusItemImpl_21");
	public static final String StatusItemImpl_22 = getMessage("StatusItemImpl_22");
	public static final String StatusItemImpl_23 = getMessage("StatusItemImpl_23");
	public static final String StatusItemImpl_25 = getMessage("StatusItemImpl_25");
	public static final String StatusItemImpl_27 = getMessage("StatusItemImpl_27");
	public static final String StatusItemImpl_28 = getMessage("StatusItemImpl_28");
	public static final String StatusItemImpl_29 = getMessage("StatusItemImpl_29");
	public static final String StatusItemImpl_30 = getMessage("StatusItemImpl_30");
	public static final String StatusItemImpl_31 = getMessage("StatusItemImpl_31");
	public static final String StatusItemImpl_32 = getMessage("StatusItemImpl_32");
	public static final String StatusItemImpl_32a = getMessage("StatusItemImpl_32a");
	public static final String StatusItemImpl_33 = getMessage("StatusItemImpl_33");
	public static final String StatusItemImpl_34 = getMessage("StatusItemImpl_34");
	public static final String StatusItemImpl_35 = getMessage("StatusItemImpl_35");
	public static final String StatusItemImpl_36 = getMessage("StatusItemImpl_36");
	public static final String StatusItemImpl_37 = getMessage("StatusItemImpl_37");
	public static final String StatusItemImpl_38 = getMessage("StatusItemImpl_38");
	public static final String StatusItemImpl_39 = getMessage("StatusItemImpl_39");
	public static final String StatusItemImpl_40 = getMessage("StatusItemImpl_40");
	/**
	 * The declarations do not follow numeric key order, and nothing depends on that order: each
	 * field performs its own single lookup and reads no other field. A line can be moved or added
	 * without affecting its neighbours.
	 */
	public static final String StatusItemImpl_238 = getMessage("StatusItemImpl_238");
	public static final String StatusItemImpl_240 = getMessage("StatusItemImpl_240");
	public static final String StatusItemImpl_280 = getMessage("StatusItemImpl_280");
	public static final String StatusItemImpl_281 = getMessage("StatusItemImpl_281");
	public static final String StatusItemImpl_282 = getMessage("StatusItemImpl_282");
	public static final String StatusItemImpl_41 = getMessage("StatusItemImpl_41");
	public static final String StatusItemImpl_42 = getMessage("StatusItemImpl_42");
	public static final String StatusItemImpl_43 = getMessage("StatusItemImpl_43");
	public static final String StatusItemImpl_44 = getMessage("StatusItemImpl_44");
	public static final String StatusItemImpl_45 = getMessage("StatusItemImpl_45");
	public static final String StatusItemImpl_46 = getMessage("StatusItemImpl_46");
	public static final String StatusItemImpl_47 = getMessage("StatusItemImpl_47");
	public static final String StatusItemImpl_48 = getMessage("StatusItemImpl_48");
	public static final String StatusItemImpl_49 = getMessage("StatusItemImpl_49");
	public static final String StatusItemImpl_50 = getMessage("StatusItemImpl_50");
	public static final String StatusItemImpl_51 = getMessage("StatusItemImpl_51");
	public static final String StatusItemImpl_52 = getMessage("StatusItemImpl_52");
	public static final String StatusItemImpl_53 = getMessage("StatusItemImpl_53");
	public static final String StatusItemImpl_54 = getMessage("StatusItemImpl_54");
	public static final String StatusItemImpl_55 = getMessage("StatusItemImpl_55");
	public static final String StatusItemImpl_56 = getMessage("StatusItemImpl_56");
	public static final String StatusItemImpl_57 = getMessage("StatusItemImpl_57");
	public static final String StatusItemImpl_58 = getMessage("StatusItemImpl_58");
	public static final String StatusItemImpl_59 = getMessage("StatusItemImpl_59");
	public static final String StatusItemImpl_60 = getMessage("StatusItemImpl_60");
	public static final String StatusItemImpl_61 = getMessage("StatusItemImpl_61");
	public static final String StatusItemImpl_62 = getMessage("StatusItemImpl_62");
	public static final String StatusItemImpl_63 = getMessage("StatusItemImpl_63");
	public static final String StatusItemImpl_63a = getMessage("StatusItemImpl_63a");
	/**
	 * Adding a message takes two matching edits: a field here and an entry with the same key in
	 * the bundle. Without the bundle entry the field silently holds "!StatusItemImpl_2!"-style
	 * text, so a missing entry shows up only when the text is displayed.
	 */
	public static final String StatusItemImpl_2 = getMessage("StatusItemImpl_2");
	public static final String StatusItemImpl_3 = getMessage("StatusItemImpl_3");
	public static final String StatusItemImpl_4 = getMessage("StatusItemImpl_4");
	public static final String StatusItemImpl_5 = getMessage("StatusItemImpl_5");
	public static final String StatusItemImpl_6 = getMessage("StatusItemImpl_6");
	public static final String StatusItemImpl_189 = getMessage("StatusItemImpl_189");
	public static final String StatusItemImpl_223 = getMessage("StatusItemImpl_223");
	public static final String StatusItemImpl_225 = getMessage("StatusItemImpl_225");
	public static final String StatusItemImpl_226 = getMessage("StatusItemImpl_226");
	public static final String StatusItemImpl_250 = getMessage("StatusItemImpl_250");
	public static final String StatusItemImpl_251 = getMessage("StatusItemImpl_251");
	public static final String StatusItemImpl_259m = getMessage("StatusItemImpl_259m");
	public static final String StatusItemImpl_64 = getMessage("StatusItemImpl_64");
	public static final String StatusItemImpl_66 = getMessage("StatusItemImpl_66");
	public static final String StatusItemImpl_68 = getMessage("StatusItemImpl_68");
	public static final String StatusItemImpl_69 = getMessage("StatusItemImpl_69");
	public static final String StatusItemImpl_71 = getMessage("StatusItemImpl_71");
	public static final String StatusItemImpl_72 = getMessage("StatusItemImpl_72");
	public static final String StatusItemImpl_73 = getMessage("StatusItemImpl_73");
	public static final String StatusItemImpl_74 = getMessage("StatusItemImpl_74");
	public static final String StatusItemImpl_75 = getMessage("StatusItemImpl_75");
	/**
	 * The field name and the quoted key are written separately on every line, and only the quoted
	 * key drives the lookup. Renaming just the field keeps reading the old key; editing just the
	 * literal makes the field name and its text disagree.
	 */
	public static final String StatusItemImpl_8 = getMessage("StatusItemImpl_8");
	public static final String StatusItemImpl_234 = getMessage("StatusItemImpl_234");
	public static final String StatusItemImpl_243 = getMessage("StatusItemImpl_243");
	public static final String StatusItemImpl_2430 = getMessage("StatusItemImpl_2430");
	public static final String StatusItemImpl_76 = getMessage("StatusItemImpl_76");
	public static final String StatusItemImpl_77 = getMessage("StatusItemImpl_77");
	public static final String StatusItemImpl_78 = getMessage("StatusItemImpl_78");
	public static final String StatusItemImpl_79 = getMessage("StatusItemImpl_79");
	public static final String StatusItemImpl_80 = getMessage("StatusItemImpl_80");
	public static final String StatusItemImpl_800 = getMessage("StatusItemImpl_800");
	public static final String StatusItemImpl_81 = getMessage("StatusItemImpl_81");
	public static final String StatusItemImpl_82 = getMessage("StatusItemImpl_82");
	public static final String StatusItemImpl_83 = getMessage("StatusItemImpl_83");
	public static final String StatusItemImpl_84 = getMessage("StatusItemImpl_84");
	public static final String StatusItemImpl_85 = getMessage("StatusItemImpl_85");
	public static final String StatusItemImpl_86 = getMessage("StatusItemImpl_86");
	public static final String StatusItemImpl_87 = getMessage("StatusItemImpl_87");
	public static final String StatusItemImpl_88 = getMessage("StatusItemImpl_88");
	public static final String StatusItemImpl_89 = getMessage("StatusItemImpl_89");
	public static final String StatusItemImpl_90 = getMessage("StatusItemImpl_90");
	public static final String StatusItemImpl_91 = getMessage("StatusItemImpl_91");
	public static final String StatusItemImpl_94 = getMessage("StatusItemImpl_94");
	public static final String StatusItemImpl_95 = getMessage("StatusItemImpl_95");
	public static final String StatusItemImpl_96 = getMessage("StatusItemImpl_96");
	public static final String StatusItemImpl_97 = getMessage("StatusItemImpl_97");
	public static final String StatusItemImpl_98 = getMessage("StatusItemImpl_98");
	public static final String StatusItemImpl_99 = getMessage("StatusItemImpl_99");
	public static final String StatusItemImpl_100 = getMessage("StatusItemImpl_100");
	public static final String StatusItemImpl_101 = getMessage("StatusItemImpl_101");
	public static final String StatusItemImpl_102 = getMessage("StatusItemImpl_102");
	public static final String StatusItemImpl_103 = getMessage("StatusItemImpl_103");
	public static final String StatusItemImpl_103a = getMessage("StatusItemImpl_103a");
	public static final String StatusItemImpl_103b = getMessage("StatusItemImpl_103b");
	public static final String StatusItemImpl_103c = getMessage("StatusItemImpl_103c");
	public static final String StatusItemImpl_103d = getMessage("StatusItemImpl_103d");
	public static final String StatusItemImpl_103e = getMessage("StatusItemImpl_103e");
	public static final String StatusItemImpl_103f = getMessage("StatusItemImpl_103f");
	/**
	 * Keys built from words behave the same as the numbered ones; the lookup treats the whole key
	 * as an opaque string.
	 */
	public static final String StatusItemImpl_0 = getMessage("StatusItemImpl_0");
	public static final String StatusItemImpl_PatternNotValid = getMessage("StatusItemImpl_PatternNotValid");
	public static final String StatusItemImpl_DateTimeNotMatchPattern = getMessage("StatusItemImpl_DateTimeNotMatchPattern");
	public static final String StatusItemImpl_239 = getMessage("StatusItemImpl_239");
	public static final String StatusItemImpl_244 = getMessage("StatusItemImpl_244");
	public static final String StatusItemImpl_252 = getMessage("StatusItemImpl_252");
	public static final String StatusItemImpl_256 = getMessage("StatusItemImpl_256");
	public static final String StatusItemImpl_261= getMessage("StatusItemImpl_261");
	public static final String StatusItemImpl_263 = getMessage("StatusItemImpl_263");
	/**
	 * A key whose bundle pattern holds placeholders keeps them verbatim in its field, because no
	 * arguments are supplied at initialization. Such a field is a pattern, not final text, until
	 * it goes through formatMessage.
	 */
	public static final String StatusItemImpl_132 = getMessage("StatusItemImpl_132");
	public static final String StatusItemImpl_273 = getMessage("StatusItemImpl_273");
	public static final String StatusItemImpl_244r = getMessage("StatusItemImpl_244r");
	public static final String StatusItemImpl_347 = getMessage("StatusItemImpl_347");
	public static final String StatusItemImpl_348 = getMessage("StatusItemImpl_348");
	public static final String StatusItemImpl_349 = getMessage("StatusItemImpl_349");
	public static final String StatusItemImpl_350 = getMessage("StatusItemImpl_350");
	public static final String StatusItemImpl_104 = getMessage("StatusItemImpl_104");
	public static final String StatusItemImpl_106 = getMessage("StatusItemImpl_106");
	public static final String StatusItemImpl_109 = getMessage("StatusItemImpl_109");
	public static final String StatusItemImpl_110 = getMessage("StatusItemImpl_110");
	public static final String StatusItemImpl_111 = getMessage("StatusItemImpl_111");
	public static final String StatusItemImpl_112 = getMessage("StatusItemImpl_112");
	public static final String StatusItemImpl_113 = getMessage("StatusItemImpl_113");
	public static final String StatusItemImpl_114 = getMessage("StatusItemImpl_114");
	public static final String StatusItemImpl_115 = getMessage("StatusItemImpl_115");
	public static final String StatusItemImpl_115a = getMessage("StatusItemImpl_115a");
	public static final String StatusItemImpl_235 = getMessage("StatusItemImpl_235");
	public static final String StatusItemImpl_257 = getMessage("StatusItemImpl_257");
	public static final String StatusItemImpl_116 = getMessage("StatusItemImpl_116");
	public static final String StatusItemImpl_117 = getMessage("StatusItemImpl_117");
	public static final String StatusItemImpl_118 = getMessage("StatusItemImpl_118");
	public static final String StatusItemImpl_119 = getMessage("StatusItemImpl_119");
	public static final String StatusItemImpl_120 = getMessage("StatusItemImpl_120");
	public static final String StatusItemImpl_121 = getMessage("StatusItemImpl_121");
	public static final String StatusItemImpl_122 = getMessage("StatusItemImpl_122");
	public static final String StatusItemImpl_123 = getMessage("StatusItemImpl_123");
	public static final String StatusItemImpl_124 = getMessage("StatusItemImpl_124");
	public static final String StatusItemImpl_125 = getMessage("StatusItemImpl_125");
	public static final String StatusItemImpl_126 = getMessage("StatusItemImpl_126");
	public static final String StatusItemImpl_127 = getMessage("StatusItemImpl_127");
	public static final String StatusItemImpl_128 = getMessage("StatusItemImpl_128");
	public static final String StatusItemImpl_129 = getMessage("StatusItemImpl_129");
	public static final String StatusItemImpl_130 = getMessage("StatusItemImpl_130");
	public static final String StatusItemImpl_131 = getMessage("StatusItemImpl_131");
	public static final String StatusItemImpl_255 = getMessage("StatusItemImpl_255");
	public static final String StatusItemImpl_258 = getMessage("StatusItemImpl_258");
	public static final String StatusItemImpl_279 = getMessage("StatusItemImpl_279");
	public static final String StatusItemImpl_133 = getMessage("StatusItemImpl_133");
	public static final String StatusItemImpl_134 = getMessage("StatusItemImpl_134");
	public static final String StatusItemImpl_135 = getMessage("StatusItemImpl_135");
	public static final String StatusItemImpl_136 = getMessage("StatusItemImpl_136");
	public static final String StatusItemImpl_137 = getMessage("StatusItemImpl_137");
	public static final String StatusItemImpl_138 = getMessage("StatusItemImpl_138");
	public static final String StatusItemImpl_139 = getMessage("StatusItemImpl_139");
	public static final String StatusItemImpl_140 = getMessage("StatusItemImpl_140");
	public static final String StatusItemImpl_67 = getMessage("StatusItemImpl_67");
	public static final String StatusItemImpl_70 = getMessage("StatusItemImpl_70");
	public static final String StatusItemImpl_270 = getMessage("StatusItemImpl_270");
	public static final String StatusItemImpl_271 = getMessage("StatusItemImpl_271");
	public static final String StatusItemImpl_271b = getMessage("StatusItemImpl_271b");
	/**
	 * Key length has no effect on lookup. This field, like all the others, costs one bundle read
	 * during class initialization and none afterwards.
	 */
	public static final String StatusItemImpl_JavaImportCollectionMustIncludeType = getMessage("StatusItemImpl_JavaImportCollectionMustIncludeType");
	public static final String StatusItemImpl_9 = getMessage("StatusItemImpl_9");
	public static final String StatusItemImpl_227 = getMessage("StatusItemImpl_227");
	public static final String StatusItemImpl_237 = getMessage("StatusItemImpl_237");
	public static final String StatusItemImpl_241 = getMessage("StatusItemImpl_241");
	public static final String StatusItemImpl_264 = getMessage("StatusItemImpl_264");	
	public static final String StatusItemImpl_CobolImportParse = getMessage("StatusItemImpl_CobolImportParse");
	public static final String StatusItemImpl_OccursDepNotFound = getMessage("StatusItemImpl_OccursDepNotFound");
	public static final String StatusItemImpl_1 = getMessage("StatusItemImpl_1");
	public static final String StatusItemImpl_266 = getMessage("StatusItemImpl_266");
	public static final String StatusItemImpl_Level88InGroupItem = getMessage("StatusItemImpl_Level88InGroupItem");
	public static final String StatusItemImpl_CannotGenerateExpr = getMessage("StatusItemImpl_CannotGenerateExpr");
	public static final String StatusItemImpl_751 = getMessage("StatusItemImpl_751");
	public static final String StatusItemImpl_752 = getMessage("StatusItemImpl_752");
	public static final String StatusItemImpl_753 = getMessage("StatusItemImpl_753");
	public static final String StatusItemImpl_754 = getMessage("StatusItemImpl_754");
	public static final String StatusItemImpl_755 = getMessage("StatusItemImpl_755");
	public static final String StatusItemImpl_760 = getMessage("StatusItemImpl_760");
	public static final String StatusItemImpl_761 = getMessage("StatusItemImpl_761");
	public static final String StatusItemImpl_763 = getMessage("StatusItemImpl_763");
	public static final String StatusItemImpl_764 = getMessage("StatusItemImpl_764");
	public static final String StatusItemImpl_141 = getMessage("StatusItemImpl_141");
	public static final String StatusItemImpl_142 = getMessage("StatusItemImpl_142");
	public static final String StatusItemImpl_143 = getMessage("StatusItemImpl_143");
	public static final String StatusItemImpl_144 = getMessage("StatusItemImpl_144");
	public static final String StatusItemImpl_145 = getMessage("StatusItemImpl_145");
	public static final String StatusItemImpl_146 = getMessage("StatusItemImpl_146");
	public static final String StatusItemImpl_147 = getMessage("StatusItemImpl_147");
	public static final String StatusItemImpl_148 = getMessage("StatusItemImpl_148");
	public static final String StatusItemImpl_149 = getMessage("StatusItemImpl_149");
	public static final String StatusItemImpl_150 = getMessage("StatusItemImpl_150");
	public static final String StatusItemImpl_151 = getMessage("StatusItemImpl_151");
	public static final String StatusItemImpl_152 = getMessage("StatusItemImpl_152");
	public static final String StatusItemImpl_153 = getMessage("StatusItemImpl_153");
	public static final String StatusItemImpl_154 = getMessage("StatusItemImpl_154");
	public static final String StatusItemImpl_155 = getMessage("StatusItemImpl_155");
	/**
	 * After initialization each field is a plain String reference. Reading it makes no further
	 * bundle call and never raises MissingResourceException, whatever the bundle contains at that
	 * time.
	 */
	public static final String StatusItemImpl_7 = getMessage("StatusItemImpl_7");
	public static final String StatusItemImpl_93 = getMessage("StatusItemImpl_93");
	public static final String StatusItemImpl_277 = getMessage("StatusItemImpl_277");
	public static final String StatusItemImpl_278 = getMessage("StatusItemImpl_278");
	public static final String StatusItemImpl_284 = getMessage("StatusItemImpl_284");
	public static final String StatusItemImpl_156 = getMessage("StatusItemImpl_156");
	public static final String StatusItemImpl_157 = getMessage("StatusItemImpl_157");
	public static final String StatusItemImpl_158 = getMessage("StatusItemImpl_158");
	public static final String StatusItemImpl_267 = getMessage("StatusItemImpl_267");
	public static final String StatusItemImpl_268 = getMessage("StatusItemImpl_268");
	public static final String StatusItemImpl_159 = getMessage("StatusItemImpl_159");
	public static final String StatusItemImpl_160 = getMessage("StatusItemImpl_160");
	public static final String StatusItemImpl_161 = getMessage("StatusItemImpl_161");
	public static final String StatusItemImpl_162 = getMessage("StatusItemImpl_162");
	public static final String StatusItemImpl_163 = getMessage("StatusItemImpl_163");
	public static final String StatusItemImpl_164 = getMessage("StatusItemImpl_164");
	public static final String StatusItemImpl_246 = getMessage("StatusItemImpl_246");
	public static final String StatusItemImpl_165 = getMessage("StatusItemImpl_165");
	public static final String StatusItemImpl_166 = getMessage("StatusItemImpl_166");
	public static final String StatusItemImpl_167 = getMessage("StatusItemImpl_167");
	public static final String StatusItemImpl_168 = getMessage("StatusItemImpl_168");
	public static final String StatusItemImpl_169 = getMessage("StatusItemImpl_169");
	public static final String StatusItemImpl_170 = getMessage("StatusItemImpl_170");
	public static final String StatusItemImpl_171 = getMessage("StatusItemImpl_171");
	public static final String StatusItemImpl_172 = getMessage("StatusItemImpl_172");
	public static final String StatusItemImpl_173 = getMessage("StatusItemImpl_173");
	public static final String StatusItemImpl_174 = getMessage("StatusItemImpl_174");
	public static final String StatusItemImpl_175 = getMessage("StatusItemImpl_175");
	public static final String StatusItemImpl_176 = getMessage("StatusItemImpl_176");
	public static final String StatusItemImpl_177 = getMessage("StatusItemImpl_177");
	public static final String StatusItemImpl_178 = getMessage("StatusItemImpl_178");
	public static final String StatusItemImpl_179 = getMessage("StatusItemImpl_179");
	public static final String StatusItemImpl_180 = getMessage("StatusItemImpl_180");
	public static final String StatusItemImpl_181 = getMessage("StatusItemImpl_181");
	public static final String StatusItemImpl_182 = getMessage("StatusItemImpl_182");
	public static final String StatusItemImpl_183 = getMessage("StatusItemImpl_183");
	public static final String StatusItemImpl_184 = getMessage("StatusItemImpl_184");
	public static final String StatusItemImpl_185 = getMessage("StatusItemImpl_185");
	public static final String StatusItemImpl_186 = getMessage("StatusItemImpl_186");
	public static final String StatusItemImpl_187 = getMessage("StatusItemImpl_187");
	public static final String StatusItemImpl_190 = getMessage("StatusItemImpl_190");
	public static final String StatusItemImpl_191 = getMessage("StatusItemImpl_191");
	public static final String StatusItemImpl_191a = getMessage("StatusItemImpl_191a");
	public static final String StatusItemImpl_11 = getMessage("StatusItemImpl_11");
	public static final String StatusItemImpl_228 = getMessage("StatusItemImpl_228");
	public static final String StatusItemImpl_229 = getMessage("StatusItemImpl_229");
	public static final String StatusItemImpl_230 = getMessage("StatusItemImpl_230");
	public static final String StatusItemImpl_245 = getMessage("StatusItemImpl_245");
	public static final String StatusItemImpl_247 = getMessage("StatusItemImpl_247");
	public static final String StatusItemImpl_253 = getMessage("StatusItemImpl_253");
	public static final String StatusItemImpl_248 = getMessage("StatusItemImpl_248");
	public static final String StatusItemImpl_249 = getMessage("StatusItemImpl_249");
	public static final String StatusItemImpl_ClassNotFound = getMessage("StatusItemImpl_ClassNotFound");
	public static final String StatusItemImpl_188 = getMessage("StatusItemImpl_188");
	public static final String StatusItemImpl_231 = getMessage("StatusItemImpl_231");
	public static final String StatusItemImpl_232 = getMessage("StatusItemImpl_232");
	public static final String StatusItemImpl_233 = getMessage("StatusItemImpl_233");
	public static final String StatusItemImpl_254 = getMessage("StatusItemImpl_254");
	public static final String StatusItemImpl_272 = getMessage("StatusItemImpl_272");
	public static final String StatusItemImpl_275 = getMessage("StatusItemImpl_275");
	public static final String StatusItemImpl_276 = getMessage("StatusItemImpl_276");
	public static final String StatusItemImpl_269 = getMessage("StatusItemImpl_269");
	public static final String StatusItemImpl_92 = getMessage("StatusItemImpl_92");
	/**
	 * Suffixes such as 0A1 and 0BB are simply part of the key text; the lookup neither parses nor
	 * orders them.
	 */
	public static final String StatusItemImpl_0A1 = getMessage("StatusItemImpl_0A1");
	public static final String StatusItemImpl_0A2 = getMessage("StatusItemImpl_0A2");
	public static final String StatusItemImpl_0A3 = getMessage("StatusItemImpl_0A3");
	public static final String StatusItemImpl_0A4 = getMessage("StatusItemImpl_0A4");
	public static final String StatusItemImpl_0B1 = getMessage("StatusItemImpl_0B1");
	public static final String StatusItemImpl_0B2 = getMessage("StatusItemImpl_0B2");
	public static final String StatusItemImpl_0B3 = getMessage("StatusItemImpl_0B3");
	public static final String StatusItemImpl_0B4 = getMessage("StatusItemImpl_0B4");
	public static final String StatusItemImpl_0B5 = getMessage("StatusItemImpl_0B5");
	public static final String StatusItemImpl_0B6 = getMessage("StatusItemImpl_0B6");
	public static final String StatusItemImpl_0B7 = getMessage("StatusItemImpl_0B7");
	public static final String StatusItemImpl_0B8 = getMessage("StatusItemImpl_0B8");
	public static final String StatusItemImpl_0B9 = getMessage("StatusItemImpl_0B9");
	public static final String StatusItemImpl_0BB = getMessage("StatusItemImpl_0BB");
	public static final String StatusItemImpl_0C1 = getMessage("StatusItemImpl_0C1");
	public static final String StatusItemImpl_0D1 = getMessage("StatusItemImpl_0D1");
	public static final String StatusItemImpl_192 = getMessage("StatusItemImpl_192");
	public static final String StatusItemImpl_193 = getMessage("StatusItemImpl_193");
	public static final String StatusItemImpl_194 = getMessage("StatusItemImpl_194");
	public static final String StatusItemImpl_195 = getMessage("StatusItemImpl_195");
	public static final String StatusItemImpl_196 = getMessage("StatusItemImpl_196");
	public static final String StatusItemImpl_197 = getMessage("StatusItemImpl_197");
	public static final String StatusItemImpl_198 = getMessage("StatusItemImpl_198");
	public static final String StatusItemImpl_199 = getMessage("StatusItemImpl_199");
	public static final String StatusItemImpl_200 = getMessage("StatusItemImpl_200");
	public static final String StatusItemImpl_201 = getMessage("StatusItemImpl_201");
	public static final String StatusItemImpl_202 = getMessage("StatusItemImpl_202");
	public static final String StatusItemImpl_203 = getMessage("StatusItemImpl_203");
	public static final String StatusItemImpl_242 = getMessage("StatusItemImpl_242");
	/**
	 * As everywhere in this class, getMessage catches only a missing key. A bundle pattern that
	 * MessageFormat rejects would throw from this initializer and stop class initialization,
	 * leaving none of the fields usable.
	 */
	public static final String StatusItemImpl_ReportMapStruct = getMessage("StatusItemImpl_ReportMapStruct");
	public static final String StatusItemImpl_ReportMapReport = getMessage("StatusItemImpl_ReportMapReport");
	public static final String StatusItemImpl_ReportMapExecute = getMessage("StatusItemImpl_ReportMapExecute");
	public static final String StatusItemImpl_204 = getMessage("StatusItemImpl_204");
	public static final String StatusItemImpl_205 = getMessage("StatusItemImpl_205");
	public static final String StatusItemImpl_205a = getMessage("StatusItemImpl_205a");
	public static final String StatusItemImpl_206 = getMessage("StatusItemImpl_206");
	public static final String StatusItemImpl_265 = getMessage("StatusItemImpl_265");
	public static final String StatusItemImpl_26 = getMessage("StatusItemImpl_26");
	public static final String StatusItemImpl_24 = getMessage("StatusItemImpl_24");
	public static final String StatusItemImpl_2400 = getMessage("StatusItemImpl_2400");
	public static final String StatusItemImpl_2401 = getMessage("StatusItemImpl_2401");
	public static final String StatusItemImpl_2402 = getMessage("StatusItemImpl_2402");
	/**
	 * These fields follow the same rule as the rest: text fixed at class initialization from the
	 * locale chosen then, and placeholders left in place for formatMessage.
	 */
	public static final String StatusItemImpl_207 = getMessage("StatusItemImpl_207");
	public static final String StatusItemImpl_208 = getMessage("StatusItemImpl_208");
	public static final String StatusItemImpl_209 = getMessage("StatusItemImpl_209");
	public static final String StatusItemImpl_210 = getMessage("StatusItemImpl_210");
	public static final String StatusItemImpl_211 = getMessage("StatusItemImpl_211");
	public static final String StatusItemImpl_212 = getMessage("StatusItemImpl_212");
	public static final String StatusItemImpl_213 = getMessage("StatusItemImpl_213");
	public static final String StatusItemImpl_213a = getMessage("StatusItemImpl_213a");
	public static final String StatusItemImpl_214 = getMessage("StatusItemImpl_214");
	public static final String StatusItemImpl_215 = getMessage("StatusItemImpl_215");
	public static final String StatusItemImpl_215a = getMessage("StatusItemImpl_215a");
	public static final String StatusItemImpl_216 = getMessage("StatusItemImpl_216");
	public static final String StatusItemImpl_217 = getMessage("StatusItemImpl_217");
	public static final String StatusItemImpl_218 = getMessage("StatusItemImpl_218");
	public static final String StatusItemImpl_219 = getMessage("StatusItemImpl_219");
	public static final String StatusItemImpl_220 = getMessage("StatusItemImpl_220");
	public static final String StatusItemImpl_221 = getMessage("StatusItemImpl_221");
	public static final String StatusItemImpl_222 = getMessage("StatusItemImpl_222");
	public static final String StatusItemImpl_10 = getMessage("StatusItemImpl_10");
	public static final String StatusItemImpl_224 = getMessage("StatusItemImpl_224");
	public static final String StatusItemImpl_259 = getMessage("StatusItemImpl_259");
	public static final String StatusItemImpl_260 = getMessage("StatusItemImpl_260");
	public static final String StatusItemImpl_262 = getMessage("StatusItemImpl_262");
	public static final String StatusItemImpl_262a = getMessage("StatusItemImpl_262a");
	public static final String StatusItemImpl_262b = getMessage("StatusItemImpl_262b");
	public static final String StatusItemImpl_274 = getMessage("StatusItemImpl_274");
	public static final String StatusItemImpl_274a = getMessage("StatusItemImpl_274a");
	public static final String StatusItemImpl_274b = getMessage("StatusItemImpl_274b");
	public static final String StatusItemImpl_274c = getMessage("StatusItemImpl_274c");
	
	/**
	 * Blank lines between declarations carry no meaning; these fields are initialized in turn
	 * exactly like the lines above them.
	 */
	public static final String StatusItemImpl_4000 = getMessage("StatusItemImpl_4000");
	public static final String StatusItemImpl_285 = getMessage("StatusItemImpl_285");
	
	/**
	 * The same text-fixing rule holds here: each value comes from the bundle resolved once at
	 * class initialization, and a missing entry yields "!StatusItemImpl_Input!".
	 */
	public static final String StatusItemImpl_Input = getMessage("StatusItemImpl_Input");
	public static final String StatusItemImpl_Output = getMessage("StatusItemImpl_Output");
	
	/**
	 * Resolved from the same bundle as every other field, with a missing entry producing the key
	 * wrapped in exclamation marks.
	 */
	public static final String StatusItemImpl_DelimRecursiveInheritance = getMessage("StatusItemImpl_DelimRecursiveInheritance");
	
	/**
	 * From here on, several fields lack final, so any code can assign them a new value at run
	 * time. Such an assignment replaces the text for every later reader. Each field still starts
	 * out as its bundle lookup, made during class initialization in declaration order.
	 */
	public static String StatusItemImpl_EncMapElem = getMessage("StatusItemImpl_EncMapElem");
	public static String StatusItemImpl_RefedHandle = getMessage("StatusItemImpl_RefedHandle");
	public static String StatusItemImpl_RefedElem = getMessage("StatusItemImpl_RefedElem");
	public static String StatusItemImpl_SourceElem = getMessage("StatusItemImpl_SourceElem");
	public static String StatusItemImpl_NewMapElem = getMessage("StatusItemImpl_NewMapElem");
	/**
	 * Like every other field, this one is read from the bundle already loaded above. It is
	 * initialized only after that load has succeeded, since a failed load stops class
	 * initialization before this line runs.
	 */
	public static String StatusItemImpl_MissingPropertiesFile = getMessage("StatusItemImpl_MissingPropertiesFile");
	public static String StatusItemImpl_ReasonException = getMessage("StatusItemImpl_ReasonException");
	public static String StatusItemImpl_ReasonGeneratedText = getMessage("StatusItemImpl_ReasonGeneratedText");

	// edi
	public static String DescriptionItemImpl_EdiElementPosition = getMessage("DescriptionItemImpl_EdiElementPosition");
	/**
	 * The DescriptionItemImpl prefix is only part of the key text; these keys live in the same
	 * bundle and use the same lookup and missing-key fallback as the StatusItemImpl keys.
	 */
	public static String DescriptionItemImpl_EdiElementPositionComposite = getMessage("DescriptionItemImpl_EdiElementPositionComposite");
	public static String DescriptionItemImpl_EdiElementPositionRepeat = getMessage("DescriptionItemImpl_EdiElementPositionRepeat");
	public static String DescriptionItemImpl_EdiElementReference = getMessage("DescriptionItemImpl_EdiElementReference");
	public static String DescriptionItemImpl_EdiElementType = getMessage("DescriptionItemImpl_EdiElementType");
	public static String DescriptionItemImpl_Element = getMessage("DescriptionItemImpl_Element");

	/**
	 * These fields are not final either, so their text can be reassigned at run time after
	 * initialization.
	 */
	public static String DescriptionItemImpl_LocalNode = getMessage("DescriptionItemImpl_LocalNode");
	public static String DescriptionItemImpl_none = getMessage("DescriptionItemImpl_none");
	public static String DescriptionItemImpl_RemoteNode = getMessage("DescriptionItemImpl_RemoteNode");
	public static String DescriptionItemImpl_Value = getMessage("DescriptionItemImpl_Value");
	
	/**
	 * Placed after the DescriptionItemImpl fields, but declaration order has no effect on the
	 * value: it is one more independent lookup.
	 */
	public static String StatusItemImpl_RowElem = getMessage("StatusItemImpl_RowElem");
    
    
	// Model Type Descriptions
	public static final String ModelType_MAP = getMessage("ModelType_MAP"); //$NON-NLS-1$
	/**
	 * Final again, like the first block. The trailing marker comment marks the quoted key as a
	 * lookup key rather than user-visible text, so string-externalization checks skip the literal.
	 */
	public static final String ModelType_MAP_ELEMENT = getMessage("ModelType_MAP_ELEMENT"); //$NON-NLS-1$
	
	// Masking
	public static final String RuntimeMaskingSupport_genAcctNo = getMessage("RuntimeMaskingSupport_genAcctNo"); //$NON-NLS-1$
	/**
	 * Each field in this group is resolved by the same no-argument getMessage call, so any
	 * placeholders in these patterns remain for formatMessage to fill in.
	 */
	public static final String RuntimeMaskingSupport_genCc = getMessage("RuntimeMaskingSupport_genCc"); //$NON-NLS-1$
	public static final String RuntimeMaskingSupport_genFrPhoneNo = getMessage("RuntimeMaskingSupport_genFrPhoneNo"); //$NON-NLS-1$
	public static final String RuntimeMaskingSupport_genUsPhoneNo = getMessage("RuntimeMaskingSupport_genUsPhoneNo"); //$NON-NLS-1$
	public static final String RuntimeMaskingSupport_genSsnFr = getMessage("RuntimeMaskingSupport_genSsnFr"); //$NON-NLS-1$
	public static final String RuntimeMaskingSupport_genSsnUs = getMessage("RuntimeMaskingSupport_genSsnUs"); //$NON-NLS-1$
	/**
	 * Static initialization completes only after this last declaration has run. An exception from
	 * any initializer above, whether a null key or a malformed pattern, aborts the whole class
	 * initialization, and later accesses to the class then fail as well.
	 */
	public static final String StatusItemImpl_CompilationErrorClassNotFound = getMessage("StatusItemImpl_CompilationErrorClassNotFound");
 }
