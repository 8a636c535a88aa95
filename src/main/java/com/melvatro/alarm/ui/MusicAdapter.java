/*
 * Lists the music box tracks, sorted in the constructor by left time and then id, both descending.
 * getView binds each track to a recycled row and attaches new MusicActionListeners with the row's
 * index. A tap on the praise area raises the left time, a tap on the trash area lowers it, and a
 * long press there deletes the track. It also keeps the activity's now-playing icon pointed at
 * whichever row shows the playing track.
 */
package com.melvatro.alarm.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvatro.alarm.R;
import com.melvatro.alarm.domain.MusicTrack;

import java.util.Collections;
import java.util.List;

import dalrivik.AppLog;
import dalrivik.AppUtil;

public class MusicAdapter extends BaseAdapter {
    final MusicBoxActivity activity;
    private LayoutInflater inflater;
    /**
     * This is the same list object the caller passed in, so the sort and removeItem change the
     * caller's list too.
     */
    List<MusicTrack> musicList = null;

    /**
     * @param activity_ : hosting activity
     * @param initList : the initial music list
     */
    public MusicAdapter(MusicBoxActivity activity_, List<MusicTrack> initList) {
        this.activity = activity_;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        musicList = initList;

        // sort by 'leftTimes'(primary) and 'id'(secondary) , desc
        Collections.sort(musicList, new MusicComparator(this));
    }

    public void removeItem(int index) {
        musicList.remove(index);
    }

    public int getCount() {
        return musicList.size();
    }

    public Object getItem(int position) {
        return musicList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int index, View convertView, ViewGroup parent) {
        // An index past the end is logged and gives a null view.
        if (index >= musicList.size()) {
            AppLog.logError("melvatro", "music error index, " + " index=" + index + ", total-length=" + musicList.size());
            return null;
        }

        MusicTrack music = musicList.get(index);
        MusicViewHolder holder = null;
        // New rows get a MusicViewHolder tag caching their child views, and recycled rows reuse
        // it.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_music, parent, false);
            holder = new MusicViewHolder(this);
            holder.displayName = (TextView) convertView.findViewById(R.id.txtMusicDisplayName);
            holder.leftTime = (TextView) convertView.findViewById(R.id.txtMusicLeftTime);
            holder.playButton = (ImageView) convertView.findViewById(R.id.btnMusicPlay);

            holder.praiseContainer = (LinearLayout) convertView.findViewById(R.id.containerPraise);
            holder.trashContainer = (RelativeLayout) convertView.findViewById(R.id.containerTrash);
            convertView.setTag(holder);
        } else {
            holder = (MusicViewHolder) convertView.getTag();
        }

        holder.displayName.setText(music.getName());
        holder.leftTime.setText(activity.getResources().getString(R.string.left_times, AppUtil.formatTwoDigits(music.getLeftTime())));
        // New listeners are made on every bind so each captures this row's current track and
        // index, replacing those left by the row's previous use.
        holder.praiseContainer.setOnClickListener(new MusicActionListener(activity, music, MusicAction.Praise, index));

        holder.trashContainer.setOnClickListener(new MusicActionListener(activity, music, MusicAction.Unlike, index));
        holder.trashContainer.setOnLongClickListener(new MusicActionListener(activity, music, MusicAction.Trash, index));

        // Rows are recycled, so the playing icon is repointed to whichever view now shows the
        // playing track id. Animation on other rows is stopped.
        if (activity.playingHolder != null) {
            // Example: if track 12 is playing and this recycled row now shows track 12, its play
            // button becomes the icon that MusicCompletionListener later passes to
            // hidePlayingAnimation.
            if (activity.playingHolder.music.getId() == music.getId()) {
                activity.playingHolder.icon = holder.playButton;
                activity.showPlayingAnimation(holder.playButton);
            } else {
                activity.hidePlayingAnimation(holder.playButton);
            }
        }

        return convertView;
    }
}
