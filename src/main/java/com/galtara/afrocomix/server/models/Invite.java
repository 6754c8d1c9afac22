package com.galtara.afrocomix.server.models;

/**
 * An invitation sent to the server.
 */
public class Invite {
}
