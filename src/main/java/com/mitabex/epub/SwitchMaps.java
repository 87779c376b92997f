/*
 * Holds three lookup tables, each indexed by an enum constant's ordinal, that map ViewDirection,
 * FrameType and PageProgressionDirection constants to small integers.
 */
package com.mitabex.epub;

import com.mitabex.epub.model.attr.PageProgressionDirection;

class SwitchMaps {
    /**
     * Each array is as long as its enum, so every ordinal is a valid index, and constants that are
     * not listed stay 0.
     */
    static final int[] $SwitchMap$com$namo$epub$EpubSettings$ViewDirection = new int[EpubSettings.ViewDirection.values().length];
    static final int[] $SwitchMap$com$namo$epub$EpubSettings$FrameType;
    static final int[] $SwitchMap$com$namo$epub$model$attr$PageProgressionDirection;

    static {
        // Each entry sits in its own try, so a constant missing from the enum at run time raises
        // NoSuchFieldError. That error is caught, leaves the slot at 0, and the remaining entries
        // are still filled.
        try {
            // Example: VERTICAL maps to 1 and RTL to 2, and every other ViewDirection looks up 0.
            $SwitchMap$com$namo$epub$EpubSettings$ViewDirection[EpubSettings.ViewDirection.VERTICAL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$namo$epub$EpubSettings$ViewDirection[EpubSettings.ViewDirection.RTL.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$namo$epub$EpubSettings$FrameType = new int[EpubSettings.FrameType.values().length];
        try {
            $SwitchMap$com$namo$epub$EpubSettings$FrameType[EpubSettings.FrameType.LEFT.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$namo$epub$EpubSettings$FrameType[EpubSettings.FrameType.RIGHT.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$namo$epub$model$attr$PageProgressionDirection = new int[PageProgressionDirection.values().length];
        try {
            $SwitchMap$com$namo$epub$model$attr$PageProgressionDirection[PageProgressionDirection.LTR.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$namo$epub$model$attr$PageProgressionDirection[PageProgressionDirection.RTL.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
