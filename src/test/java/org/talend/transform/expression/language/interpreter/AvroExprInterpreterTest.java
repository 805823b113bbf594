/*
 * Evaluates expressions through AvroExprInterpreter and covers operator precedence, numeric
 * literal forms, if and switch, and variables assigned by one call and read by later calls on the
 * same interpreter. It also covers location operands looked up in the operands map, and the
 * messages of failures. JUnit makes a new instance for each test, so operands and variables start
 * empty in every test.
 */
package org.talend.transform.expression.language.interpreter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class AvroExprInterpreterTest {

    private final Map<String, Object> operands = new HashMap<>();

    /**
     * Location operands are resolved through operands::get, so a location with no entry yields
     * null.
     */
    private final AvroExprInterpreter interpreter = new AvroExprInterpreter(null, operands::get);

    @Test
    public void precedenceAndTypes() {
        assertEquals(14, interpreter.evaluateAsInteger("2 + 3 * 4"));
        assertEquals(-20, interpreter.evaluateAsInteger("-(2 + 3) * 4 /* comment */"));
        // 7 / 2 is integer division and gives 3; adding 7 % 2, which is 1, and subtracting
        // hexadecimal 0x1 gives 3.
        assertEquals(3, interpreter.evaluateAsInteger("7 / 2 + 7 % 2 - 0x1"));
        assertEquals(5, interpreter.evaluateAsInteger("2.5 * 2"));
        // && binds tighter than ||, and the left side is already true, so 1 / 0 is never
        // evaluated; the last test shows that it would fail.
        assertTrue(interpreter.evaluateAsBoolean("1 + 1 = 2 && !(3 < 2) || 1 / 0 = 1"));
        // Trailing blanks are ignored when strings are compared, and null is unequal to a number.
        assertTrue(interpreter.evaluateAsBoolean("'AB  ' = \"AB\" && null <> 1 && 1e2 >= 100"));
    }

    @Test
    public void ifSwitchAndAssignment() {
        interpreter.execute("$kind := 'B'; $n := if $kind = 'A' then 1 elseif $kind = 'B' then 2 else 3 end;");
        // Integer results are held as Long.
        assertEquals(2L, interpreter.getVariables().get("n"));
        assertEquals(20, interpreter.evaluateAsInteger("switch $kind case 'A' : 10 case 'C', 'B' : $n * 10 default : 0 end"));
        // The default branch assigns, and the value of that assignment, 0, is the result of the
        // switch.
        assertEquals(0, interpreter.evaluateAsInteger("switch $n case 9 : 1 default : $m := 0 end"));
        assertEquals(0L, interpreter.getVariables().get("m"));
    }

    @Test
    public void locationOperands() {
        operands.put("/Root/count", new BigDecimal("003"));
        operands.put("/Root/choice/1/code", "X ");
        operands.put("/Root/num", "12");
        // The lexer ends a location at the first character not allowed in a segment, so -1 here is
        // a subtraction; the BigDecimal 003 gives 3 - 1 = 2.
        assertEquals(2, interpreter.evaluateAsInteger("/Root/count-1"));
        // After a location a slash is division, and the string 12 is converted to the number 12.
        assertEquals(6, interpreter.evaluateAsInteger("/Root/num / 2"));
        // /Root/num > 9 holds only as a numeric comparison, because as text "12" sorts before "9".
        assertTrue(interpreter.evaluateAsBoolean("/Root/choice/1/code = 'X' && /Root/num > 9"));
        assertFalse(interpreter.evaluateAsBoolean("/Root/num = 13"));
    }

    @Test
    public void errorsNameTheExpression() {
        // Column 4 is the 1-based column of the *.
        assertError("2 +* 3", "Syntax error: Unexpected \"*\" at column 4");
        assertError("if 1 then 2", "Expected \"end\"");
        assertError("10 / (3 - 3)", "division by zero");
        assertError("$missing + 1", "unknown variable $missing");
        assertError("/Root/missing", "no operand value read at /Root/missing");
        assertError("'a' + 1", "'a' (String) is not a number");
        assertError("1 < 2", "not an integer");
    }

    private void assertError(String expr, String message) {
        try {
            interpreter.evaluateAsInteger(expr);
            fail(expr);
        } catch (AvroExprException e) {
            // Each message must name the expression as well as the fault.
            assertTrue(e.getMessage(), e.getMessage().contains(expr) && e.getMessage().contains(message));
        }
    }
}
