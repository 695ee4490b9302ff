package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the old WeChat SDK's {@code IWXAPI} (that package is not served by any registry).
 * The app only declares a field of this type and calls nothing on it.
 */
public interface IWXAPI {
}
