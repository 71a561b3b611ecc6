package com.garrafen.signandsave.portalaccess;

import java.util.ArrayList;
import java.util.List;

/**
 * Portal session, read by Gson from the answer to {@code GET /auth}:
 * {@code {"id": "...", "data": {"authenticated": true, "assignedOrgs": [{"id": 1, "name": "..."}]}}}.
 * The id goes back to the portal in the {@code x-garrafen-session-id} header.
 */
public class Session {
    private String id;
    private Data data;

    public String getId() {
        return id;
    }

    public Data getData() {
        return data;
    }

    /**
     * What the portal says about the signed-in user.
     */
    public static class Data {
        /**
         * False when the portal omits the field.
         */
        private boolean authenticated;
        private List<AssignedOrganization> assignedOrgs;

        public boolean isAuthenticated() {
            return authenticated;
        }

        /**
         * @return the organisations the user belongs to; empty (never null) when the portal sent none
         */
        public List<AssignedOrganization> getAssignedOrgs() {
            // Gson leaves a missing list null. The empty list is stored, so later calls return the
            // same list.
            if (assignedOrgs == null) {
                assignedOrgs = new ArrayList<>();
            }
            return assignedOrgs;
        }
    }
}
