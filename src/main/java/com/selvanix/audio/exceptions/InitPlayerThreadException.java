package com.selvanix.audio.exceptions;

/** The player thread was not there to take a command. */
public class InitPlayerThreadException extends Exception {
    public InitPlayerThreadException(String message) {
        super(message);
    }
}
