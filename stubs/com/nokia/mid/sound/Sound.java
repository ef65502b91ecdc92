/*
 * Stand-in for the Nokia UI API's tone player, a phone device that no package registry serves.
 * It keeps the tone data it is given and plays nothing.
 */
package com.nokia.mid.sound;

public class Sound {
	public static final int FORMAT_TONE = 1;

	private byte[] data;

	public Sound(byte[] data, int type) {
		this.data = data;
	}

	public void play(int loop) {
	}
}
