/*
 * Looks up message patterns by key in the package's resource bundle and fills in their arguments
 * with MessageFormat.
 */
package org.talend.transform.io.csv;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    /**
     * The bundle is loaded once, at class initialization, so a missing bundle makes the class fail
     * to initialize.
     */
    private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle.getBundle("org.talend.transform.io.csv.messages"); //$NON-NLS-1$

    private Messages() {
    }

    public static String getMessage(String msgId, Object... args) {
        // A missing key gives the key wrapped in exclamation marks, such as "!Foo!", instead of an
        // exception.
        try {
            // prepare message pattern
            final String messagePattern = MESSAGE_BUNDLE.getString(msgId);
            // format message
            return MessageFormat.format(messagePattern, args);
        } catch (MissingResourceException e) {
            // return message key wrapped in '!'
            return new StringBuilder().append('!').append(msgId).append('!').toString();
        }
    }
}
