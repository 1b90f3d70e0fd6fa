package ru.evdedor.dating.utils;

import android.widget.SeekBar;

/**
 * SeekBar listener whose callbacks do nothing; subclasses override only the ones they need.
 */
public class SimpleOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
