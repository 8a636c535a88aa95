/*
 * Pairs the playing track with the icon that shows its animation. MusicAdapter updates the icon as
 * rows are recycled.
 */
package com.melvatro.alarm.ui;

import android.widget.ImageView;

import com.melvatro.alarm.domain.MusicTrack;

class NowPlaying {
    final MusicBoxActivity activity;
    public MusicTrack music;
    public ImageView icon;

    public NowPlaying(MusicBoxActivity activity_, MusicTrack m_, ImageView v_) {
        this.activity = activity_;
        music = m_;
        icon = v_;
    }
}
