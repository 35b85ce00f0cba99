/*
 * A MIDlet that lets the user type a phone number, or photograph one and have it read by a remote
 * OCR service, then hands the number to the platform as a "tel:" request to dial it. The
 * constructor builds the main form, startApp shows a splash screen, and commandAction sends every
 * menu command to the matching action. showCamera opens the camera and stores the player and video
 * control in fields. capture then uses that video control to take a snapshot, uploads it, writes
 * the recognised text into the dial field, and releases the camera.
 */
package com.bellavo.DialThatNum;

import com.bellavo.DialThatNum.screens.SplashScreen;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet implements CommandListener {

    Command TakePicCommand, ExitCommand;
    String response;
    Command mBackCommand;
    Command mCaptureCommand;
    Command dialCommand;
    /**
     * Set by showCamera. capture closes it and clears it, and Back closes it.
     */
    private Player mPlayer;
    private VideoControl mVideoControl;
    private Image image;
    public Form form;
    TextField DialNumberTf;
    /**
     * Filled by getViaHttpConnection, which replaces it with a new buffer on every call.
     */
    StringBuffer responseBuffer;    
    public String ti, entrydate, result;    
    private Display display;
    
    
    /**
     * The form is only built here. startApp shows the splash screen, not the form.
     */
    public Main() {
        // opens the app's web page in the platform browser
        try {
            platformRequest("http://stats.example/topplayer.php");
        } catch (ConnectionNotFoundException ex) {
            ex.printStackTrace();
        }

      form = new Form("DIAL THAT NUM");
      // The field holds at most 25 characters. ANY is used so that OCR text containing non-digits
      // can still be written into it.
      DialNumberTf = new TextField("Dial:", "", 25, TextField.ANY);            
      form.append("To start: Menu > Take A Picture");
      form.append(DialNumberTf);
      ExitCommand = new Command("Exit", Command.EXIT, 0);
      TakePicCommand = new Command("Take A Pic", Command.SCREEN, 0);
      dialCommand = new Command("Dial", Command.OK, 1);
      mBackCommand = new Command("Back", Command.BACK, 0);
      mCaptureCommand = new Command("Take Pic", Command.SCREEN, 0);
      form.addCommand(ExitCommand);      
      form.addCommand(dialCommand); 
      
    
        // This property lists the snapshot formats the device supports. If it is null or empty,
        // the Take A Pic command is never added, so showCamera cannot be reached.
        String supports = System.getProperty("video.snapshot.encodings");
        if (supports != null && supports.length() > 0) {
            form.append("** camera found on the device **");  
            form.addCommand(TakePicCommand); 
        } else {
            form.append("** no camera found on the device **");              
        }     
        
      form.setCommandListener(this);
      
         
   
    }

    protected void startApp() {
        // startApp runs again after a pause. The Display is fetched only once, but the splash
        // screen is shown again on every start.
        if (display == null) {            
            display = Display.getDisplay(this);
        }
        display.setCurrent(new SplashScreen(this));
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    private void Dial() {
       //launch the dialer with the number from the text field
       form.append("\n");  
       form.append("please wait, Dialing....");  
       try {
       // The field text is used exactly as typed. An empty field produces the bare request "tel:".
       platformRequest("tel:"+DialNumberTf.getString());
       } catch (ConnectionNotFoundException e) {
       e.printStackTrace();
       }
       // These lines are appended after platformRequest returns, which may happen before the call
       // is actually placed.
       form.append("\n");     
       form.append("Take a pic > Dial");  
       
    }

    /**
     * Each byte is cast straight to a char, so multi-byte UTF-8 characters are not decoded. The
     * finally block closes the stream and then the connection, even when a read fails.
     */
    void getViaHttpConnection(String url) throws IOException {

        HttpConnection c = null;
        InputStream is = null;

        /*
         * Create a StringBuffer to which we will attach the
         * information gathered from the URL.
         */
        responseBuffer = new StringBuffer();
        try {

            /*
             * Open an HTTP Connection object, specifying the url.
             *
             * Open an input stream to the HTTP Connection.
             *
             * Read the response.
             *
             * Close Connections and Streams.
             */
            int ch;
            c = (HttpConnection) Connector.open(url);
            is = c.openInputStream();

            while ((ch = is.read()) != -1) {
                responseBuffer.append((char) ch);
            }

        } finally {
            if (is != null) {
                is.close();
            }
            if (c != null) {
                c.close();
            }
        }

    }

    /**
     * These are separate ifs rather than else-ifs, but the commands are distinct objects, so at
     * most one branch runs.
     */
    public void commandAction(Command c, Displayable displayable) {
        if (c == TakePicCommand) {
            showCamera();
        }
        
        if (c == ExitCommand) {
            try {
            platformRequest("http://stats.example/topplayer.php");
            } catch (ConnectionNotFoundException ex) {
            ex.printStackTrace();
            }
            destroyApp(true);
            notifyDestroyed();
        }

        if (c == mBackCommand) {
            // The form is shown again before the player is closed.
            Display.getDisplay(this).setCurrent(form);
            mPlayer.close();
        }

        if (c == mCaptureCommand) {
            capture();
        }
        
        if (c == dialCommand) {
            Dial();
        }
    }

    /**
     * When the length is known, the loop runs exactly len times, and any -1 read is skipped, so a
     * shorter body gives fewer characters. If the length is unknown (-1), it reads until end of
     * stream.
     */
    public static String getDataFromUrl(String url) throws IOException {
        StringBuffer b = new StringBuffer();
        InputStream is = null;
        HttpConnection c = null;
        long len = 0;
        int ch = 0;


            c = (HttpConnection) Connector.open(url);
            is = c.openInputStream();
            len = c.getLength();
            if (len != -1) {
                for (int i = 0; i < len; i++) {
                    if ((ch = is.read()) != -1) {
                        b.append((char) ch);
                    }
                }
            } else {
                while ((ch = is.read()) != -1) {
                    b.append((char) ch);
                }
            }
            is.close();
            c.close();

        return b.toString();
    }

    private void showCamera() {
        try {
            // The player must be realized before getControl is called, because controls are only
            // available once realized.
            mPlayer = Manager.createPlayer("capture://video");
            mPlayer.realize();
            mVideoControl = (VideoControl) mPlayer.getControl("VideoControl");
            Canvas canvas = new CameraCanvas(this, mVideoControl);
            canvas.addCommand(mBackCommand);
            canvas.addCommand(mCaptureCommand);
            canvas.setCommandListener(this);

            Display.getDisplay(this).setCurrent(canvas);
            // The player is started after the canvas is shown, so the viewfinder has a screen to
            // draw on.
            mPlayer.start();

        } catch (IOException ioe) {
            handleException(ioe);
        } catch (MediaException me) {
            handleException(me);
        }
    }

    public void capture() {
        try {
            // The JPEG bytes at 200x150 are used twice: once to build the image and once as the
            // upload body.
            byte[] raw = mVideoControl.getSnapshot("encoding=jpeg&width=200&height=150");
            image = Image.createImage(raw, 0, raw.length);
            
            String url = "http://michelle.ocrgrid.org/cgi-bin/weocr/submit_e2.cgi";
            Hashtable params = new Hashtable();
            String fileField = "userfile";
            String fileName = "userfile.jpg";
            String fileType = "image/jpeg";
            // This extra form field is sent along with the file under the name "userfile".
            params.put("submit", "Recognize");
            
            try {
            form.append("\n");
            HttpWebRequest hr =
            new HttpWebRequest(url, params, fileField,
                                fileName, fileType, raw);
                byte[] theResponse = hr.send();

                String myRes = new String(theResponse, "UTF-8");

            //extract the recognized text from the <pre> block of the OCR response
            myRes = myRes.substring(myRes.indexOf("<pre"));
            myRes = myRes.substring(5);
            myRes =  myRes.substring(0, myRes.indexOf("pre>") - 2);
            myRes = myRes.trim();
            // setString throws IllegalArgumentException if the text is longer than 25 characters.
            // The catch below absorbs it and the field keeps its old text.
            DialNumberTf.setString(myRes);
                        
            }catch (Exception e) {
                e.printStackTrace();
            }   
            
            // This runs whether or not OCR succeeded, because the inner catch absorbs all errors.
            // The player and control are cleared so the next showCamera creates new ones.
            Display.getDisplay(this).setCurrent(form);
            mPlayer.close();
            mPlayer = null;
            mVideoControl = null;
        } catch (MediaException e) {
            e.printStackTrace();
        }
        
    }
    /**
     * The alert stays until the user dismisses it, and then the form is shown.
     */
    private void handleException(Exception e) {
        Alert alert = new Alert("Exception", e.toString(), null, null);
        alert.setTimeout(Alert.FOREVER);
        Display.getDisplay(this).setCurrent(alert, form);
    }
}
