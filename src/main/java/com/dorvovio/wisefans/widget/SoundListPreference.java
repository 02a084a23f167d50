/*
 * A list preference whose dialog plays a preview of each entry when it is tapped. Each entry value
 * is parsed as an integer resource id for MediaPlayer.create. onPrepareDialogBuilder preselects
 * the stored value. Each click records its index and replaces the player. onDialogClosed saves the
 * last clicked value on a positive result and then releases the player.
 */
package com.dorvovio.wisefans.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list preference for choosing a sound; the sound of a clicked entry is played.
 */
public class SoundListPreference extends ListPreference {

    private MediaPlayer mMediaPlayer;
    /**
     * Index of the entry clicked last; it starts at the stored value's index, which is -1 when the
     * value matches no entry.
     */
    private int mClickedDialogEntryIndex;

    public SoundListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoundListPreference(Context context) {
        this(context, null);
    }

    /**
     * Every entry value must be a decimal integer string, or parseInt throws
     * NumberFormatException.
     */
    private int getClickedSoundResId() {
        return Integer.parseInt(getEntryValues()[mClickedDialogEntryIndex].toString());
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

        CharSequence[] entries = getEntries();
        CharSequence[] entryValues = getEntryValues();

        if ((entries == null) || (entryValues == null)) {
            throw new IllegalStateException(
                    "ListPreference requires an entries array and an entryValues array.");
        }

        mClickedDialogEntryIndex = getValueIndex();
        DialogInterface.OnClickListener listener = new OnDialogEntryClickListener();
        builder.setSingleChoiceItems(entries, mClickedDialogEntryIndex, listener);
    }

    private int getValueIndex() {
        return findIndexOfValue(getValue());
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        CharSequence[] entries = getEntries();
        CharSequence[] entryValues = getEntryValues();

        // Saving needs a positive close and a selected index, and the change listener can still
        // veto the new value.
        if (positiveResult && (mClickedDialogEntryIndex >= 0) && (entries != null)) {
            String value = entryValues[mClickedDialogEntryIndex].toString();
            if (callChangeListener(value)) {
                setValue(value);
            }
        }
        // Runs whether the dialog was confirmed or cancelled, so the preview player is freed
        // either way.
        if (mMediaPlayer != null)
            mMediaPlayer.release();
    }

    private class OnDialogEntryClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            mClickedDialogEntryIndex = which;
            // Preview the clicked sound.
            if (mMediaPlayer != null)
                mMediaPlayer.release();
            // The previous player was released just above, so only one preview sounds at a time.
            mMediaPlayer = MediaPlayer.create(getContext(), getClickedSoundResId());
            mMediaPlayer.start();
        }
    }
}
