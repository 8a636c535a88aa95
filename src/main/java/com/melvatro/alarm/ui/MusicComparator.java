/*
 * Orders tracks by left time, highest first, and on a tie by id, highest first.
 */
package com.melvatro.alarm.ui;

import java.util.Comparator;

import com.melvatro.alarm.domain.MusicTrack;

class MusicComparator implements Comparator<MusicTrack> {
    final MusicAdapter adapter;

    MusicComparator(MusicAdapter adapter_) {
        this.adapter = adapter_;
    }

    /**
     * Example: left times 3 and 5 give 5 - 3 = 2, so the track with 3 sorts after the one with 5.
     */
    public int compareMusic(MusicTrack music1, MusicTrack music2) {
        // desc order by left-times
        if (music2.getLeftTime() != music1.getLeftTime())
            return music2.getLeftTime() - music1.getLeftTime();

        // desc order by id
        return music2.getId() - music1.getId();
    }

    @Override
    public int compare(MusicTrack o1, MusicTrack o2) {
        return compareMusic(o1, o2);
    }
}
