package app.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the web screens (news, point store and achievements).
 */
public class BaseActivity extends AppCompatActivity {
}
