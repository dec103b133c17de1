package com.mivatec.sounddetector.helper;

/**
 * This interface provides the operation handling for audio input data from the microphone
 */

public interface MicroPhoneInputListener {
	/**
	 * Called with each frame of raw 16-bit microphone samples.
	 */
	public void processAudioFrame(short[] audioFrame);
}
