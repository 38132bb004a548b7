/*
 * Inline text styles, each with a marker tag string. NORMAL has an empty tag.
 */
package dn.library.news.option;

public enum TextFormat {

    NORMAL(""),
    LINK("-dn.news.href-"),
    BOLD("-dn.news.bold-"),
    ITALIC("-dn.news.italic-");

    private final String tag;

    TextFormat(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
