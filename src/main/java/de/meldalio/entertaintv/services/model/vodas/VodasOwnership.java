/*
 * Decides which single kind of ownership applies to a title, using the partner's business models
 * and the given usage rights. getOwnership sorts each usage right into a purchase or a rental,
 * notes SVOD access from the business models, and returns MIXED when more than one kind turns up.
 * Otherwise it returns the newest purchase, the SVOD marker, the rental that expires last, or
 * NONE. Each result pairs a type with the usage right it came from, where there is one.
 */
package de.meldalio.entertaintv.services.model.vodas;

import android.text.TextUtils;

import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasPartnerInformation;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasUsageRight;
import de.meldalio.entertaintv.services.util.ServiceTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VodasOwnership implements Serializable {

    private static final long serialVersionUID = -1086496466443296013L;

    private VodasOwnershipType type;
    private VodasUsageRight usageRight;

    public static VodasOwnership getOwnership(final VodasPartnerInformation partnerInformation, final List<VodasUsageRight> usageRights) {
        // Without business models the result is NONE, whatever usage rights are passed.
        if (partnerInformation == null || ServiceTools.isEmpty(partnerInformation.getBusinessModels())) {
            return new VodasOwnership(VodasOwnershipType.NONE, null);
        }

        final List<VodasOwnership> filteredRentals = new ArrayList<>();
        final List<VodasOwnership> filteredPurchases = new ArrayList<>();
        final List<String> bMs = partnerInformation.getBusinessModels();
        VodasOwnership ownership;
        final Set<VodasOwnershipType> types = new HashSet<>();

        // SVOD access is inferred from the business models alone, with FVOD counted as SVOD, so no
        // usage right is attached.
        if (bMs.contains("SVOD") || bMs.contains("FVOD")) {
            ownership = new VodasOwnership(VodasOwnershipType.SVOD, null);
            types.add(VodasOwnershipType.SVOD);
        } else {
            ownership = null;
        }

        if (!ServiceTools.isEmpty(usageRights)) {

            for (final VodasUsageRight usageRight : usageRights) {
                // Usage rights count only when the business models include TVOD; without it every
                // right is ignored.
                if (bMs.contains("TVOD")) {
                    // A right with neither a first-use deadline nor a license end is a purchase,
                    // but only if it has a purchase time; a right with either deadline is a
                    // rental. Rights with no deadlines and no purchase time are dropped.
                    if (TextUtils.isEmpty(usageRight.getFirstUseBefore()) && TextUtils.isEmpty(usageRight.getLicenseEndTime())) {
                        if (!TextUtils.isEmpty(usageRight.getPurchaseTime())) {
                            filteredPurchases.add(new VodasOwnership(VodasOwnershipType.TVOD_PURCHSE, usageRight));
                            types.add(VodasOwnershipType.TVOD_PURCHSE);
                        }
                    } else {
                        filteredRentals.add(new VodasOwnership(VodasOwnershipType.TVOD_RENTAL, usageRight));
                        types.add(VodasOwnershipType.TVOD_RENTAL);
                    }
                }
            }
        }

        // If there are more types
        if (types.size() > 1) {
            // Because differing kinds return here, at most one of purchases, rentals and SVOD
            // remains below, so the following checks only choose within one kind. Example: models
            // SVOD and TVOD with one purchased right give the set SVOD plus TVOD_PURCHSE, and thus
            // MIXED.
            return new VodasOwnership(VodasOwnershipType.MIXED, null);
        }

        // If there are more purchases, return last purchased entry.
        if (filteredPurchases.size() > 1) {
            // Non-null purchase dates are ordered newest first; when the left date is null the
            // comparator returns -1, so entries without a purchase date tend towards the front.
            Collections.sort(filteredPurchases, (holder1, holder2) -> {
                final Date lhs = holder1.usageRight.getPurchaseTimeDate();
                final Date rhs = holder2.usageRight.getPurchaseTimeDate();
                if (lhs == null) {
                    return -1;
                } else if (rhs == null) {
                    return 1;
                } else {
                    return rhs.compareTo(lhs);
                }
            });
            return filteredPurchases.get(0);
        }

        // If there is only one purchase, return this one.
        if (filteredPurchases.size() == 1) {
            return filteredPurchases.get(0);
        }

        // If SVOD exists return this one.
        if (ownership != null) {
            return ownership;
        }

        // If there are more rentals, return the one that expires last.
        if (filteredRentals.size() > 1) {
            // Same ordering by expiration date, latest first: rentals ending in two days and in
            // five days yield the five-day one.
            Collections.sort(filteredRentals, (holder1, holder2) -> {
                final Date lhs = holder1.usageRight.getExpirationDate();
                final Date rhs = holder2.usageRight.getExpirationDate();

                if (lhs == null) {
                    return -1;
                } else if (rhs == null) {
                    return 1;
                } else {
                    return rhs.compareTo(lhs);
                }
            });
            return filteredRentals.get(0);
        }

        // If there is only one rental, return this one.
        if (filteredRentals.size() == 1) {
            return filteredRentals.get(0);
        }

        // NONE
        return new VodasOwnership(VodasOwnershipType.NONE, null);
    }

    /**
     * Leaves type and usage right null, whereas getOwnership always returns a non-null type.
     */
    public VodasOwnership() {
    }

    public VodasOwnership(final VodasOwnershipType type, final VodasUsageRight usageRight) {
        this.type = type;
        this.usageRight = usageRight;
    }

    public VodasOwnershipType getType() {
        return type;
    }

    public VodasUsageRight getUsageRight() {
        return usageRight;
    }
}
