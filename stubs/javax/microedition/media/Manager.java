// stand-in for the phone's camera, in place of MicroEmulator's Manager:
// the camera sees the picture file named by the system property camera.image
package javax.microedition.media;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;

import org.microemu.midp.media.BasicPlayer;

public final class Manager {

    /**
     * This stub ignores the locator and returns a new camera player on every call. The MMAPI
     * Manager instead picks a player from the locator and throws MediaException for one it can't
     * handle.
     */
    public static Player createPlayer(String locator) throws IOException {
        return new Camera();
    }

    static class Camera extends BasicPlayer implements VideoControl {

        private static boolean held;
        private BufferedImage picture;

        public void realize() throws MediaException {
            try {
                picture = ImageIO.read(new File(System.getProperty("camera.image")));
            } catch (Exception e) {
            }
            if (picture == null || held) {
                throw new MediaException("no picture, or the camera is held by another player");
            }
            held = true;
        }

        public byte[] getSnapshot(String type) throws MediaException {
            int w = Integer.parseInt(type.replaceAll(".*width=(\\d+).*", "$1"));
            int h = Integer.parseInt(type.replaceAll(".*height=(\\d+).*", "$1"));
            BufferedImage shot = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            shot.createGraphics().drawImage(picture, 0, 0, w, h, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(shot, "jpeg", out);
            } catch (IOException e) {
                throw new MediaException(e.toString());
            }
            return out.toByteArray();
        }

        public Object initDisplayMode(int mode, Object arg) {
            return null;
        }

        public void setVisible(boolean visible) {
        }

        public Control getControl(String type) {
            return this;
        }

        public Control[] getControls() {
            return null;
        }

        public String getContentType() {
            return "image/jpeg";
        }

        public void close() {
            held = false;
            setState(CLOSED);
        }
    }
}
