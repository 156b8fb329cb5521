// Stand-in for the host platform: an XML parse or build failure.
package org.jkiss.utils.xml;

public class XMLException extends Exception {

    public XMLException(String message, Throwable cause) {
        super(message, cause);
    }
}
