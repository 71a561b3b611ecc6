package com.garrafen.signandsave;

import com.garrafen.licenses.Entitlement;
import com.garrafen.licenses.LicenseEvaluation;
import com.garrafen.licenses.LicenseFile;
import com.garrafen.licenses.LicenseManager;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LicenseUtility {
    private static final Logger LOGGER = Logger.getLogger(LicenseUtility.class.getName());
    private static boolean licensed = false; // is the user licensed for the mouse signing feature
    private static final String ENTITLEMENT = "mouse_signing"; // the entitlement required to activate the mouse signing feature

    private LicenseUtility() {
    }

    public static boolean isLicensed() {
        // Save some clock cycles by storing the valid boolean instead of verifying it every time

        if (licensed) {
            LOGGER.info("Product IS licensed for mouse signing (cached result).");
            return true;
        } else {
            // runs through the licenses, evaluations, and entitlements looking for the entitlement

            Iterator licenses = LicenseManager.getLicenses().iterator();
            while (licenses.hasNext()) {
                LicenseFile license = (LicenseFile) licenses.next();
                for (LicenseEvaluation evaluation : license.getEvaluations()) {
                    if (evaluation.isValid()) {
                        for (Entitlement entitlement : evaluation.getEntitlements()) {
                            if (ENTITLEMENT.equalsIgnoreCase(entitlement.getType())) {
                                licensed = true;
                                LOGGER.log(Level.INFO, "Product IS licensed for mouse signing: Assignment ID {0}", evaluation.getAssignment().getId());
                                return licensed;
                            }
                        }
                    }
                }
            }

            licensed = false;
            LOGGER.info("Product IS NOT licensed for mouse signing (couldn't find valid license).");
            return licensed;
        }
    }
}
