package com.dorvovio.wisefans.solarimpulse.livesolar;

/**
 * One live TV channel: its name and the address of its stream.
 */
public class LiveSolar {
    /**
     * Both fields start as null and stay so until their setters are called.
     */
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
