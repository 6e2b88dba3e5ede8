/*
 * A startup screen: it writes a startup flag to private shared preferences, then launches the main
 * activity and closes itself. onCreate sets up the full-screen splash layout, records the flag and
 * posts LaunchMainRunnable with a 10 ms delay. The runnable starts the main activity and finishes
 * the splash, so back does not return to it.
 */
package jp.co.norvirel.MarsBook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

public class SplashActivity extends Activity {

    public class LaunchMainRunnable implements Runnable {

        @Override
        public void run() {

            Intent intent = new Intent(getApplication(), MarsBook.class);

            startActivity(intent);

            SplashActivity.this.finish();
        }

    }

    public final void    markStartUp()
    {
        // StartUP を初期化

        SharedPreferences			pref	= getSharedPreferences( "StarBookGLStartUp", Activity.MODE_PRIVATE );
        SharedPreferences.Editor	editor	= pref.edit();

        editor.putBoolean("StartUp", true);
        // commit writes synchronously, so the flag is stored before onCreate goes on to schedule
        // the launch.
        editor.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN );
        requestWindowFeature( Window.FEATURE_NO_TITLE );

        setContentView(R.layout.splash);

        markStartUp();

        Handler hand = new Handler();
        hand.postDelayed(new LaunchMainRunnable(), 10);

    }

}
