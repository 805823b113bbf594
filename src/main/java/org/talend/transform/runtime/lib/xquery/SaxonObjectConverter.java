package org.talend.transform.runtime.lib.xquery;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.s9api.XdmAtomicValue;
import net.sf.saxon.s9api.XdmEmptySequence;
import net.sf.saxon.s9api.XdmItem;
import net.sf.saxon.s9api.XdmValue;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.AtomicValue;
import net.sf.saxon.value.Base64BinaryValue;
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.DecimalValue;
import net.sf.saxon.value.DoubleValue;
import net.sf.saxon.value.FloatValue;
import net.sf.saxon.value.HexBinaryValue;
import net.sf.saxon.value.IntegerValue;
import net.sf.saxon.value.StringValue;

/**
 * Conversions between Saxon-HE (s9api) values and the Java values the runtime functions work with.
 * <p>
 * Item to Java (used for <code>List</code> parameters, {@link #sequenceToList} and single-item
 * <code>Object</code> parameters): <code>xs:string</code>, <code>xs:untypedAtomic</code>, <code>xs:anyURI</code>
 * → {@link String}; <code>xs:boolean</code> → {@link Boolean}; <code>xs:integer</code> and subtypes →
 * {@link BigInteger}; <code>xs:decimal</code> → {@link BigDecimal}; <code>xs:double</code> → {@link Double};
 * <code>xs:float</code> → {@link Float}; <code>xs:base64Binary</code>/<code>xs:hexBinary</code> → <code>byte[]</code>;
 * other atomic values stay {@link XdmAtomicValue}; nodes stay {@link net.sf.saxon.s9api.XdmNode} (equal and
 * same hash code for the same node, so they can be map keys).
 */
public class SaxonObjectConverter implements XQueryObjectConverter {

    public static final SaxonObjectConverter INSTANCE = new SaxonObjectConverter();

    @Override
    public List<Object> sequenceToList(Object seq) {
        List<Object> list = new ArrayList<Object>();
        addToList(list, seq);
        return list;
    }

    @Override
    public String valueToString(Object v) {
        if (v == null) return null;
        if (v instanceof String) return (String) v;
        if (v instanceof XdmItem) return ((XdmItem) v).getStringValue();
        if (v instanceof Item) return ((Item<?>) v).getStringValue();
        if (v instanceof XdmValue || v instanceof Sequence || v instanceof Iterable || v instanceof Object[]) {
            StringBuilder sb = new StringBuilder();
            // each item in its own lexical form, not converted to a Java value
            for (Object o : v instanceof Sequence ? wrap((Sequence<?>) v)
                    : v instanceof Iterable ? (Iterable<?>) v : Arrays.asList((Object[]) v)) {
                if (sb.length() > 0) sb.append(' ');
                String s = valueToString(o);
                if (s != null) sb.append(s);
            }
            return sb.toString();
        }
        return v.toString();
    }

    // ------------------------------------------------------------------ XQuery → Java

    private static void addToList(List<Object> list, Object seq) {
        if (seq == null) return;
        if (seq instanceof XdmItem) {
            list.add(itemToJava((XdmItem) seq));
        } else if (seq instanceof XdmValue) {
            for (XdmItem item : (XdmValue) seq) list.add(itemToJava(item));
        } else if (seq instanceof Sequence) {
            addToList(list, wrap((Sequence<?>) seq));
        } else if (seq instanceof Iterable) {
            for (Object o : (Iterable<?>) seq) list.add(o instanceof XdmItem ? itemToJava((XdmItem) o) : o);
        } else if (seq instanceof Object[]) {
            for (Object o : (Object[]) seq) list.add(o instanceof XdmItem ? itemToJava((XdmItem) o) : o);
        } else {
            list.add(seq);
        }
    }

    /** Wrap a Saxon sequence (possibly lazy) as an s9api value. */
    static XdmValue wrap(Sequence<?> seq) {
        try {
            return XdmValue.wrap(seq.materialize());
        } catch (XPathException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** An item as a Java value: atomic values converted (see the class comment), other items unchanged. */
    public static Object itemToJava(XdmItem item) {
        if (item instanceof XdmAtomicValue) return atomicToJava((XdmAtomicValue) item);
        return item;
    }

    public static Object atomicToJava(XdmAtomicValue value) {
        AtomicValue av = value.getUnderlyingValue();
        if (av instanceof StringValue) return av.getStringValue(); // string, untypedAtomic, anyURI
        if (av instanceof BooleanValue) return ((BooleanValue) av).getBooleanValue();
        if (av instanceof IntegerValue) return ((IntegerValue) av).asBigInteger();
        if (av instanceof DecimalValue) {
            try {
                return ((DecimalValue) av).getDecimalValue();
            } catch (XPathException e) {
                return value;
            }
        }
        if (av instanceof DoubleValue) return ((DoubleValue) av).getDoubleValue();
        if (av instanceof FloatValue) return ((FloatValue) av).getFloatValue();
        if (av instanceof Base64BinaryValue) return ((Base64BinaryValue) av).getBinaryValue();
        if (av instanceof HexBinaryValue) return ((HexBinaryValue) av).getBinaryValue();
        return value;
    }

    /**
     * The Java value passed for an <code>Object</code> parameter: <code>null</code> for the empty sequence,
     * the Java value (see {@link #itemToJava}) for one item, a value with item-wise equality for several.
     */
    static Object toObjectArgument(XdmValue value) {
        int size = value.size();
        if (size == 0) return null;
        if (size == 1) return itemToJava(value.itemAt(0));
        return new ItemSequence(value.getUnderlyingValue());
    }

    // ------------------------------------------------------------------ Java → XQuery

    /**
     * A Java value as an XQuery value: <code>null</code> → empty; s9api and Saxon values unchanged; strings,
     * booleans, integral numbers, {@link BigInteger}, {@link BigDecimal}, {@link Double}, {@link Float},
     * <code>byte[]</code> (<code>xs:base64Binary</code>) as atomic values; collections, arrays and iterables
     * flattened; anything else as the <code>xs:string</code> of its <code>toString()</code>.
     */
    public static XdmValue javaToXdm(Object o) {
        if (o == null) return XdmEmptySequence.getInstance();
        if (o instanceof XdmValue) return (XdmValue) o;
        if (o instanceof Sequence) return wrap((Sequence<?>) o);
        if (o instanceof String) return new XdmAtomicValue((String) o);
        if (o instanceof CharSequence || o instanceof Character) return new XdmAtomicValue(o.toString());
        if (o instanceof Boolean) return new XdmAtomicValue((Boolean) o);
        if (o instanceof Long || o instanceof Integer || o instanceof Short || o instanceof Byte)
            return new XdmAtomicValue(((Number) o).longValue());
        if (o instanceof BigInteger) return XdmValue.wrap(IntegerValue.makeIntegerValue((BigInteger) o));
        if (o instanceof BigDecimal) return new XdmAtomicValue((BigDecimal) o);
        if (o instanceof Double) return new XdmAtomicValue((Double) o);
        if (o instanceof Float) return new XdmAtomicValue((Float) o);
        if (o instanceof byte[]) return XdmValue.wrap(new Base64BinaryValue((byte[]) o));
        if (o instanceof Map) return new XdmAtomicValue(o.toString());
        if (o instanceof Iterable || o instanceof Object[]) {
            Iterator<?> it = o instanceof Iterable ? ((Iterable<?>) o).iterator()
                    : java.util.Arrays.asList((Object[]) o).iterator();
            List<XdmItem> items = new ArrayList<XdmItem>();
            while (it.hasNext()) {
                for (XdmItem item : javaToXdm(it.next())) items.add(item);
            }
            return new XdmValue(items);
        }
        return new XdmAtomicValue(o.toString());
    }

    /**
     * A sequence of several items passed to an <code>Object</code> parameter. Equal to another sequence with
     * equal items in the same order, so that it can be used as a key (e.g. the context of a saved value).
     */
    static final class ItemSequence extends XdmValue {
        private List<Object> _items;

        ItemSequence(GroundedValue<?> value) {
            setValue(value);
        }

        private List<Object> items() {
            if (_items == null) {
                List<Object> list = new ArrayList<Object>();
                for (XdmItem item : this) list.add(itemToJava(item));
                _items = list;
            }
            return _items;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) return true;
            if (!(obj instanceof ItemSequence)) return false;
            return items().equals(((ItemSequence) obj).items());
        }

        @Override
        public int hashCode() {
            return items().hashCode();
        }
    }
}
