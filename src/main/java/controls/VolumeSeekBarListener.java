package controls;

import android.media.AudioManager;
import android.widget.SeekBar;

import com.cyvara.japan.NewPlayerActivity;

/**
 * The player's volume bar runs from 0 to 100 percent of the music stream's volume. Only the
 * user's moves set the volume; the activity sets the bar from the volume itself.
 */
public class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final NewPlayerActivity activity;
    public final AudioManager audioManager;

    public VolumeSeekBarListener(NewPlayerActivity activity, AudioManager audioManager) {
        this.activity = activity;
        this.audioManager = audioManager;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress * maxVolume / 100, 0);
        activity.updateVolumeIcon(progress);
        NewPlayerActivity.scheduleControlsHide(activity);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
