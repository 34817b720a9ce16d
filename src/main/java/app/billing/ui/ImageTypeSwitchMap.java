package app.billing.ui;

import app.riddles.share.ShareFormat;

/**
 * Maps {@link ShareFormat} constants to the case labels of a switch over them.
 */
public final class ImageTypeSwitchMap {

    /**
     * Indexed by ordinal; every constant except IMAGE stays 0, and 0 matches no case label.
     */
    public static final int[] $SwitchMap$app$riddles$share$ShareFormat = new int[ShareFormat.values().length];

    static {
        $SwitchMap$app$riddles$share$ShareFormat[ShareFormat.IMAGE.ordinal()] = 1;
    }
}
