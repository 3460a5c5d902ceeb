/*
 * A small replacement of RichLinkPreview (io.github.ponnamkarthik.richlinkpreview) for this build, with only the
 * members the app uses.
 */
package io.github.ponnamkarthik.richlinkpreview;

/**
 * Told on the main thread how RichLinkView.setLink went.
 */
public interface ViewListener {
    /**
     * The page was read and its title is shown.
     */
    void onSuccess(boolean status);

    /**
     * The page could not be read; the view shows the link alone.
     */
    void onError(Exception e);
}
