package com.bridevo.base.model;

/**
 * An item of TagDict's boy and girl lists. No field of it is read by the app.
 */
public class Tag {
}
