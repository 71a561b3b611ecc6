package com.garrafen.signandsave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.garrafen.signandsave.portalaccess.AssignedOrganization;
import com.garrafen.signandsave.portalaccess.OrgItem;
import com.garrafen.signandsave.portalaccess.ServiceError;
import com.garrafen.signandsave.portalaccess.ServiceErrorException;
import com.garrafen.signandsave.portalaccess.Session;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * The portal's JSON bodies as WebService's Gson reads them (sign-in session, error bodies, dates).
 */
public class PortalJsonTest {
    private final Gson gson = WebService.getGson();

    @Test
    public void signInSessionGivesIdAndSortedOrganisations() {
        Session session = gson.fromJson(new StringReader("{\"id\": \"s-42\", \"data\": {\"authenticated\": true,"
                + " \"assignedOrgs\": [{\"id\": 7, \"name\": \"zeta\"}, {\"id\": 3, \"name\": \"Alpha\"}]}}"), Session.class);
        assertEquals("s-42", session.getId());
        assertTrue(session.getData().isAuthenticated());
        // as OnlineSettings fills the organisation combo box
        List<OrgItem> list = new ArrayList<OrgItem>();
        for (AssignedOrganization organization : session.getData().getAssignedOrgs()) {
            list.add(new OrgItem(organization.getId(), organization.getName()));
        }
        Collections.sort(list);
        assertEquals("[Alpha, zeta]", list.toString());
        assertEquals(3, list.get(0).getId());

        Session refused = gson.fromJson("{\"id\": \"s-43\", \"data\": {\"authenticated\": false}}", Session.class);
        assertFalse(refused.getData().isAuthenticated());
        assertTrue(refused.getData().getAssignedOrgs().isEmpty());
    }

    @Test
    public void errorBodyBecomesTheExceptionMessage() {
        ServiceError error = gson.fromJson(new StringReader(
                "{\"status\": 401, \"error\": \"Unauthorized\", \"message\": \"Bad credentials\"}"), ServiceError.class);
        assertEquals("401 Unauthorized: Bad credentials", new ServiceErrorException(error).getMessage());
        // an empty error body reads as null
        ServiceError none = gson.fromJson(new StringReader(""), ServiceError.class);
        assertEquals("portal error without a readable body", new ServiceErrorException(none).getMessage());
    }

    @Test
    public void datesTravelAsIsoText() {
        Date date = new Date(1714566600123L);
        String json = gson.toJson(date);
        assertEquals("\"2024-05-01T12:30:00.123Z\"", json);
        assertEquals(date, gson.fromJson(json, Date.class));
        assertThrows(JsonParseException.class, () -> gson.fromJson("\"01/05/2024\"", Date.class));
    }
}
