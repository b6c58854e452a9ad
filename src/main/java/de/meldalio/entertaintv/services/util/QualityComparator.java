/*
 * Sorts VodasRepresentations by quality: the listed qualities come first in the order 3D, UHD, HD,
 * SD, any other quality follows them, and two unlisted qualities compare in natural string order.
 */
package de.meldalio.entertaintv.services.util;

import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasRepresentation;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class QualityComparator implements Comparator<VodasRepresentation> {
    private static final List<String> ORDERED_QUALITIES = Arrays.asList("3D", "UHD", "HD", "SD");

    @Override
    public int compare(VodasRepresentation q1, VodasRepresentation q2) {
        if (ORDERED_QUALITIES.contains(q1.getQuality()) && ORDERED_QUALITIES.contains(q2.getQuality())) {
            // Index difference, e.g. UHD (1) against SD (3) gives -2, so UHD sorts first.
            return ORDERED_QUALITIES.indexOf(q1.getQuality()) - ORDERED_QUALITIES.indexOf(q2.getQuality());
        } else if (ORDERED_QUALITIES.contains(q1.getQuality())) {
            return -1;
        } else if (ORDERED_QUALITIES.contains(q2.getQuality())) {
            return 1;
        }
        return q1.getQuality().compareTo(q2.getQuality());
    }
}
