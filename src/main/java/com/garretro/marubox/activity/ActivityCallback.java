/*
 * Declares an empty interface, so implementing it adds no methods.
 */
package com.garretro.marubox.activity;

public interface ActivityCallback {
}
