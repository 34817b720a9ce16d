package app.billing.ui;

import app.content.ContentType;

/**
 * Maps {@link ContentType} constants to the case labels of a switch over them.
 */
public final class ImageTypeSwitchMap {

    /**
     * Indexed by ordinal; every constant except IMAGE stays 0, and 0 matches no case label.
     */
    public static final int[] $SwitchMap$app$content$ContentType = new int[ContentType.values().length];

    static {
        $SwitchMap$app$content$ContentType[ContentType.IMAGE.ordinal()] = 1;
    }
}
