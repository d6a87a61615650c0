/*
 * Touch callbacks a brush receives, each with the Path being drawn and the touch point.
 */
package com.belmenix.audit.views;

import android.graphics.Path;

public interface IBrush {
	public void mouseDown(Path drawPath, float mX, float mY);

	public void mouseMove(Path drawPath, float mX, float mY);

	public void mouseUp(Path drawPath, float mX, float mY);
}
