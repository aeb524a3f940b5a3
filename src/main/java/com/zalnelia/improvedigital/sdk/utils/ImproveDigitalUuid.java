package com.zalnelia.improvedigital.sdk.utils;

import java.util.UUID;

public final class ImproveDigitalUuid {

    /**
     * @return a random unique identifier in a string format.
     */
    public final String generateId() {
        // Each call gives a new random UUID in its 36-character hyphenated form.
        return UUID.randomUUID().toString();
    }
}
