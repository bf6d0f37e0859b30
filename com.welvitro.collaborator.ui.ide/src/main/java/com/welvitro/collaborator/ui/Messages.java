/*
 * Looks up UI strings in one resource bundle loaded with the class, optionally filling in
 * placeholders.
 */
package com.welvitro.collaborator.ui;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class Messages {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.welvitro.collaborator.ui.messages");

    public static String getString(String key) {
        return BUNDLE.getString(key);
    }

    public static String getString(String key, Object[] args) {
        // For example, a pattern "Review {0}" with args {42} gives "Review 42".
        return MessageFormat.format(getString(key), args);
    }
}
