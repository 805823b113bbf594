package renribex;

/** A token of the RenriBex language: its kind (a {@link RenriBexParserConstants} id), image and position. */
public class Token {

    /** The kind, a {@link RenriBexParserConstants} id. */
    public final int kind;

    /** The text of the token as written in the expression. */
    public final String image;

    /** 1-based column of the first character of the token. */
    public final int beginColumn;

    public Token(int kind, String image, int beginColumn) {
        this.kind = kind;
        this.image = image;
        this.beginColumn = beginColumn;
    }

    @Override
    public String toString() {
        return kind == RenriBexParserConstants.EOF ? "end" : "\"" + image + "\"";
    }
}
