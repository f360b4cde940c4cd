package com.bridevo.base.model;

/**
 * An item of DiscoverJson's list. No field of it is read by the app.
 */
public class Discover {
}
