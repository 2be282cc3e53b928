/*
 * Keeps a single "video played" flag in the private preferences file "pref_file". isNotPlayed
 * reads it, and setPlayed clears it once the video has been shown.
 */
package mobi.oblevex.app.models;

import android.content.Context;
import android.content.SharedPreferences;

import mobi.oblevex.app.actions.models.MainModelActions;
import mobi.oblevex.app.actions.presenters.MainPresenterActions;

public class MainModelController extends BaseModelController<MainPresenterActions.ModelActions> implements MainModelActions {

    public MainModelController(MainPresenterActions.ModelActions iModelActions) {
        super(iModelActions);
    }

    @Override
    public boolean isNotPlayed(Context context) {
        SharedPreferences pref = context.getSharedPreferences("pref_file", Context.MODE_PRIVATE);
        // A missing key defaults to true, so a fresh install counts as not yet played.
        return pref.getBoolean("user_video_play_flag", true);
    }

    @Override
    public void setPlayed(Context context) {
        SharedPreferences pref = context.getSharedPreferences("pref_file", Context.MODE_PRIVATE);
        // apply() writes to disk in the background, but later reads in the same process see false
        // at once.
        pref.edit().putBoolean("user_video_play_flag", false).apply();
    }
}
