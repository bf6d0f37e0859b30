/*
 * Extends the base compare viewer for text. It finds the StyledText widgets inside the merge
 * viewer's control and uses one of them as the after side. The caret line on that side is the
 * current location, and reveal moves the caret to a given line.
 */
package com.welvitro.collaborator.ui.review.compare;

import com.welvitro.ccollab.datamodel.client.ILocator;
import com.welvitro.ccollab.datamodel.client.LineLocator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.compare.contentmergeviewer.TextMergeViewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IReusableEditor;

/** A text comparison; the caret line of the after (left) side is the current location. */
public class TextMergeCompareViewer extends BaseCompareViewer {
    private final StyledText left;

    private TextMergeCompareViewer(TextMergeViewer viewer, ICompareModel model, IReusableEditor editor) {
        super(viewer, model, editor);
        List<StyledText> texts = new ArrayList<StyledText>();
        collect(viewer.getControl(), texts);
        // the viewer makes the ancestor, left and right sides in this order
        left = texts.get(1);
    }

    public static ICompareViewer create(TextMergeViewer viewer, ICompareModel model, IReusableEditor site) {
        return new TextMergeCompareViewer(viewer, model, site);
    }

    /**
     * Walks the control tree depth first and adds StyledText widgets in child order, without
     * descending into them.
     */
    private static void collect(Control control, List<StyledText> texts) {
        if (control instanceof StyledText)
            texts.add((StyledText) control);
        else if (control instanceof Composite)
            for (Control child : ((Composite) control).getChildren())
                collect(child, texts);
    }

    @Override
    public ILocator getCurrentLocator() {
        return new LineLocator(left.getLineAtOffset(left.getCaretOffset()) + 1);
    }

    @Override
    public void reveal(ILocator locator) {
        if (locator instanceof LineLocator)
            left.setSelection(left.getOffsetAtLine(Math.min(((LineLocator) locator).getLine(), left.getLineCount()) - 1));
    }
}
