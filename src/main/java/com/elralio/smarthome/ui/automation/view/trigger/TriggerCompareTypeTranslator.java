/*
 * Converts between short comparison codes and operator symbols, in both directions.
 */
package com.elralio.smarthome.ui.automation.view.trigger;

public class TriggerCompareTypeTranslator {

    /**
     * Accepts both "le"/"lte" and "ge"/"gte"; unknown codes give an empty string, and a null
     * argument throws NullPointerException because switching on a null String throws.
     */
    public static String translateString(String compareTypeString) {
       switch (compareTypeString) {
           case "le":
           case "lte":
               return "<=";
           case "eq":
               return "==";
           case "gt":
               return ">";
           case "ge":
           case "gte":
               return ">=";
           case "lt":
               return "<";
           case "ne":
               return "!=";
           default:
               return "";
       }
    }

    /**
     * Always emits the long forms, so "le" passed through translateString and back here yields
     * "lte"; unknown symbols give an empty string.
     */
    public static String translateOperator(String operator) {
        switch (operator) {
            case "==":
                return "eq";
            case ">":
                return "gt";
            case ">=":
                return "gte";
            case "<=":
                return "lte";
            case "<":
                return "lt";
            case "!=":
                return "ne";
            default:
                return "";
        }
    }
}
