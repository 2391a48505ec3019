package com.belroria.blue.base;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the outside back end's live configuration channels, one a key (an account's uuid
 * or the user's id). It opens none and sends nothing: it records each key it was told to close.
 */
public class ConfigPublisher {
    public static final List<String> disconnected = Collections.synchronizedList(new ArrayList<String>());

    public static void disconnect(String key) {
        disconnected.add(key);
    }
}
