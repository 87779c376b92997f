/*
 * Declares a listener with start, stop and a variadic event callback, each given the source
 * ReaderCallbacks.
 */
package com.mitabex.epub;

public interface ReaderCallbacks {

    public interface Listener {
        void onEvent(ReaderCallbacks readerCallbacks, Object... args);

        void onStart(ReaderCallbacks readerCallbacks);

        void onStop(ReaderCallbacks readerCallbacks);
    }
}
