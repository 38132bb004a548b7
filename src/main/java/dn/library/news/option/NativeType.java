/*
 * Native content kinds, each with a marker tag string. TEXT has an empty tag.
 */
package dn.library.news.option;

public enum NativeType {

    TEXT(""),
    FRAME("-dn.news.frame-"),
    IMAGE("-dn.news.image-"),
    TABLE("-dn.news.table-");

    private final String tag;

    NativeType(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
