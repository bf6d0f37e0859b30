package com.welvitro.collaborator.ui.util;

import org.eclipse.ui.IPartListener2;

/** A part listener that does nothing; subclasses override the events they want. */
public class PartAdapter2 implements IPartListener2 {
}
