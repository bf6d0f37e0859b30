/*
 * Exposes a ServerConnectionPage as an IWorkbenchPreferencePage by passing each interface method
 * except init to a single private instance. Results and side effects come only from that inner
 * page, so the order in which the caller invokes setContainer, createControl, performOk,
 * performCancel and dispose applies to it directly. init ignores the workbench and forwards
 * nothing.
 */
package com.welvitro.collaborator.ui.ide.preferences;

import com.welvitro.collaborator.ui.preferences.ServerConnectionPage;

import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class is a wrapper for the ServerConnectionPage, exposing it
 * as an IWorkbenchPreferencePage by delegating every call to it.
 * 
 *
 */
public class IDEServerConnectionPageWrapper implements IWorkbenchPreferencePage{

	/**
	 * Created together with the wrapper, so calls made before createControl, such as setTitle or
	 * setContainer, already reach the page that will later build the widgets.
	 */
	private final ServerConnectionPage inner = new ServerConnectionPage();
	
	public void init(IWorkbench workbench) {}

	public Point computeSize() {
		return inner.computeSize();
	}

	public boolean isValid() {
		return inner.isValid();
	}

	public boolean okToLeave() {
		return inner.okToLeave();
	}

	public boolean performCancel() {
		return inner.performCancel();
	}

	public boolean performOk() {
		return inner.performOk();
	}

	public void setContainer(IPreferencePageContainer preferencePageContainer) {
		inner.setContainer(preferencePageContainer);
	}

	public void setSize(Point size) {
		inner.setSize(size);
	}

	/**
	 * The inner page builds its widgets under parent, and getControl later returns the control it
	 * created.
	 */
	public void createControl(Composite parent) {
		inner.createControl(parent);
	}

	public void dispose() {
		inner.dispose();
	}

	public Control getControl() {
		return inner.getControl();
	}

	public String getDescription() {
		return inner.getDescription();
	}

	public String getErrorMessage() {
		return inner.getErrorMessage();
	}

	public Image getImage() {
		return inner.getImage();
	}

	public String getMessage() {
		return inner.getMessage();
	}

	public String getTitle() {
		return inner.getTitle();
	}

	public void performHelp() {
		inner.performHelp();
	}

	public void setDescription(String description) {
		inner.setDescription(description);
	}

	public void setImageDescriptor(ImageDescriptor image) {
		inner.setImageDescriptor(image);
	}

	public void setTitle(String title) {
		inner.setTitle(title);
	}

	public void setVisible(boolean visible) {
		inner.setVisible(visible);
	}

}
