/*
 * Translates comparison operators between symbol form (==, <, >=) and the short codes used as enum
 * keys in a property spec. Unknown input gives an empty string, and a null input throws
 * NullPointerException from the String switch.
 */
package com.elralio.smarthome.ui.automation.view.spec;

public class CompareOperators {
    public static String toCode(String value) {
        switch (value) {
            case "==":
                return "eq";
            case "<":
                return "lt";
            case ">":
                return "gt";
            case "!=":
                return "ne";
            case "<=":
                return "lte";
            case ">=":
                return "gte";
            default:
                return "";
        }
    }

    /**
     * Both lte/le and gte/ge map back to the same symbol, while toCode only produces the long
     * forms lte and gte.
     */
    public static String toOperator(String value) {
        switch (value) {
            case "eq":
                return "==";
            case "lt":
                return "<";
            case "gt":
                return ">";
            case "ne":
                return "!=";
            case "lte":
            case "le":
                return "<=";
            case "gte":
            case "ge":
                return ">=";
            default:
                return "";
        }
    }
}
