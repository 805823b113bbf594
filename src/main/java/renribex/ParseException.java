package renribex;

/** A lexical or syntax error in a RenriBex expression; the message names the expression. */
public class ParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public ParseException(String message, int column, String expression) {
        super(message + " at column " + column + " of expression '" + expression + "'");
    }
}
