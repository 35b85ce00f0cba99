/*
 * Builds a whole multipart/form-data body in memory at construction, then send() posts it and
 * returns the reply bytes. The constructor writes every form field, then the one file part, then
 * the closing boundary, so nothing touches the network until send().
 */
package com.bellavo.DialThatNum;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class HttpWebRequest {

    /**
     * The boundary must not occur inside any field value or file bytes, or the server would split
     * the body there.
     */
    private static final String BOUNDARY = "DialThatNum7d91c2a4";
    private String url;
    private ByteArrayOutputStream body = new ByteArrayOutputStream();

    public HttpWebRequest(String url, Hashtable params, String fileField,
            String fileName, String fileType, byte[] fileBytes) {
        this.url = url;
        // each param as a form field, then the file part
        Enumeration keys = params.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            // For submit=Recognize this adds the boundary line, name="submit", a blank line, then
            // Recognize and CRLF.
            write(part(key) + "\r\n\r\n" + params.get(key) + "\r\n");
        }
        write(part(fileField) + "; filename=\"" + fileName
                + "\"\r\nContent-Type: " + fileType + "\r\n\r\n");
        // File bytes go in raw and unencoded, so binary JPEG data passes through unchanged.
        body.write(fileBytes, 0, fileBytes.length);
        write("\r\n--" + BOUNDARY + "--\r\n");
    }

    private String part(String name) {
        return "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"";
    }

    private void write(String s) {
        // getBytes() uses the platform default encoding, so non-ASCII names or values vary by
        // device.
        byte[] b = s.getBytes();
        body.write(b, 0, b.length);
    }

    public byte[] send() throws IOException {
        HttpConnection c = (HttpConnection) Connector.open(url);
        c.setRequestMethod(HttpConnection.POST);
        c.setRequestProperty("Content-Type",
                "multipart/form-data; boundary=" + BOUNDARY);
        OutputStream os = c.openOutputStream();
        os.write(body.toByteArray());
        os.close();
        //read the whole response body
        InputStream is = c.openInputStream();
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        int ch;
        // Reads one byte at a time until read() returns -1 at end of stream.
        while ((ch = is.read()) != -1) {
            response.write(ch);
        }
        is.close();
        c.close();
        return response.toByteArray();
    }
}
