/*
 * Paints the app name centered on white. A thread started in the constructor switches the display
 * to Main's form after three seconds, and a key press switches at once.
 */
package com.bellavo.DialThatNum.screens;

import com.bellavo.DialThatNum.Main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class SplashScreen extends Canvas implements Runnable {

    private Main midlet;

    public SplashScreen(Main midlet) {
        this.midlet = midlet;
        // The three seconds count from construction, not from when the canvas is first shown.
        new Thread(this).start();
    }

    protected void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x000000);
        g.drawString("DialThatNum", getWidth() / 2, getHeight() / 2,
                Graphics.HCENTER | Graphics.BASELINE);
    }

    // the form comes after three seconds, or at once on a key
    public void run() {
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
        }
        keyPressed(0);
    }

    protected void keyPressed(int keyCode) {
        // After a key has already switched to the form, the timer's later call finds the splash
        // hidden and does nothing.
        if (isShown()) {
            Display.getDisplay(midlet).setCurrent(midlet.form);
        }
    }
}
