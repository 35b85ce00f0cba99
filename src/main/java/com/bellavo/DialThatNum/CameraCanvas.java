/*
 * Shows the camera's live video on a full-screen canvas and passes a fire-key press to
 * Main.capture(), which takes the picture.
 */
package com.bellavo.DialThatNum;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.control.VideoControl;

public class CameraCanvas extends Canvas {

    private Main midlet;

    public CameraCanvas(Main midlet, VideoControl videoControl) {
        this.midlet = midlet;
        // the camera's video is shown on this canvas
        videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
        // MMAPI requires initDisplayMode before setVisible and throws IllegalStateException
        // otherwise.
        videoControl.setVisible(true);
    }

    protected void paint(Graphics g) {
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    protected void keyPressed(int keyCode) {
        //the fire key takes the picture
        if (getGameAction(keyCode) == FIRE) {
            midlet.capture();
        }
    }
}
