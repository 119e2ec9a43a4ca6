package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens that host fragments.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
