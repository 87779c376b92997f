package com.mitabex.epub;

import com.mitabex.epub.model.EpubAnnotation;
import com.mitabex.epub.model.TextChangeEvent;

import java.util.List;

/**
 * Where the page views keep the reader's own data for a book: form inputs and annotations.
 */
interface AnnotationStore {

    void saveTextInput(TextChangeEvent event);

    List<EpubAnnotation> getAnnotations(long itemrefDbId);
}
