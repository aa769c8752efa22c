import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/*
 * Downloads content from a web server using HTTP or HTTPS
 */

public final class HttpFetcher implements Runnable {
  private String baseUrl = null;
  private volatile boolean canceled = false;
  private Vector queries = new Vector();
  private Vector recipients = new Vector();
  private Vector hashes = new Vector();

  //constructor
  public HttpFetcher(String baseUrl) {
    this.baseUrl =baseUrl;
    Thread h = new Thread(this);
    h.start();
  }

  //place request in the download queue
  public final synchronized void request(String file, String queryStr, sgMIDlet listener, int hash) throws IOException {
    String query = "/" + file + "?";
    query+= queryStr;
    queries.addElement(query);
    recipients.addElement(listener);
    // Stored as a string, and parsed back to an int in run.
    hashes.addElement(hash + "");
    notify();
  }

  //download content from network repeatedly
  public final void run() {
    while (!canceled) {
      String query;
      sgMIDlet receiver;
      int hash;
      synchronized(this) {
        while (queries.size() == 0) {
          try {
            wait();
          } catch (InterruptedException e) {}
          // The cancel flag is checked only after a wake-up, so a waiting thread ends only once it
          // is notified.
          if (canceled) return;
        }
        query = (String)queries.elementAt(0);
        receiver = (sgMIDlet)recipients.elementAt(0);
        hash = new Integer(Integer.parseInt((String)hashes.elementAt(0))).intValue();
        queries.removeElementAt(0);
        recipients.removeElementAt(0);
        hashes.removeElementAt(0);
      }
      // fetch the file
      fetch(query,receiver,hash);
    }
  }

  /**
   * Reports back through exactly one call, either notifyFailure or notifySuccess, carrying the
   * request's hash.
   */
  private void fetch(String query, sgMIDlet receiver, int hash) {
    int bytesRead = 0;
    byte[] buffer = null;
    String err = null;
    boolean errored = false;
    StringBuffer sbRead;
    int ch;
    HttpConnection c = null;
    InputStream response = null;
    String s = null;
    String relocate = null;
    try {
      c = (HttpConnection)Connector.open(baseUrl + query,Connector.READ_WRITE,true);
      c.setRequestMethod(HttpConnection.GET);
      //Add other necessary MIDP HTTP header fields
      c.setRequestProperty("User-Agent","Profile/MIDP-1.0 Configuration/CLDC-1.0");
      c.setRequestProperty("IF-Modified-Since", "20 Jan 2001 16:19:14 GMT");
      c.setRequestProperty("Content-Language", "en-US");
      c.setRequestProperty("Accept","text/plain");//match this with the text/plain text being fetched

      c.setRequestProperty("Connection","close");

      //get reponse from host
      if (c.getResponseCode() != HttpConnection.HTTP_OK)
        response = null;
      else {
        response = c.openInputStream();
      }

      long size= c.getLength();
      // read data from input stream
      if (size > 0) {
        // a max size gives a performance gain over a dynamically
        // updated length
        sbRead = new StringBuffer((int)size);
        buffer = new byte[(int)size];
        //read until the whole body has arrived
        while (bytesRead < size) {
          int count = response.read(buffer,bytesRead,(int)size-bytesRead);
          if (count < 0) break;
          bytesRead += count;
        }
        sbRead.append(new String(buffer,0,bytesRead));
      //unspecified number of data
      } else {
        sbRead = new StringBuffer();
        while ((ch = response.read()) != -1) {
          // Without a length the body is read byte by byte, each byte taken as one char, so
          // multi-byte text is not decoded.
          sbRead.append((char)ch);
        }
      }
      // Create String from StringBuffer
      s = new String (sbRead.toString());
      //if connection is rewrite then save it for the next request
      if ((relocate = c.getHeaderField("X-RewrittenURL")) != null)
        baseUrl = relocate;
    } catch (IOException ioe) {
      err = ioe.getMessage();
      errored = true;
    } catch (SecurityException se) {
      err = se.getMessage();
      errored = true;
    } catch (Exception e) {
      err = e.getMessage();
      errored = true;
    } finally {
      if (response != null)
        try {
          response.close();
        } catch (IOException ioe) {}
      if (c != null)
        try {
          c.close();
        } catch (IOException ioe) {}
    }

    if (errored)
      receiver.onError(err,hash);
    else
      receiver.onReply(s,hash);
  }

  //make a query string usable in a URL
  public static String encode(String query) {
    // '+' becomes 'p' first, so real plus signs don't become spaces in the last step; the
    // separators '|', '^' and '/' become spaces, then all spaces become '+'.
    String queryStr = new String(query.replace('+','p'));
    queryStr = new String(queryStr.replace('|',' '));
    queryStr = new String(queryStr.replace('^',' '));
    queryStr = new String(queryStr.replace('/',' '));
    queryStr = new String(queryStr.replace(' ','+'));
    return queryStr;
  }
}
