package com.welvitro.collaborator.ui.ide.tests;

import org.eclipse.team.core.RepositoryProvider;

/** Stands in for an SCM plug-in: a team provider that manages the projects mapped to it. */
public class TeamStandIn extends RepositoryProvider {
    /**
     * Projects are mapped to this provider by this ID.
     */
    public String getID() {
        return "com.welvitro.collaborator.ui.ide.tests.team";
    }

    /**
     * Nothing is set up or torn down when a project is mapped or unmapped.
     */
    public void configureProject() {
    }

    public void deconfigure() {
    }
}
