package com.bellavo.DialThatNum;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import javax.microedition.lcdui.*;
import org.junit.*;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.log.Logger;

// log holds the URLs that Main asks the host for
public class MainTest {
    static final String PAGE = "http://stats.example/topplayer.php";
    static Main main;
    static Vector<String> log = new Vector<>();
    static String url, request;

    @BeforeClass
    public static void launch() throws Exception {
        if (main == null) {
            Logger.addAppender(e -> log.add(e.getMessage().replaceAll(".*URL: ", "")));
            // answers "the page" and keeps the request
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.createContext("/", x -> {
                request = x.getRequestHeaders().getFirst("Content-Type") + new String(x.getRequestBody().readAllBytes(), "ISO-8859-1");
                x.sendResponseHeaders(200, 8);
                x.getResponseBody().write("the page".getBytes());
                x.close();
            });
            s.start();
            url = "http://localhost:" + s.getAddress().getPort();
        }
        Headless.main(new String[] {"--usesystemclassloader", "com.bellavo.DialThatNum.Main"});
        main = (Main) MIDletBridge.getCurrentMIDlet();
        until(() -> current() instanceof com.bellavo.DialThatNum.screens.SplashScreen);
        until(() -> current() == main.form);
    }

    static void until(BooleanSupplier done) throws Exception {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue(i < 99);
            Thread.sleep(50);
        }
    }

    static Displayable current() {
        return Display.getDisplay(main).getCurrent();
    }

    // the form as the phone shows it
    static String shown(Form f) {
        String s = f.getTitle();
        for (int i = 0; i < f.size(); i++) {
            Item item = f.get(i);
            s += "|" + (item instanceof StringItem ? ((StringItem) item).getText() : item.getLabel());
        }
        return s;
    }

    static void takePic(String number) throws Exception {
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.fillRect(0, 0, 400, 300);
        g.setColor(java.awt.Color.BLACK);
        g.setFont(g.getFont().deriveFont(56f));
        g.drawString(number, 40, 170);
        ImageIO.write(image, "png", new File("target/number.png"));
        main.commandAction(main.TakePicCommand, main.form);
        until(() -> current() instanceof CameraCanvas);
    }

    @Test
    public void launchShowsSplashThenForm() throws Exception {
        assertTrue(shown(main.form).startsWith(
                "DIAL THAT NUM|To start: Menu > Take A Picture|Dial:|** camera found on the device **"));
        until(() -> log.remove(PAGE));
        System.clearProperty("video.snapshot.encodings");
        Main phone = new Main();
        System.setProperty("video.snapshot.encodings", "encoding=jpeg");
        assertTrue(shown(phone.form).endsWith("|** no camera found on the device **"));
    }

    @Test
    public void dialAsksTheHostToDialTheField() throws Exception {
        main.DialNumberTf.setString("555-0123");
        main.commandAction(main.dialCommand, main.form);
        until(() -> log.remove("tel:555-0123"));
        assertTrue(shown(main.form).endsWith("|\n|please wait, Dialing....|\n|Take a pic > Dial"));
    }

    @Test
    public void exitAsksForThePageThenEnds() throws Exception {
        log.clear();
        main.commandAction(main.ExitCommand, main.form);
        until(() -> log.remove(PAGE) && MIDletBridge.getCurrentMIDlet() != main);
        launch();
    }

    @Test
    public void getDataFromUrlReturnsTheBody() throws Exception {
        assertEquals("the page", Main.getDataFromUrl(url));
    }

    @Test
    public void cameraViewThenBackOrAlert() throws Exception {
        for (int i = 0; i < 2; i++) {
            takePic("555-0123");
            main.commandAction(main.mBackCommand, current());
            until(() -> current() == main.form);
        }
        new File("target/number.png").delete();
        main.commandAction(main.TakePicCommand, main.form);
        until(() -> "Exception".equals(current().getTitle()));
    }

    @Test
    public void captureReadsTheNumberIntoTheField() throws Exception {
        String[] numbers = {"as it was", "212-4444", "555-0123"};
        main.DialNumberTf.setString(numbers[0]);
        for (int i = 1; i < 3; i++) {
            // the OCR service starts after the first picture
            if (i == 2) weocr.WeOcrServer.main(null);
            takePic(numbers[i]);
            main.commandAction(main.mCaptureCommand, current());
            until(() -> current() == main.form);
            assertEquals(numbers[i == 1 ? 0 : i], main.DialNumberTf.getString());
        }
    }

    @Test
    public void uploadSendsFieldsAndFile() throws Exception {
        Hashtable params = new Hashtable();
        params.put("submit", "Recognize");
        byte[] reply = new HttpWebRequest(url, params, "userfile", "userfile.jpg",
                "image/jpeg", new byte[] {-1, 13, 10, 0}).send();
        assertEquals("the page", new String(reply));
        String b = request.substring(30, request.indexOf("--"));
        assertEquals("multipart/form-data; boundary=B--B\r\nContent-Disposition: form-data; name=\"submit\"\r\n\r\n"
                + "Recognize\r\n--B\r\nContent-Disposition: form-data; name=\"userfile\"; filename=\"userfile.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\n\r\n\u00ff\r\n\u0000\r\n--B--\r\n", request.replace(b, "B"));
    }
}
