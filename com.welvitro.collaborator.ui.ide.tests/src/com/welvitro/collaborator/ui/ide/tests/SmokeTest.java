package com.welvitro.collaborator.ui.ide.tests;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

public class SmokeTest {
    @Test
    public void workbenchRuns() {
        assertNotNull(PlatformUI.getWorkbench());
    }
}
