/*
 * Shows a single-choice dialog of the player's current audio or subtitle tracks and applies the
 * chosen one. The list is built from the player's track groups of the requested type, keeping only
 * supported tracks. Subtitles get a leading "None" entry. A click rewrites the player's track
 * selection parameters, either disabling the type or overriding it to the chosen track, and then
 * closes the dialog.
 */
package com.cyrevex.pro.Util.player;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.media3.common.C;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;

import java.util.ArrayList;
import java.util.List;

public class TrackSelectionHelper {

    public static void showAudioTrackSelectionDialog(Context context, ExoPlayer player) {
        showTrackSelectionDialog(context, player, C.TRACK_TYPE_AUDIO, "Select Audio Track");
    }

    public static void showSubtitleSelectionDialog(Context context, ExoPlayer player) {
        showTrackSelectionDialog(context, player, C.TRACK_TYPE_TEXT, "Select Subtitle");
    }

    /**
     * Reads the tracks at the moment it is called, so tracks that appear later are not listed.
     */
    private static void showTrackSelectionDialog(Context context, ExoPlayer player, int trackType, String title) {
        Tracks tracks = player.getCurrentTracks();
        List<TrackItem> trackItems = new ArrayList<>();

        if (trackType == C.TRACK_TYPE_TEXT) {
            // A null group marks this entry as "disable subtitles"; only the text type gets it.
            trackItems.add(new TrackItem(null, -1, -1, "None"));
        }

        for (Tracks.Group trackGroup : tracks.getGroups()) {
            if (trackGroup.getType() == trackType) {
                TrackGroup group = trackGroup.getMediaTrackGroup();
                for (int i = 0; i < group.length; i++) {
                    // Tracks the device cannot play are left out of the list.
                    if (trackGroup.isTrackSupported(i)) {
                        TrackItem item = new TrackItem(group, i, trackType, 
                                trackGroup.getMediaTrackGroup().getFormat(i).language != null ? 
                                trackGroup.getMediaTrackGroup().getFormat(i).language : "Track " + (trackItems.size() + 1));
                        trackItems.add(item);
                    }
                }
            }
        }

        // Only an audio list can be empty here, and then no dialog is shown.
        if (trackItems.isEmpty()) {
            return;
        }

        ListView listView = new ListView(context);
        ArrayAdapter<TrackItem> adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_list_item_single_choice, trackItems);
        listView.setAdapter(adapter);
        listView.setChoiceMode(android.widget.ListView.CHOICE_MODE_SINGLE);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(listView)
                .create();

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // position indexes trackItems directly because the adapter is backed by the same list.
            TrackItem selectedItem = trackItems.get(position);
            // Choosing a track sets the type's disabled flag back to false, so a pick made after
            // "None" takes effect. setOverrideForType replaces any earlier override for that type.
            if (selectedItem.group == null) {
                // Select None (Disable track type)
                player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon()
                        .setTrackTypeDisabled(trackType, true)
                        .build());
            } else {
                // Select specific track
                player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon()
                        .setTrackTypeDisabled(trackType, false)
                        .setOverrideForType(new TrackSelectionOverride(selectedItem.group, selectedItem.index))
                        .build());
            }
            // The dialog closes only after the new parameters have been applied.
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * group and index together identify the track for TrackSelectionOverride. toString returns the
     * label because ArrayAdapter shows each item's toString.
     */
    private static class TrackItem {
        final TrackGroup group;
        final int index;
        final int type;
        final String label;

        TrackItem(TrackGroup group, int index, int type, String label) {
            this.group = group;
            this.index = index;
            this.type = type;
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
