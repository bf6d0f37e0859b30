/*
 * Adds nothing to IPartListener2, so subclasses override only the events they need.
 */
package com.welvitro.collaborator.ui.util;

import org.eclipse.ui.IPartListener2;

public class PartAdapter2 implements IPartListener2 {
}
