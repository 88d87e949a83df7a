/*
 * Constructing one parses url as a java.net.URL. A MalformedURLException is caught and dropped, so
 * bad syntax never makes the constructor throw.
 */
package app.model;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class LinkChecker implements Serializable {

    public LinkChecker(String url, Date date) {

        // check link
        try {
            URL link = new URL(url);
        } catch (MalformedURLException exception) {

        }

    }

}
