// Stand-in for Fragmentation's global settings (Fragmentation.builder()...install()).
package me.yokeyword.fragmentation;

import me.yokeyword.fragmentation.helper.ExceptionHandler;

public class Fragmentation {
    public static final int NONE = 0;

    private static volatile Fragmentation instance = new Fragmentation(new FragmentationBuilder());

    private final boolean debug;
    private final ExceptionHandler handler;

    private Fragmentation(FragmentationBuilder builder) {
        debug = builder.debug;
        handler = builder.handler;
    }

    static Fragmentation getDefault() {
        return instance;
    }

    public static FragmentationBuilder builder() {
        return new FragmentationBuilder();
    }

    /** Debug builds throw; otherwise the installed handler (if any) gets the problem. */
    void report(RuntimeException e) {
        if (debug) throw e;
        if (handler != null) handler.onException(e);
    }

    public static class FragmentationBuilder {
        private boolean debug;
        private ExceptionHandler handler;

        public FragmentationBuilder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /** The stack view (a debug overlay) is not rebuilt: every mode shows none. */
        public FragmentationBuilder stackViewMode(int mode) {
            return this;
        }

        public FragmentationBuilder handleException(ExceptionHandler handler) {
            this.handler = handler;
            return this;
        }

        public Fragmentation install() {
            instance = new Fragmentation(this);
            return instance;
        }
    }
}
