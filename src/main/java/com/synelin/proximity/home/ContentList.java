package com.synelin.proximity.home;

/**
 * One content object of the content list that DownloadFragment downloads: its id and content type.
 */
public class ContentList {

    private String id;
    private String type;

    /**
     * Both values are set only here; there are no setters and no checks for null.
     */
    public ContentList(String id, String type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
