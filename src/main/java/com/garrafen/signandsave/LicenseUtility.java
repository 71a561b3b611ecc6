/*
 * Answers licensing questions for two products from the license files held by LicenseManager,
 * caching results in static fields. isLicensed scans every valid evaluation for a mouse_signing
 * entitlement and remembers a positive answer. On its first call, getLicenseDaysRemaining sorts
 * evaluations into full and trial licenses per product by license name and keeps only assignments
 * bound to one of this machine's MAC addresses. It turns these into day counts: Integer.MAX_VALUE
 * for a full license, whole days until the latest trial expiry otherwise, and the prior value,
 * initially Integer.MIN_VALUE, when neither is found. clearCache makes both answers be recomputed
 * on the next call.
 */
package com.garrafen.signandsave;

import com.garrafen.licenses.Entitlement;
import com.garrafen.licenses.LicenseEvaluation;
import com.garrafen.licenses.LicenseFile;
import com.garrafen.licenses.LicenseManager;
import com.garrafen.licenses.NetworkAdapterRestriction;
import com.garrafen.licenses.Restriction;
import com.garrafen.licenses.TimeRestriction;
import com.garrafen.signandsave.portalaccess.MacAddressInfo;
import com.garrafen.signandsave.portalaccess.MacAddresses;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LicenseUtility {
    /**
     * Eagerly created singleton; the day counts and the licensed flag are static, while valid
     * belongs to this instance.
     */
    private static LicenseUtility instance = new LicenseUtility();
    private final static Logger LOGGER = Logger.getLogger(LicenseUtility.class.getName());

    /**
     * Only a positive result is cached; a negative result leads to a full rescan on every call.
     */
    private static boolean licensed = false; // is the user licensed for the mouse signing feature

    public static final int ENTITLEMENT_TOUCH_SIGNING = 1;
    public static final int ENTITLEMENT_MSIGN = 2;

    /**
     * Entitlement type strings, compared case-insensitively with Entitlement.getType().
     */
    private static final String ENTITLEMENT_TOUCH_SIGNING_STRING = "mouse_signing";
    private static final String ENTITLEMENT_MSIGN_STRING = "msign_desktop";

    /**
     * License names, matched case-insensitively against each assignment's license name to sort
     * evaluations into full and trial, per product.
     */
    private static final String LICENSE_TOUCH_SIGNING_TRIAL_NAME = "Sign and Save Touch Signing Trial";
    private static final String LICENSE_TOUCH_SIGNING_NAME = "Sign and Save Touch Signing";
    private static final String LICENSE_MSIGN = "mSign Desktop";
    private static final String LICENSE_MSIGN_TRIAL = "mSign Desktop Trial";

    /**
     * False until the day counts are computed; clearCache sets it back so the next query
     * recomputes.
     */
    private boolean valid = false;
    /**
     * Integer.MIN_VALUE marks that no matching license has been recorded, Integer.MAX_VALUE marks
     * a full license, and other values are whole days until trial expiry.
     */
    private static int touchDays = Integer.MIN_VALUE;
    private static int msignDays = Integer.MIN_VALUE;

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
            // Evaluations that are not valid are skipped; the first mouse_signing entitlement
            // found ends the scan and sets the cache.
            while (licenses.hasNext()) {
                LicenseFile license = (LicenseFile) licenses.next();
                for (LicenseEvaluation evaluation : license.getEvaluations()) {
                    if (evaluation.isValid()) {
                        for (Entitlement entitlement : evaluation.getEntitlements()) {
                            if (ENTITLEMENT_TOUCH_SIGNING_STRING.equalsIgnoreCase(entitlement.getType())) {
                                licensed = true;
                                LOGGER.log(Level.INFO, "Product IS licensed for mouse signing: Assignment ID {0}", evaluation.getAssignment().getId());
                                return licensed;
                            }
                        }
                    }
                }
            }

            // Reached only when no valid evaluation carries the entitlement.
            licensed = false;
            LOGGER.info("Product IS NOT licensed for mouse signing (couldn't find valid license).");
            return licensed;
        }
    }

    public static LicenseUtility getInstance() {
        return instance;
    }

    /**
     * Accepts ENTITLEMENT_TOUCH_SIGNING or ENTITLEMENT_MSIGN; any other id gives
     * Integer.MIN_VALUE. On the first call both counts are computed and valid is set, so the
     * single recursive call is answered from the cache.
     */
    public int getLicenseDaysRemaining(int entitlement) {
        if (valid) {
            int daysLeft = Integer.MIN_VALUE;

            if (entitlement == ENTITLEMENT_TOUCH_SIGNING) {
                daysLeft = touchDays;
            } else if (entitlement == ENTITLEMENT_MSIGN) {
                daysLeft = msignDays;
            }

            return daysLeft;
        } 

        getLicenseDaysRemaining();
        valid = true;
        return getLicenseDaysRemaining(entitlement);
    }

    private void getLicenseDaysRemaining() {
        // A license applies to this machine only through a networkadapter restriction whose MAC
        // address is in this set.
        HashSet<String> macs = getLocalMacs();
        boolean touchFull = false;
        boolean msignFull = false;

        HashSet<Integer> touchLicenseIds = new HashSet<Integer>();       
        HashSet<Integer> msignIds = new HashSet<Integer>();
        HashMap<Integer, Date> dates = new HashMap<Integer, Date>();

        // Collect all valid license evaluations (trial or full version)
        Iterator licenseIterator = LicenseManager.getLicenses().iterator();
        while (licenseIterator.hasNext()) {
            LicenseFile licenseFile = (LicenseFile) licenseIterator.next();

            Iterator evaluationIterator = licenseFile.getEvaluations().iterator();
            while (evaluationIterator.hasNext()) {
                LicenseEvaluation evaluation = (LicenseEvaluation) evaluationIterator.next();

                // A full license counts once any of its networkadapter restrictions matches a
                // local MAC; its time restrictions are not read, and break stops scanning its
                // remaining restrictions.
                if (LICENSE_TOUCH_SIGNING_NAME.equalsIgnoreCase(evaluation.getAssignment().getLicense().getName())) {
                    Iterator restrictionIterator = evaluation.getAssignment().getRestrictions().iterator();
                    while (restrictionIterator.hasNext()) {
                        Restriction restriction = (Restriction) restrictionIterator.next();

                        if ("networkadapter".equalsIgnoreCase(restriction.getType())) {
		                    NetworkAdapterRestriction naRestriction =  (NetworkAdapterRestriction) restriction;
		                    if (macs.contains(naRestriction.getMacAddress())) {
                                touchFull = true;
		                      	break;
		                    } 
                        }
                    }
                    
                } else if (!touchFull && LICENSE_TOUCH_SIGNING_TRIAL_NAME.equalsIgnoreCase(evaluation.getAssignment().getLicense().getName())){
                    // Trial evaluations are read only while no full touch license has been found
                    // earlier in the iteration; a matching MAC records the assignment id as a
                    // candidate.
                    Iterator restrictionIterator = evaluation.getAssignment().getRestrictions().iterator();
                    while (restrictionIterator.hasNext()) {
                        Restriction restriction = (Restriction) restrictionIterator.next();

                        if ("networkadapter".equalsIgnoreCase(restriction.getType())) {
                            NetworkAdapterRestriction naRestriction =  (NetworkAdapterRestriction) restriction;
                            if (macs.contains(naRestriction.getMacAddress())) {
                                touchLicenseIds.add(Integer.valueOf(naRestriction.getAssignmentId()));
                            }
                        } else if ("time".equalsIgnoreCase(restriction.getType())) {
                            TimeRestriction timeRestriction = (TimeRestriction)restriction;
                            // An expiry date is stored for every time restriction by assignment
                            // id, whether or not that assignment matched a local MAC, and the map
                            // is shared by both products; only ids in the candidate sets are
                            // looked up later.
                            dates.put(Integer.valueOf(timeRestriction.getAssignmentId()), timeRestriction.getNotAfter());
                        }
                    } 

                } else if  (!msignFull && LICENSE_MSIGN.equalsIgnoreCase(evaluation.getAssignment().getLicense().getName())) {
                    // Same rule as the full touch license: one matching networkadapter restriction
                    // is enough.
                    Iterator restrictionIterator = evaluation.getAssignment().getRestrictions().iterator();
                    while (restrictionIterator.hasNext()) {
                        Restriction restriction = (Restriction) restrictionIterator.next();
                        if ("networkadapter".equalsIgnoreCase(restriction.getType())) {
		                    NetworkAdapterRestriction naRestriction =  (NetworkAdapterRestriction) restriction;
		                    if (macs.contains(naRestriction.getMacAddress())) {
                                msignFull = true;
		                      	break;
		                    }
                        }
                    }

                } else if (LICENSE_MSIGN_TRIAL.equalsIgnoreCase(evaluation.getAssignment().getLicense().getName())) {  
                    // Msign trial evaluations follow the same steps as touch trials, adding
                    // candidates to msignIds.
                    Iterator restrictionIterator = evaluation.getAssignment().getRestrictions().iterator();
                    while (restrictionIterator.hasNext()) {
                        Restriction restriction = (Restriction) restrictionIterator.next();

                        if ("networkadapter".equalsIgnoreCase(restriction.getType())) {
                            NetworkAdapterRestriction naRestriction =  (NetworkAdapterRestriction) restriction;
                            if (macs.contains(naRestriction.getMacAddress())) {
                                msignIds.add(Integer.valueOf(naRestriction.getAssignmentId()));
                            }

                        } else if ("time".equalsIgnoreCase(restriction.getType())) {
                            TimeRestriction timeRestriction = (TimeRestriction)restriction;
                            dates.put(Integer.valueOf(timeRestriction.getAssignmentId()), timeRestriction.getNotAfter());
                        }
                    }
                } 
            }    
        }


        // If we have full touch signing license, set days to very large.
        if (touchFull) {
            // Integer.MAX_VALUE keeps a full license outside any days-left threshold, such as the
            // 0 to 10 window used by the expiring-license dialog.
            touchDays = Integer.MAX_VALUE;
        } else {
            // Else look for license that's good for longest num of days.
            if (!touchLicenseIds.isEmpty()) {
                // Starts at the epoch and keeps the latest notAfter among the candidate ids; ids
                // with no stored date are skipped, and if none has one the date stays at the epoch
                // and the day count comes out negative.
                Date expireDate = new Date(0);
    
                Iterator touchIt = touchLicenseIds.iterator();
                while (touchIt.hasNext()) {
                    Date testDate = (Date)dates.get((Integer)touchIt.next());
                    if ((testDate != null) && testDate.after(expireDate)) {
                        expireDate = testDate;
                    }
                }
    
                Date today = new Date();
                // floorDiv rounds toward negative infinity: an expiry 36 hours ahead gives
                // 129,600,000 / 86,400,000 = 1 day, while one 12 hours past gives -1 rather than
                // 0, so a past expiry always reads negative.
                touchDays = (int)Math.floorDiv(expireDate.getTime() - today.getTime(), 1000*60*60*24);
            }
        }

        // If we have full msign license, set days to very large.
        if (msignFull) {
            // Same rules as the touch signing count above.
            msignDays = Integer.MAX_VALUE;
        } else {
            // If we have a trial msign license, do the days left.
            if (!msignIds.isEmpty()) {
                Date expireDate = new Date(0);
    
                Iterator msignIt = msignIds.iterator();
                while (msignIt.hasNext()) {
                    Date testDate = (Date)dates.get((Integer)msignIt.next());
                    if ((testDate !=  null) && testDate.after(expireDate)) {
                        expireDate = testDate;
                    }
                }
    
                Date today = new Date();
                msignDays = (int)Math.floorDiv(expireDate.getTime() - today.getTime(), 1000*60*60*24);
            }
        }
    }

    private HashSet<String> getLocalMacs() {
        // contains uses String equality, so a restriction's MAC matches only if its text equals
        // one of these entries exactly.
        HashSet<String> macs = new HashSet<String>();

        MacAddresses macAddrs = new MacAddresses();
        HashSet<MacAddressInfo> addrs = macAddrs.getSetOfMacInfo();

        Iterator it = addrs.iterator();

        while (it.hasNext()) {
            MacAddressInfo mai = (MacAddressInfo)it.next();
            macs.add(mai.GetMacAddress());
        }

        return macs;
    }

    /**
     * The next getLicenseDaysRemaining call recomputes and the next isLicensed call rescans;
     * touchDays and msignDays are not reset, so each keeps its previous value unless the
     * recomputation finds a license for it.
     */
    public static void clearCache() {
        getInstance().valid = false;
        licensed = false;
    }
}
