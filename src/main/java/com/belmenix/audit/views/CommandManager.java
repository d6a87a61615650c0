/*
 * Keeps two lists of DrawingPath commands: the current list, which executeAll draws onto a Canvas
 * in the order they were added, and a redo list that undo fills and redo empties. addCommand
 * clears the redo list, so redo can only bring back paths removed since the last new path. Both
 * lists start as synchronized wrappers, and executeAll also locks the current list while it loops
 * over it.
 */
package com.belmenix.audit.views;

import android.graphics.Canvas;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An invoker of individual objects with performers
 *
 */
public class CommandManager {
	/**
	 * Paths in drawing order; the last element is the one the next undo removes.
	 */
	private List<DrawingPath> mCurrentStack;

	private List<DrawingPath> mRedoStack;

	public CommandManager() {
		mCurrentStack = Collections.synchronizedList(new ArrayList<DrawingPath>());
		mRedoStack = Collections.synchronizedList(new ArrayList<DrawingPath>());
	}

	public void addCommand(DrawingPath command) {
		mRedoStack.clear();// you clear the Redo Stack as soon as SomeNewAction happens
		mCurrentStack.add(command);
	}

	/**
	 * Calls undo on the newest path and moves it to the redo list; on an empty list only the size
	 * is logged.
	 */
	public void undo() {
		int size = mCurrentStackLength();

		Log.d("undo stack", "" + size);
		if (size > 0) {
			final DrawingPath drawPath = mCurrentStack.get(size - 1);
			mCurrentStack.remove(size - 1);
			drawPath.undo();
			mRedoStack.add(drawPath);
		}
	}

	public int mCurrentStackLength() {
		return mCurrentStack.toArray().length;
	}

	/**
	 * A synchronizedList iterator is not synchronized by itself, so the loop holds the list's
	 * lock; the null check covers setCurrentStack(null).
	 */
	public void executeAll(Canvas canvas) {
		if (mCurrentStack != null) {
			synchronized (mCurrentStack) {
				for (DrawingPath command : mCurrentStack) {
					command.draw(canvas);
				}
			}
		}
	}

	public boolean hasMoreRedo() {
		return mRedoStack.toArray().length > 0;
	}

	public boolean hasMoreUndo() {
		return mCurrentStack.toArray().length > 0;
	}

	/**
	 * Moves the newest redo entry back to the end of the current list, so the next executeAll
	 * draws it again.
	 */
	public void redo() {
		int size = mRedoStack.toArray().length;
		Log.d("redo stack", "" + size);
		if (size > 0) {
			final DrawingPath command = mRedoStack.get(size - 1);
			mRedoStack.remove(size - 1);
			mCurrentStack.add(command);
		}
	}

	public List<DrawingPath> getCurrentStack() {
		return mCurrentStack;
	}

	public void setCurrentStack(List<DrawingPath> mCurrentStack) {
		this.mCurrentStack = mCurrentStack;
	}

	public List<DrawingPath> getRedoStack() {
		return mRedoStack;
	}

	public void setRedoStack(List<DrawingPath> mRedoStack) {
		this.mRedoStack = mRedoStack;
	}

}
