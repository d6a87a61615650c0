/*
 * Implements IBrush with empty down, move and up handlers, so a Brush never changes the Path it is
 * given.
 */
package com.belmenix.audit.views;

import android.graphics.Path;

public class Brush implements IBrush {
    @Override
    public void mouseDown(Path path, float mX, float mY) {

    }

    @Override
    public void mouseMove(Path path, float mX, float mY) {

    }

    @Override
    public void mouseUp(Path path, float mX, float mY) {

    }
}
