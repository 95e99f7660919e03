package com.garretro.marubox.DisplayManager;

/**
 * Marker interface with no members.
 */
public interface DisplayStateListener {
}
