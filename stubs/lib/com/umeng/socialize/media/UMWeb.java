// Stand-in for Umeng's UMWeb (com.umeng.socialize, share SDK not had here): a web page to share.
package com.umeng.socialize.media;

public class UMWeb {
    private final String url;
    private String title;

    public UMWeb(String url) {
        this.url = url;
    }

    public String toUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    // Android's share sheet gets the title and the link only.
    public void setDescription(String description) {
    }

    public void setThumb(UMImage thumb) {
    }
}
