// Stand-in for Fragmentation's helper.ExceptionHandler: receives the transaction problems that
// Fragmentation reports instead of throwing (when not in debug mode).
package me.yokeyword.fragmentation.helper;

public interface ExceptionHandler {
    void onException(Exception e);
}
