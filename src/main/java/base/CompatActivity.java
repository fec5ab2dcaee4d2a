package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's activities' base class.
 */
public class CompatActivity extends AppCompatActivity {
}
