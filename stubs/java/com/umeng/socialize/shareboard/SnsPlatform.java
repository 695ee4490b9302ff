package com.umeng.socialize.shareboard;

/**
 * Stand-in for Umeng share's {@code SnsPlatform} (the Umeng SDK is not served by any registry): the
 * share-board entry handed to a ShareBoardlistener; the app reads nothing from it.
 */
public class SnsPlatform {
}
