package app.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.theme.ThemeManager;

/**
 * AppCompat screen painted in the background colour of the keyBG theme.
 */
public class BaseCompatActivity extends AppCompatActivity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(ThemeManager.getCurrentTheme().backgroundColor);
    }
}
