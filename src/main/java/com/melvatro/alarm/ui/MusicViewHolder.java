/*
 * Caches one music row's child views so MusicAdapter can rebind a recycled row without looking
 * them up again.
 */
package com.melvatro.alarm.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class MusicViewHolder {
    final MusicAdapter adapter;
    public TextView displayName;
    // imageview, play image + drawable animation
    public ImageView playButton;
    public TextView leftTime;

    public LinearLayout praiseContainer;
    public RelativeLayout trashContainer;

    MusicViewHolder(MusicAdapter adapter_) {
        this.adapter = adapter_;
    }
}
