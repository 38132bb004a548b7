/*
 * Kinds of settings a player can offer: none, quality, or custom.
 */
package dn.library.news.media;

public enum  SettingType {

    NONE,
    QUALITY,
    CUSTOM
}
