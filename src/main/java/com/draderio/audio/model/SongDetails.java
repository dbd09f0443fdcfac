/*
 * Holds one track's file path and tags as public, mutable fields, stored exactly as given with no
 * checks.
 */
package com.draderio.audio.model;

public final class SongDetails {
    public String filePath;
    public String artist;
    public String album;
    public String title;
    public String displayName;

    public SongDetails(String filePath, String artist, String album, String title, String displayName) {
        this.filePath = filePath;
        this.artist = artist;
        this.album = album;
        this.title = title;
        this.displayName = displayName;
    }
}
