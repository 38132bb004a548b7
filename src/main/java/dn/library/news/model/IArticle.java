package dn.library.news.model;

/**
 * Summary record of an article with its id and category.
 */
public interface IArticle {

    /**
     *
     * @return Id
     */
    int getId();

    /**
     *
     * @return Title ...
     */
    String getTitle();

    /**
     *
     * @return Summary ...
     */
    String getSummary();

    /**
     *
     * @return Id ...
     */
    int getCategoryId();

    /**
     *
     * @return Name ...
     */
    String getCategoryName();
}
