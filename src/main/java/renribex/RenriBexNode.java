package renribex;

import java.util.Collections;
import java.util.List;

/**
 * A node of the syntax tree {@link RenriBexParser} builds; immutable. Its kind is a {@link RenriBexParserConstants}
 * id:
 * <ul>
 * <li>{@code SEMICOLON}: statements, run in turn;</li>
 * <li>{@code ASSIGN}: {@code $image := child 0};</li>
 * <li>{@code IF}: children condition, statements, [condition, statements]... [else statements];</li>
 * <li>{@code SWITCH}: children selector, then {@code CASE} nodes (values..., statements) and an optional
 * {@code DEFAULT_CASE} node (statements);</li>
 * <li>operators ({@code PLUS}, {@code OR}, {@code LT}...): one child when unary ({@code MINUS}, {@code NOT}), two
 * otherwise;</li>
 * <li>{@code VARIABLE} (image: the name without {@code $}), {@code AVRO_LOC} (image: the location);</li>
 * <li>literals ({@code LONG_LITERAL}, {@code STRING_LITERAL}...): their value is a Long, BigDecimal, String, Boolean
 * or null.</li>
 * </ul>
 */
public class RenriBexNode {

    private final int _kind;

    private final String _image;

    private final Object _value;

    private final List<RenriBexNode> _children;

    private final int _column;

    public RenriBexNode(int kind, String image, Object value, List<RenriBexNode> children, int column) {
        _kind = kind;
        _image = image;
        _value = value;
        _children = Collections.unmodifiableList(children);
        _column = column;
    }

    public int getKind() {
        return _kind;
    }

    public String getImage() {
        return _image;
    }

    /** @return the value of a literal */
    public Object getValue() {
        return _value;
    }

    public List<RenriBexNode> getChildren() {
        return _children;
    }

    public RenriBexNode getChild(int i) {
        return _children.get(i);
    }

    /** @return the 1-based column of the node in the expression */
    public int getColumn() {
        return _column;
    }
}
