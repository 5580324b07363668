/*
 * Stand-in for the handset maker's full-screen game canvas, which can't be had here: it adds
 * nothing to MIDP 2.0's GameCanvas, whose full-screen mode the game's canvases switch on.
 */
package com.hellomoto.fullscreen.game;

import javax.microedition.lcdui.game.GameCanvas;

public abstract class GAMECANVAS extends GameCanvas {

	protected GAMECANVAS(boolean suppressKeyEvents) {
		super(suppressKeyEvents);
	}
}
