package app.browser.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of every screen.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
