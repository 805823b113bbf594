package org.talend.transform.runtime.lib.xquery;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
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
 * Type mapping (parameter → declared XQuery type → Java value passed):
 * <ul>
 * <li><code>String</code> → <code>xs:string?</code> → the string, <code>null</code> for ()</li>
 * <li><code>int</code>, <code>long</code>, <code>short</code>, <code>byte</code> → <code>xs:integer</code>
 * (boxed: <code>xs:integer?</code>, <code>null</code> for ()); out of range is a dynamic error</li>
 * <li><code>boolean</code> → <code>xs:boolean</code> (boxed: <code>xs:boolean?</code>)</li>
 * <li><code>double</code>/<code>float</code> → <code>xs:double</code>/<code>xs:float</code> (boxed: optional)</li>
 * <li><code>BigDecimal</code> → <code>xs:decimal?</code>; <code>BigInteger</code> → <code>xs:integer?</code></li>
 * <li><code>byte[]</code> → <code>xs:base64Binary?</code></li>
 * <li><code>String[]</code> → <code>xs:string*</code></li>
 * <li><code>Object</code> → <code>item()*</code> → <code>null</code> for (), the Java value of one item
 * (see {@link SaxonObjectConverter#itemToJava}), an {@link XdmValue} for several items; read it with
 * {@link XQueryObjectConverter}</li>
 * <li><code>List</code>/<code>Collection</code>/<code>Iterable</code> → <code>item()*</code> → a new mutable
 * {@link ArrayList} of the items' Java values (strings as {@link String}, nodes as
 * {@link net.sf.saxon.s9api.XdmNode})</li>
 * <li>{@link XdmValue} → <code>item()*</code> → the value itself</li>
 * </ul>
 * Results: the same types map back (<code>String</code> → <code>xs:string?</code>, <code>int/long</code> →
 * <code>xs:integer</code>, ...), <code>void</code> → <code>empty-sequence()</code>, <code>Object</code>,
 * <code>List</code>, <code>Collection</code> → <code>item()*</code> converted by
 * {@link SaxonObjectConverter#javaToXdm}.
 * <p>
 * Methods with the same name must differ in arity and agree on the types of their common parameters (one
 * Saxon function per name, dispatching on the number of arguments); methods with an unsupported type, or an
 * overload that breaks that rule, are skipped with a warning.
 * <p>
 * Every function reports {@link ExtensionFunctionDefinition#hasSideEffects()} <code>true</code> unless its
 * name is in the set of side-effect-free functions given at registration: Saxon then neither drops, moves out
 * of a loop, nor merges its calls.
 */
public final class SaxonExtensionFunctions {

    private static final Logger LOG = LoggerFactory.getLogger(SaxonExtensionFunctions.class);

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
     * @return the definitions registered
     */
    public static List<ExtensionFunctionDefinition> register(Processor processor, Class<?> cls, String namespaceUri,
            Set<String> sideEffectFree) {
        List<ExtensionFunctionDefinition> defs = definitions(cls, namespaceUri, sideEffectFree);
        for (ExtensionFunctionDefinition def : defs) processor.registerExtensionFunction(def);
        return defs;
    }

    /** The extension function definitions for the public static methods of <code>cls</code>. */
    public static List<ExtensionFunctionDefinition> definitions(Class<?> cls, String namespaceUri,
            Set<String> sideEffectFree) {
        Map<String, List<Method>> byName = new LinkedHashMap<String, List<Method>>();
        Method[] methods = cls.getMethods();
        Arrays.sort(methods, new Comparator<Method>() {
            @Override
            public int compare(Method a, Method b) {
                int c = a.getName().compareTo(b.getName());
                return c != 0 ? c : a.getParameterCount() - b.getParameterCount();
            }
        });
        for (Method m : methods) {
            int mod = m.getModifiers();
            if (!Modifier.isStatic(mod) || !Modifier.isPublic(mod) || m.isSynthetic() || m.isBridge()) continue;
            if (!Modifier.isPublic(m.getDeclaringClass().getModifiers())) continue;
            String problem = unsupportedType(m);
            if (problem != null) {
                LOG.warn("Extension function {}:{} not registered: unsupported {}", namespaceUri, m.getName(), problem);
                continue;
            }
            List<Method> group = byName.get(m.getName());
            if (group == null) byName.put(m.getName(), group = new ArrayList<Method>());
            String clash = overloadClash(group, m);
            if (clash != null) {
                LOG.warn("Extension function {}:{} not registered: {}", namespaceUri, m, clash);
                continue;
            }
            group.add(m);
        }
        List<ExtensionFunctionDefinition> defs = new ArrayList<ExtensionFunctionDefinition>();
        for (Map.Entry<String, List<Method>> e : byName.entrySet()) {
            StructuredQName name = new StructuredQName("", namespaceUri, e.getKey());
            boolean sideEffects = sideEffectFree == null || !sideEffectFree.contains(e.getKey());
            defs.add(new MethodFunction(name, e.getValue(), sideEffects));
        }
        return defs;
    }

    private static String unsupportedType(Method m) {
        for (Class<?> p : m.getParameterTypes()) {
            if (argumentType(p) == null) return "parameter type " + p.getName();
        }
        if (resultType(m.getReturnType()) == null) return "return type " + m.getReturnType().getName();
        return null;
    }

    /** Null when <code>m</code> can join the methods of the same name, else why not. */
    private static String overloadClash(List<Method> group, Method m) {
        for (Method other : group) {
            if (other.getParameterCount() == m.getParameterCount())
                return "another method of the same name has the same number of parameters";
            int common = Math.min(other.getParameterCount(), m.getParameterCount());
            for (int i = 0; i < common; i++) {
                if (!argumentType(other.getParameterTypes()[i]).equals(argumentType(m.getParameterTypes()[i])))
                    return "parameter " + (i + 1) + " maps to another XQuery type than in " + other;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ type mapping

    /** The declared XQuery type of a parameter of Java type <code>c</code>, or null if unsupported. */
    static SequenceType argumentType(Class<?> c) {
        if (c == String.class) return SequenceType.OPTIONAL_STRING;
        if (c == int.class || c == long.class || c == short.class || c == byte.class) return SequenceType.SINGLE_INTEGER;
        if (c == Integer.class || c == Long.class || c == Short.class || c == Byte.class || c == BigInteger.class)
            return SequenceType.OPTIONAL_INTEGER;
        if (c == boolean.class) return SequenceType.SINGLE_BOOLEAN;
        if (c == Boolean.class) return SequenceType.OPTIONAL_BOOLEAN;
        if (c == double.class) return SequenceType.SINGLE_DOUBLE;
        if (c == Double.class) return SequenceType.OPTIONAL_DOUBLE;
        if (c == float.class) return SequenceType.SINGLE_FLOAT;
        if (c == Float.class) return SequenceType.OPTIONAL_FLOAT;
        if (c == BigDecimal.class) return SequenceType.OPTIONAL_DECIMAL;
        if (c == byte[].class) return SequenceType.OPTIONAL_BASE64_BINARY;
        if (c == String[].class) return SequenceType.STRING_SEQUENCE;
        if (c == Object.class || isListLike(c) || XdmValue.class.isAssignableFrom(c)) return SequenceType.ANY_SEQUENCE;
        return null;
    }

    /** The declared XQuery type of a result of Java type <code>c</code>, or null if unsupported. */
    static SequenceType resultType(Class<?> c) {
        if (c == void.class) return SequenceType.EMPTY_SEQUENCE;
        if (c == String.class) return SequenceType.OPTIONAL_STRING;
        if (c == int.class || c == long.class || c == short.class || c == byte.class) return SequenceType.SINGLE_INTEGER;
        if (c == Integer.class || c == Long.class || c == Short.class || c == Byte.class || c == BigInteger.class)
            return SequenceType.OPTIONAL_INTEGER;
        if (c == boolean.class) return SequenceType.SINGLE_BOOLEAN;
        if (c == Boolean.class) return SequenceType.OPTIONAL_BOOLEAN;
        if (c == double.class) return SequenceType.SINGLE_DOUBLE;
        if (c == Double.class) return SequenceType.OPTIONAL_DOUBLE;
        if (c == float.class) return SequenceType.SINGLE_FLOAT;
        if (c == Float.class) return SequenceType.OPTIONAL_FLOAT;
        if (c == BigDecimal.class) return SequenceType.OPTIONAL_DECIMAL;
        if (c == byte[].class) return SequenceType.OPTIONAL_BASE64_BINARY;
        if (c == String[].class) return SequenceType.STRING_SEQUENCE;
        if (c == Object.class || Iterable.class.isAssignableFrom(c) || XdmValue.class.isAssignableFrom(c))
            return SequenceType.ANY_SEQUENCE;
        return null;
    }

    /** A parameter type that receives a new ArrayList. */
    private static boolean isListLike(Class<?> c) {
        return c == List.class || c == Collection.class || c == Iterable.class || c == ArrayList.class;
    }

    // ------------------------------------------------------------------ conversions

    static Object toJava(Sequence<?> arg, Class<?> c) throws XPathException {
        XdmValue v = SaxonObjectConverter.wrap(arg);
        if (c == Object.class) return SaxonObjectConverter.toObjectArgument(v);
        if (isListLike(c)) return SaxonObjectConverter.INSTANCE.sequenceToList(v);
        if (XdmValue.class.isAssignableFrom(c)) return v;
        if (c == String[].class) {
            String[] a = new String[v.size()];
            int i = 0;
            for (XdmItem item : v) a[i++] = item.getStringValue();
            return a;
        }
        if (v.size() == 0) {
            if (c.isPrimitive()) throw new XPathException("An empty sequence is not allowed for a " + c.getName() + " parameter", "XPTY0004");
            return null;
        }
        XdmItem item = v.itemAt(0);
        if (c == String.class) return item.getStringValue();
        XdmAtomicValue a = (XdmAtomicValue) item;
        try {
            if (c == long.class || c == Long.class) return integer(a, 64).longValue();
            if (c == int.class || c == Integer.class) return integer(a, 32).intValue();
            if (c == short.class || c == Short.class) return integer(a, 16).shortValue();
            if (c == byte.class || c == Byte.class) return integer(a, 8).byteValue();
            if (c == BigInteger.class) return integer(a, Integer.MAX_VALUE);
            if (c == boolean.class || c == Boolean.class) return ((BooleanValue) a.getUnderlyingValue()).getBooleanValue();
            if (c == double.class || c == Double.class) return a.getDoubleValue();
            if (c == float.class || c == Float.class) return (float) a.getDoubleValue();
            if (c == BigDecimal.class) return a.getDecimalValue();
            if (c == byte[].class) return ((Base64BinaryValue) a.getUnderlyingValue()).getBinaryValue();
        } catch (SaxonApiException | ArithmeticException e) {
            throw new XPathException("Cannot convert " + a + " to " + c.getName() + ": " + e.getMessage(), "FOAR0002");
        }
        throw new XPathException("Unsupported parameter type " + c.getName());
    }

    /** The xs:integer value, checked to fit in a signed Java integer of <code>bits</code> bits. */
    private static BigInteger integer(XdmAtomicValue a, int bits) {
        BigInteger i = ((IntegerValue) a.getUnderlyingValue()).asBigInteger();
        if (i.bitLength() >= bits) throw new ArithmeticException("out of range");
        return i;
    }

    static Sequence<?> toXQuery(Object result, Class<?> c) throws XPathException {
        if (c == void.class || result == null) return XdmEmptySequence.getInstance().getUnderlyingValue();
        if (c == String[].class) {
            List<XdmItem> items = new ArrayList<XdmItem>();
            for (String s : (String[]) result) if (s != null) items.add(new XdmAtomicValue(s));
            return new XdmValue(items).getUnderlyingValue();
        }
        return SaxonObjectConverter.javaToXdm(result).getUnderlyingValue();
    }

    // ------------------------------------------------------------------ the definition

    /** One function name: the methods of that name, told apart by their number of parameters. */
    static final class MethodFunction extends ExtensionFunctionDefinition {
        private final StructuredQName _name;
        private final Method[] _byArity;
        private final int _min;
        private final int _max;
        private final SequenceType[] _argTypes;
        private final boolean _sideEffects;

        MethodFunction(StructuredQName name, List<Method> methods, boolean sideEffects) {
            _name = name;
            _sideEffects = sideEffects;
            int min = Integer.MAX_VALUE, max = 0;
            for (Method m : methods) {
                min = Math.min(min, m.getParameterCount());
                max = Math.max(max, m.getParameterCount());
            }
            _min = min;
            _max = max;
            _byArity = new Method[max + 1];
            _argTypes = new SequenceType[max];
            for (Method m : methods) {
                m.setAccessible(true);
                _byArity[m.getParameterCount()] = m;
                Class<?>[] params = m.getParameterTypes();
                for (int i = 0; i < params.length; i++) _argTypes[i] = argumentType(params[i]);
            }
        }

        @Override
        public StructuredQName getFunctionQName() {
            return _name;
        }

        @Override
        public int getMinimumNumberOfArguments() {
            return _min;
        }

        @Override
        public int getMaximumNumberOfArguments() {
            return _max;
        }

        @Override
        public SequenceType[] getArgumentTypes() {
            return _argTypes;
        }

        @Override
        public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
            Method m = suppliedArgumentTypes == null || suppliedArgumentTypes.length >= _byArity.length ? null
                    : _byArity[suppliedArgumentTypes.length];
            if (m != null) return resultType(m.getReturnType());
            SequenceType common = null;
            for (Method each : _byArity) {
                if (each == null) continue;
                SequenceType t = resultType(each.getReturnType());
                if (common != null && !common.equals(t)) return SequenceType.ANY_SEQUENCE;
                common = t;
            }
            return common;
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
                    return invoke(arguments);
                }
            };
        }

        Sequence<?> invoke(Sequence<?>[] arguments) throws XPathException {
            Method m = arguments.length < _byArity.length ? _byArity[arguments.length] : null;
            if (m == null)
                throw new XPathException("No method " + _name.getLocalPart() + " with " + arguments.length + " arguments", "XPST0017");
            Class<?>[] params = m.getParameterTypes();
            Object[] args = new Object[params.length];
            for (int i = 0; i < params.length; i++) args[i] = toJava(arguments[i], params[i]);
            Object result;
            try {
                result = m.invoke(null, args);
            } catch (InvocationTargetException e) {
                Throwable t = e.getTargetException();
                if (t instanceof XPathException) throw (XPathException) t;
                XPathException xe = new XPathException("Error in extension function " + _name.getLocalPart() + ": " + t, t);
                xe.setErrorCode("FOER0000");
                throw xe;
            } catch (IllegalAccessException | IllegalArgumentException e) {
                throw new XPathException("Cannot call extension function " + _name.getLocalPart() + ": " + e, e);
            }
            return toXQuery(result, m.getReturnType());
        }

        @Override
        public String toString() {
            return "extension function " + _name.getClarkName() + (_sideEffects ? " (side effects)" : "");
        }
    }
}
