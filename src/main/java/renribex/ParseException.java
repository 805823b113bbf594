package renribex;

/** A lexical or syntax error in a RenriBex expression; the message names the expression. */
public class ParseException extends Exception {

    private static final long serialVersionUID = 1L;

    /** 1-based column of the error. */
    private final int _column;

    public ParseException(String message, int column, String expression) {
        super(message + " at column " + column + " of expression '" + expression + "'");
        _column = column;
    }

    public int getColumn() {
        return _column;
    }
}
