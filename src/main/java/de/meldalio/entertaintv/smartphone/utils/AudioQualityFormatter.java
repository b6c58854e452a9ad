/*
 * Rewrites the audio quality list of a content's format information in place: each entry becomes
 * its display text, the list is sorted with AudioQualityComparator, and it is then cut to its
 * first two entries.
 */
package de.meldalio.entertaintv.smartphone.utils;

import app.player.AudioChannels;

import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;

import java.util.List;
import java.util.stream.Collectors;

public class AudioQualityFormatter {
    private final VodasAssetDetailsContent content;

    public AudioQualityFormatter(VodasAssetDetailsContent content) {
        this.content = content;
    }


    private void formatAudioQualities(List<String> qualities) {
        qualities.replaceAll(AudioQualityFormatter::toDisplayText);
        sortByQuality(qualities);
        limitToTwo(qualities);
    }

    private static String toDisplayText(String quality) {
        return AudioChannels.fromString(quality).getDisplayText();
    }

    private void limitToTwo(List<String> qualities) {
        List<String> constraint = qualities.stream()
            .limit(2)
            .collect(Collectors.toList());

        // Clearing and refilling keeps the same list object, so the content sees the shortened
        // list; a list with two or fewer entries keeps all of them.
        qualities.clear();
        qualities.addAll(constraint);
    }

    private void sortByQuality(List<String> qualities) {
        qualities.sort(new AudioQualityComparator());
    }

    public void formatContentAudioQualities() {
        formatAudioQualities(content.getFormatInformation().getAudioQualities());
    }

}
