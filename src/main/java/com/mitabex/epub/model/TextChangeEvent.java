package com.mitabex.epub.model;

/**
 * A value typed into a form field of a book page, kept per spine item and element id.
 */
public class TextChangeEvent {

    private Long epubId;
    private Long itemrefId;
    private String id;
    private String value;

    /** The book's library db id. */
    public Long getEpubId() {
        return epubId;
    }

    public void setEpubId(Long epubId) {
        this.epubId = epubId;
    }

    /** The spine item's library db id. */
    public Long getItemrefId() {
        return itemrefId;
    }

    public void setItemrefId(Long itemrefId) {
        this.itemrefId = itemrefId;
    }

    /** The element id in the page. */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
