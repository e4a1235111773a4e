package app.theme;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the themed screens. It adds no content, so a subclass may still request window
 * features before its own setContentView; each screen paints itself from ThemeManager.
 */
public class ThemedActivity extends AppCompatActivity {
}
