/*
 * Adds no code of its own; it only inherits the NativeSoundTouchConstants fields.
 */
package com.dortanor.core.soundtouchjni;

public class NativeSoundTouch implements NativeSoundTouchConstants {
    
}
