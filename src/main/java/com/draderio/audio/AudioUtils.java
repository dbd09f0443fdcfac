/*
 * Empty holder class with no fields or methods; DevianceUpdater only instantiates it.
 */
package com.draderio.audio;

public final class AudioUtils {
}
