package com.selvanix.audio.exceptions;

public class InitPlayerThreadException extends Exception {
    public InitPlayerThreadException(String message) {
        super(message);
    }
}
