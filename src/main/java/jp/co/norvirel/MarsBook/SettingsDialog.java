/*
 * A full-screen settings screen: it receives the current display options as Intent extras, lets
 * the user change them with radio buttons, and hands them back with setResult. onCreate reads the
 * extras into the m-prefixed fields, picks a layout from the tablet flag and the screen size,
 * draws the header, background and separator bitmaps in code, and gives every radio button a
 * listener that only overwrites its own field. Nothing is returned until finishWithResult runs,
 * which happens on the back key or on a tap on the header. The link rows start SbglWebView with an
 * address and title chosen by language.
 */
package jp.co.norvirel.MarsBook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

@SuppressWarnings("PointlessNullCheck")
public class SettingsDialog extends Activity {

    public RadioGroup       mNightVisionGroup;
    public RadioButton      mNightVisionOff;
    public RadioButton      mNightVisionOn;
    public RadioGroup       mMarkerGroup;
    public RadioButton      mMarkerOff;
    public RadioButton      mMarkerOn;
    public RadioGroup       mTelescopeViewGroup;
    public RadioButton      mTelescopeViewOff;
    public RadioButton      mTelescopeViewOn;
    public RadioGroup       mCoordinateGroup;
    public RadioButton      mAltAzButton;
    public RadioButton      mRaDecButton;
    public RadioGroup       mGridLineGroup;
    public RadioButton      mNoGridButton;
    public RadioButton      mAltAzGridButton;
    public RadioButton      mRaDecGridButton;
    public Bitmap           bitmapHeader;

    /**
     * These defaults apply when the caller omits the matching extra. The five option fields are
     * written back under the same keys they were read with.
     */
    public boolean			mbNightVision	= false;
    public boolean			mbGuideLine		= true;
    public boolean			mbTelescopeView	= false;
    public boolean			mbShowRaDec		= true;
    /**
     * Grid mode: 0 is none, 1 is AltAz, 2 is RaDec. onCreate uses it as an index into a
     * three-element array, so incoming values must lie in 0..2.
     */
    public int				miRaDecLine        = 1;
    public boolean          mbPortrait      = false;
    public boolean          mbTablet        = false;
    public boolean          mbSmallScreen   = false;
    /**
     * Language index: 0 is Japanese, 1 English, 2 German. It selects the row of mszDialogLabels
     * and the help page, and any value of 2 or more switches to the German Off/On words.
     */
    public int              miIxEnglish     = 0;
    /**
     * Read from DisplayMetrics in onCreate and used to scale the header text.
     */
    public float            fDensity        = 1.0f;

    /**
     * The orientation the caller reported as TmpPortrait. finishWithResult compares it with the
     * current orientation to set the Rotate extra.
     */
    public Boolean          mbParamPortrait = Boolean.FALSE;


    /**
     * Columns in each language row: 0 title, 1 back, 2 night vision, 3 marker, 4 field of view, 5
     * coordinates, 6 grid lines, 7 no grid, 8 AltAz, 9 RaDec, 10 help, 11 support, 12 privacy
     * policy. Every row must keep the same length and order, because onCreate indexes them by
     * position.
     */
    public String[][] mszDialogLabels = {
            {"設定", "戻る", "ナイトビジョン", "目標天体マーカー表示", "望遠鏡視野表示", "天体座標値表示",
                    "星図座標線表示", "線なし", "高度方位", "赤緯赤経", "ヘルプ", "サポートページ", "プライバシーポリシー"},
            {"Settings", "Go back", "Night Vision", "Show Marker", "Telescope's Field of View",
                    "Celestial Coordinates", "Star Chart Grid Lines", "No grid", "AltAz", "RaDec",
                    "Help", "Support Page", "Privacy Policy (Japanese)"},
            {"Einstellungen", "Zurück", "Nacht-Modus", "Show Marker", "Gesichtsfeld des Teleskops",
                    "Astronomische Koordinaten", "Sternenkarten Rasterlinien", "Kein Raster", "AltAz", "RaDec",
                    "Hilfe", "Support Seite", "Datenschutzrichtlinien (japanisch)" }
    };

    /**
     * Attached to the header image, so tapping the header returns the result in the same way as
     * the back key.
     */
    public final View.OnClickListener closeListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg)
        {

            // setResult has to happen before finish, or the caller would not receive the
            // selections.
            finishWithResult();
            finish();
        }

    };

    /**
     * A plain filled bitmap for the background. onCreate first sizes it to the full display, and
     * onWindowFocusChanged replaces it later.
     */
    public final Bitmap  createSkyBitmap(int iWidth, int iHeight) {

        Bitmap bitmap = Bitmap.createBitmap( iWidth, iHeight, Bitmap.Config.ARGB_8888 );
        int     iColor = Color.argb(255, 25, 77, 122);

        bitmap.eraseColor(iColor );

        return bitmap;
    }

    /**
     * The float width is truncated; for example, 1026.5 becomes 1026 pixels.
     */
    public final Bitmap createMaskBitmap(float fWidth, int iHeight) {

        Bitmap bitmap = Bitmap.createBitmap( (int)fWidth, iHeight, Bitmap.Config.ARGB_8888 );
        int     iColor = Color.argb(255, 30, 45, 60);

        bitmap.eraseColor(iColor );

        return bitmap;
    }

    public final Bitmap  createHeaderBitmap(int iWidth) {

        // Release the previous bitmap.
        if(null != bitmapHeader) {
            // The previous header is recycled before it is replaced, so repeated calls do not keep
            // old pixels alive. The new bitmap is stored in bitmapHeader before it is returned.
            bitmapHeader.recycle();
        }

        // For example, a phone at density 2 gets 16 * 2 = 32 pixels.
        float   fTextSize = mbTablet ? 20.0f * fDensity : 16.0f * fDensity;
        Paint   paint     = new Paint();

        paint.setTextSize(fTextSize);

        Paint.FontMetrics  metrics    = paint.getFontMetrics();
        int     iTextBitmapHeight = (int)(Math.abs(metrics.ascent) + metrics.descent);
        // The bar is twice the line height. With an ascent of -30 and a descent of 8, the line is
        // 38 pixels and the bar is 76.
        int     iHeight           = (int)(iTextBitmapHeight * 2.0f);

        String  szText            = mszDialogLabels[miIxEnglish][0];
        float   fEditWidth        = paint.measureText(szText);

        // The left margin is a quarter of the title's own width, so a longer title starts further
        // in.
        float    fTextXPos = fEditWidth / 4.0f;
        // Centres the line vertically, then moves down to the baseline. With the numbers above:
        // (76 - 38)/2 + 30 = 49.
        float   fTextYPos = ((float)(iHeight - iTextBitmapHeight) / 2.0f) + Math.abs(metrics.ascent);

        Bitmap bitmap = Bitmap.createBitmap( iWidth, iHeight, Bitmap.Config.ARGB_8888 );
        Canvas  canvas = new Canvas(bitmap);

        // Background color.
        bitmap.eraseColor(Color.argb(255, 25, 77, 122));

        paint.setColor(Color.CYAN);
        paint.setAntiAlias(true);

        canvas.drawText( szText, fTextXPos, fTextYPos, paint);

        // Go back button.
        paint.setTextSize(fTextSize * 0.9f);

        String  szBackText          = mszDialogLabels[miIxEnglish][1];
        float   fBackWidth          = paint.measureText(szBackText);
        Paint.FontMetrics  backMetrics = paint.getFontMetrics();
        int     iBackTextBitmapHeight = (int)(Math.abs(backMetrics.ascent) + backMetrics.descent);

        // Right-aligned, leaving a 10-pixel margin from the right edge.
        float    fBackTextXPos = iWidth - 10 - fBackWidth;
        float   fBackTextYPos = ((float)(iHeight - iBackTextBitmapHeight) / 2.0f) + Math.abs(backMetrics.ascent);

        paint.setColor(Color.WHITE);
        canvas.drawText( szBackText, fBackTextXPos, fBackTextYPos, paint);

        // Draw line.
        paint.setColor(Color.CYAN);
        paint.setStrokeWidth(2);
        // Drawn on the bottom pixel row as an underline for the bar.
        canvas.drawLine(0, iHeight-1, iWidth, iHeight-1, paint);

        bitmapHeader = bitmap;

        return bitmap;
    }

    /**
     * Packs the five option fields into the result Intent. It does not close the activity, so
     * callers follow it with finish().
     */
    public final boolean finishWithResult() {

        Intent intent = new Intent();

        intent.putExtra("NightVision", mbNightVision);
        intent.putExtra("GuideLine", mbGuideLine);
        intent.putExtra("TelescopeView", mbTelescopeView);
        intent.putExtra("ShowRaDec", mbShowRaDec);
        intent.putExtra("RaDecLine", miRaDecLine);

        boolean bCurPortrait    = ( Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation );
        // Rotate is true when the orientation now differs from the one the caller passed; for
        // example, TmpPortrait false while the device is in portrait.
        intent.putExtra("Rotate", bCurPortrait != mbParamPortrait.booleanValue());

        setResult(RESULT_OK, intent);

        return true;
    }

    /**
     * A white bitmap one pixel high and as wide as the panel, used as a divider line.
     */
    public final void    applySeparator(ImageView imageView, float fWidth) {

        Bitmap bitmap = Bitmap.createBitmap((int)fWidth, 1, Bitmap.Config.ARGB_8888);

        int     iColor = Color.argb(255, 255, 255, 255);

        bitmap.eraseColor(iColor );

        imageView.setImageBitmap( bitmap );

    }

    /**
     * Applies the shared white text and the stateful background. Passing bColorState as true also
     * makes the view clickable, which the link labels need.
     */
    public final void    styleLabel(TextView textView, float fTextSize, String szText, boolean bColorState) {

        textView.setTextSize( fTextSize );
        textView.setTextColor( Color.WHITE );
        textView.setText(szText );

        textView.setBackgroundResource( R.drawable.dialog_stateful );

        if(bColorState) {
            textView.setClickable( true );
        }

    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // タイトルなしの全画面表示にします.

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Window features must be requested before setContentView further down, or the framework
        // rejects them.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Locks the activity to the orientation it opened in, so it does not rotate while shown.
        // Any other orientation value leaves it unlocked with mbPortrait false.
        int      o = getResources().getConfiguration().orientation;

        if( Configuration.ORIENTATION_LANDSCAPE == o )
        {

            mbPortrait = false;
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );

        } else if( Configuration.ORIENTATION_PORTRAIT == o ) {

            mbPortrait = true;
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        }


        // Get parameters.

        Intent intent	= getIntent();

        // Each extra falls back to the field's current value when it is absent.
        mbTablet = intent.getBooleanExtra("Tablet", mbTablet);
        mbNightVision	= intent.getBooleanExtra("NightVision", mbNightVision);
        mbGuideLine	    = intent.getBooleanExtra("GuideLine", mbGuideLine);
        mbTelescopeView	= intent.getBooleanExtra("TelescopeView", mbTelescopeView);
        mbShowRaDec	    = intent.getBooleanExtra("ShowRaDec", mbShowRaDec);
        miRaDecLine	    = intent.getIntExtra("RaDecLine", miRaDecLine);
        miIxEnglish	    = intent.getIntExtra("IxEnglish", miIxEnglish);
        mbParamPortrait = intent.getBooleanExtra("TmpPortrait", false);

        // Check display size.

        WindowManager       wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point size = new Point();

        // getSize reports the default display in pixels. These full-screen dimensions size the
        // header and the first background bitmap.
        display.getSize(size);

        int     iScreenWidth  = size.x;
        int    iScreenHeight = size.y;

        // The tablet layout is chosen regardless of size. Otherwise a display under 600 pixels in
        // either dimension gets the small layout; for example, 1080x540 in landscape.
        if(mbTablet) {
            setContentView( R.layout.settings_dialog_tablet );
        } else if((iScreenWidth < 600) || (iScreenHeight < 600)) {
            setContentView( R.layout.settings_dialog_small );
            mbSmallScreen = true;
        } else {
            setContentView( R.layout.settings_dialog );
        }

        // Get density.
        DisplayMetrics  metrics = getResources().getDisplayMetrics();
        // Must be set before createHeaderBitmap below, which scales its text by density. Otherwise
        // the header would use the 1.0 default.
        fDensity = metrics.density;
        // Label size in sp for TextView.setTextSize: 22 on tablets, 16 otherwise.
        float   fTextSize = mbTablet ? 22.0f : 16.0f;

        if(mbSmallScreen) {

            fTextSize = 16.0f;
        }

        // Header.
        ImageView imageView = (ImageView) findViewById(R.id.imageView1);
        bitmapHeader = createHeaderBitmap(iScreenWidth);

        imageView.setImageBitmap( bitmapHeader );
        imageView.setOnClickListener(closeListener );

        // Background.
        imageView = (ImageView) findViewById(R.id.imageView2);
        imageView.setImageBitmap(createSkyBitmap(iScreenWidth, iScreenHeight) );

        // Panel.
        float   fWindowWidth = iScreenWidth * (mbPortrait ? (mbTablet ? 0.9f : 0.95f) : 0.7f );

        imageView = (ImageView) findViewById(R.id.imageLayout);
        imageView.setImageBitmap(createMaskBitmap(fWindowWidth, iScreenHeight) );

        // The panel bitmap is hidden, but fWindowWidth is still used below for the separator
        // width.
        imageView.setVisibility( View.INVISIBLE );

        // Label.
        float   fLabelTextSize = fTextSize;

        // Radio button text is 70% of the label size; for example, 16 becomes 11.2.
        final   float   fEditTextSize = fLabelTextSize * 0.7f;

        TextView textView = (TextView) findViewById(R.id.textView1);

        styleLabel( textView, fLabelTextSize, mszDialogLabels[miIxEnglish][2], false);

        // Night vision.
        mNightVisionGroup	= (RadioGroup) findViewById(R.id.segment1);
        mNightVisionOff		= (RadioButton) findViewById(R.id.segment1l);

        // Every option follows the same pattern: text size, localized caption, clickable, a
        // listener that writes only its field, and finally check() to show the incoming value.
        mNightVisionOff.setTextSize(fEditTextSize);
        mNightVisionOff.setText( miIxEnglish < 2 ? "Off" : "Aus" );
        mNightVisionOff.setClickable( true );

        mNightVisionOff.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mbNightVision = false;
            }
        });

        mNightVisionOn = (RadioButton) findViewById(R.id.segment1r);
        mNightVisionOn.setTextSize(fEditTextSize);
        mNightVisionOn.setText( miIxEnglish < 2 ? "On" : "An" );
        mNightVisionOn.setClickable( true );

        mNightVisionOn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mbNightVision = true;
            }
        });

        // Selects the button that matches the value read from the Intent. check() does not fire
        // the click listeners, so the field stays as it was.
        mNightVisionGroup.check(mbNightVision ? R.id.segment1r : R.id.segment1l );


        // Show target marker.
        textView = (TextView) findViewById(R.id.textView4);

        styleLabel( textView, fLabelTextSize, mszDialogLabels[miIxEnglish][3], false );

        mMarkerGroup	= (RadioGroup) findViewById(R.id.segment4);

        mMarkerOff		= (RadioButton) findViewById(R.id.segment4l);

        mMarkerOff.setTextSize(fEditTextSize);
        mMarkerOff.setText( miIxEnglish < 2 ? "Off" : "Aus" );
        mMarkerOff.setClickable( true );

        mMarkerOff.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The marker option is stored in mbGuideLine and returned under the GuideLine key.
                mbGuideLine = false;
            }
        });

        mMarkerOn = (RadioButton) findViewById(R.id.segment4r);
        mMarkerOn.setTextSize(fEditTextSize);
        mMarkerOn.setText( miIxEnglish < 2 ? "On" : "An" );
        mMarkerOn.setClickable( true );

        mMarkerOn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mbGuideLine = true;
            }
        });

        mMarkerGroup.check( mbGuideLine ? R.id.segment4r : R.id.segment4l );

        // Telescope view.
        textView = (TextView) findViewById(R.id.textView5);

        styleLabel( textView, fLabelTextSize, mszDialogLabels[miIxEnglish][4], false);

        mTelescopeViewGroup	= (RadioGroup) findViewById(R.id.segment5);

        mTelescopeViewOff		= (RadioButton) findViewById(R.id.segment5l);

        mTelescopeViewOff.setTextSize(fEditTextSize);
        mTelescopeViewOff.setText( miIxEnglish < 2 ? "Off" : "Aus" );
        mTelescopeViewOff.setClickable( true );

        mTelescopeViewOff.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mbTelescopeView = false;
            }
        });

        mTelescopeViewOn = (RadioButton) findViewById(R.id.segment5r);
        mTelescopeViewOn.setTextSize(fEditTextSize);
        mTelescopeViewOn.setText( miIxEnglish < 2 ? "On" : "An" );
        mTelescopeViewOn.setClickable( true );

        mTelescopeViewOn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mbTelescopeView = true;
            }
        });

        mTelescopeViewGroup.check( mbTelescopeView ? R.id.segment5r : R.id.segment5l );

        // Show RaDec.
        textView = (TextView) findViewById(R.id.textView2);

        styleLabel( textView, fLabelTextSize, mszDialogLabels[miIxEnglish][5], false);

        mCoordinateGroup	= (RadioGroup) findViewById(R.id.segment2);

        mAltAzButton		= (RadioButton) findViewById(R.id.segment2l);

        mAltAzButton.setTextSize(fEditTextSize);
        // The captions reuse the AltAz and RaDec entries (columns 8 and 9), the same words the
        // grid group uses.
        mAltAzButton.setText( mszDialogLabels[miIxEnglish][8] );
        mAltAzButton.setClickable( true );

        mAltAzButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // false means horizontal AltAz coordinates are shown; true means RaDec.
                mbShowRaDec = false;
            }
        });

        mRaDecButton = (RadioButton) findViewById(R.id.segment2r);
        mRaDecButton.setTextSize(fEditTextSize);
        mRaDecButton.setText( mszDialogLabels[miIxEnglish][9] );
        mRaDecButton.setClickable( true );

        mRaDecButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mbShowRaDec = true;
            }
        });

        mCoordinateGroup.check( mbShowRaDec ? R.id.segment2r : R.id.segment2l );

        // Grid line.
        textView = (TextView) findViewById(R.id.textView3);

        styleLabel( textView, fLabelTextSize, mszDialogLabels[miIxEnglish][6], false);

        mGridLineGroup	= (RadioGroup) findViewById(R.id.segment3);

        mNoGridButton		= (RadioButton) findViewById(R.id.segment3l);

        mNoGridButton.setTextSize(fEditTextSize);
        mNoGridButton.setText( mszDialogLabels[miIxEnglish][7] );
        mNoGridButton.setClickable( true );

        mNoGridButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The values 0, 1 and 2 match the left, centre and right buttons and the order of
                // iValues below.
                miRaDecLine = 0;
            }
        });

        mAltAzGridButton = (RadioButton) findViewById(R.id.segment3c);
        mAltAzGridButton.setTextSize(fEditTextSize);
        mAltAzGridButton.setText( mszDialogLabels[miIxEnglish][8] );
        mAltAzGridButton.setClickable( true );

        mAltAzGridButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                miRaDecLine = 1;
            }
        });

        mRaDecGridButton = (RadioButton) findViewById(R.id.segment3r);
        mRaDecGridButton.setTextSize(fEditTextSize);
        mRaDecGridButton.setText( mszDialogLabels[miIxEnglish][9] );
        mRaDecGridButton.setClickable( true );

        mRaDecGridButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                miRaDecLine = 2;
            }
        });

        int[]   iValues = { R.id.segment3l,
                            R.id.segment3c,
                            R.id.segment3r };

        // Maps the stored grid mode back to its button id.
        mGridLineGroup.check( iValues[miRaDecLine] );

        // Separator.
        imageView = (ImageView) findViewById(R.id.imageSepalater3);
        applySeparator(imageView, fWindowWidth);

        // Each link row has an icon button and a text label, both bound to the same open method.
        ImageButton imageButton = (ImageButton) findViewById(R.id.imageButton6);

        imageButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openHelp();
            }
        } );

        textView = (TextView) findViewById(R.id.textView6);

        // true makes this label clickable, as with the other two link labels.
        styleLabel( textView, fLabelTextSize, mszDialogLabels[miIxEnglish][10], true);

        textView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openHelp();
            }
        });

        imageButton = (ImageButton) findViewById(R.id.imageButton7);

        imageButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openSupport();
            }
        } );

        textView = (TextView) findViewById(R.id.textView7);

        styleLabel( textView, fLabelTextSize, mszDialogLabels[miIxEnglish][11], true);

        textView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openSupport();
            }
        });

        imageButton = (ImageButton) findViewById(R.id.imageButton8);

        imageButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openPrivacyPolicy();
            }
        } );

        textView = (TextView) findViewById(R.id.textView8);

        styleLabel( textView, fLabelTextSize, mszDialogLabels[miIxEnglish][12], true);

        textView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openPrivacyPolicy();
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Back returns the current selections and closes the screen; any other key is reported as
        // unhandled.
        switch(keyCode) {

            case KeyEvent.KEYCODE_BACK:

                finishWithResult();
                finish();
                return true;
        }

        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean bHasFocus) {

        // Runs on every focus change, gained or lost, and replaces the background with one sized
        // to the laid-out area below the header. By now the views have real sizes, which they do
        // not have during onCreate.
        super.onWindowFocusChanged(bHasFocus);

        ImageView		header	= (ImageView) findViewById( R.id.imageView1 );
        RelativeLayout	layout	= (RelativeLayout) findViewById( R.id.relativeLayout1 );

        int     iScreenWidth  = layout.getWidth();
        // For example, a 1920-pixel-high layout with a 76-pixel header gives an 1844-pixel
        // background.
        int    iScreenHeight = layout.getHeight() - header.getHeight();

        ImageView imageView = (ImageView) findViewById(R.id.imageView2);

        imageView.setImageBitmap(createSkyBitmap(iScreenWidth, iScreenHeight) );
    }

    /**
     * Language 2 loads the German page, 0 the Japanese page and any other value the English page.
     * If starting the activity throws, a toast is shown instead. Always returns true.
     */
    public final boolean openHelp() {
        Intent i = new Intent(SettingsDialog.this, SbglWebView.class);
        try
        {
            // 言語に応じたヘルプを表示.
            if( miIxEnglish == 2 )
            {
                i.putExtra("URL", "file:///android_asset/help_de.html");
            }
            else if( miIxEnglish==0 )
            {
                i.putExtra("URL", "file:///android_asset/help_jp.html");
            }
            else
            {
                i.putExtra("URL", "file:///android_asset/help_en.html");
            }
            i.putExtra("Title", getResources().getString(R.string.action_title_help));
            startActivity(i);
        }
        catch( Exception e)
        {
            Toast.makeText(SettingsDialog.this, R.string.screen_changes_error,  Toast.LENGTH_LONG).show();
        }
        return true;
    }

    /**
     * The Japanese index gets its own page, while German and English share the English page.
     * Failures to start the activity show a toast.
     */
    public final boolean openSupport() {
        Intent i = new Intent(SettingsDialog.this, SbglWebView.class);
        try
        {
            // 言語に応じたWEBページを表示.
            if( miIxEnglish==0 ) {

                i.putExtra("URL", "https://www.telescope-maker.example/app/");

            } else if( miIxEnglish==2 ) {

                i.putExtra("URL", "https://www.telescope-maker.example/en/");

            } else {

                i.putExtra("URL", "https://www.telescope-maker.example/en/");
            }
            i.putExtra("Title", getResources().getString(R.string.action_title_suppert));
            startActivity(i);
        }
        catch( Exception e)
        {
            Toast.makeText(SettingsDialog.this, R.string.screen_changes_error,  Toast.LENGTH_LONG).show();
        }
        return true;
    }
    /**
     * Same flow as openSupport: build the Intent, start SbglWebView, and show a toast if that
     * throws.
     */
    public final boolean openPrivacyPolicy() {
        Intent i = new Intent(SettingsDialog.this, SbglWebView.class);
        try
        {
            if( miIxEnglish==1 ) {

                i.putExtra("URL", "https://www.telescope-maker.example/privacy_policy_2/");

            } else {

                i.putExtra("URL", "https://www.telescope-maker.example/privacy_policy_2/");
            }
            i.putExtra("Title", getResources().getString(R.string.action_title_suppert));
            startActivity(i);
        }
        catch( Exception e)
        {
            Toast.makeText(SettingsDialog.this, R.string.screen_changes_error,  Toast.LENGTH_LONG).show();
        }
        return true;
    }
}
