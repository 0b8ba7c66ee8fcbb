/*
 * Stand-in for the HG download SDK's file description (the SDK is not served): one file of a
 * download task, its URL, full length, server file id and the name its bytes are kept under.
 */
package com.quadavio.download.contacts;

public class HGDownloadFile {

    private final String url;
    private final long length;
    private final int fileId;
    private final String name;

    public HGDownloadFile(String url, long length, int fileId, String name) {
        this.url = url;
        this.length = length;
        this.fileId = fileId;
        this.name = name;
    }

    public long getLength() {
        return length;
    }

    public String getName() {
        return name;
    }
}
