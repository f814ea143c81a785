package com.brirevik.screen.recording.entity;

/**
 * Posted on EventBus when the logged-in user changes.
 */
public class UserEvent {
}
