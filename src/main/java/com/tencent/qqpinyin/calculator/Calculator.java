/*
 * Evaluates an arithmetic expression found at the end of the text before the cursor and sends the
 * formatted result through the skin message handler. calculateAt is the entry point: it checks the
 * flags and keyboard mode, reads the text up to the cursor, and lets findTrailingExpression pick
 * out and normalise the trailing expression into display text and an evaluable body. evaluate
 * splits that body with preprocess and runs a two-stack precedence evaluation in BigDecimal. The
 * single instance keeps the last expression, the plain decimal result and the equals text for the
 * getters, and resultPending records whether a result is showing so it is cleared only once.
 */
package com.tencent.qqpinyin.calculator;

import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.translator.TranslateManager;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Calculator {
    private static Calculator instance;
    boolean active;
    /**
     * Type of the token that ended the last evaluated expression. isPlainResult is true when that
     * was an operator, and also before any calculation, since TYPE_OPERATOR is 0.
     */
    int resultType;
    boolean enabled;

    /**
     * Allows at most seven fraction digits and no grouping, so nonzero values below 1e-7 would
     * print as 0; epsilon catches those and sends them to scientificFormat.
     */
    DecimalFormat plainFormat;
    DecimalFormat groupedFormat;
    DecimalFormat scientificFormat;

    String decimalText;
    String equalsText;
    String expression;

    Toast toast;
    BigDecimal epsilon;

    private final int TYPE_OPERATOR = 0;
    private final int TYPE_NUMBER = 1;
    private final int TYPE_OPEN_PAREN = 2;
    private final int TYPE_CLOSE_PAREN = 3;
    private final int TYPE_EQUALS = 4;
    private final int TYPE_AT = 5;
    private final int TYPE_OTHER = 6;

    boolean resultPending;
    /**
     * Expression text longer than this gets a limit message instead of an evaluation.
     */
    private final int MAX_LENGTH = 200;
    /**
     * calculateAt reads at most MAX_INDEX + 1 characters before the cursor.
     */
    private final int MAX_INDEX = 240;
    final int baseIndex = 1;

    private Calculator() {
        active = false;
        plainFormat = new DecimalFormat("##############.#######");
        groupedFormat = new DecimalFormat("#,###.#############");
        scientificFormat = new DecimalFormat("#.##E0");
        decimalText = "";
        equalsText = "";
        expression = "";
        toast = null;
        epsilon = new BigDecimal("0.0000001");
    }

    /**
     * Creates the instance lazily with a double-checked lock on TranslateManager.class.
     */
    public static Calculator getInstance() {
        if (instance == null) {
            synchronized (TranslateManager.class) {
                if (instance == null) {
                    instance = new Calculator();
                }
            }
        }
        return instance;
    }

    public String getDecimalText() {
        return decimalText;
    }

    public String getExpression() {
        return expression;
    }

    public String getEqualsText() {
        return equalsText;
    }

    public boolean isPlainResult() {
        return resultType == TYPE_OPERATOR;
    }

    public void setActive(boolean state) {
        active = state;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    class ExprToken {
        String text;
        String body;
        int type;

        ExprToken(String text, String body, final int type) {
            this.text = text;
            this.body = body;
            this.type = type;
        }
    }

    /**
     * The regex finds a trailing run that starts with a digit, "(" or a minus sign and ends with a
     * digit, ")" or an operator, optionally followed by "=". Full-width operators are allowed.
     * "abc 12+3=" gives the EQUALS token text "12+3=" with body "12+3". "1+2+" gives the OPERATOR
     * token text "1+2+" with body "1+2".
     */
    private ExprToken findTrailingExpression(String text) {
        String patternString = "[\\d\\(\\-－][\\d\\(\\+\\-\\)\\*\\/.÷×＋－]*[\\d\\)\\+\\-\\*\\/÷×＋－][=＝]?$";
        String patternOperator = "[\\+\\-\\*\\/÷×＋－]";

        if (text.length() < 3) {
            return null;
        }

        Pattern pattern = Pattern.compile(patternString);
        Matcher matcher = pattern.matcher(text);

        if (matcher.find() == false) {
            return null;
        }

        String expression = matcher.group();

        Pattern patternOper = Pattern.compile(patternOperator);
        Matcher matcherOper = patternOper.matcher(expression);

        if (matcherOper.find() == false) {
            return null;
        }

        // the text as typed, before full-width operators are normalized
        String originalExpression = expression;
        // tokenType knows only ASCII symbols, so full-width operators are mapped to ASCII before
        // any character types are taken.
        expression = expression
                .replace('÷', '/')
                .replace('×', '*')
                .replace('＋', '+')
                .replace('－', '-')
                .replace('＝', '=');

        int length = expression.length();
        char firstChar = expression.charAt(0);
        char lastChar = expression.charAt(length - 1);
        char preLastChar = expression.charAt(length - 2);
        int lastType = tokenType(lastChar);
        int preLastType = tokenType(preLastChar);
        int firstType = tokenType(firstChar);

        if (length < 3) {
            return null;
        }

        if (lastType == TYPE_EQUALS) {
            return new ExprToken(expression, expression.substring(0, length - 1), lastType);
        }

        // The second find needs another operator after the first one, so a lone leading minus
        // counts as a sign. "-53" returns null, while "-5+3" is accepted. "12+" also returns null,
        // because a single trailing operator needs a second operator earlier in the text.
        if ((lastType != TYPE_OPERATOR && firstType != TYPE_OPERATOR) || matcherOper.find()) {
            if (lastType != TYPE_OPERATOR || (preLastType != TYPE_NUMBER && preLastType != TYPE_CLOSE_PAREN)) {
                // This branch keeps the text as typed, with full-width symbols; the other two
                // return paths use the normalised text.
                return new ExprToken(originalExpression, expression, lastType);
            }
        } else {
            return null;
        }

        // Reached only for a trailing operator preceded by a digit or ")". That operator is
        // dropped from the body, so "1+2+" evaluates "1+2".
        return new ExprToken(expression, expression.substring(0, length - 1), lastType);
    }

    /**
     * Sends 5046 only while a result is showing and then resets the flag, so repeated calls send
     * it once.
     */
    private void clearPending(SkinComponents skinComponents) {
        if (resultPending) {
            skinComponents.getMessageHandler().handleCallback(5046, 0, 0);
            resultPending = false;
        }
    }

    public void calculateAt(SkinComponents skinComponents, int start, int end) {
        long time = System.currentTimeMillis();
        if (skinComponents == null)
            return;

        if (!active || !SettingsManager.getInstance().isCalculatorEnabled()) {
            return;
        }

        int flags = 0;
        try {
            flags = skinComponents.getThemeLoader().getCurrentPanel().getKeyboardMode();
        } catch (Exception e) {
            return;
        }

        // Goes on only when bit 0 of the current panel's keyboard mode is set.
        if ((flags & 0x0001) == 0)
            return;

        // A selection (start differs from end) past baseIndex clears any shown result instead of
        // calculating.
        if (start != end && start > baseIndex) {
            clearPending(skinComponents);
            return;
        }

        if (start > MAX_INDEX) {
            start = MAX_INDEX + 1;
        }
        ExprToken expressionToken = findTrailingExpression(skinComponents.getInputController().getTextBeforeCursorOrEmpty(start));
        if (expressionToken == null) {
            clearPending(skinComponents);
            return;
        }

        if (expressionToken.type == TYPE_AT) {
            return;
        }

        BigDecimal result = null;

        if (expressionToken.text.length() > MAX_LENGTH) {
            skinComponents.getMessageHandler().handleCallback(1051, "已超出计算上限了", "");
            return;
        } else {
            // Any evaluation failure, such as dividing by zero or an empty stack, clears the shown
            // result and the stored expression. result stays null, so the next check returns.
            try {
                result = evaluate(expressionToken.body);
            } catch (Exception e) {
                clearPending(skinComponents);
                expression = "";
            }
        }

        if (result == null) {
            clearPending(skinComponents);
            return;
        }

        resultType = expressionToken.type;
        expression = expressionToken.text;

        String resultText;
        String plainText = plainFormat.format(result);
        int fractionalPoint = plainText.indexOf('.');
        int length = (fractionalPoint == -1) ? plainText.length() : fractionalPoint;
        int rightLength = (fractionalPoint == -1) ? 0 : plainText.length() - fractionalPoint;

        // The width is the integer digit count; ten or more digits switch to scientific form, so
        // 1234567890 shows as 1.23E9.
        if (length > 9) {
            resultText = scientificFormat.format(result);
        } else if ((result.abs().compareTo(epsilon) < 0) && (result.compareTo(BigDecimal.ZERO) != 0)) {
            resultText = scientificFormat.format(result);
        } else {
            resultText = plainFormat.format(result);
            // rightLength includes the point. For 12345.678901, length 5 plus rightLength 7 gives
            // 12 > 9, so the scale is 9 - 5 = 4 and the display is 12345.6789.
            if ((rightLength + length) > 9) {
                int rightPoint = 9 - length;
                resultText = result.setScale(rightPoint, BigDecimal.ROUND_HALF_UP).toString();
            }
        }

        // Full precision in plain notation with trailing zeros removed, separate from the rounded
        // display text.
        decimalText = result.stripTrailingZeros().toPlainString();

        String bufferText;
        // When "=" was typed, the message carries only the result and equalsText is emptied.
        if (expressionToken.type == TYPE_EQUALS) {
            equalsText = "";
            bufferText = resultText;
            skinComponents.getMessageHandler().handleCallback(1050, resultText, "");
            resultPending = true;
            bufferText = expressionToken.text + bufferText;
            return;
        } else if (expressionToken.type == TYPE_OPERATOR) {
            // A trailing operator is replaced by "=", so "1+2+" becomes "1+2=3".
            bufferText = expressionToken.text.substring(0, expressionToken.text.length() - 1) + "=" + resultText;
        } else {
            bufferText = expressionToken.text + "=" + resultText;
        }

        // "12+3" sends the buffer "12+3=15" and sets equalsText to "=15".
        equalsText = "=" + decimalText;
        skinComponents.getMessageHandler().handleCallback(1050, resultText, bufferText);
        resultPending = true;
    }

    /**
     * Pads "(", ")" and the four ASCII operators with spaces so that splitting on spaces yields
     * tokens. A minus at the start, or after an operator or "(", that is directly followed by a
     * number is joined to that number as one signed literal. For example, "2*-3" becomes "2 *  -3
     * ", which splits into 2, *, -3.
     */
    public String preprocess(String expression) {
        StringBuilder sb = new StringBuilder();
        int len = expression.length();

        for (int i = 0; i < len; i++) {
            char c = expression.charAt(i);

            if (c == '-') {
                if (i == 0) {
                    if ((i + 1) < len) {
                        String numberString = matchNumber(expression.substring(i + 1));
                        if (!TextUtils.isEmpty(numberString)) {
                            sb.append(" -" + numberString + " ");
                            i += numberString.length();
                            continue;
                        }
                    }
                } else {
                    final char c2 = expression.charAt(i - 1);
                    final int type = tokenType(c2);

                    if ((i + 1) < len && (type == TYPE_OPERATOR || type == TYPE_OPEN_PAREN)) {
                        String numberString = matchNumber(expression.substring(i + 1));
                        if (!TextUtils.isEmpty(numberString)) {
                            sb.append(" -" + numberString + " ");
                            i += numberString.length();
                            continue;
                        }
                    }
                }
            }

            if (c == '(' || c == ')' || c == '+' || c == '-' || c == '*' || c == '/' || c == '-') {
                sb.append(' ').append(c).append(' ');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * "+" and "-" first apply every pending operator, while "*" and "/" apply only pending "*" and
     * "/". This gives multiplication precedence and left-to-right order: for "2+3*4", "*" is
     * applied first (12) and then "+" (14). A ")" applies operators back to the nearest "(" and
     * drops it; with no "(" the peek hits an empty stack and throws.
     */
    public BigDecimal evaluate(String expression) throws Exception {
        Stack<BigDecimal> values = new Stack<>();

        Stack<Character> ops = new Stack<Character>();

        final String dataString = preprocess(expression);

        final String[] dataArray = dataString.split(" ");

        for (String str : dataArray) {
            int len = str.length();
            if (len == 0) continue;

            if (len == 1 && (str.charAt(0) == '+' || str.charAt(0) == '-')) {
                while (!ops.isEmpty() && (ops.peek() == '-' || ops.peek() == '+' || ops.peek() == '/' || ops.peek() == '*')) {
                    applyOperator(values, ops);
                }
                ops.push(str.charAt(0));
            } else if (len == 1 && (str.charAt(0) == '*' || str.charAt(0) == '/')) {
                while (!ops.isEmpty() && (ops.peek() == '/' || ops.peek() == '*')) {
                    applyOperator(values, ops);
                }
                ops.push(str.charAt(0));
            } else if (len == 1 && str.trim().charAt(0) == '(') {
                ops.push('(');
            } else if (len == 1 && str.trim().charAt(0) == ')') {
                while (ops.peek() != '(')
                    applyOperator(values, ops);
                ops.pop();
            } else {
                BigDecimal bigDecimalValue = new BigDecimal(str);

                // A token must read back unchanged from BigDecimal, so "1.50" is accepted, but
                // "007" (read back as "7") and "1e5" (read back as "1.0E+5") throw.
                if (!bigDecimalValue.toString().equals(str)) { /* invalid number target */
                    throw new Exception();
                } else {
                    values.push(bigDecimalValue);
                }
            }
        }

        while (!ops.isEmpty())
            applyOperator(values, ops);

        return values.pop();
    }

    public void applyOperator(Stack<BigDecimal> values, Stack<Character> ops) {
        char op = ops.pop();
        // The right operand is popped first, so a is the left one and "8-3" gives 5. Division
        // keeps ten decimal places, rounded half up.
        BigDecimal b = values.pop();
        BigDecimal a = values.pop();

        BigDecimal result = null;

        if (op == '+') {
            result = a.add(b);
        } else if (op == '-') {
            result = a.subtract(b);
        } else if (op == '*') {
            result = a.multiply(b);
        } else if (op == '/') {
            result = a.divide(b, 10, BigDecimal.ROUND_HALF_UP);
        }

        if (result != null) {
            values.push(result);
        }
    }

    private String matchNumber(String numberString) {
        // Matches leading digits with an optional fraction, so "3.5+2" yields "3.5". Text that
        // does not start with a digit yields null.
        String patternString = "^\\d+(\\.\\d+)?";
        Pattern pattern = Pattern.compile(patternString);
        Matcher matcher = pattern.matcher(numberString);

        if (matcher.find()) {
            return matcher.group();
        } else {
            return null;
        }
    }

    /**
     * Only ASCII operators, parentheses, "=", "@" and digits get a type; "." and everything else,
     * including full-width symbols, count as TYPE_OTHER.
     */
    private int tokenType(final char c) {
        int type = TYPE_OTHER;

        switch (c) {
            case '+':
                type = TYPE_OPERATOR;
                break;
            case '-':
                type = TYPE_OPERATOR;
                break;
            case '*':
                type = TYPE_OPERATOR;
                break;
            case '/':
                type = TYPE_OPERATOR;
                break;
            case '(':
                type = TYPE_OPEN_PAREN;
                break;
            case ')':
                type = TYPE_CLOSE_PAREN;
                break;
            case '=':
                type = TYPE_EQUALS;
                break;
            case '@':
                type = TYPE_AT;
                break;
        }

        if (c >= '0' && c <= '9') {
                type = TYPE_NUMBER;
        }

        return type;
    }
}
