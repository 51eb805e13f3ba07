/*
 * Builds the text of a JSON array of media track objects, one object per add call. toJson wraps
 * the buffer in brackets, so an empty builder gives "[]", and clear starts a new list.
 */
package com.brasano.webview.util;

import java.util.Locale;

public class TrackJsonBuilder {

	private StringBuilder json;
	private boolean atStart;

	public TrackJsonBuilder() {
		resetBuffer();
	}

	private void appendTrack(String language, int index, String type) {
		appendSeparator();
		json.append(
			String.format(Locale.US, "{ \"language\": \"%s\", \"index\": %d, \"type\": \"%s\" }",
				language, index, type));
	}

	/**
	 * Writes a comma before each entry except the first one after construction or clear.
	 */
	private void appendSeparator() {
		if (!atStart) {
			json.append(',');
		} else {
			atStart = false;
		}
	}

	private void resetBuffer() {
		// An empty buffer is reused; a non-empty one is replaced rather than truncated.
		if (json == null || json.length() > 0)
		{
			json = new StringBuilder();
		}

		atStart = true;
	}

	public void clear() {
		resetBuffer();
	}

	public void addVideoTrack(int width, int height, float frameRate, float aspect) {
		appendSeparator();
		// Locale.US keeps a dot as the decimal mark, and %.2f rounds, so an aspect of 1.7778 is
		// written as 1.78.
		json.append(
			String.format(Locale.US,
				"{ \"width\": %d, \"height\": %d, \"frameRate\": %.2f, \"aspect\": %.2f, \"type\": \"%s\" }",
				width, height, frameRate, aspect, "video"));
	}

	public void addAudioTrack(String language, int index) {
		appendTrack(language, index,"audio");
	}

	public void addSubtitleTrack(String language, int index) {
		appendTrack(language, index,"subtitle");
	}

	public String toJson() {
		return "[" + json.toString() + "]";
	}

}
