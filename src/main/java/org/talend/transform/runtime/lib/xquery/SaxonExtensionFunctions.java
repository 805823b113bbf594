package org.talend.transform.runtime.lib.xquery;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.talend.transform.runtime.common.RuntimeSupport;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XdmAtomicValue;
import net.sf.saxon.s9api.XdmEmptySequence;
import net.sf.saxon.s9api.XdmItem;
import net.sf.saxon.s9api.XdmValue;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.Base64BinaryValue;
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.IntegerValue;
import net.sf.saxon.value.SequenceType;

/**
 * Registers the public static methods of a Java class as Saxon-HE integrated extension functions under a
 * namespace URI, e.g. <code>java:org.talend.transform.runtime.common.RuntimeSupport</code>, so that a query with
 * <code>declare namespace rs="java:org.talend.transform.runtime.common.RuntimeSupport";</code> can call
 * <code>rs:trimString(...)</code> as it did with Saxon-B's reflexive calls (which Saxon-HE does not have).
 * <p>
 * Types (Java → declared XQuery type): <code>String</code> → <code>xs:string?</code> (<code>null</code> for ());
 * <code>int</code>, <code>long</code> → <code>xs:integer</code>; <code>boolean</code> → <code>xs:boolean</code>;
 * <code>BigDecimal</code> → <code>xs:decimal?</code>; <code>byte[]</code> → <code>xs:base64Binary?</code>;
 * <code>String[]</code> → <code>xs:string*</code>; <code>Object</code> → <code>item()*</code>, passed as
 * <code>null</code> for (), the Java value of one item (see {@link SaxonObjectConverter#itemToJava}) or an
 * {@link XdmValue} for several items, to be read with {@link XQueryObjectConverter}; <code>List</code> →
 * <code>item()*</code>, passed as a new {@link ArrayList} of the items' Java values; <code>void</code> →
 * <code>empty-sequence()</code>. Results map back the same way.
 * <p>
 * Every function reports {@link ExtensionFunctionDefinition#hasSideEffects()} <code>true</code> unless its
 * name is in the set of side-effect-free functions given at registration: Saxon then neither drops, moves out
 * of a loop, nor merges its calls.
 */
public final class SaxonExtensionFunctions {

    /** The namespace URI of the runtime functions, as written in the generated map XQueries. */
    public static final String RUNTIME_SUPPORT_URI = "java:" + RuntimeSupport.class.getName();

    /**
     * The {@link RuntimeSupport} functions that neither change nor read state that changes during an
     * execution (variables, saved values, validation elements, status, files, URLs). All others are declared
     * with side effects. A function added to RuntimeSupport later is therefore side-effecting unless listed here.
     */
    public static final Set<String> RUNTIME_SUPPORT_SIDE_EFFECT_FREE = Collections.unmodifiableSet(new HashSet<String>(
            Arrays.asList(
                    "trimString",
                    "indexOf",
                    "fixupOutputString",
                    "formatNumberLong",
                    "formatNumberBig",
                    "getExecProperty",
                    "replaceExecProperties")));

    private SaxonExtensionFunctions() {
    }

    /** Register the {@link RuntimeSupport} functions under {@link #RUNTIME_SUPPORT_URI}. */
    public static void registerRuntimeSupport(Processor processor) {
        register(processor, RuntimeSupport.class, RUNTIME_SUPPORT_URI, RUNTIME_SUPPORT_SIDE_EFFECT_FREE);
    }

    /**
     * Register every public static method of <code>cls</code> as an extension function named by the method
     * name in the namespace <code>namespaceUri</code>.
     *
     * @param sideEffectFree names of the functions that may be optimised freely; every other function is
     *            declared with side effects
     */
    public static void register(Processor processor, Class<?> cls, String namespaceUri, Set<String> sideEffectFree) {
        for (Method m : cls.getMethods()) {
            if (!Modifier.isStatic(m.getModifiers())) continue;
            StructuredQName name = new StructuredQName("", namespaceUri, m.getName());
            processor.registerExtensionFunction(new MethodFunction(name, m, !sideEffectFree.contains(m.getName())));
        }
    }

    /** The declared XQuery type of a parameter or result of Java type <code>c</code>. */
    static SequenceType xqueryType(Class<?> c) {
        if (c == void.class) return SequenceType.EMPTY_SEQUENCE;
        if (c == String.class) return SequenceType.OPTIONAL_STRING;
        if (c == int.class || c == long.class) return SequenceType.SINGLE_INTEGER;
        if (c == boolean.class) return SequenceType.SINGLE_BOOLEAN;
        if (c == BigDecimal.class) return SequenceType.OPTIONAL_DECIMAL;
        if (c == byte[].class) return SequenceType.OPTIONAL_BASE64_BINARY;
        if (c == String[].class) return SequenceType.STRING_SEQUENCE;
        if (c == Object.class || c == List.class) return SequenceType.ANY_SEQUENCE;
        throw new IllegalArgumentException("No XQuery type for the Java type " + c.getName());
    }

    static Object toJava(Sequence<?> arg, Class<?> c) throws XPathException {
        XdmValue v = SaxonObjectConverter.wrap(arg);
        if (c == Object.class) return SaxonObjectConverter.toObjectArgument(v);
        if (c == List.class) return SaxonObjectConverter.INSTANCE.sequenceToList(v);
        if (c == String[].class) {
            String[] a = new String[v.size()];
            int i = 0;
            for (XdmItem item : v) a[i++] = item.getStringValue();
            return a;
        }
        if (v.size() == 0) return null;
        XdmItem item = v.itemAt(0);
        if (c == String.class) return item.getStringValue();
        XdmAtomicValue a = (XdmAtomicValue) item;
        try {
            if (c == long.class) return ((IntegerValue) a.getUnderlyingValue()).longValue();
            if (c == int.class) return (int) ((IntegerValue) a.getUnderlyingValue()).longValue();
            if (c == boolean.class) return ((BooleanValue) a.getUnderlyingValue()).getBooleanValue();
            if (c == BigDecimal.class) return a.getDecimalValue();
            return ((Base64BinaryValue) a.getUnderlyingValue()).getBinaryValue();
        } catch (SaxonApiException e) {
            throw new XPathException("Cannot convert " + a + " to " + c.getName() + ": " + e.getMessage(), "FOAR0002");
        }
    }

    static Sequence<?> toXQuery(Object result, Class<?> c) {
        if (c == void.class || result == null) return XdmEmptySequence.getInstance().getUnderlyingValue();
        if (c == String[].class) {
            List<XdmItem> items = new ArrayList<XdmItem>();
            for (String s : (String[]) result) if (s != null) items.add(new XdmAtomicValue(s));
            return new XdmValue(items).getUnderlyingValue();
        }
        return SaxonObjectConverter.javaToXdm(result).getUnderlyingValue();
    }

    /** The function of one method. */
    static final class MethodFunction extends ExtensionFunctionDefinition {
        private final StructuredQName _name;
        private final Method _method;
        private final SequenceType[] _argTypes;
        private final boolean _sideEffects;

        MethodFunction(StructuredQName name, Method method, boolean sideEffects) {
            _name = name;
            _method = method;
            _sideEffects = sideEffects;
            Class<?>[] params = method.getParameterTypes();
            _argTypes = new SequenceType[params.length];
            for (int i = 0; i < params.length; i++) _argTypes[i] = xqueryType(params[i]);
        }

        @Override
        public StructuredQName getFunctionQName() {
            return _name;
        }

        @Override
        public SequenceType[] getArgumentTypes() {
            return _argTypes;
        }

        @Override
        public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
            return xqueryType(_method.getReturnType());
        }

        @Override
        public boolean hasSideEffects() {
            return _sideEffects;
        }

        @Override
        public ExtensionFunctionCall makeCallExpression() {
            return new ExtensionFunctionCall() {
                @Override
                public Sequence<?> call(XPathContext context, Sequence[] arguments) throws XPathException {
                    Class<?>[] params = _method.getParameterTypes();
                    Object[] args = new Object[params.length];
                    for (int i = 0; i < params.length; i++) args[i] = toJava(arguments[i], params[i]);
                    try {
                        return toXQuery(_method.invoke(null, args), _method.getReturnType());
                    } catch (InvocationTargetException e) {
                        Throwable t = e.getTargetException();
                        XPathException xe = new XPathException("Error in extension function " + _name.getLocalPart() + ": " + t, t);
                        xe.setErrorCode("FOER0000");
                        throw xe;
                    } catch (IllegalAccessException e) {
                        throw new XPathException("Cannot call extension function " + _name.getLocalPart() + ": " + e, e);
                    }
                }
            };
        }
    }
}
