/*
 * Adapts a document presentation to JFace find/replace. findAndSelect builds a regular expression
 * from the search options and leaves the search and the selection to the presentation. Selection
 * queries pass straight through, and isEditable returns false, so nothing is replaced.
 */
package com.renritor.ui.resultset.document;

import java.util.regex.Pattern;

import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.swt.graphics.Point;

/**
 * Find target of a document presentation: searches the rendered text of the frames. Documents are not edited
 * through it.
 */
class DocumentFindReplaceTarget implements IFindReplaceTarget {

    private final AbstractDocumentPresentation presentation;

    DocumentFindReplaceTarget(AbstractDocumentPresentation presentation) {
        this.presentation = presentation;
    }

    @Override
    public boolean canPerformFind() {
        return true;
    }

    @Override
    public int findAndSelect(int widgetOffset, String findString, boolean searchForward, boolean caseSensitive, boolean wholeWord) {
        // Quoting makes the search literal, so characters such as . or * in the find text match
        // themselves.
        String regex = Pattern.quote(findString);
        if (wholeWord) {
            // Word boundaries around the quoted text: for example, a whole-word search for cat
            // matches in a cat. but not in concat.
            regex = "\\b" + regex + "\\b";
        }
        // UNICODE_CASE together with CASE_INSENSITIVE makes case folding work beyond ASCII
        // letters.
        Pattern pattern = Pattern.compile(regex, caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        // Negative offsets are clamped to 0 before the presentation searches.
        return presentation.findText(Math.max(widgetOffset, 0), searchForward, pattern);
    }

    @Override
    public Point getSelection() {
        return presentation.getTextSelection();
    }

    @Override
    public String getSelectionText() {
        return presentation.getSelectionText();
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public void replaceSelection(String text) {
    }
}
