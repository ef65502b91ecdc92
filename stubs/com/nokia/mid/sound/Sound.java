/*
 * Stand-in for the Nokia UI API's tone player, a phone device that no package registry serves.
 * It plays nothing.
 */
package com.nokia.mid.sound;

public class Sound {
	public static final int FORMAT_TONE = 1;

	public Sound(byte[] data, int type) {
	}

	public void play(int loop) {
	}
}
