package dn.library.utility.model;

/**
 * Told by ImageDownloader to free cached images when memory runs out.
 */
public interface IMemoryManager {
    void clearCache();
}
