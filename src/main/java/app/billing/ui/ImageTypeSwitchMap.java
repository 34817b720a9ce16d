package app.billing.ui;

import app.riddles.share.ShareFormat;

/**
 * Maps {@link ShareFormat} constants to the case labels of a switch over them.
 */
public final class ImageTypeSwitchMap {

    /**
     * Indexed by ordinal; every constant except IMAGE stays 0, and 0 matches no case label.
     */
    public static final int[] $SwitchMap$app$content$ContentType = new int[ShareFormat.values().length];

    static {
        $SwitchMap$app$content$ContentType[ShareFormat.IMAGE.ordinal()] = 1;
    }
}
